/*
 * Routes the player screen's buttons by kind. 0 steps to the previous channel, 1 to the next, 2
 * closes the player, and any other kind toggles the favourite.
 */
package app.channels;

import android.view.View;

import ar.renvafen.PlayerActivity;

public final class PlayerClickListener implements View.OnClickListener {

    public final int kind;
    public final PlayerActivity activity;

    public PlayerClickListener(int kind, PlayerActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PlayerActivity activity = this.activity;
        switch (kind) {
            case 0:
                // The offsets -1 and 1 are relative steps passed to switchChannel.
                activity.switchChannel(-1);
                break;
            case 1:
                activity.switchChannel(1);
                break;
            case 2:
                activity.finish();
                break;
            default:
                activity.toggleFavorite();
                break;
        }
    }
}
