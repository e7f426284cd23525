/*
 * On focus, grows a view by 6% and lifts it by 12 in Z over 120 ms; losing focus restores both.
 */
package app.channels;

import android.view.View;

public final class FocusScaleListener implements View.OnFocusChangeListener {
   @Override
   public final void onFocusChange(View view, boolean hasFocus) {
      float scale;
      if(hasFocus) {
         scale = 1.06F;
      } else {
         scale = 1.0F;
      }

      view.animate().scaleX(scale).scaleY(scale).translationZ(hasFocus ? 12.0F : 0.0F).setDuration(120L).start();
   }
}
