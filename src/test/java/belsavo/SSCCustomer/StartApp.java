/*
 * Runs the app from the splash through sign-in to Home, printing the visible text of each screen
 * on the way. The phone number comes from the phone property, or PHONE when that is absent. The
 * looper delays match those in SplashLoginTest. show gathers the text through collect, a
 * depth-first walk of the view tree, and adds the latest alert dialog's message when it is still
 * showing.
 */
package belsavo.SSCCustomer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start command (README): runs the app as a phone would under Robolectric, its host, against
 * the service replacement, signing in with -Did and -Dpass, and prints each screen reached. Not
 * part of the test run.
 */
public class StartApp extends AppTest {

    @Test
    public void run() {
        shadowOf(app().getSystemService(TelephonyManager.class)).setLine1Number(System.getProperty("phone", PHONE));
        intro splash = Robolectric.buildActivity(intro.class).setup().get();
        show(splash);
        // Robolectric records each permission request as a started activity, so this loop grants
        // requests until none is pending.
        while (shadowOf(splash).peekNextStartedActivity() != null) {
            System.out.println("  (user allows " + answerPermission(splash, true) + ")");
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        show(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        Login login = next(splash, Login.class);
        type(login, System.getProperty("id", ""), System.getProperty("pass", ""));
        show(login);
        login.findViewById(R.id.btn_login).performClick();
        // Either the sign-in succeeds and Login finishes, or a dialog appears. In the second case
        // the dialog is printed and the run stops short of Home.
        waitFor(() -> login.isFinishing() || latestDialogMessage() != null);
        if (!login.isFinishing()) {
            show(login);
            return;
        }
        Home home = next(login, Home.class);
        waitFor(() -> rows(home, R.id.DataInfo) >= 0);
        show(home);
    }

    static void show(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that has already been dismissed is not reported.
        if (dialog != null && dialog.isShowing()) texts.add("dialog: " + shadowOf(dialog).getMessage());
        System.out.println("== " + activity.getClass().getSimpleName() + " " + texts);
    }

    static void collect(View view, List<String> texts) {
        // Invisible and gone views are skipped together with all of their children.
        if (view.getVisibility() != View.VISIBLE) return;
        // AdapterView is tested before ViewGroup because it is one; this way rows come from the
        // adapter rather than from whichever children happen to be laid out.
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                List<String> row = new ArrayList<>();
                // Each row is built fresh (no view to reuse) and gathered into its own list, so it
                // prints as one bracketed group.
                collect(list.getAdapter().getView(i, null, list), row);
                texts.add(row.toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Covers EditText, Button and CheckBox too, since they are TextViews. Password fields
            // print as **** and empty texts are left out.
            boolean hidden = text.getTransformationMethod() instanceof PasswordTransformationMethod;
            if (text.length() > 0) texts.add(hidden ? "****" : text.getText().toString());
        }
    }
}
