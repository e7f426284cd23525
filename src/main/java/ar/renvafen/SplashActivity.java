/*
 * Startup screen that plays a bundled raw clip full screen before moving to MainActivity through
 * goToMain. The player is built once in onCreate, paused in onStop, resumed in onStart until
 * navigation happens, and released in onDestroy. A 10 s timeoutTask and a
 * PlayerEventListener are both created with a reference to this activity, and the navigated flag
 * lets the switch happen only once.
 */
package ar.renvafen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.RawResourceDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import app.channels.PlayerEventListener;

import common.GoToMainRunnable;

import device.TvDetector;

/**
 * Pantalla inicial: reproduce un clip de presentación antes de pasar a MainActivity.
 */
public final class SplashActivity extends AppCompatActivity {

    public ExoPlayer player;
    public boolean navigated;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final GoToMainRunnable timeoutTask = new GoToMainRunnable(this);

    public final void goToMain() {
        // Returns early on any call after the first; the same flag also stops onStart from
        // resuming playback afterwards.
        if (navigated) return;
        navigated = true;
        // Drops the pending timeoutTask and anything else queued before leaving.
        handler.removeCallbacksAndMessages(null);
        startActivity(new Intent(this, MainActivity.class));
        finish();
        // Zero animations make the change to MainActivity immediate.
        overridePendingTransition(0, 0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When ensureTv returns false, nothing is built, so player stays null and the lifecycle
        // methods below skip it.
        if (!TvDetector.ensureTv(this)) {
            return;
        }
        setContentView(R.layout.activity_splash);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, decorView);
        insetsController.hide(WindowInsetsCompat.Type.systemBars());
        insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);

        // The single player for this screen.
        ExoPlayer p = new ExoPlayer.Builder(this).build();
        player = p;
        PlayerView pv = findViewById(R.id.splashPlayer);
        pv.setPlayer(p);

        p.addListener(new PlayerEventListener(p, this));

        // One item from R.raw.splash with no MIME type, set on the player before it is told to
        // play and prepared.
        Uri uri = RawResourceDataSource.buildRawResourceUri(R.raw.splash);
        p.setMediaItem(new MediaItem.Builder().setUri(uri).build());
        p.setPlayWhenReady(true);
        p.prepare();

        // Posted once playback has been started; goToMain and onDestroy both clear it.
        handler.postDelayed(timeoutTask, 10000);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Reanudar al volver, sólo si todavía no se pasó a MainActivity.
        if (!navigated) {
            ExoPlayer p = player;
            if (p != null) {
                p.setPlayWhenReady(true);
            }
        }
    }

    @Override
    public final void onStop() {
        // Background: pausa el video sin liberar el reproductor.
        ExoPlayer p = player;
        if (p != null) {
            p.setPlayWhenReady(false);
        }
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        // The handler is cleared before the release, so no posted task runs after the player is
        // torn down.
        handler.removeCallbacksAndMessages(null);
        ExoPlayer p = player;
        if (p != null) {
            p.release();
        }
        player = null;
        super.onDestroy();
    }
}
