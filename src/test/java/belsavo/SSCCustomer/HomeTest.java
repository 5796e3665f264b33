/*
 * Robolectric tests for the Home screen reached by signing in, and for the settings screen it
 * opens. They check the site rows and their state colors, the site numbers saved to preferences
 * and the local database, and a refresh after another client changes a site's state through
 * call(). They also check the dialog for a user without sites, the confirmation on back,
 * registration of the push token with the server, and the settings checkboxes. A shadow of the GCM
 * client counts unregister calls, which shows that only a refused token unregisters the device.
 */
package belsavo.SSCCustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.firebase.iid.FirebaseInstanceId;
import org.junit.Test;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends AppTest {

    @Test
    public void siteListShowsStatesStoresSitesAndRefreshes() throws Exception {
        Home home = signIn("kim", "1234");
        // User kim has two sites on the stub server.
        assertEquals(2, rows(home, R.id.DataInfo));
        View first = row(home, R.id.DataInfo, 0);
        assertEquals("철수상회", text(first, R.id.T관제상호));
        assertEquals("경계중", text(first, R.id.T경계상태));
        // The state text is blue for 경계중 and red for 해제중.
        assertEquals(Color.BLUE, ((TextView) first.findViewById(R.id.T경계상태)).getCurrentTextColor());
        View second = row(home, R.id.DataInfo, 1);
        assertEquals("해제중", text(second, R.id.T경계상태));
        assertEquals(Color.RED, ((TextView) second.findViewById(R.id.T경계상태)).getCurrentTextColor());
        // All site numbers are saved joined by "/", and the first one alone as PMonNum.
        assertEquals("M1001/M1002", prefs().getString("PMonNumAll", null));
        assertEquals("M1001", prefs().getString("PMonNum", null));
        // The local database holds one entry per listed site.
        DBAdapter db = new DBAdapter(app()).open();
        Cursor c = db.getAllEntries();
        assertEquals(2, c.getCount());
        c.close();
        db.close();

        // Another client sets M1002 to state 1 on the server. Only after the refresh button does
        // the second row show 경계중.
        call("remoterequest?syscode=41474114&monnum=M1002&state=1&phonecode=" + PHONE);
        home.findViewById(R.id.image_refresh).performClick();
        waitFor(() -> "경계중".equals(text(row(home, R.id.DataInfo, 1), R.id.T경계상태)));
    }

    @Test
    public void userWithoutSitesGetsDialogAndStoredSitesAreCleared() {
        // A site number is stored first, so the test can show that signing in as a user with no
        // sites empties PMonNumAll.
        prefs().edit().putString("PMonNumAll", "M1001").commit();
        Home home = signIn("park", "0000");
        waitFor(() -> latestDialogMessage() != null);
        assertEquals("접속한 휴대전화번호로 등록된 \r\n고객이 없습니다.", latestDialogMessage());
        assertEquals("", prefs().getString("PMonNumAll", null));
        assertEquals(0, rows(home, R.id.DataInfo));
    }

    @Test
    public void backAsksAndEndsEveryActivity() {
        Home home = signIn("kim", "1234");
        // Back only asks for confirmation. The finish comes after the positive button, so the test
        // waits for it on the looper.
        home.onBackPressed();
        assertEquals("프로그램을 종료하시겠습니까 ?", latestDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(home::isFinishing);
    }

    @Test
    public void homeRegistersThePushTokenForTheUser() {
        signIn("kim", "1234");
        String token = FirebaseInstanceId.getInstance().getToken();
        // The server keeps the last token registered for each user id, and Home sends the device's
        // Firebase token for kim.
        waitFor(() -> token.equals(server.registrations.get("kim")));
    }

    /** Counts the GCM client's unregister calls, of which the stand-in keeps no trace. */
    @Implements(GCMRegistrar.class)
    public static class CountingGCMRegistrar {
        /**
         * Counts the calls to unregister. The resetter sets it back to 0 before each test.
         */
        static int unregistered;

        @Implementation
        protected static void unregister(Context context) {
            unregistered++;
        }

        @Resetter
        public static void reset() {
            unregistered = 0;
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = CountingGCMRegistrar.class, instrumentedPackages = "com.google.android.gcm")
    public void onlyATokenTheServerRefusesUnregistersTheDevice() throws Exception {
        // With the server down, registration fails on the network. That failure must leave the
        // device registered, so the count stays 0.
        server.stop();
        ServerUtilities.register(app(), "token");
        // mRegisterTask goes back to null when a registration task is over, so the test waits for
        // that before counting.
        waitFor(() -> ServerUtilities.mRegisterTask == null);
        assertEquals(0, CountingGCMRegistrar.unregistered);

        // Once restarted, the server answers and refuses "token", and only this case unregisters
        // the device once.
        startServer();
        ServerUtilities.register(app(), "token");
        waitFor(() -> ServerUtilities.mRegisterTask == null);
        assertEquals(1, CountingGCMRegistrar.unregistered);
    }

    @Test
    public void configShowsAndStoresTheSettings() {
        // The preset version and saved login are what the settings screen must show.
        prefs().edit().putString("PCurrentVersion", "1.0.01").putBoolean("PIdSave", true).putString("PSaveUserID", "kim").putString("PSaveUserPW", "1234").commit();
        Home home = signIn("kim", "1234");
        home.findViewById(R.id.image4).performClick();
        Config config = next(home, Config.class);
        assertEquals("1.0.01", text(config, R.id.T앱버전));
        assertEquals("kim", text(config, R.id.T로그인아이디));
        assertEquals("김철수", text(config, R.id.T로그인이름));
        CheckBox save = config.findViewById(R.id.save_id);
        assertTrue(save.isChecked());
        // Unchecking save-id turns PIdSave off and clears both saved strings to "".
        save.performClick();
        assertFalse(prefs().getBoolean("PIdSave", true));
        assertEquals("", prefs().getString("PSaveUserID", null));
        assertEquals("", prefs().getString("PSaveUserPW", null));
        // Checking auto-login saves PAutoLogin as true at once.
        config.findViewById(R.id.ck_autologin).performClick();
        assertTrue(prefs().getBoolean("PAutoLogin", false));
    }
}
