// Stand-in of the Android host: runs the app under Robolectric as Android does when a user shares a file with it.
package host;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.norraria.lib.activity.UploadActivity;
import com.norraria.lib.web.WebSession;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.ApiServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {
    private final List<Activity> activities = new ArrayList<Activity>();
    private int toasts;
    private AlertDialog dialog;

    public static void main(String[] args) {
        System.setProperty("host.file", args[0]);
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ApiServer server = ApiServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("web_service_url", "http://localhost:" + server.getPort() + "/").commit();
        WebSession.getInstance().getWebServiceClient().signupWithCreds("user@example.com", "password", "User");
        loop(3000);
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(System.getProperty("host.file"))));
        start(Robolectric.buildActivity(UploadActivity.class, send).setup().get());
        loop(5000);
        server.stop();
    }

    private void start(Activity activity) {
        System.out.println("activity started: " + activity.getClass().getSimpleName() + " " + activity.getIntent().getExtras());
        activities.add(activity);
    }

    private void loop(long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Activity a : new ArrayList<Activity>(activities)) {
                // Android starts an activity itself and pauses the one that launched it; here a
                // started intent is only built when the loop polls every 20 ms, and earlier
                // activities stay resumed and keep being polled.
                Intent next = shadowOf(a).getNextStartedActivity();
                if (next != null) {
                    Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    start(Robolectric.buildActivity(cls, next).setup().get());
                }
            }
            // Toasts and dialogs are only printed, never shown or answered.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && d != dialog) {
                dialog = d;
                System.out.println("dialog: " + ((TextView) d.findViewById(android.R.id.message)).getText());
            }
        }
    }
}
