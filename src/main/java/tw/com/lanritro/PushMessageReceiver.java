/*
 * Handles push-messaging callbacks as a GCMBaseIntentService. On registration it saves the
 * registration id through DatabaseHelper and sends it, with the logged-in user's name and
 * password, to a SOAP UpdateToken web service. On each message, if extras exist and the stored
 * ringtone flag is "Y", it maps collapse_key to a target activity and posts a notification with
 * the stored ringtone, using per-sound channels on Android O and later and a builder or reflection
 * path before that. On Android O and later, onCreate also creates a "foreground" channel and
 * enters the foreground state.
 */
package tw.com.lanritro;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.UserInfo;
import com.google.android.gcm.GCMBaseIntentService;

import java.lang.reflect.Method;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.draveria.R;

public class PushMessageReceiver extends GCMBaseIntentService {
    private static final String TAG = "MessageReceiver";
    /**
     * Shared by startForeground and the cancel call in onCreate, so the cancel targets that same
     * notification.
     */
    private static final int FOREGROUND_ID = 10;

    public PushMessageReceiver() {
        super("YOUR_GCM_SENDER_ID");
    }

    public PushMessageReceiver(String senderId) {
        super(senderId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The "foreground" channel must exist before a notification can use it; startForeground
        // then puts the service in the foreground state, and cancel removes that notification by
        // FOREGROUND_ID right afterwards.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel fgChannel = new NotificationChannel("foreground", getResources().getString(R.string.strNotificationSwitch), NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(fgChannel);
            startForeground(FOREGROUND_ID, new Notification.Builder(this, "foreground")
                    .setSmallIcon(R.drawable.titlebar_icon).build());
            mNotificationManager.cancel(FOREGROUND_ID);
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // Both stored settings used below, the active flag and the ringtone URI, are read through
        // this helper.
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        Log.v(TAG, "C2DMReceiver message");
        Bundle extras = intent.getExtras();

        // A message is dropped without a notification when extras are missing or the stored flag
        // is anything other than "Y".
        if (extras != null && dbHelper.GetC2DMRingtoneActive().equals("Y")) {
            // Stays "" when collapse_key is absent, which falls through to the final else and
            // opens me_main.
            String cmd = "";

            if (extras.get("collapse_key") != null)
                cmd = (String) extras.get("collapse_key");

            Log.v(TAG, "The received cmd = " + cmd);

            String msg = (String) extras.get("msg");
            Log.v(TAG, "The received msg = " + msg);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // This Notification only carries the chosen sound: from Android O the sound is set on
            // the notification channel; before O its sound and flags are copied onto the built one.
            Notification notification = new Notification(R.drawable.titlebar_icon,
                    msg, System.currentTimeMillis());

            PendingIntent contentIntent = null;
            // Example: collapse_key "3/" opens wgt_add and "5/" opens UrgeSettingPage, while "0/",
            // "1/", "2/" and unmatched keys open me_main.
            if (cmd.equals("0/")) {
                contentIntent = PendingIntent.getActivity(this, 0,
                        new Intent(this, me_main.class), 0);
            } else if (cmd.equals("1/")) {
                contentIntent = PendingIntent.getActivity(this, 0,
                        new Intent(this, me_main.class), 0);
            } else if (cmd.equals("2/")) {
                contentIntent = PendingIntent.getActivity(this, 0,
                        new Intent(this, me_main.class), 0);
            } else if (cmd.equals("3/")) {
                contentIntent = PendingIntent.getActivity(this, 0,
                        new Intent(this, wgt_add.class), 0);
            } else if (cmd.equals("5/")) {
                contentIntent = PendingIntent.getActivity(this, 0,
                        new Intent(this, UrgeSettingPage.class), 0);
            } else if (cmd.equals("7/")) {
                // "7/" opens SPNewMainPage with PageNumber "1" and "8/" with "0"; PendingIntents
                // for the same component and request code are matched ignoring extras, so
                // FLAG_UPDATE_CURRENT replaces the PageNumber of an existing one, without which an
                // earlier page number could be delivered.
                contentIntent = PendingIntent.getActivity(this, 0,
                        new Intent(this, SPNewMainPage.class).putExtra("PageNumber", "1"), PendingIntent.FLAG_UPDATE_CURRENT);
            } else if (cmd.equals("8/")) {
                contentIntent = PendingIntent.getActivity(this, 0,
                        new Intent(this, SPNewMainPage.class).putExtra("PageNumber", "0"), PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                contentIntent = PendingIntent.getActivity(this, 0,
                        new Intent(this, me_main.class), 0);
            }

            notification.tickerText = msg;

            String strUri = dbHelper.GetC2DMRingtoneUri();
            // A stored URI becomes the sound; with none, DEFAULT_SOUND requests the system
            // default.
            if(strUri!=null) {
                Uri uri = Uri.parse(strUri);
                notification.sound = uri;
            }else{
                notification.defaults = Notification.DEFAULT_SOUND;
            }

            // Removes the notification when tapped; the older paths below OR this flag into the
            // notification they post.
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Creating a channel that already exists with the same id only updates it, so
                // running this on every message is allowed.
                // A channel's sound is fixed once it is created, so each sound chosen has a channel of its own.
                String channelId = strUri == null ? "second" : "second_" + Integer.toHexString(strUri.hashCode());
                // Example: with no stored URI the id is "second" and setSound is skipped, leaving
                // the channel's default sound; if the URI's hashCode were 255 the id would be
                // "second_ff". An empty stored URI gives a channel with no sound, a non-empty one
                // plays that URI.
                NotificationChannel channel = new NotificationChannel(channelId,getResources().getString(R.string.strNotificationSwitch), NotificationManager.IMPORTANCE_HIGH);
                channel.setLightColor(Color.BLUE);
                channel.setLockscreenVisibility(1);
                if (strUri != null)
                    channel.setSound(strUri.length() > 0 ? Uri.parse(strUri) : null, Notification.AUDIO_ATTRIBUTES_DEFAULT);

                Notification.Builder builder = new Notification.Builder(getApplicationContext(), channelId)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(msg)
                        .setContentIntent(contentIntent)
                        .setSmallIcon(R.drawable.titlebar_icon)
                        .setAutoCancel(true);
                // Every message on Android O and later is posted with id 1100, so a new one
                // replaces a previous notification still showing.
                if(manager!=null){
                    manager.createNotificationChannel(channel);
                    if(builder!=null){
                        manager.notify(1100, builder.build());
                    }
                }
            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Between Honeycomb and O the notification comes from Notification.Builder, then
                // takes the sound and ORs in the defaults and flags of the notification above;
                // both older paths post with id 0, so each message replaces the last.
                Notification built = buildNotificationWithBuilder(context, contentIntent,
                        getString(R.string.app_name), msg,
                        R.drawable.titlebar_icon);
                built.sound = notification.sound;
                built.defaults |= notification.defaults;
                built.flags |= notification.flags;
                notificationManager.notify(0, built);
            } else {
                Notification built = buildNotificationPreHoneycomb(context, contentIntent,
                        getString(R.string.app_name), msg,
                        R.drawable.titlebar_icon);
                built.sound = notification.sound;
                built.defaults |= notification.defaults;
                built.flags |= notification.flags;
                notificationManager.notify(0, built);
            }
        }
    }

    /**
     * Calls setLatestEventInfo through reflection, so it is resolved only at run time; if lookup
     * or invocation throws, the exception is dropped and the notification keeps only its icon,
     * empty ticker and timestamp.
     */
    private static Notification buildNotificationPreHoneycomb(Context context,
                                                              PendingIntent pendingIntent, String title, String text, int iconId) {
        Notification notification = new Notification(iconId, "",
                System.currentTimeMillis());
        try {
            Method m = notification.getClass().getMethod("setLatestEventInfo",
                    Context.class, CharSequence.class, CharSequence.class,
                    PendingIntent.class);
            m.invoke(notification, context, title, text, pendingIntent);
        } catch (Exception ex) {
        }
        return notification;
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static Notification buildNotificationWithBuilder(Context context,
                                                             PendingIntent pendingIntent, String title, String text, int iconId) {
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(title).setContentText(text)
                .setContentIntent(pendingIntent).setSmallIcon(iconId);

        // build() is available from Jelly Bean; on earlier versions getNotification() produces the
        // Notification instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return builder.build();
        } else {
            return builder.getNotification();
        }
    }

    private static boolean isNotificationBuilderSupported() {
        boolean found = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                    && Class.forName("android.app.Notification.Builder") != null) {
                found = true;
            }
        } catch (ClassNotFoundException ex) {
        }
        return found;
    }

    @Override
    public void onError(Context context, String errorId) {
        // Errors are only logged; errorId is not written out.
        Log.v(TAG, "C2DMReceiver error 失敗");
    }

    /**
     * The id is stored locally before any network work, so it is kept even if the SOAP call fails;
     * any exception, such as one from a null login user, ends the method without a result.
     */
    public void saveToken(String RegId) {
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            UserInfo userinfo = dbHelper.getLoginUserInfo();
            dbHelper.InsertC2DMRegId(RegId);

            // Create request
            SoapObject rpc = new SoapObject("http://tempuri.org/", "UpdateToken");

            // Property which holds input parameters
            PropertyInfo pi = new PropertyInfo();
            // The web method receives three parameters named id, password and token, taken from
            // the stored login user and the new registration id.
            pi.setName("id");
            pi.setValue(userinfo.getUserName());
            rpc.addProperty(pi);

            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("password");
            pi1.setValue(userinfo.getUserPwd());
            rpc.addProperty(pi1);

            PropertyInfo pi2 = new PropertyInfo();
            pi2.setName("token");
            pi2.setValue(RegId);
            rpc.addProperty(pi2);

            // Create envelope
            SoapSerializationEnvelope envelope =
                    new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = rpc;
            // dotNet selects ksoap2's encoding for .NET web services, matching the .asmx endpoint
            // called below.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);

            // Create HTTP call object
            HttpTransportGolden ht = new HttpTransportGolden("https://cloud1.example/WebService/AndroidDeviceToken.asmx");
            // Invoke web service
            ht.call("http://tempuri.org/UpdateToken", envelope);
            // Get the response
            SoapObject response = (SoapObject) envelope.bodyIn;
        } catch (Exception je) {
        }
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.v(TAG, "C2DMReceiver Register 成功");
        Log.v(TAG, "C2DMReceiver registrationId = " + registrationId);
        // The new registration id is saved and sent to the server as soon as it is issued.
        saveToken(registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        // Only logs; the stored registration id is left unchanged.
        Log.v(TAG, "C2DMReceiver UnRegister 沒註冊");
    }
}
