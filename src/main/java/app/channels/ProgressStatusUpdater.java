/*
 * Writes channel-check progress into the main screen's status line, with the wording chosen by
 * kind.
 */
package app.channels;

import ar.renvafen.MainActivity;

public final class ProgressStatusUpdater {
    public final int kind;

    public final MainActivity activity;

    public ProgressStatusUpdater(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * done is the count done and total the total. working is unboxed only for kinds other than 0,
     * so it may be null for kind 0.
     */
    public final void updateStatus(Integer done, Integer total, Integer working) {
        switch (kind) {
            case 0: {
                activity.status.setText("Verificando canales… " + done + "/" + total);
                return;
            }
            default: {
                // For 12, 40 and 7, this shows "Probando canales… 12/40 · 7 funcionan".
                activity.status.setText("Probando canales… " + done + "/" + total + " \u00b7 " + working.intValue() + " funcionan");
                return;
            }
        }
    }
}
