/*
 * The splash screen's timeout: when it runs, the splash moves on to the main screen.
 */
package common;

import ar.renvafen.SplashActivity;

public final class GoToMainRunnable implements Runnable {

    public final SplashActivity activity;

    public GoToMainRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.goToMain();
    }
}
