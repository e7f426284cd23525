/*
 * Player listener for SplashActivity that ignores every callback except two: c reacts to playback
 * state changes and z to errors. Playback ending or failing sends the activity to goToMain. State
 * 3 instead pushes the activity's timeoutTask back, so that it fires only after the clip's
 * duration.
 */
package app.channels;

import V.d0_2;
import V.f0_2;
import V.i0_2;

import androidx.media3.exoplayer.ExoPlayer;

import ar.renvafen.SplashActivity;

import java.util.List;

public final class PlayerEventListener implements V.Q_2 {
   public final ExoPlayer player;
   public final SplashActivity activity;

   /**
    * player arrives as d0.E_2 and is stored as ExoPlayer; c casts it back in order to call A.
    */
   public PlayerEventListener(d0.E_2 player, SplashActivity activity) {
      super();
      this.player = player;
      this.activity = activity;
   }

   @Override
   public final void A(int reason, boolean flag) {
   }

   @Override
   public final void B(V.O_2 audioAttributes) {
   }

   @Override
   public final void C(int reason, boolean flag) {
   }

   @Override
   public final void F(f0_2 size) {
   }

   @Override
   public final void H(X.c_2 cueGroup) {
   }

   @Override
   public final void I(V.H_2 tracks) {
   }

   @Override
   public final void K(boolean flag) {
   }

   @Override
   public final void L(i0_2 videoSize) {
   }

   @Override
   public final void a(int value) {
   }

   @Override
   public final void b(V.J_2 value) {
   }

   @Override
   public final void c(int playbackState) {
      if(playbackState != 3) {
         // State 4 leaves at once. Every state other than 3 and 4 does nothing.
         if(playbackState == 4) {
            this.activity.goToMain();
         }
      } else {
         // Once ready, move the timeout to the end of the clip.
         long dur = ((d0.E_2) this.player).A();
         // The timeout is left unchanged when A returns this constant. Otherwise the delay is the
         // duration plus 1500, so 8000 gives 9500. removeCallbacks runs first so that only one
         // timeoutTask stays queued.
         if(dur != -9223372036854775807L) {
            this.activity.handler.removeCallbacks(this.activity.timeoutTask);
            this.activity.handler.postDelayed(this.activity.timeoutTask, dur + (long)1500);
         }
      }

   }

   @Override
   public final void d(V.E_2 mediaMetadata, int reason) {
   }

   @Override
   public final void e(int value) {
   }

   @Override
   public final void i(V.N_2 playlistMetadata) {
   }

   @Override
   public final void j(boolean flag) {
   }

   @Override
   public final void k(int first, int second) {
   }

   @Override
   public final void l(int reason) {
   }

   @Override
   public final void m(V.P_2 mediaItem) {
   }

   @Override
   public final void o(d0_2 playbackParameters) {
   }

   @Override
   public final void r(int reason, V.S_2 oldPosition, V.S_2 newPosition) {
   }

   @Override
   public final void s(boolean flag) {
   }

   @Override
   public final void t() {
   }

   @Override
   public final void v(boolean flag) {
   }

   @Override
   public final void w(V.M_2 error) {
   }

   @Override
   public final void x(List cues) {
   }

   @Override
   public final void z(V.M_2 error) {
      // Only z acts on an error; w receives the same type and does nothing.
      this.activity.goToMain();
   }
}
