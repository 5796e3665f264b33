package belsavo.SSCCustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushAndQuestionTest extends AppTest {

    /** Delivers a message to the service as the messaging stand-in does; returns what is posted. */
    static List<Notification> deliver(String syscode) {
        String msg = String.join("\u0007", syscode, "77", "M1001", "30", "침입감지", "x", "철수상회 현관에서 침입이 감지되었습니다.");
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("msg", msg);
        Robolectric.buildService(FCMService.class, intent).create().startCommand(0, 1);
        return shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void alarmOfTheCompanyPostsANotificationOpeningHome() {
        start(Login.class);
        List<Notification> posted = deliver("41474114");
        assertEquals(1, posted.size());
        Notification alarm = posted.get(0);
        assertEquals("침입감지", alarm.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("철수상회 현관에서 침입이 감지되었습니다.", alarm.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(alarm.contentIntent).getSavedIntent();
        assertEquals(Home.class.getName(), open.getComponent().getClassName());
        assertEquals("M1001", open.getStringExtra("monnum"));
    }

    @Test
    public void otherCompanyOrAlarmsTurnedOffPostNothing() {
        start(Login.class);
        assertTrue(deliver("99999999").isEmpty());
        prefs().edit().putInt("PShow_notify", 0).commit();
        assertTrue(deliver("41474114").isEmpty());
    }

    @Test
    public void questionScreenShowsItsLayout() {
        MonQuestion question = start(MonQuestion.class);
        ViewGroup content = question.findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) content.getChildAt(0);
        assertTrue(layout.getChildAt(0) instanceof ImageView);
    }
}
