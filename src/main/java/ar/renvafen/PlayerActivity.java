/*
 * Full-screen player that plays AppState.channels one at a time, going through each channel's
 * non-YouTube streams in order. playChannel picks a channel and resets its state. startPlayback
 * builds an HTTP-backed media source for streams[sourceIndex]. handlePlaybackFailure then chooses
 * between a forced-HLS attempt, a delayed retry, the next stream or an error message. A player is
 * built in onStart and torn down in onStop, while one main-looper handler drives the overlay
 * auto-hide, the 25 s source timeout, numeric entry and retries.
 */
package ar.renvafen;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.okhttp.OkHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.ui.PlayerView;

import app.channels.AppState;
import app.channels.Channel;
import app.channels.ClientHolder;
import app.channels.PlaybackError;
import app.channels.PlayerClickListener;
import app.channels.PlayerListener;
import app.channels.PlayerRunnable;
import app.channels.StreamInfo;

import storage.PrefsStore;

import runnables.RetryRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Reproductor: pasa automáticamente a la siguiente fuente del canal cuando una falla;
 * manejo con control remoto (DPAD) y gestos táctiles.
 */
public final class PlayerActivity extends AppCompatActivity {

    /**
     * Every delayed task runs on the main thread through this one handler, so onStop can cancel
     * all pending callbacks at once with removeCallbacksAndMessages(null).
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public PrefsStore prefs;

    public PlayerView playerView;
    public View spinner;
    public TextView msgView;
    public TextView tvName;
    public TextView tvInfo;
    public TextView numView;
    public View overlay;
    public Button btnFav;

    /**
     * Index into AppState.channels; playChannel wraps it into 0..n-1 and mirrors it into
     * AppState.index.
     */
    public int currentIndex;
    /**
     * Snapshot of the current channel's nonYoutubeStreams, taken in playChannel; sourceIndex
     * points into it and it is not refreshed while the channel plays.
     */
    public List streams = CollectionsKt.emptyList();
    public int sourceIndex;
    public boolean formatFallbackTried;
    /**
     * Set once the current source reaches ready, and reset to false on every channel or source
     * change; while true, handlePlaybackFailure retries the same source up to three times before
     * moving on.
     */
    public boolean sourcePlayed;
    public int retryCount;
    /**
     * Incremented in playChannel and in onStop; RetryRunnable receives the value that was current
     * when it was queued.
     */
    public int playGeneration;

    public ExoPlayer player;
    public String numberInput = "";

    public float touchStartX, touchStartY;

    /**
     * The three PlayerRunnable instances share one class and differ only by the first argument;
     * because they are final single instances, removeCallbacks cancels exactly the pending copy
     * before each reschedule.
     */
    public final PlayerRunnable hideOverlayTask = new PlayerRunnable(0, this);
    public final PlayerRunnable sourceTimeoutTask = new PlayerRunnable(1, this);
    public final PlayerRunnable clearNumberTask = new PlayerRunnable(2, this);

    public final PlayerListener playerListener = new PlayerListener(this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // playChannel takes a modulo by the list size, which needs at least one channel, so an
        // empty list finishes the activity before the layout is inflated.
        if (AppState.channels.isEmpty()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_player);
        prefs = new PrefsStore(this);
        // The "i" extra (default 0) is capped at the channel list's last index before it is
        // stored.
        currentIndex = RangesKt.coerceAtMost(getIntent().getIntExtra("i", 0),
                CollectionsKt.getLastIndex(AppState.channels));

        playerView = findViewById(R.id.playerView);
        spinner = findViewById(R.id.spinner);
        msgView = findViewById(R.id.msgView);
        numView = findViewById(R.id.numView);
        overlay = findViewById(R.id.overlay);
        tvName = findViewById(R.id.tvName);
        tvInfo = findViewById(R.id.tvInfo);
        btnFav = findViewById(R.id.btnFav);

        findViewById(R.id.btnPrev).setOnClickListener(new PlayerClickListener(0, this));
        findViewById(R.id.btnNext).setOnClickListener(new PlayerClickListener(1, this));
        findViewById(R.id.btnClose).setOnClickListener(new PlayerClickListener(2, this));
        btnFav.setOnClickListener(new PlayerClickListener(3, this));

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        // The system bars are hidden; a swipe from the edge shows them for a moment.
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, decorView);
        insetsController.hide(WindowInsetsCompat.Type.systemBars());
        insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (AppState.channels.isEmpty()) return;

