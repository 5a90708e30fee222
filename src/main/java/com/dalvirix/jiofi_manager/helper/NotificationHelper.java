/*
 * Builds and posts the app's two notifications: an ongoing device-status summary and a two-stage
 * anti-lost alert. The status notification is rebuilt from a filled DeviceProperties each time it
 * is shown. The anti-lost flow first posts a warning and starts Sound_AntiLost. When
 * AntiLost_ShowNotification_Final runs, it replaces the warning under the same ID with a ringing,
 * vibrating alert, but only while the antilost_finalplay flag is still true. Taps and dismissals
 * go to NotificationActionService, whose hide path clears that flag, so a cancelled warning
 * suppresses the final alert.
 */
package com.dalvirix.jiofi_manager.helper;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.dalvirix.jiofi_manager.MainActivity;
import com.dalvirix.jiofi_manager.Options.Sound_AntiLost;
import com.dalvirix.jiofi_manager.R;

public class NotificationHelper {
    /**
     * Both stages of the anti-lost flow share this ID, so the final alert replaces the warning and
     * one cancel removes whichever is shown.
     */
    public static final int NOTIFICATION_ID_ANTILOST = 960341;
    public static final int NOTIFICATION_ID_DEVICESTATUS = 960342;

    /**
     * Actions for a tap on the first anti-lost notification and for its removal.
     * NotificationActionService switches on these strings, so they must stay distinct from each
     * other and from the final-alert actions.
     */
    public static final String ANTILLOST_ACTION_CLICKED="action_1";
    public static final String ANTILLOST_ACTION_REMOVED="action_2";
    /**
     * Shown in the first notification; Options.Sound_AntiLost waits this long before the final one.
     */
    public static final int Wait_For_Ring_on_AntiLost=10;

    /**
     * Same role for the final alert; both of these hide it and clear antilost_finalplay.
     */
    public static final String ANTILLOST_FINAL_ACTION_CLICKED="actionf_1";
    public static final String ANTILLOST_FINAL_ACTION_REMOVED="actionf_2";

    /**
     * Requires jiofi.dp to be filled by a successful probe. Posting again with the same ID updates
     * the shown notification in place.
     */
    public static void DeviceStatus_ShowNotification(Context c,JioFi jiofi)
    {
        // LTE_rssi_info is parsed before the attach check, so it must hold an integer even when
        // the router reports no LTE attachment, or parseInt throws NumberFormatException.
        String Status=jiofi.dp.DEVICE_batt_st;
        int iSignal=Integer.parseInt(jiofi.dp.LTE_rssi_info);
        String Network="No Signal";
        // The signal label is chosen only when LTE_attach is exactly "1": for example -100 gives
        // Strong, -110 gives Good, and -123 or lower gives Weak. Any other attach value keeps No
        // Signal.
        if(jiofi.dp.LTE_attach.equals("1")) {
            if(iSignal>-104)
            {
                Network="Strong";
            }
            else if(iSignal>-123)
            {
                Network="Good";
            }
            else
            {
                Network="Weak";
            }
        }
        // The icon is looked up by name from the battery percentage, for example 75 resolves the
        // drawable c0_75. A drawable must exist for every percentage the router can report,
        // because getIdentifier returns 0 for an unknown name.
        int drawableResourceId = c.getResources().getIdentifier("c0_"+jiofi.dp.DEVICE_batt_per, "drawable", c.getPackageName());
        Bitmap bm= BitmapFactory.decodeResource(c.getResources(), drawableResourceId);
        String Message="Devices : "+jiofi.dp.LAN_user_cnt+" | Network : "+Network;

        // Ongoing, so the user cannot swipe it away. The same Message fills both the collapsed
        // text and the expanded big-text style.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(c)
                .setSmallIcon(drawableResourceId)
                .setContentTitle("JioFi ( "+jiofi.dp.DEVICE_batt_per+"% | "+Status+" )")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(Message))
                .setOngoing(true)
                .setContentText(Message)
                .setPriority(Notification.PRIORITY_MAX)
                .setWhen(0)
                .setLargeIcon(bm)
                ;
        Intent intent=new Intent(c, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity in the task to the front by closing the
        // activities above it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationBuilder.setContentIntent(PendingIntent.getActivity(c, 1, intent, 0));
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(c);
        notificationManager.notify(NOTIFICATION_ID_DEVICESTATUS, notificationBuilder.build());
    }
    /**
     * Removes only the status notification; the anti-lost alert has its own ID.
     */
    public static void DeviceStatus_HideNotification(Context c)
    {
        NotificationManagerCompat.from(c).cancel(NOTIFICATION_ID_DEVICESTATUS);
    }

