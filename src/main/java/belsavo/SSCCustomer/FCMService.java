/*
 * Turns Firebase data messages into a single status-bar notification that opens Home.
 * onMessageReceived picks the "msg" entry, keeps it in the static fcm_msg, splits it into fields
 * at char 7 and posts a notification only when field 0 equals the stored PSyscode and PShow_notify
 * is 1. The notification builders then re-split fcm_msg themselves, so fcm_msg must be set before
 * either is called. Both read PAlarm_interval to add sound, vibration or repeat flags, and both
 * post under the fixed id 601, so a newer notification replaces the one before.
 */
package belsavo.SSCCustomer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FCMService extends FirebaseMessagingService {

    /**
     * Reassigned on each builder call from the context passed in, then used to create the channel
     * and to post.
     */
    private NotificationManager Noti_ALM;
    /**
     * Last received "msg" payload, shared by the receive path and both builders, which re-split it
     * rather than take every field as an argument; being static it outlives a single service
     * instance in the same process.
     */
    static String fcm_msg = "";

    public FCMService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);
        String from = remoteMessage.getMessageId();
        RemoteMessage.Notification notification = remoteMessage.getNotification();

        // Only the data payload drives display; the notification part fetched above is not used.
        Map<String, String> params = remoteMessage.getData();
        Set<Map.Entry<String, String>> keys = params.entrySet();
        Iterator<Map.Entry<String, String>> iterator = keys.iterator();

        // Every data entry is logged, but only the key "msg" triggers work, and map keys are
        // unique, so at most one payload is handled per message.
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            Log.d("NeoCustomer", "key("+entry.getKey() +") value("+entry.getValue()+")");
            switch(entry.getKey())
            {
                case "msg" :
                    fcm_msg = entry.getValue();

                    try {
                        Log.v("NeoCustomer", "FCM Message : " + fcm_msg);

                        // 메시지 필드는 BEL(0x07) 문자로 구분된다
                        String[] token = fcm_msg.split(""+((char)7));
                        // String.split drops trailing empty fields, so a message whose last fields
                        // are blank yields fewer tokens; for example seven fields with an empty
                        // last one give length 6, and token[6] below then throws into the catch
                        // without posting.
                        Log.v("NeoCustomer", "token.length : " + token.length);
                        int showNotfication = 0;
                        for (int ii = 0; ii < token.length; ii++) {

                            Log.v("NeoCustomer", "tocken[" + ii + "] : " + token[ii]);
                        }

                        SharedPreferences save = getSharedPreferences("SSCCustomer", MODE_PRIVATE);
                        // PShow_notify defaults to 1, so notifications stay on until some setting
                        // stores another value; PSyscode is written by Login.onCreate from the
                        // syscode resource.
                        int show_notify = save.getInt("PShow_notify", 1);
                        if(save.getString("PSyscode","").equals(token[0]) == true && show_notify == 1)
                        {
                            showNotfication = 1;
                        }

                        if(showNotfication == 1)
                        {

                            // Field 4 becomes the title and field 6 the body, so the payload needs
                            // at least seven non-trailing-empty fields; the builder reads fcm_msg
                            // itself for its other fields.
                            showNotfication_ALM_BigText(FCMService.this, R.drawable.icon, token[4], token[6], fcm_msg);
                        }
                    }
                    catch(Exception e)
                    {
                        // Any parse or display failure is logged here and the loop moves on to the
                        // next entry.
                        e.printStackTrace();
                        Log.v("NeoCustomer", "Exception : " + e);
                    }
                    break;
            }
        }
    }

    /**
     * Builds an expandable big-text notification whose tap opens Home with field 2 of fcm_msg as
     * the "monnum" extra.
     */
    public void showNotfication_ALM_BigText(Context contex, int icon, String title, String big_text, String msg)
    {
        try {
            String channelId = "FCM_01";
            // The title doubles as the channel name; creating a channel whose id already exists
            // only updates its name, so the channel shows the latest title.
            String channelName = title;

            Notification.Builder builder;
            SharedPreferences save = contex.getSharedPreferences("SSCCustomer", Context.MODE_PRIVATE);
            int alarm_interval = save.getInt("PAlarm_interval", 0);

            Noti_ALM = (NotificationManager) contex.getSystemService(NOTIFICATION_SERVICE);
            Intent intent = new Intent(contex, Home.class);
            String[] token = fcm_msg.split("" + ((char)7));
            intent.putExtra("monnum", token[2]);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
            // extras, so tapping the posted notification opens Home with the latest monnum.
            PendingIntent contentIntent = PendingIntent.getActivity(this,
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // From API 26 a notification must name a channel, so one is created with high
            // importance before building; older versions use the channel-less constructor.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                builder = new Notification.Builder(this, channelId);
                NotificationChannel notificationChannel = new
                        NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                Noti_ALM.createNotificationChannel(notificationChannel);
            } else {
                builder = new Notification.Builder(this);
            }

            builder.setContentIntent(contentIntent)
                    // 알림 아이콘
                    .setSmallIcon(icon)
                    // 알림바 문구
                    .setTicker(title)
                    // 알림이 온 시간
                    .setWhen(System.currentTimeMillis())
                    .setNumber(10)
                    // 상태바에 뜬 알림 제목
                    .setContentTitle(title)
                    // 상태바에 뜬 알림 본문 내용
                    .setContentText(big_text)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);
            // builder에 BigTextStyle 세팅
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(builder);
            bigTextStyle.setBigContentTitle(title); // 확장된 상태바에 띄울 알림 제목
            bigTextStyle.bigText(big_text);
            builder.setStyle(bigTextStyle);

            Notification notification = builder.build();

            // PAlarm_interval adds to what the builder already set: 0 only auto-cancels (the
            // DEFAULT_SOUND from setDefaults still applies), 1 adds vibration, 2 also sets
            // FLAG_INSISTENT so the sound repeats until the notification is cancelled or opened;
            // any other value adds nothing.
            if (alarm_interval == 0) {
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
            } else if (alarm_interval == 1) {
                notification.defaults |= Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
            } else if (alarm_interval == 2) {
                notification.defaults |= Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.flags |= Notification.FLAG_INSISTENT;
            }
            // 알림 발생시키기
            Noti_ALM.notify(601, notification);


        }
        catch (Exception e)
        {
            // Failures, including an fcm_msg with too few fields, are logged and nothing is
            // posted.
            Log.d("NeoCustomer", "showNotfication_ALM Exception : " + e);
        }
    }

    /**
     * Plainer variant with title, ticker and icon only; the tap sends fields 1 and 3 of fcm_msg as
     * "id" and "signalname" with entrymode 3, so fcm_msg needs at least four fields.
     */
    public void showNotfication_ALM2(Context contex, int icon, String ticker, String title, String contenttext)
    {
        try
        {
            String channelId = "FCM_01";
            String channelName = title;

            Notification.Builder builder;
            SharedPreferences save = contex.getSharedPreferences("SSCCustomer", Context.MODE_PRIVATE);
            int alarm_interval = save.getInt("PAlarm_interval", 0);

            Noti_ALM = (NotificationManager) contex.getSystemService(NOTIFICATION_SERVICE);
            Intent intent = new Intent(contex, Home.class);
            String[] token = fcm_msg.split("" + ((char)7));
            intent.putExtra("id", token[1]);
            intent.putExtra("signalname", token[3]);
            intent.putExtra("entrymode", 3);
            PendingIntent contentIntent = PendingIntent.getActivity(this,
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                builder = new Notification.Builder(this, channelId);
                NotificationChannel notificationChannel = new
                        NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                Noti_ALM.createNotificationChannel(notificationChannel);
            } else {
                builder = new Notification.Builder(this);
            }

            builder.setContentIntent(contentIntent)
                    .setContentTitle(title)
                    .setTicker(ticker)
                    .setSmallIcon(icon);

            Notification notification = builder.build();

            // Same PAlarm_interval mapping as the big-text builder, but this builder never calls
            // setDefaults, so interval 0 posts with no default sound.
            if (alarm_interval == 0) {
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
            } else if (alarm_interval == 1) {
                notification.defaults |= Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
            } else if (alarm_interval == 2) {
                notification.defaults |= Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.flags |= Notification.FLAG_INSISTENT;
            }

            // 1. 노티피케이션을 생성하고
            // 2. notify 메서드를 호출한다.
            Noti_ALM.notify(601, notification);
        }
        catch (Exception e)
        {
            Log.d("NeoCustomer", "showNotfication_ALM Exception : " + e);
        }
    }
}
