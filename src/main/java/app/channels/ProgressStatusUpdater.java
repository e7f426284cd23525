/*
 * Writes channel-check progress into the main screen's status line, with the wording chosen by
 * kind.
 */
package app.channels;

import android.widget.TextView;

import ar.renvafen.MainActivity;

public final class ProgressStatusUpdater {
    public final int kind;

    public final MainActivity activity;

    public ProgressStatusUpdater(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * num is the count done and num2 the total. num3 is unboxed only for kinds other than 0, so it
     * may be null for kind 0.
     */
    public final void updateStatus(Integer num, Integer num2, Integer num3) {
        int kind = this.kind;
        int done = num.intValue();
        int size = num2.intValue();
        String str1 = " \u00b7 ";
        String str2 = " funcionan";
        switch (kind) {
            case 0: {
                String str5 = "Verificando canales… ";
                TextView txtView = activity.status;
                txtView.setText(str5 + done + "/" + size);
                return;
            }
            default: {
                int number = num3.intValue();
                String str3 = "Probando canales… ";
                TextView txtView = activity.status;
                // For 12, 40 and 7, this shows "Probando canales… 12/40 · 7 funcionan".
                txtView.setText(str3 + done + "/" + size + str1 + number + str2);
                return;
            }
        }
    }
}
