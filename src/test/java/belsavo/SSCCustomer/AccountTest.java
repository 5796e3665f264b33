/*
 * Robolectric tests for the account tab screen (information, bills, tax invoices) and the
 * community screen (customer request form and notice list). Each test signs in through Login
 * against the local customer server that AppTest starts, opens a screen, and then uses waitFor
 * until a background load has filled a view. Only then does it check view text, the saved
 * preferences and the requests the server recorded. The expected names, numbers and row counts
 * come from the server's stub data for the signed-in phone.
 */
package belsavo.SSCCustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TabHost;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends AppTest {

    /** The account tabs of the signed-in phone's accounts, with the tabs built. */
    static CustYong accounts() {
        // Signing in stores PHONE, so the account list loaded below belongs to that number.
        signIn("kim", "1234");
        CustYong tabs = start(CustYong.class);
        // The three tabs are added only after the accounts have loaded, so tests must not open a
        // tab before this condition holds.
        waitFor(() -> tabs.getTabHost().getTabWidget().getTabCount() == 3);
        return tabs;
    }

    @Test
    public void accountTabsListThePhonesAccountsAndRequeryTheOpenTab() {
        CustYong tabs = accounts();
        Spinner spinner = tabs.findViewById(R.id.yongcust_spinn);
        // The phone has two accounts. The first is selected on load, which is why its number Y3001
        // is already saved as PYongNum.
        assertEquals(2, spinner.getCount());
        assertEquals("철수식당", spinner.getAdapter().getItem(1));
        assertEquals("Y3001", prefs().getString("PYongNum", null));

        // Tab index 1 is the bills tab, which fills the ChargeInfo list.
        Activity charge = openTab(tabs, 1);
        waitFor(() -> rows(charge, R.id.ChargeInfo) == 3);
        // Choosing the second account saves Y3002 and reloads the tab that is open. Its bills drop
        // from 3 rows to 2.
        spinner.setSelection(1);
        waitFor(() -> rows(charge, R.id.ChargeInfo) == 2);
        assertEquals("Y3002", prefs().getString("PYongNum", null));

        // The home button finishes the tab screen and starts Home, which the next-started intent
        // confirms.
        tabs.findViewById(R.id.img_home).performClick();
        assertTrue(tabs.isFinishing());
        assertEquals(Home.class.getName(), shadowOf((Activity) tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountInfoShowsTheFieldsInTheirViews() {
        Activity info = tab(accounts());
        assertTrue(info instanceof YongSI);
        // The first tab is YongSI. Its fields arrive from a background load, so the test waits for
        // the name before reading the rest.
        waitFor(() -> "철수상회".equals(text(info, R.id.T고객명)));
        assertEquals("2019-03-02", text(info, R.id.T가입일자));
        assertEquals("0311234567", text(info, R.id.T연락처));
        assertEquals("자동이체", text(info, R.id.T납입방법));
        assertEquals("55000", text(info, R.id.T월정료));
        assertEquals("123-45-67890", text(info, R.id.T등록번호));
        assertEquals("김철수", text(info, R.id.T사업자대표자));
        assertEquals("경기도 수원시 팔달구 1", text(info, R.id.T사업장주소));
        assertEquals("소매", text(info, R.id.T종목));
        assertEquals("도소매", text(info, R.id.T업태));
        assertEquals("kim@example.com", text(info, R.id.T이메일));
        assertEquals(PHONE, text(info, R.id.T핸드폰));
    }

    @Test
    public void billsShowTheMonthAndFollowTheFilter() {
        Activity charge = openTab(accounts(), 1);
        waitFor(() -> rows(charge, R.id.ChargeInfo) == 3);
        assertEquals("2026년 09월", text(row(charge, R.id.ChargeInfo, 0), R.id.T매출년월));
        // The payment date and payment method share one view, joined by two spaces.
        assertEquals("2026-09-25  자동이체", text(row(charge, R.id.ChargeInfo, 0), R.id.T납입일자));

        // The filters split the same 3 bills into 1 unpaid (R미납) and 2 collected (R수금), and R전체
        // brings back all 3.
        charge.findViewById(R.id.R미납).performClick();
        waitFor(() -> rows(charge, R.id.ChargeInfo) == 1);
        assertEquals("2026년 11월", text(row(charge, R.id.ChargeInfo, 0), R.id.T매출년월));
        charge.findViewById(R.id.R수금).performClick();
        waitFor(() -> rows(charge, R.id.ChargeInfo) == 2);
        charge.findViewById(R.id.R전체).performClick();
        waitFor(() -> rows(charge, R.id.ChargeInfo) == 3);
    }

    @Test
    public void taxInvoicesOfTheAccount() {
        Activity tax = openTab(accounts(), 2);
        waitFor(() -> rows(tax, R.id.TaxInfo) == 2);
        assertEquals("2026-10-31", text(row(tax, R.id.TaxInfo, 1), R.id.T발행일자));
        assertEquals("55000", text(row(tax, R.id.TaxInfo, 1), R.id.T합계금액));
        assertEquals("경비용역 10월", text(row(tax, R.id.TaxInfo, 1), R.id.T품목));
    }

    @Test
    public void accountTabsAndNoticesResumedWhileLoadingLeaveNoProgressDialog() {
        signIn("kim", "1234");
        // Each screen is started on its own, outside the tab hosts, and Notice is included with
        // the account tabs.
        assertResumeWhileLoadingLeavesNoDialog(YongSI.class, YongCharge.class, YongTax.class, Notice.class);
    }

    /** The community tabs, signed in on a phone with the given number. */
    static Community community(String phone) {
        signIn("kim", "1234");
        // The phone number is replaced after sign-in, so the community screen loads the accounts
        // of the number passed in. 01000000000 has none.
        prefs().edit().putString("PPhonenum", phone).commit();
        return start(Community.class);
    }

    static void send(Activity ask, String subject, String content) {
        ((EditText) ask.findViewById(R.id.E요청제목)).setText(subject);
        ((EditText) ask.findViewById(R.id.E요청내용)).setText(content);
        // Pressing save only opens a confirmation dialog. Nothing is sent until its positive
        // button is clicked.
        ask.findViewById(R.id.send_save).performClick();
    }

    @Test
    public void customerRequestReachesTheServerAndClearsTheForm() {
        Activity ask = tab(community(PHONE));
        assertTrue(ask instanceof YongAsk);
        waitFor(() -> "Y3001".equals(prefs().getString("PYongNum", "")));
        send(ask, "출입문 점검", "현관 감지기가 자주 울립니다.");
        assertEquals("저장하시겠습니까?", latestDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "저장 되었습니다.".equals(latestDialogMessage()));

        Map<String, String> request = server.requests.get(0);
        assertEquals("Y3001", request.get("custnum"));
        // The app puts "[고객요청] " in front of the typed subject. requestday is the device's date in
        // yyyyMMdd form.
        assertEquals("[고객요청] 출입문 점검", request.get("requestsubject"));
        assertEquals("현관 감지기가 자주 울립니다.", request.get("requestcontent"));
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), request.get("requestday"));

        // Confirming the saved message clears both fields of the form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(ask, R.id.E요청제목).isEmpty());
        assertEquals("", text(ask, R.id.E요청내용));
    }

    @Test
    public void customerRequestChecksAccountSubjectAndContent() {
        // The spinner gets an adapter even with no accounts, but no account is selected, so the
        // first check rejects the request.
        Activity nobody = tab(community("01000000000"));
        waitFor(() -> ((Spinner) nobody.findViewById(R.id.yongcust_spinn)).getAdapter() != null);
        send(nobody, "제목", "내용");
        assertEquals("먼저 고객을 선택하세요. ", latestDialogMessage());

        Activity ask = tab(community(PHONE));
        waitFor(() -> "Y3001".equals(prefs().getString("PYongNum", "")));
        // A subject of only a space counts as empty. The checks run in the order account, subject,
        // content, and none of these requests reaches the server.
        send(ask, " ", "내용");
        assertEquals("제목을 입력하세요. ", latestDialogMessage());
        send(ask, "제목", "");
        assertEquals("내용을 입력하세요. ", latestDialogMessage());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void noticesShowTitleTimeAndContentWhenOpened() {
        Community tabs = community(PHONE);
        Activity notice = openTab(tabs, 1);
        assertTrue(notice instanceof Notice);
        ExpandableListView list = notice.findViewById(R.id.NoticeInfo);
        // The adapter is set only when notice_function runs after the load, so a non-null adapter
        // means the notices are in.
        waitFor(() -> list.getExpandableListAdapter() != null);
        // There is one group per notice record. The group view holds the title and time, and the
        // first child holds the content.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        android.view.View group = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertEquals("고객센터 전화번호 변경", text(group, R.id.T제목));
        assertEquals("2026-11-02 10:30", text(group, R.id.T입력시간));
        list.expandGroup(0);
        assertTrue(list.isGroupExpanded(0));
        android.view.View child = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        assertEquals("고객센터 번호가 1588-0000 으로 바뀌었습니다.", text(child, R.id.T내용));
    }

    @Test
    public void communityHasBothTabsAndGoesHome() {
        Community tabs = community(PHONE);
        TabHost host = tabs.getTabHost();
        assertEquals(2, host.getTabWidget().getTabCount());
        // The request form is tab 0 and the notice list is tab 1.
        assertEquals("고객요청", text(host.getTabWidget().getChildTabViewAt(0), android.R.id.title));
        assertEquals("공지사항", text(host.getTabWidget().getChildTabViewAt(1), android.R.id.title));
        tabs.findViewById(R.id.img_home).performClick();
        assertTrue(tabs.isFinishing());
        assertEquals(Home.class.getName(), shadowOf((Activity) tabs).getNextStartedActivity().getComponent().getClassName());
    }
}
