/*
 * Robolectric tests for the monitoring screens reached from Home: site information with its users,
 * signal history over a date range, remote arming and disarming, and the site tab screen with its
 * DVR tab. Each test signs in against the stub customer server and opens a screen through the
 * intent Home asked for. It then waits for the background load before checking rows, colors,
 * icons, preferences and the requests the server recorded. A last test stops the server to check
 * that the DVR and signal lists end empty with the network-error toast. The day() helper builds
 * expected dates relative to today, so the checks do not depend on when the tests run.
 */
package belsavo.SSCCustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MonitoringTest extends AppTest {
    /**
     * The same text Notice uses for a failed load. The list screens show it as a toast when the
     * server cannot be reached.
     */
    static final String NETWORK_ERROR = "네트워크 오류로 검색되지 않았습니다. 다시 조회해 보세요";

    /**
     * Adds the given number of days to today, rolling over month and year as needed, and formats
     * the result as yyyy-MM-dd. For example, day(-10) is the default start of the signal range.
     */
    static String day(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    /**
     * Returns the drawable resource that the row's Tn0 background was made from, which tells which
     * signal icon the row shows.
     */
    static int mark(View row) {
        return shadowOf(row.findViewById(R.id.Tn0).getBackground()).getCreatedFromResId();
    }

    @Test
    public void siteInfoShowsTheSiteAndItsUsers() {
        Home home = signIn("kim", "1234");
        // the site rows hold an image1 too: the button is the first of the bar that holds image2
        ((ViewGroup) home.findViewById(R.id.image2).getParent()).getChildAt(0).performClick();
        // next fails unless the click asked for MonSI.
        MonSI info = next(home, MonSI.class);
        Spinner sites = info.findViewById(R.id.moncust_spinn);
        assertEquals(2, sites.getCount());
        waitFor(() -> rows(info, R.id.userInfo) == 2);
        assertEquals("철수상회", text(info, R.id.T고객명));
        assertEquals("2019-03-02", text(info, R.id.T가입일자));
        assertEquals("김영수", text(row(info, R.id.userInfo, 1), R.id.T사용자명));

        // Selecting the second site reloads both the customer fields and the user rows.
        sites.setSelection(1);
        waitFor(() -> "철수식당".equals(text(info, R.id.T고객명)) && "최주방".equals(text(row(info, R.id.userInfo, 1), R.id.T사용자명)));
    }

    @Test
    public void signalHistoryShowsTheLastTenDaysAndAChangedRange() {
        Home home = signIn("kim", "1234");
        home.findViewById(R.id.image2).performClick();
        MonSinho signals = next(home, MonSinho.class);
        // The default range runs from ten days before today to today.
        assertEquals(day(-10), text(signals, R.id.dateStart));
        assertEquals(day(0), text(signals, R.id.dateEnd));
        waitFor(() -> rows(signals, R.id.SinhoInfo) == 4);
        View newest = row(signals, R.id.SinhoInfo, 0);
        assertEquals(day(0) + " 08:55:10", text(newest, R.id.T수신일시));
        assertEquals("해제", text(newest, R.id.T신호명));
        // A 해제 signal shows the open icon. The next two rows show the closed icon and the etc
        // icon.
        assertEquals(R.drawable.open, mark(newest));
        assertEquals(R.drawable.closed, mark(row(signals, R.id.SinhoInfo, 1)));
        assertEquals(R.drawable.etc, mark(row(signals, R.id.SinhoInfo, 2)));

        signals.findViewById(R.id.dateStart).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -25);
        // Calendar.MONTH is zero-based, which is the same form updateDate takes, so no adjustment
        // is needed.
        picker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> day(-25).equals(text(signals, R.id.dateStart)));
        signals.findViewById(R.id.sinho_Request).performClick();
        // Moving the start 25 days back takes in one more signal, from 20 days ago. It lands at
        // index 4 because rows run newest first.
        waitFor(() -> rows(signals, R.id.SinhoInfo) == 5);
        assertEquals(day(-20) + " 22:00:00", text(row(signals, R.id.SinhoInfo, 4), R.id.T수신일시));
    }

    @Test
    public void remoteRequestReleasesTheSiteAndStoresItsTime() {
        // User lee's site M2001 starts armed, so the request button is enabled.
        Home home = signIn("lee", "5678");
        home.findViewById(R.id.image3).performClick();
        // The controller is kept so the activity can be paused, stopped and destroyed at the end
        // of the test.
        ActivityController<MonRemote> controller = Robolectric.buildActivity(MonRemote.class,
                shadowOf(home).getNextStartedActivity()).setup();
        MonRemote remote = controller.get();
        TextView state = remote.findViewById(R.id.T현재상태);
        waitFor(() -> "경계".equals(state.getText().toString()));
        assertEquals(Color.BLUE, state.getCurrentTextColor());
        assertTrue(remote.findViewById(R.id.remote_Request).isEnabled());

        ((RadioButton) remote.findViewById(R.id.R해제)).setChecked(true);
        long before = System.currentTimeMillis();
        remote.findViewById(R.id.remote_Request).performClick();
        // The dialog text ends with a space and the toast text does not.
        waitFor(() -> "원격지원을 요청하였습니다. ".equals(latestDialogMessage()));
        assertEquals("원격지원을 요청하였습니다.", ShadowToast.getTextOfLatestToast());
        // Choosing R해제 sends state "0" for the site.
        assertEquals("0", server.remoteRequests.get(0).get("state"));
        assertEquals("M2001", server.remoteRequests.get(0).get("monnum"));
        assertTrue(prefs().getBoolean("RemoteRequestYN", false));
        long stored = prefs().getLong("RemoteRequestTime", 0);
        // The stored request time must fall between the click, with one second of slack, and now.
        assertTrue(stored >= before - 1000 && stored <= System.currentTimeMillis());

        // A refresh reads the state again, which now shows 해제 in red.
        remote.findViewById(R.id.image_refresh).performClick();
        waitFor(() -> "해제".equals(state.getText().toString()));
        assertEquals(Color.RED, state.getCurrentTextColor());
        controller.pause().stop().destroy();
    }

    @Test
    public void siteTabsRequeryTheOpenTabAndGoHome() {
        signIn("kim", "1234");
        CustMon tabs = start(CustMon.class);
        TabHost host = tabs.getTabHost();
        // The tabs exist only after the sites have loaded.
        waitFor(() -> host.getTabWidget().getTabCount() == 3);
        Spinner sites = tabs.findViewById(R.id.moncust_spinn);
        assertEquals(2, sites.getCount());
        assertEquals("철수식당", sites.getAdapter().getItem(1));
        assertTrue(tab(tabs) instanceof MonSI);

        // Tab index 2 is the DVR tab.
        MonDVR dvr = (MonDVR) openTab(tabs, 2);
        waitFor(() -> rows(dvr, R.id.DVRInfo) == 2);
        // Switching the site saves M1002 and reloads the open DVR tab, which drops from 2 rows to
        // 1.
        sites.setSelection(1);
        waitFor(() -> rows(dvr, R.id.DVRInfo) == 1);
        assertEquals("M1002", prefs().getString("PMonNum", null));
        assertEquals("dvr.m1002.local", text(row(dvr, R.id.DVRInfo, 0), R.id.TDVR_IP));

        tabs.findViewById(R.id.img_home).performClick();
        assertTrue(tabs.isFinishing());
        assertEquals(Home.class.getName(), shadowOf((Activity) tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dvrTabListsTheSiteAddresses() {
        signIn("kim", "1234");
        CustMon tabs = start(CustMon.class);
        waitFor(() -> tabs.getTabHost().getTabWidget().getTabCount() == 3);
        MonDVR dvr = (MonDVR) openTab(tabs, 2);
        waitFor(() -> rows(dvr, R.id.DVRInfo) == 2);
        assertEquals("dvr1.m1001.local", text(row(dvr, R.id.DVRInfo, 0), R.id.TDVR_IP));
        assertEquals("dvr2.m1001.local", text(row(dvr, R.id.DVRInfo, 1), R.id.TDVR_IP));
    }

    @Test
    public void dvrResumedWhileLoadingLeavesNoProgressDialog() {
        signIn("kim", "1234");
        assertResumeWhileLoadingLeavesNoDialog(MonDVR.class);
    }

    @Test
    public void dvrAndSignalListsReportAnUnreachableServer() {
        signIn("kim", "1234");
        // With the server stopped before either screen starts, each load fails. Each list gets an
        // adapter with 0 rows rather than staying without one, which rows() would report as -1.
        server.stop();
        MonDVR dvr = start(MonDVR.class);
        waitFor(() -> rows(dvr, R.id.DVRInfo) == 0);
        assertEquals(NETWORK_ERROR, ShadowToast.getTextOfLatestToast());
        MonSinho signals = start(MonSinho.class);
        waitFor(() -> rows(signals, R.id.SinhoInfo) == 0);
        assertEquals(NETWORK_ERROR, ShadowToast.getTextOfLatestToast());
    }
}
