/*
 * Checks the splash screen (intro) and the Login screen under Robolectric, against the customer
 * service that the inherited server field runs. The splash asks for the phone-state permission and
 * then the storage permission. Once both are granted and the main looper's clock is advanced, it
 * shows a version-check dialog, stores the version and phone number in preferences, and opens
 * Login. Refusing either permission finishes it. The sign-in tests cover a correct sign-in, a
 * wrong password, an unreachable server, and saved credentials that sign in by themselves.
 */
package belsavo.SSCCustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SplashLoginTest extends AppTest {

    @Test
    public void splashAsksPermissionsStoresVersionAndPhoneThenOpensLogin() {
        // The splash reads this number from the telephony manager; it must be set before setup for
        // PPhonenum to match PHONE later.
        shadowOf(app().getSystemService(TelephonyManager.class)).setLine1Number(PHONE);
        intro splash = Robolectric.buildActivity(intro.class).setup().get();
        // The order is fixed: phone state is asked first, and storage is asked only after that
        // answer.
        assertEquals(Manifest.permission.READ_PHONE_STATE, answerPermission(splash, true));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, answerPermission(splash, true));
        assertFalse(splash.isFinishing());

        // Main-looper time moves only when advanced. After 600 ms the progress dialog is up; after
        // 1500 ms more (2.1 s in all) the check has finished and Login has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("버전 확인중...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        assertEquals("1.0.01", prefs().getString("PCurrentVersion", null));
        assertEquals(PHONE, prefs().getString("PPhonenum", null));
        assertTrue(splash.isFinishing());
        Login login = next(splash, Login.class);
        assertEquals("Ver : 1.0.01", text(login, R.id.txtVer));
        // A fresh Login has nothing saved, so the id field is empty and the save-id box is
        // unchecked.
        assertEquals("", text(login, R.id.E아이디));
        assertFalse(((CheckBox) login.findViewById(R.id.ck_아이디저장)).isChecked());
    }

    @Test
    public void deniedPermissionClosesTheApp() {
        intro splash = Robolectric.buildActivity(intro.class).setup().get();
        answerPermission(splash, false);
        assertTrue(splash.isFinishing());

        // A second splash is needed because the first has finished. Granting the first permission
        // and denying the second still closes the app.
        splash = Robolectric.buildActivity(intro.class).setup().get();
        answerPermission(splash, true);
        assertFalse(splash.isFinishing());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, answerPermission(splash, false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signInStoresTheUserAndOpensHome() {
        Home home = signIn("kim", "1234");
        assertEquals("김철수님 환영합니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("kim", prefs().getString("PUserID", null));
        assertEquals("김철수", prefs().getString("PUserName", null));
        // The default passed here is true, so reading false proves the value was stored as false.
        assertFalse(prefs().getBoolean("PIdSave", true));
        assertEquals(2, rows(home, R.id.DataInfo));
    }

    @Test
    public void wrongPasswordAndUnreachableServerShowTheirDialogs() {
        Login login = start(Login.class);
        ((CheckBox) login.findViewById(R.id.ck_아이디저장)).setChecked(true);
        type(login, "kim", "9999");
        login.findViewById(R.id.btn_login).performClick();
        // Waiting on the dialog rather than a fixed time lets the background request finish first.
        waitFor(() -> latestDialogMessage() != null);
        assertEquals("아이디 또는 비밀번호를 다시 확인해주세요.", latestDialogMessage());
        assertFalse(login.isFinishing());
        // A failed sign-in leaves PUserID unset or empty.
        assertEquals("", prefs().getString("PUserID", ""));

        server.stop();
        server = null;
        // Clearing the recorded dialogs makes the wait below see only the network-error dialog,
        // not the earlier one.
        ShadowDialog.reset();
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> latestDialogMessage() != null);
        assertEquals("네트워크 오류가 발생하였습니다. \r\n다시 실행해 보세요.", latestDialogMessage());
    }

    @Test
    public void savedIdAndAutoLoginSignInAtTheNextStart() {
        Login login = start(Login.class);
        ((CheckBox) login.findViewById(R.id.ck_아이디저장)).setChecked(true);
        ((CheckBox) login.findViewById(R.id.ck_자동로그인)).setChecked(true);
        type(login, "lee", "5678");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        // With save-id checked, both the id and the password are kept in preferences.
        assertEquals("lee", prefs().getString("PSaveUserID", null));
        assertEquals("5678", prefs().getString("PSaveUserPW", null));

        Login again = start(Login.class);
        assertEquals("lee", text(again, R.id.E아이디));
        // The second Login fills in the saved id and finishes by itself, with no click, landing on
        // Home.
        waitFor(again::isFinishing);
        next(again, Home.class);
    }
}