    /**
     * Arms the final alert by setting antilost_finalplay before anything is posted, then shows the
     * warning and starts Sound_AntiLost. Within this class the flag is cleared only by
     * AntiLost_HideNotification.
     */
    public static void AntiLost_ShowNotification(Context c)
    {
        System.out.println("AntiLost Called Show ");
        basics.SETSP(c,"antilost_finalplay",true);
        // The text is built from Wait_For_Ring_on_AntiLost, so at the current value it reads 10
        // Seconds.
        String Message="Your device will ring within "+Wait_For_Ring_on_AntiLost+" Seconds , Click to cancle ring";
        // The vibration pattern holds millisecond durations that alternate between waiting and
        // vibrating, starting with no delay: four 400 ms pulses separated by gaps of 200, 500 and
        // 400 ms.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(c)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("JioFi Router Disconnected !")
                .setOngoing(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(Message))
                .setContentText(Message)
                .setPriority(Notification.PRIORITY_MAX)
                .setWhen(0)
                .setVibrate(new long[] {0, 400, 200, 400, 500, 400, 400, 400});
        ;

        // Both intents target NotificationActionService; only their actions differ.
        Intent action1Intent = new Intent(c, NotificationActionService.class)
                .setAction(ANTILLOST_ACTION_CLICKED);
        Intent action2Intent = new Intent(c, NotificationActionService.class)
                .setAction(ANTILLOST_ACTION_REMOVED);

        // Both PendingIntents use request code 0, but their different actions make the system
        // treat them as separate PendingIntents. FLAG_ONE_SHOT lets each one be sent only once.
        PendingIntent action1PendingIntent = PendingIntent.getService(c, 0,
                action1Intent, PendingIntent.FLAG_ONE_SHOT);
        PendingIntent action2PendingIntent = PendingIntent.getService(c, 0,
                action2Intent, PendingIntent.FLAG_ONE_SHOT);

        // Tapping the warning sends ANTILLOST_ACTION_CLICKED, which hides it and clears
        // antilost_finalplay. Removing it sends ANTILLOST_ACTION_REMOVED, which changes nothing,
        // so the final alert still fires.
        notificationBuilder.setContentIntent(action1PendingIntent);
        notificationBuilder.setDeleteIntent(action2PendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(c);
        notificationManager.notify(NOTIFICATION_ID_ANTILOST, notificationBuilder.build());
        c.startService(new Intent(c,Sound_AntiLost.class));
    }

    /**
     * Handles notification actions one intent at a time on IntentService's worker thread. Every
     * intent must carry an action, since the action is compared with equals; an unknown action is
     * ignored.
     */
    public static class NotificationActionService extends IntentService {
        public NotificationActionService() {
            // IntentService uses this name for its worker thread.
            super(NotificationActionService.class.getSimpleName());
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            String action = intent.getAction();
            if(action.equals(ANTILLOST_ACTION_CLICKED))
            {
                // Tapping the warning cancels the whole flow: the flag is cleared, so a later
                // final call posts nothing.
                AntiLost_HideNotification(getApplicationContext());
            }
            else if(action.equals(ANTILLOST_ACTION_REMOVED))
            {
                // Nothing to do when the first notification is dismissed
            }
            else if(action.equals(ANTILLOST_FINAL_ACTION_CLICKED))
            {
                // Tapping and dismissing the final alert both end the flow in the same way.
                AntiLost_HideNotification(getApplicationContext());
            }
            else if(action.equals(ANTILLOST_FINAL_ACTION_REMOVED))
            {
                AntiLost_HideNotification(getApplicationContext());
            }
        }
    }

    /**
     * Posts the final alert only while antilost_finalplay is true. The flag defaults to true when
     * no value is stored, so the alert still fires if AntiLost_ShowNotification never ran.
     */
    public static void AntiLost_ShowNotification_Final(Context c)
    {
        System.out.println("AntiLost Called Show ");
        Boolean AntiLost_Ring = basics.GETSP(c, "antilost_finalplay",true);
        if (AntiLost_Ring) {
            // antilost_forcering falls back to basics.Default_Setting_AL_ForceRing when no value
            // is stored.
            Boolean AntiLost_ForceRing = basics.GETSP(c, "antilost_forcering",basics.Default_Setting_AL_ForceRing);

            String Message = "Please check your JioFi Router ";
            // Unlike the warning, this alert is not ongoing, so the user can dismiss it, which
            // sends ANTILLOST_FINAL_ACTION_REMOVED.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(c)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("JioFi Router Disconnected")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(Message))
                    .setContentText(Message)
                    .setOngoing(false)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setWhen(0);
            // The sound is the raw resource named r packaged with the app, addressed through an
            // android.resource URI built from the package name.
            Uri alarmSound = Uri.parse("android.resource://" + c.getPackageName() + "/raw/r");
            notificationBuilder.setSound(alarmSound);

            // Force ring switches the ringer to normal mode and sets the notification stream to
            // volume index 14 before posting, so silent or vibrate mode does not mute the sound.
            // Flags 0 shows no volume UI.
            if (AntiLost_ForceRing) {
                AudioManager am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
                am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 14, 0);
            }

            // Values again alternate wait and vibrate in milliseconds, starting with no delay.
            // Each repeated group holds 25 values (24 short steps plus 3000), an odd count, so the
            // wait and vibrate roles swap from one group to the next.
            notificationBuilder.setVibrate(new long[]{
                    0,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 3000,
                    200, 200, 200, 160, 200, 120, 150, 80, 100, 40, 100, 20, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30, 100, 30});

            // Same wiring as the warning, but with the final actions, both of which hide the
            // alert.
            Intent action1Intent = new Intent(c, NotificationActionService.class)
                    .setAction(ANTILLOST_FINAL_ACTION_CLICKED);
            Intent action2Intent = new Intent(c, NotificationActionService.class)
                    .setAction(ANTILLOST_FINAL_ACTION_REMOVED);

            PendingIntent action1PendingIntent = PendingIntent.getService(c, 0,
                    action1Intent, PendingIntent.FLAG_ONE_SHOT);
            PendingIntent action2PendingIntent = PendingIntent.getService(c, 0,
                    action2Intent, PendingIntent.FLAG_ONE_SHOT);

            notificationBuilder.setContentIntent(action1PendingIntent);
            notificationBuilder.setDeleteIntent(action2PendingIntent);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(c);
            // Uses the same ID as the warning, so the final alert replaces it rather than adding a
            // second notification.
            notificationManager.notify(NOTIFICATION_ID_ANTILOST, notificationBuilder.build());
        }
    }
    /**
     * The single exit for the anti-lost flow. Because antilost_finalplay is cleared before the
     * cancel, a final call that runs after this posts nothing.
     */
    public static void AntiLost_HideNotification(Context c)
    {
        System.out.println("AntiLost Called Hide ");
        basics.SETSP(c,"antilost_finalplay",false);
        NotificationManagerCompat.from(c).cancel(NOTIFICATION_ID_ANTILOST);
    }
}
