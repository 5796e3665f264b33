package belsavo.SSCCustomer;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import customerservice.CustomerServer;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the customer service replacement for each test, and the helpers the tests share. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabHostShadows.RealActivityGroup.class, TabHostShadows.RealTabActivity.class,
        TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class, TabHostShadows.TabActivities.class})
public abstract class AppTest {
    static final String PHONE = "01012345678";
    CustomerServer server;

    @Before
    public void startServer() throws Exception {
        server = CustomerServer.start(8089, Paths.get("stubs/customer-data.tsv"));
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("SSCCustomer", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds, while background tasks talk to the server. */
    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(app(), type)).setup().get();
    }

    /** Starts the activity that the given one asked for last, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("did not start " + type.getSimpleName() + ": " + intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Answers the permission request that the activity made last, as the user and the system
     * would, and returns the permission asked for.
     */
    static String answerPermission(Activity activity, boolean allow) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (allow) shadowOf(activity.getApplication()).grantPermissions(names);
        int result = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result}));
        return names[0];
    }

    /** Signs in as the user through Login's own form, and returns the Home it opens with its list. */
    static Home signIn(String id, String pass) {
        prefs().edit().putString("PPhonenum", PHONE).commit();
        Login login = start(Login.class);
        type(login, id, pass);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        Home home = next(login, Home.class);
        waitFor(() -> rows(home, R.id.DataInfo) >= 0);
        return home;
    }

    /** Types the id and password into Login's form. */
    static void type(Login login, String id, String pass) {
        ((TextView) login.findViewById(R.id.E아이디)).setText(id);
        ((TextView) login.findViewById(R.id.E암호)).setText(pass);
    }

    static int rows(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** The row view that the list's adapter makes for a position. */
    static View row(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || dialog instanceof ProgressDialog ? null : shadowOf(dialog).getMessage().toString();
    }

    /** The activity of the tab that a tab screen shows now. */
    @SuppressWarnings("deprecation")
    static Activity tab(Activity tabScreen) {
        return ((ActivityGroup) tabScreen).getLocalActivityManager().getCurrentActivity();
    }

    /** Opens a tab of a tab screen, as a touch on it would, and returns its activity. */
    static Activity openTab(Activity tabScreen, int index) {
        ((android.app.TabActivity) tabScreen).getTabHost().setCurrentTab(index);
        return tab(tabScreen);
    }

    /**
     * Starts each screen and resumes it again while its first load still waits to run, as after
     * the screen is turned off and on, then lets every load finish: no progress dialog may stay.
     */
    @SafeVarargs
    static void assertResumeWhileLoadingLeavesNoDialog(Class<? extends Activity>... screens) {
        int dialogs = ShadowDialog.getShownDialogs().size();
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        for (Class<? extends Activity> screen : screens) Robolectric.buildActivity(screen).setup().pause().resume();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (Dialog dialog : shown.subList(dialogs, shown.size())) assertFalse(dialog.isShowing());
    }

    /** Calls the service the way another client would, e.g. to change a record meanwhile. */
    static void call(String query) throws Exception {
        try (InputStream in = new URL("http://localhost:8089/customer/" + query).openStream()) {
            in.readAllBytes();
        }
    }
}
