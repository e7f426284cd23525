/*
 * Tells whether the app runs on a television: the UI mode is television, or the device has the
 * leanback feature. Anywhere else it tells the user, finishes the activity and returns false.
 */
package device;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.pm.PackageManager;
import android.widget.Toast;

public abstract class TvDetector {

    public static boolean ensureTv(Activity activity) {
        int uiMode = activity.getResources().getConfiguration().uiMode;
        if ((uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION
                || activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
            return true;
        }
        Toast.makeText(activity, "Esta app es para Android TV", Toast.LENGTH_SHORT).show();
        activity.finish();
        return false;
    }
}
