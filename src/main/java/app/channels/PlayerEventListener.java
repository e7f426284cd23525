/*
 * Player listener for SplashActivity that ignores every callback except two: onPlaybackStateChanged
 * reacts to playback state changes and onPlayerError to errors. Playback ending or failing sends the activity to goToMain. Ready
 * instead pushes the activity's timeoutTask back, so that it fires only after the clip's
 * duration.
 */
package app.channels;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;

import androidx.media3.exoplayer.ExoPlayer;

import ar.renvafen.SplashActivity;

import java.util.List;

public final class PlayerEventListener implements Player.Listener {
   public final ExoPlayer player;
   public final SplashActivity activity;

   /**
    * The player whose clip's duration sets the timeout once it is ready.
    */
   public PlayerEventListener(ExoPlayer player, SplashActivity activity) {
      super();
      this.player = player;
      this.activity = activity;
   }

   @Override
   public final void onDeviceVolumeChanged(int reason, boolean flag) {
   }

   @Override
   public final void onAudioAttributesChanged(AudioAttributes audioAttributes) {
   }

   @Override
   public final void onPlayWhenReadyChanged(boolean flag, int reason) {
   }

   @Override
   public final void onTracksChanged(Tracks tracks) {
   }

   @Override
   public final void onCues(CueGroup cueGroup) {
   }

   @Override
   public final void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
   }

   @Override
   public final void onSkipSilenceEnabledChanged(boolean flag) {
   }

   @Override
   public final void onVideoSizeChanged(VideoSize videoSize) {
   }

   @Override
   public final void onAudioSessionIdChanged(int value) {
   }

   @Override
   public final void onAvailableCommandsChanged(Player.Commands availableCommands) {
   }

   @Override
   public final void onPlaybackStateChanged(int playbackState) {
      if(playbackState != Player.STATE_READY) {
         // Ended leaves at once. Every state other than ready and ended does nothing.
         if(playbackState == Player.STATE_ENDED) {
            this.activity.goToMain();
         }
      } else {
         // Once ready, move the timeout to the end of the clip.
         long dur = this.player.getDuration();
         // The timeout is left unchanged when the duration is unknown. Otherwise the delay is the
         // duration plus 1500, so 8000 gives 9500. removeCallbacks runs first so that only one
         // timeoutTask stays queued.
         if(dur != C.TIME_UNSET) {
            this.activity.handler.removeCallbacks(this.activity.timeoutTask);
            this.activity.handler.postDelayed(this.activity.timeoutTask, dur + (long)1500);
         }
      }

   }

   @Override
   public final void onMediaItemTransition(MediaItem mediaItem, int reason) {
   }

   @Override
   public final void onRepeatModeChanged(int value) {
   }

   @Override
   public final void onDeviceInfoChanged(DeviceInfo deviceInfo) {
   }

   @Override
   public final void onIsLoadingChanged(boolean flag) {
   }

   @Override
   public final void onSurfaceSizeChanged(int first, int second) {
   }

   @Override
   public final void onPlaybackSuppressionReasonChanged(int reason) {
   }

   @Override
   public final void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
   }

   @Override
   public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
   }

   @Override
   public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
   }

   @Override
   public final void onIsPlayingChanged(boolean flag) {
   }

   @Override
   public final void onRenderedFirstFrame() {
   }

   @Override
   public final void onShuffleModeEnabledChanged(boolean flag) {
   }

   @Override
   public final void onPlayerErrorChanged(PlaybackException error) {
   }

   @Override
   public final void onCues(List cues) {
   }

   @Override
   public final void onPlayerError(PlaybackException error) {
      // Only onPlayerError acts on an error; onPlayerErrorChanged receives the same type and does
      // nothing.
      this.activity.goToMain();
   }
}
