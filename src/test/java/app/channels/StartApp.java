/*
 * Finds the launcher activity through the package manager with the leanback launcher category, so
 * the manifest decides which class starts first. That activity is built with the launcher intent,
 * and the activity it then starts is built with the same intent and cast to MainActivity. Once
 * loading ends, the status line and every grid row are printed, with rows read by creating and
 * binding view holders one by one.
 */
package app.channels;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import ar.renvafen.MainActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: launches the app as Android would, from the manifest's launcher activity on a
 * television, with the stand-in server serving stubs/' playlists, follows the splash into the
 * main screen and prints what it shows. Run with: mvn -B test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class StartApp {
    @Test
    public void start() throws Exception {
        StubServer stub = new StubServer().start();
        Context context = RuntimeEnvironment.getApplication();
        stub.configure(context);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Class<? extends android.app.Activity> splashClass =
                Class.forName(info.activityInfo.name).asSubclass(android.app.Activity.class);
        android.app.Activity splash = Robolectric.buildActivity(splashClass, launcher).setup().get();
        Intent next = null;
        // Polls up to 400 times at 50 ms, 20 s of looper time; if nothing has started by then,
        // next is still null when it is printed.
        for (int i = 0; i < 400 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            next = shadowOf(splash).getNextStartedActivity();
        }
        System.out.println("Splash -> " + next.getComponent().getClassName());
        // asSubclass requires the splash to have started MainActivity or a subclass of it.
        MainActivity main = (MainActivity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(MainActivity.class), next).setup().get();
        // Uses the same load-finished condition as SettingsTest, with a real 10 ms sleep per round
        // so that background loading can run.
        for (int i = 0; i < 400 && (main.progress.getVisibility() == View.VISIBLE || main.lastCountry == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        System.out.println("Estado: " + main.status.getText());
        RecyclerView.Adapter adapter = main.grid.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row gets a new holder of view type 0 that is bound directly, so rows print even
            // when the RecyclerView has not laid them out.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(main.grid, 0);
            adapter.bindViewHolder(holder, i);
            ChannelViewHolder row = (ChannelViewHolder) holder;
            System.out.println(row.numberView.getText() + ". " + row.titleView.getText() + "  " + row.subtitleView.getText());
        }
        // When there are no rows to show, the empty view's text is printed as well.
        if (main.empty.getVisibility() == View.VISIBLE) System.out.println(main.empty.getText());
        stub.stop();
    }
}
