/*
 * Deferred player-screen work selected by kind. 0 hides the overlay, 1 reports a playback timeout,
 * and any other kind commits the channel number typed so far.
 */
package app.channels;

import android.view.View;
import android.widget.Toast;

import ar.renvafen.PlayerActivity;

import kotlin.text.StringsKt;

public final class PlayerRunnable implements Runnable {

    public final int kind;
    public final PlayerActivity activity;

    public PlayerRunnable(int kind, PlayerActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        PlayerActivity activity = this.activity;
        switch (kind) {
            case 0:
                activity.overlay.setVisibility(View.GONE);
                break;

            case 1:
                activity.handlePlaybackFailure(PlaybackError.TIMEOUT);
                break;

            default:
                // The typed digits are parsed into a nullable Integer. The input is then cleared
                // and its view hidden before validation, so a bad entry is discarded too.
                Integer typed = StringsKt.toIntOrNull(activity.numberInput);
                String emptyStr = "";
                activity.numberInput = emptyStr;
                View view = activity.numView;
                view.setVisibility(View.GONE);
                if (typed != null) {
                    int number = typed;
                    // Numbers are one-based. With 20 channels, "7" plays index 6, while "25" or an
                    // unparsable entry falls through to the toast.
                    if (1 <= number && number <= AppState.channels.size()) {
                        int playIndex = number - 1;
                        activity.playChannel(playIndex);
                        return;
                    }
                }
                String prefix = "No existe el canal ";
                // A null number leaves the suffix empty.
                String num = String.valueOf(typed == null ? emptyStr : typed);
                Toast.makeText(activity, prefix + num, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
