/*
 * Receives player callbacks for PlayerActivity and acts on only two of them: state changes in c
 * and errors in z, leaving every other callback empty. All state it reads or changes lives on the
 * activity: its views, the handler and sourceTimeoutTask, the retry fields and prefs. It edits the
 * prefs maps under the same lock that SaveStatusJob takes.
 */
package app.channels;

import V.d0_2;
import V.f0_2;
import V.i0_2;

import android.view.View;

import ar.renvafen.PlayerActivity;

import store.PrefsStore;

import java.util.List;

public final class PlayerListener implements V.Q_2 {
    /**
     * Owner of every view, timer, counter and store this listener touches; it is set once and
     * never swapped.
     */
    public final PlayerActivity activity;

    public PlayerListener(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    public final void A(int i, boolean value) {
    }

    public final void B(V.O_2 state) {
    }

    public final void C(int i, boolean value) {
    }

    public final void F(f0_2 size) {
    }

    public final void H(X.c_2 cues) {
    }

    public final void I(V.H_2 state) {
    }

    public final void K(boolean value) {
    }

    public final void L(i0_2 videoSize) {
    }

    public final void a(int i) {
    }

    public final void b(V.J_2 state) {
    }

    /**
     * Only states 2 and 3 do anything; any other state returns without changing the views or
     * timers.
     */
    public final void c(int i) {
        if (i != 2) {
            if (i == 3) {
                // Ready: hide the overlays and mark the current source as working again
                PlayerActivity playerActivity = this.activity;
                View view = playerActivity.spinner;
                if (view == null) {
                    W1.g_2.h("spinner");
                    throw null;
                }
                view.setVisibility(8);
                View view2 = playerActivity.msgView;
                if (view2 == null) {
                    W1.g_2.h("msgView");
                    throw null;
                }
                view2.setVisibility(8);
                PlayerActivity playerActivity2 = this.activity;
                // Cancelling here keeps a timeout armed during buffering from firing after
                // playback has started.
                playerActivity2.handler.removeCallbacks(playerActivity2.sourceTimeoutTask);
                PlayerActivity playerActivity3 = this.activity;
                // Marks are cleared only while retryPending is false, and the flag is then set, so
                // later ready events skip the prefs work; the flag also lengthens the next
                // buffering timeout to 30 seconds.
                if (!playerActivity3.retryPending) {
                    playerActivity3.retryPending = true;
                    StreamInfo source = (StreamInfo) M1.h_2.g0(playerActivity3.sourceIndex, playerActivity3.sources);
                    if (source != null) {
                        PrefsStore prefs = this.activity.prefs;
                        if (prefs == null) {
                            W1.g_2.h("prefs");
                            throw null;
                        }
                        String url = source.url;
                        synchronized (prefs) {
                            W1.g_2.e(url, "url");
                            // remove returns non-null only when the URL was present, so prefs are
                            // written only if a mark was really dropped.
                            if (prefs.deadUrls().remove(url) != null) {
                                prefs.saveDead();
                            }
                            if (prefs.deniedUrls().remove(url) != null) {
                                prefs.saveDenied();
                            }
                        }
                    }
                }
                // Reaching ready resets retryCount even when retryPending was already set.
                this.activity.retryCount = 0;
                return;
            }
            return;
        }
        // Buffering: show the spinner and restart the source timeout
        PlayerActivity playerActivity4 = this.activity;
        View view3 = playerActivity4.spinner;
        if (view3 == null) {
            W1.g_2.h("spinner");
            throw null;
        }
        view3.setVisibility(0);
        PlayerActivity playerActivity5 = this.activity;
        // Removing before posting leaves at most one pending timeout from this path, so repeated
        // buffering events restart the countdown rather than stacking it.
        playerActivity5.handler.removeCallbacks(playerActivity5.sourceTimeoutTask);
        PlayerActivity playerActivity6 = this.activity;
        playerActivity6.handler.postDelayed(playerActivity6.sourceTimeoutTask, playerActivity6.retryPending ? 30000L : 25000L);
    }

    public final void d(V.E_2 item, int i) {
    }

    public final void e(int i) {
    }

    public final void i(V.N_2 state) {
    }

    public final void j(boolean value) {
    }

    public final void k(int i, int i2) {
    }

    public final void l(int i) {
    }

    public final void m(V.P_2 state) {
    }

    public final void o(d0_2 tracks) {
    }

    public final void r(int i, V.S_2 oldPosition, V.S_2 newPosition) {
    }

    public final void s(boolean value) {
    }

    public final void t() {
    }

    public final void v(boolean value) {
    }

    public final void w(V.M_2 error) {
    }

    public final void x(List cues) {
    }

    /**
     * An HTTP status found in the cause chain wins over the error code i: for example, i 2001 with
     * a 404 cause gives GONE, not NETWORK. Statuses outside the listed ones, such as 418, stay
     * OTHER.
     */
    public final void z(V.M_2 error) {
        W1.g_2.e(error, "error");
        PlayerActivity playerActivity = this.activity;
        int i = error.i;
        if (i != 1002) {
            // First HTTP response-code failure in the cause chain, if any
            a2.d_2 causes = new a2.d_2(2, ValueMapper.causeOf, new a2.j_2(0, error));
            a2.d_2 httpCauses = new a2.d_2(causes);
            a2.c_2 iterator = new a2.c_2(httpCauses);
            a0.w_2 httpError = (a0.w_2) (!iterator.hasNext() ? null : iterator.next());
            PlaybackError playbackError = PlaybackError.OTHER;
            if (httpError != null) {
                int code = httpError.l;
                if (code == 404 || code == 410) {
                    playbackError = PlaybackError.GONE;
                } else if (code == 401 || code == 403 || code == 451) {
                    playbackError = PlaybackError.DENIED;
                } else if (500 <= code && code < 600) {
                    playbackError = PlaybackError.SERVER;
                }
            } else if (i == 2001) {
                playbackError = PlaybackError.NETWORK;
            } else if (i == 2002) {
                playbackError = PlaybackError.TIMEOUT;
            } else {
                // Codes 3001 to 3004 map to FORMAT; any other code without an HTTP cause falls
                // through as OTHER.
                switch (i) {
                    case 3001:
                    case 3002:
                    case 3003:
                    case 3004:
                        playbackError = PlaybackError.FORMAT;
                        break;
                    default:
                        break;
                }
            }
            playerActivity.handlePlaybackFailure(playbackError);
            return;
        }
        // Fell behind the live window: jump to the default position and prepare again
        d0.E_2 player = playerActivity.player;
        // Each step checks player for null, so a released or not yet created player makes this a
        // no-op.
        if (player != null) {
            player.j(player.t(), -9223372036854775807L, false);
        }
        d0.E_2 player2 = playerActivity.player;
        if (player2 != null) {
            player2.J();
        }
    }
}
