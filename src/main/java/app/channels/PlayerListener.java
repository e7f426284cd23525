/*
 * Receives player callbacks for PlayerActivity and acts on only two of them: state changes in
 * onPlaybackStateChanged and errors in onPlayerError, leaving every other callback empty. All state it reads or changes lives on the
 * activity: its views, the handler and sourceTimeoutTask, the retry fields and prefs. It edits the
 * prefs maps under the same lock that SaveStatusJob takes.
 */
package app.channels;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.common.text.CueGroup;

import android.view.View;

import ar.renvafen.PlayerActivity;

import storage.PrefsStore;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class PlayerListener implements Player.Listener {
    /**
     * Owner of every view, timer, counter and store this listener touches; it is set once and
     * never swapped.
     */
    public final PlayerActivity activity;

    public PlayerListener(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    public final void onDeviceVolumeChanged(int i, boolean value) {
    }

    public final void onAudioAttributesChanged(AudioAttributes audioAttributes) {
    }

    public final void onPlayWhenReadyChanged(boolean value, int i) {
    }

    public final void onTracksChanged(Tracks tracks) {
    }

    public final void onCues(CueGroup cueGroup) {
    }

    public final void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
    }

    public final void onSkipSilenceEnabledChanged(boolean value) {
    }

    public final void onVideoSizeChanged(VideoSize videoSize) {
    }

    public final void onAudioSessionIdChanged(int i) {
    }

    public final void onAvailableCommandsChanged(Player.Commands availableCommands) {
    }

    /**
     * Only buffering and ready do anything; any other state returns without changing the views or
     * timers.
     */
    public final void onPlaybackStateChanged(int playbackState) {
        PlayerActivity playerActivity = this.activity;
        if (playbackState != Player.STATE_BUFFERING) {
            if (playbackState == Player.STATE_READY) {
                // Ready: hide the overlays and mark the current source as working again
                playerActivity.spinner.setVisibility(View.GONE);
                playerActivity.msgView.setVisibility(View.GONE);
                // Cancelling here keeps a timeout armed during buffering from firing after
                // playback has started.
                playerActivity.handler.removeCallbacks(playerActivity.sourceTimeoutTask);
                // Marks are cleared only while sourcePlayed is false, and the flag is then set, so
                // later ready events skip the prefs work; the flag also lengthens the next
                // buffering timeout to 30 seconds.
                if (!playerActivity.sourcePlayed) {
                    playerActivity.sourcePlayed = true;
                    StreamInfo source = (StreamInfo) CollectionsKt.getOrNull(playerActivity.streams, playerActivity.sourceIndex);
                    if (source != null) {
                        PrefsStore prefs = playerActivity.prefs;
                        String url = source.url;
                        synchronized (prefs) {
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
                // Reaching ready resets retryCount even when sourcePlayed was already set.
                playerActivity.retryCount = 0;
                return;
            }
            return;
        }
        // Buffering: show the spinner and restart the source timeout
        playerActivity.spinner.setVisibility(View.VISIBLE);
        // Removing before posting leaves at most one pending timeout from this path, so repeated
        // buffering events restart the countdown rather than stacking it.
        playerActivity.handler.removeCallbacks(playerActivity.sourceTimeoutTask);
        playerActivity.handler.postDelayed(playerActivity.sourceTimeoutTask, playerActivity.sourcePlayed ? 30000L : 25000L);
    }

    public final void onMediaItemTransition(MediaItem mediaItem, int i) {
    }

    public final void onRepeatModeChanged(int i) {
    }

    public final void onDeviceInfoChanged(DeviceInfo deviceInfo) {
    }

    public final void onIsLoadingChanged(boolean value) {
    }

    public final void onSurfaceSizeChanged(int i, int i2) {
    }

    public final void onPlaybackSuppressionReasonChanged(int i) {
    }

    public final void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
    }

    public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int i) {
    }

    public final void onIsPlayingChanged(boolean value) {
    }

    public final void onRenderedFirstFrame() {
    }

    public final void onShuffleModeEnabledChanged(boolean value) {
    }

    public final void onPlayerErrorChanged(PlaybackException error) {
    }

    public final void onCues(List cues) {
    }

    /**
     * An HTTP status found in the cause chain wins over the error code: for example, a connection
     * failure with a 404 cause gives GONE, not NETWORK. Statuses outside the listed ones, such as 418, stay
     * OTHER.
     */
    public final void onPlayerError(PlaybackException error) {
        PlayerActivity playerActivity = this.activity;
        int errorCode = error.errorCode;
        if (errorCode != PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
            // First HTTP response-code failure in the cause chain, if any
            Sequence causes = SequencesKt.generateSequence(error, ValueMapper.causeOf);
            Sequence httpCauses = SequencesKt.filter(causes, ValueMapper.httpFilter);
            Iterator iterator = httpCauses.iterator();
            HttpDataSource.InvalidResponseCodeException httpError = (HttpDataSource.InvalidResponseCodeException) (!iterator.hasNext() ? null : iterator.next());
            PlaybackError playbackError = PlaybackError.OTHER;
            if (httpError != null) {
                int code = httpError.responseCode;
                if (code == 404 || code == 410) {
                    playbackError = PlaybackError.GONE;
                } else if (code == 401 || code == 403 || code == 451) {
                    playbackError = PlaybackError.DENIED;
                } else if (500 <= code && code < 600) {
                    playbackError = PlaybackError.SERVER;
                }
            } else if (errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED) {
                playbackError = PlaybackError.NETWORK;
            } else if (errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT) {
                playbackError = PlaybackError.TIMEOUT;
            } else {
                // The four parsing codes map to FORMAT; any other code without an HTTP cause falls
                // through as OTHER.
                switch (errorCode) {
                    case PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED:
                    case PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED:
                    case PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED:
                    case PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED:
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
        ExoPlayer player = playerActivity.player;
        // Each step checks player for null, so a released or not yet created player makes this a
        // no-op.
        if (player != null) {
            player.seekToDefaultPosition();
        }
        ExoPlayer player2 = playerActivity.player;
        if (player2 != null) {
            player2.prepare();
        }
    }
}