        // A fresh player is built on every start.
        ExoPlayer p = new ExoPlayer.Builder(this).build();
        // The listener is attached before any media is set, so it sees events from the first
        // source onward.
        p.addListener(playerListener);
        playerView.setPlayer(p);
        player = p;
        // A new player is built on each start, and playChannel resumes the channel that was
        // current at stop, beginning again from its first stream.
        playChannel(currentIndex);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Cancels the overlay hide, the source timeout, the number clear and any queued
        // RetryRunnable in one call.
        handler.removeCallbacksAndMessages(null);
        // Bumping the generation marks retries queued before the stop as belonging to an earlier
        // play.
        playGeneration++;
        // The view is detached before the player is released and the field is cleared; later
        // calls then see player == null and return early.
        if (playerView != null) playerView.setPlayer(null);
        if (player != null) player.release();
        player = null;
    }

    // --- playback ---

    public final void playChannel(int index) {
        int n = AppState.channels.size();
        // Wraps in both directions: with n = 10, index -1 gives ((-1 % 10) + 10) % 10 = 9 and
        // index 10 gives 0, so CH+ on the last channel goes to the first.
        currentIndex = ((index % n) + n) % n;
        AppState.index = currentIndex;
        // A new generation and a cancelled timeout keep callbacks from the previous channel from
        // acting on this one.
        playGeneration++;
        handler.removeCallbacks(sourceTimeoutTask);
        streams = ((Channel) AppState.channels.get(currentIndex)).nonYoutubeStreams();
        // All per-source state is reset, so the new channel starts at its first stream with a
        // fresh format fallback and retry budget.
        sourceIndex = 0;
        formatFallbackTried = false;
        sourcePlayed = false;
        retryCount = 0;

        updateChannelInfo();
        showOverlay(false);
        msgView.setVisibility(View.GONE);

        // A channel whose streams are all YouTube links yields an empty list; the player is
        // stopped, the spinner is hidden and a message is shown instead of starting playback.
        if (streams.isEmpty()) {
            ExoPlayer p = player;
            if (p != null) p.stop();
            spinner.setVisibility(View.GONE);
            showMessage("Este canal solo está en YouTube",
                    "No se puede reproducir dentro de la app. Probá otro con ▲ ▼.");
            return;
        }
        startPlayback();
    }

    /**
     * Reproduce la fuente actual de la lista.
     */
    public final void startPlayback() {
        // Returns silently while no player exists, for example between onStop and the next
        // onStart; sourceIndex must be within streams.
        ExoPlayer p = player;
        if (p == null) return;
        StreamInfo s = (StreamInfo) streams.get(sourceIndex);
        msgView.setVisibility(View.GONE);
        spinner.setVisibility(View.VISIBLE);

        handler.removeCallbacks(sourceTimeoutTask);
        // Every attempt, including retries and the forced-HLS attempt, restarts a 25 s timer; it
        // is removed on channel change and at the start of handlePlaybackFailure.
        handler.postDelayed(sourceTimeoutTask, 25000);

        HashMap headers = new HashMap();
        // Referer and Origin are sent only when the stream defines a non-empty ref.
        if (s.ref.length() > 0) {
            headers.put("Referer", s.ref);
            // Origin: esquema y host del Referer, si es una URL válida
            HttpUrl refOrigin = null;
            try {
                refOrigin = HttpUrl.get(s.ref);
            } catch (IllegalArgumentException ignored) {
            }
            if (refOrigin != null) {
                headers.put("Origin", refOrigin.scheme() + "://" + refOrigin.host());
            }
        }
        OkHttpClient client = (OkHttpClient) ClientHolder.fastClient.getValue();
        OkHttpDataSource.Factory httpFactory = new OkHttpDataSource.Factory(client);
        String userAgent = s.userAgent;
        // Streams without their own user agent get a fixed Android TV browser string.
        if (userAgent.length() == 0) {
            userAgent = "Mozilla/5.0 (Linux; Android 11; TV) AppleWebKit/537.36 "
                    + "(KHTML, like Gecko) Chrome/120.0 Safari/537.36";
        }
        httpFactory.setUserAgent(userAgent);
        // The factory's request properties are replaced, so it sends exactly the headers built
        // above for this source.
        httpFactory.setDefaultRequestProperties(headers);

        String url = s.url;
        Uri uri;
        if (url == null) {
            uri = null;
        } else {
            uri = Uri.parse(url);
        }
        // The HLS MIME type is forced when the format fallback is active or when "m3u8" appears in
        // the URL, in any case; otherwise null is passed and no type hint is given.
        String mimeType = formatFallbackTried || StringsKt.contains(s.url, "m3u8", true)
                ? "application/x-mpegURL" : null;
        MediaItem mediaItem = new MediaItem.Builder().setUri(uri).setMimeType(mimeType).build();
        // The source factory combines the HTTP factory configured above with the default
        // extractors, and a load error policy of two retries, before the single item becomes a
        // source.
        DefaultMediaSourceFactory sourceFactory = new DefaultMediaSourceFactory(httpFactory, new DefaultExtractorsFactory());
        sourceFactory.setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(2));
        MediaSource mediaSource = sourceFactory.createMediaSource(mediaItem);

        List sources = Collections.singletonList(mediaSource);
        // The single source is set, then prepared and played; retries and fallback attempts run
        // this same sequence, replacing whatever was loaded.
        p.setMediaSources(sources);
        p.prepare();
        p.setPlayWhenReady(true);
        // Refreshes the info line so "señal N de M" matches sourceIndex after a switch to the next
        // stream.
        updateChannelInfo();
    }

    public final void updateChannelInfo() {
        Channel c = (Channel) AppState.channels.get(currentIndex);
        // Channel numbers are shown 1-based, so index 2 is displayed as "3  ·  " followed by the
        // name.
        tvName.setText((currentIndex + 1) + "  ·  " + c.name);
        ArrayList parts = new ArrayList();
        String quality = c.quality;
        if (quality.length() > 0) parts.add(quality);
        // The signal counter appears only when the channel has more than one non-YouTube stream;
        // with quality "HD", sourceIndex 1 and three streams, the parts are "HD" and "señal 2 de
        // 3", passed with the " · " separator.
        if (c.nonYoutubeStreams().size() > 1) {
            parts.add("señal " + (sourceIndex + 1) + " de " + c.nonYoutubeStreams().size());
        }
        tvInfo.setText(CollectionsKt.joinToString(parts, " · ", "", "", -1, "...", null));
        btnFav.setText(prefs.isFavorite(c) ? "★ Quitar favorito" : "☆ Favorito");
    }

    public final void toggleFavorite() {
        Channel c = (Channel) AppState.channels.get(currentIndex);
        // The returned value is the new state, and it picks the toast text.
        boolean nowFav = prefs.toggleFavorite(c);
        Toast.makeText(this, nowFav ? "Agregado a favoritos" : "Quitado de favoritos",
                Toast.LENGTH_SHORT).show();
        updateChannelInfo();
        showOverlay(false);
    }

    public final void switchChannel(int delta) {
        // Guards the modulo in playChannel; delta +1 is CH+ and -1 is CH-, wrapped at both ends.
        if (AppState.channels.isEmpty()) return;
        playChannel(currentIndex + delta);
    }

    // --- overlay ---

    public final void showOverlay(boolean focusFav) {
        overlay.setVisibility(View.VISIBLE);
        // Each call pushes the hide back to 5.5 s from now, so the overlay stays up while the user
        // keeps interacting.
        handler.removeCallbacks(hideOverlayTask);
        handler.postDelayed(hideOverlayTask, 5500);
        if (focusFav) btnFav.requestFocus();
    }

    // --- DPAD / control remoto ---

    @Override
    public final boolean dispatchKeyEvent(KeyEvent e) {
        // Only ACTION_DOWN events are handled here; key-ups always go to super.
        if (e.getAction() == KeyEvent.ACTION_DOWN) {
            int code = e.getKeyCode();
            // The digit keys 0 to 9 have consecutive codes, so code - KEYCODE_0 gives the digit.
            if (KeyEvent.KEYCODE_0 <= code && code <= KeyEvent.KEYCODE_9) {
                // números del control remoto: ingreso de N de canal
                String s = numberInput + (code - KeyEvent.KEYCODE_0);
                int length = s.length();
                // Keeps the last four characters: "1234" plus 5 gives "12345", start = 5 - 4 = 1,
                // result "2345"; shorter input keeps start at 0.
                int start = length - (4 > length ? length : 4);
                String string = s.substring(start);
                numberInput = string;
                numView.setText(string);
                numView.setVisibility(View.VISIBLE);
                handler.removeCallbacks(clearNumberTask);
                // Rescheduled on every digit, so clearNumberTask runs only 1.5 s after the last
                // digit key.
                handler.postDelayed(clearNumberTask, 1500);
                return true;
            }
            if (code == KeyEvent.KEYCODE_DPAD_UP || code == KeyEvent.KEYCODE_CHANNEL_UP || code == KeyEvent.KEYCODE_PAGE_UP) {
                switchChannel(1);  // arriba / CH+ / página anterior
                return true;
            }
            if (code == KeyEvent.KEYCODE_DPAD_DOWN || code == KeyEvent.KEYCODE_CHANNEL_DOWN || code == KeyEvent.KEYCODE_PAGE_DOWN) {
                switchChannel(-1); // abajo / CH- / página siguiente
                return true;
            }
            if (code == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) { // play/pause
                ExoPlayer p = player;
                // Toggles playWhenReady; with no player nothing happens, but the key is still
                // consumed.
                if (p != null) p.setPlayWhenReady(!p.getPlayWhenReady());
                return true;
            }
            if (code == KeyEvent.KEYCODE_MENU) { // menú
                toggleFavorite();
                return true;
            }
            if (code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER || code == KeyEvent.KEYCODE_NUMPAD_ENTER) { // OK/enter
                // With the overlay visible and a button focused, OK refreshes
                // the hide timer and goes to super so the button receives the press; otherwise OK
                // opens the overlay with focus on the favorite button and is consumed.
                if (overlay.getVisibility() == View.VISIBLE
                        && getCurrentFocus() instanceof Button) {
                    showOverlay(false);
                    return super.dispatchKeyEvent(e);
                }
                showOverlay(true);
                return true;
            }
            if (code == KeyEvent.KEYCODE_DPAD_LEFT || code == KeyEvent.KEYCODE_DPAD_RIGHT) { // izquierda/derecha abren el overlay
                // While the overlay is hidden, the first left/right press only opens it; once it
                // is visible, the key refreshes the timer and falls through to super so focus can
                // move between buttons.
                if (overlay.getVisibility() != View.VISIBLE) {
                    showOverlay(true);
                    return true;
                }
                showOverlay(false);
            }
        }
        return super.dispatchKeyEvent(e);
    }

    // --- touch (swipe) ---

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // A down action records the start point and an up action classifies the gesture; every
        // other action goes to super.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP) {
                float y = ev.getY();
                float dy = y - touchStartY;
                float dx = ev.getX() - touchStartX;
                // A swipe needs more than 150 px of vertical travel (dy) and more than twice the
                // horizontal travel (dx); from y 600 to y 400 with 30 px sideways, dy is -200,
                // which gives switchChannel(1).
                if (Math.abs(dy) > 150.0f && Math.abs(dy) > Math.abs(dx) * 2.0f) {
                    switchChannel(dy < 0.0f ? 1 : -1); // swipe arriba -> CH+
                } else if (Math.abs(dx) < 40.0f && Math.abs(dy) < 40.0f) {
                    if (overlay.getVisibility() == View.VISIBLE) {
                        handler.removeCallbacks(hideOverlayTask);
                        overlay.setVisibility(View.GONE);
                    } else {
                        showOverlay(false);
                    }
                }
                return true;
            }
            return super.onTouchEvent(ev);
        }
        touchStartX = ev.getX();
        touchStartY = ev.getY();
        return true;
    }

    // --- errores (fallback) ---

    public final void handlePlaybackFailure(PlaybackError err) {
        // Any failure cancels the 25 s timeout first; it is armed again only if startPlayback
        // runs.
        handler.removeCallbacks(sourceTimeoutTask);
        ExoPlayer p = player;
        if (p == null) return;
        // Nothing is done when the player is gone or when sourceIndex is outside streams.
        StreamInfo stream = (StreamInfo) CollectionsKt.getOrNull(streams, sourceIndex);
        if (stream == null) return;

        // formato no reconocido: un reintento forzando HLS antes de pasar a otra fuente
        if (err == PlaybackError.FORMAT && !formatFallbackTried
                && !StringsKt.contains(stream.url, "m3u8", true)) {
            formatFallbackTried = true;
            startPlayback();
            return;
        }
        // error transitorio: hasta 3 reintentos de la misma fuente
        if (sourcePlayed && retryCount < 3) {
            // Each retry waits 1.5 s; when retryCount is already 3, the next failure falls through
            // to recording and switching.
            retryCount++;
            int gen = playGeneration;
            handler.postDelayed(new RetryRunnable(gen, this), 1500);
            return;
        }

        // registra cuándo falló esta fuente
        synchronized (prefs) {
            // The failure time for this URL is written under the prefs lock and saved before
            // deciding what to play next.
            prefs.deadUrls().put(stream.url, System.currentTimeMillis());
            prefs.saveDead();
        }
        if (err == PlaybackError.DENIED) {
            prefs.markDenied(stream.url);
        }

        // Advances with a fresh fallback and retry budget: with three streams, failures at index 0
        // and 1 move on, while a failure at index 2 reaches the message below.
        if (sourceIndex + 1 < streams.size()) {
            sourceIndex++; // pasa a la siguiente fuente
            formatFallbackTried = false;
            sourcePlayed = false;
            retryCount = 0;
            startPlayback();
            return;
        }

        // All streams are exhausted: the player is stopped, the spinner is hidden, and
        // err.message is shown with a hint to change channel.
        p.stop();
        spinner.setVisibility(View.GONE);
        showMessage("Este canal no está disponible ahora",
                err.message + " Probá otro con ▲ ▼ o los botones.");
    }

    public final void showMessage(String title, String body) {
        msgView.setText(title + "\n\n" + body);
        msgView.setVisibility(View.VISIBLE);
    }
}
