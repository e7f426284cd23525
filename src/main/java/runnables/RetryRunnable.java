/*
 * A delayed retry of the player's current source; it does nothing once the player has moved to
 * another channel or stopped, which changes playGeneration.
 */
package runnables;

import ar.renvafen.PlayerActivity;

public final class RetryRunnable implements Runnable {

    public final int generation;
    public final PlayerActivity activity;

    public RetryRunnable(int generation, PlayerActivity activity) {
        this.generation = generation;
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.playGeneration == generation) {
            activity.startPlayback();
        }
    }
}
