/*
 * Startup screen that plays a bundled raw clip full screen before moving to MainActivity through
 * goToMain. The player is built once in onCreate, paused in onStop, resumed in onStart until
 * navigation happens, and has K called on it in onDestroy. A 10 s timeoutTask and a
 * PlayerEventListener are both created with a reference to this activity, and the navigated flag
 * lets the switch happen only once.
 */
package ar.renvafen;

import E.d_2;
import E.v0_2;
import E.w0_2;
import E.x0_2;
import E.y0_2;

import F1.I_2;
import F1.a0_2;

import V.A_2;
import V.B_2;
import V.H_2;
import V.t_2;
import V.w_2;
import V.x_2;
import V.y_2;

import Y.a_2;

import a0.z_2;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import androidx.media3.ui.PlayerView;

import app.channels.PlayerEventListener;

import common.TaskRunnable;

import d0.E_2;
import d0.q_2;

import device.TvDetector;

import h.k_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Pantalla inicial: reproduce un clip de presentación antes de pasar a MainActivity.
 */
public final class SplashActivity extends k_2 {

    public static final int INITIAL_VALUE = 0;

    public E_2 player;
    public boolean navigated;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final TaskRunnable timeoutTask = new TaskRunnable(14, this);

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

        android.support.v4.media.session.b_2.z(getWindow());
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        d_2 decorWrapper = new d_2(decorView);
        int sdk = Build.VERSION.SDK_INT;
        s2.d_2 insetsController;
        if (sdk >= 30) {
            insetsController = new y0_2(window, decorWrapper);
        } else if (sdk >= 26) {
            insetsController = new x0_2(window, decorWrapper);
        } else if (sdk >= 23) {
            insetsController = new w0_2(window, decorWrapper);
        } else {
            insetsController = new v0_2(window, decorWrapper);
        }
        insetsController.C();
        insetsController.R();

        // A fresh builder is checked with a_2.k and flagged through v before it builds the single
        // E_2 for this screen.
        q_2 builder = new q_2(this);
        a_2.k(!builder.v);
        builder.v = true;
        E_2 p = new E_2(builder);
        player = p;
        PlayerView pv = findViewById(R.id.splashPlayer);
        pv.setPlayer(p);

        p.l.a(new PlayerEventListener(p, this));

        // One item from R.raw.splash with no MIME type; each item in the list becomes a source
        // through p.q.d before O, Q(true) and J are called.
        Uri uri = z_2.buildRawResourceUri(R.raw.splash);
        t_2 clippingBuilder = new t_2();
        w_2 drmBuilder = new w_2();
        List streamKeys = Collections.emptyList();
        a0_2 subtitles = a0_2.m;
        y_2 liveBuilder = new y_2();
        B_2 requestMetadata = B_2.a;
        a_2.k((Uri) drmBuilder.e == null || (UUID) drmBuilder.d != null);
        A_2 localConfig = uri != null
                ? new A_2(uri, null, (UUID) drmBuilder.d != null ? new x_2(drmBuilder) : null,
                streamKeys, null, subtitles, null, -9223372036854775807L)
                : null;
        a0_2 items = I_2.n(new V.E_2("", new V.v_2(clippingBuilder), localConfig,
                new V.z_2(liveBuilder), H_2.H, requestMetadata));
        p.b0();
        ArrayList sources = new ArrayList();
        for (int index = 0; index < items.l; index++) {
            V.E_2 item = (V.E_2) items.get(index);
            sources.add(p.q.d(item));
        }
        p.O(sources);
        p.Q(true);
        p.J();

        // Posted once playback has been started; goToMain and onDestroy both clear it.
        handler.postDelayed(timeoutTask, 10000);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Reanudar al volver, sólo si todavía no se pasó a MainActivity.
        if (!navigated) {
            E_2 p = player;
            if (p != null) {
                p.Q(true);
            }
        }
    }

    @Override
    public final void onStop() {
        // Background: pausa el video sin liberar el reproductor.
        E_2 p = player;
        if (p != null) {
            p.Q(false);
        }
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        // The handler is cleared before K, so no posted task runs after the player is torn down.
        handler.removeCallbacksAndMessages(null);
        E_2 p = player;
        if (p != null) {
            p.K();
        }
        player = null;
        super.onDestroy();
    }
}
