package tw.com.lanritro;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.RingtoneItemAdapter;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import tw.com.draveria.R;

public class PushMessageSetting extends MainActivity {

	// =========================================================
	// OBJECT
	// =========================================================
	// ListView
	private ListView listView;
	// ArrayList
	private List<String> listRingtoneTitle = new ArrayList<String>();
	// ListView strings 
	private String arrRingtoneTitle[];
	private String arrRingtoneUri[];
	
	private String selectedRingtone;
	private String selectedRingtoneUri;
	private String selectedRingtoneIndex;
	
	private MediaPlayer mPlayer;
	
	public DatabaseHelper dbHelper = new DatabaseHelper(this);;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// request a custom title bar
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.notification_setting);

		initUI(customTitleSupported);
		
		List<Ringtone> listRingtone = getRingtoneList(RingtoneManager.TYPE_NOTIFICATION);
		String strDefaultRingtoneUri =  RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
		// The arrays hold two fixed entries ahead of the system tones: index 0 is the default
		// notification URI and index 1 is "no sound" with an empty URI. With 5 system tones both
		// arrays have 7 slots, and tone k sits at index k + 2.
		arrRingtoneTitle = new String[listRingtone.size() + 2];
		arrRingtoneUri = new String[listRingtone.size() + 2];
		
		for (int i = 0; i < listRingtone.size() + 2; i++) {
			if (i == 0) {
				arrRingtoneTitle[i] = getResources().getString(R.string.initial_ring);	
				arrRingtoneUri[i] = strDefaultRingtoneUri;
				
			} else if (i == 1) {
				arrRingtoneTitle[i] = getResources().getString(R.string.no_sound);
				arrRingtoneUri[i] = "";
			} else {
				arrRingtoneTitle[i] = listRingtone.get(i - 2).getTitle(this);
				// The cursor position is i - 2 because the first two array slots are not cursor
				// rows.
				arrRingtoneUri[i] = getRingtoneUriPath(RingtoneManager.TYPE_NOTIFICATION, i - 2);
			}
		}		
		
	}

	private void initUI(boolean customTitleSupported) {
		// use the custom title bar layout
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
	    }
	    // set the text of the title
		TextView myTitleText = (TextView) findViewById(R.id.textView1);
		if (myTitleText != null) {
			myTitleText.setText(R.string.strSetNotificationReingtone);
		}
		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
		if (myTitleBtn != null) {
			myTitleBtn.setText(R.string.strSave);
			myTitleBtn.setVisibility(View.INVISIBLE);
		}

		ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
		if (myTitleImgView != null) {
			myTitleImgView.setVisibility(View.INVISIBLE);
		}
		
		
		// 設定狀態
		TextView tvNotificationSwitch = (TextView) findViewById(R.id.tvNotificationOnOff);
		// Only "Y" and "N" change the label; any other stored value leaves the layout's text as it
		// is.
		if (dbHelper.GetC2DMRingtoneActive().equals("Y")) {
			tvNotificationSwitch.setText(R.string.strNotificationOn);
		} else if (dbHelper.GetC2DMRingtoneActive().equals("N")) {
			tvNotificationSwitch.setText(R.string.strNotificationOff);
		}
		
		// 設定現在Ringtone
		String strRingtoneUri = dbHelper.GetC2DMRingtoneUri();
		// A null URI means nothing has been stored yet, so the default notification tone is saved
		// and read back before it is used.
		if (strRingtoneUri == null ) {
			dbHelper.InsertC2DMRingtoneUri(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
			strRingtoneUri = dbHelper.GetC2DMRingtoneUri();
		}
		
		// An empty stored URI stands for "no sound".
		if (strRingtoneUri.length() > 0) {
			Ringtone rtCurrentRingtone = RingtoneManager.getRingtone(this, Uri.parse(strRingtoneUri));
			String strTitle = rtCurrentRingtone.getTitle(this);
			// A title containing "(" is shown as the app's own default-ring label instead of the
			// system's text.
			if (strTitle.indexOf("(") != -1) {
				strTitle = getResources().getString(R.string.initial_ring);
			}			
			strTitle = cutString(strTitle);
			((TextView)findViewById(R.id.tvRingtoneTitle)).setText(strTitle, TextView.BufferType.SPANNABLE);
		} else {
			((TextView)findViewById(R.id.tvRingtoneTitle)).setText(R.string.no_sound, TextView.BufferType.SPANNABLE);;				
		}
		
	}	
	
	/**
	 * Titles longer than 10 characters become their first 10 followed by "...", so a 12-character
	 * title ends up 13 characters long. A null title becomes an empty string.
	 */
	private String cutString(String strMsg) {
		if (strMsg != null) {
			if (strMsg.length() > 10) {
				strMsg = strMsg.substring(0, 10) + "...";
			}
		} else {
			strMsg = "";
		}
		return strMsg;
	}
	
	// 通知切換設定按鈕
	public void onNotificationSwitchClick(View v) {
		TextView tvNotificationSwitch = (TextView) findViewById(R.id.tvNotificationOnOff);
		// The stored flag flips between "Y" and "N" and the label is updated to match. Any other
		// value leaves both unchanged.
		if (dbHelper.GetC2DMRingtoneActive().equals("Y")) {
			tvNotificationSwitch.setText(R.string.strNotificationOff);
			dbHelper.InsertC2DMRingtoneActive("N");
		} else if (dbHelper.GetC2DMRingtoneActive().equals("N")) {
			tvNotificationSwitch.setText(R.string.strNotificationOn);
			dbHelper.InsertC2DMRingtoneActive("Y");
		}
	}	
	

    public void onRingtoneSettingClick(View v) {
    	RingtoneItemAdapter mtAdapter = new RingtoneItemAdapter(this, arrRingtoneTitle);
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(R.string.notification_ring);		
		// The stored selected index is used against arrRingtoneTitle, so it counts the two fixed
		// leading entries and only stays valid while the system tone list keeps the same order and
		// size.
		builder.setSingleChoiceItems(mtAdapter, dbHelper.GetC2DMRingtoneSelectedIndex(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	selectedRingtone =  arrRingtoneTitle[which];
        		selectedRingtoneUri = arrRingtoneUri[which];
        		// The index is kept as a string because that is the form
        		// InsertC2DMRingtoneSelectedIndex receives.
        		selectedRingtoneIndex = "" + which;
            	// 選擇play ringtone
            	if (selectedRingtoneUri != null) {
            		Uri uri = Uri.parse(selectedRingtoneUri);
            		playRingtone(uri);
            	}
            }
        });
		
		builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
        		// selectedRingtone is set only by the list click handler, so pressing submit
        		// without a pick passes null here and cutString turns it into an empty title.
        		selectedRingtone = cutString(selectedRingtone);
            	((TextView) findViewById(R.id.tvRingtoneTitle)).setText(selectedRingtone, TextView.BufferType.SPANNABLE);;
            	
            	// An empty URI is stored for "no sound"; initUI checks the length to tell this
            	// apart from a real tone.
            	dbHelper.InsertC2DMRingtoneUri(selectedRingtoneUri);
				dbHelper.InsertC2DMRingtoneSelectedIndex(selectedRingtoneIndex);
            	
            	Uri.parse(dbHelper.GetC2DMRingtoneUri());
            }
        });
		builder.setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	
            }
        });
		AlertDialog alert =  builder.create();
        alert.show();
		
	}
    
    /**
     * A new player is created on every call and the previous one is released. Prepare errors are
     * only logged and start then does not run.
     */
    public void playRingtone(Uri uri) {
    	if (mPlayer != null) {
    		mPlayer.release();
    	}
    	MediaPlayer mp =new MediaPlayer();
    	mPlayer = mp;
        mp.reset();
        try {
            mp.setDataSource(this, uri);
            mp.prepare();
            mp.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
	public void sendNotification(Uri uri) {
	    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

	    Intent notifyIntent = new Intent(this, PushMessageSetting.class);
	    notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    final PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);


	    Notification notification = new Notification();
	    notification.icon = R.drawable.icon;
	    notification.tickerText = "notification on status bar.";
	    notification.defaults =  Notification.DEFAULT_LIGHTS;
	    notification.flags = Notification.FLAG_AUTO_CANCEL;
	    notification.sound = uri;
	    

	    // Both branches return a new object built from the arguments alone, so the sound, lights
	    // and auto-cancel settings are applied to it afterwards.
	    if (isNotificationBuilderSupported()) {
	        notification = buildNotificationWithBuilder(this, appIntent, "Title", "content", R.drawable.titlebar_icon);
	    } else {
	        notification = buildNotificationPreHoneycomb(this, appIntent, "Title", "content", R.drawable.titlebar_icon);
	    }
	    notification.defaults |= Notification.DEFAULT_LIGHTS;
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    notification.sound = uri;
		
		// Id 0 is always used, so each call replaces the previous notification from this method.
		notificationManager.notify(0, notification);
	}	
	
	
	  /**
	   * Used for devices prior to Honeycomb. Uses the legacy method
	   * {@link Notification#Notification(int, CharSequence, long)}).
	   *
	   * @param context The {@link Context}.
	   * @param contentReceiver The intent to fire when the notification is tapped.
	   * @param title The title.
	   * @param text The text content.
	   * @param iconResourceId The resource id of the icon.
	   *
	   * @return The {@link Notification}.
	   */
	  private static Notification buildNotificationPreHoneycomb(
	      final Context context,
	      final PendingIntent contentReceiver,
	      final String title,
	      final String text,
	      final int iconResourceId) {
	    // setLatestEventInfo is looked up by reflection so this compiles even where that method is
	    // absent. If the lookup fails, the notification is returned without title or text.
	    final Notification notification =
	        new Notification(iconResourceId, "", System.currentTimeMillis());

	    // setLatestEventInfo is called through reflection; failures are ignored.
	    try {
	      Method m = notification.getClass().getMethod(
	          "setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class,
	          PendingIntent.class);

	      m.invoke(notification, context, title, text, contentReceiver);
	    } catch (Exception e) {
	      // Do nothing
	    }

	    return notification;
	  }

	  /**
	   * Used for Honeycomb and better devices. Uses the new
	   *{@link android.app.Notification.Builder} class.
	   *
	   * @param context The {@link Context}.
	   * @param contentReceiver The intent to fire when the notification is tapped.
	   * @param title The title.
	   * @param text The text content.
	   * @param iconResourceId The resource id of the icon.
	   *
	   * @return The {@link android.app.Notification}.
	   */
	  @SuppressLint("NewApi")
	@TargetApi(11)
	  private static Notification buildNotificationWithBuilder(
	      final Context context,
	      final PendingIntent contentReceiver,
	      final String title,
	      final String text,
	      final int iconResourceId) {
	    // Prepare a new "bare minimum" notification with only the required parameters set
	    final android.app.Notification.Builder mBuilder =
	        new android.app.Notification.Builder(context)
	            .setContentTitle(title)
	            .setContentText(text)
	            .setContentIntent(contentReceiver)
	            .setSmallIcon(iconResourceId);

	    // Get the new built notification
	    final android.app.Notification notification;
	    // Builder.build is only available from Jelly Bean onward, so older releases fall back to
	    // getNotification.
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	      notification = mBuilder.getNotification();
	    } else {
	      // Only available for Jelly bean +
	      notification = mBuilder.build();
	    }

	    return notification;
	  }

	  /**
	   * Checks whether the {@link android.app.Notification.Builder} is supported on this device or
	   * not. This does this by performing a runtime check for the class:
	   * "android.app.Notification$Builder".
	   *
	   * @return If the {@link android.app.Notification.Builder} is supported.
	   */
	  private static boolean isNotificationBuilderSupported() {
	    try {
	      // The version check runs first, so the class lookup happens only on Honeycomb or later.
	      return !(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
	          || Class.forName("android.app.Notification$Builder") == null);
	    } catch (final ClassNotFoundException classNotFoundException) {
	      return false;
	    }
	  }	
	
	public List<Ringtone> getRingtoneList(int type)
	{
		List<Ringtone> resArr= new ArrayList<Ringtone>();
		// Each tone is fetched by its cursor position. The order of this list must match
		// getRingtoneUriPath, which opens its own manager with the same type.
		RingtoneManager manager = new RingtoneManager(this);
		manager.setType(type);
		Cursor cursor = manager.getCursor();
		int count = cursor.getCount();
		for(int i=0;i<count;++i){
			resArr.add(manager.getRingtone(i));
		}
		return resArr;
	}

	/**
	 * Back opens MyMainPage and finishes this screen rather than returning to whatever was under
	 * it.
	 */
	@Override
    public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, MyMainPage.class);
		startActivity(intent);
		finish();;
    }	
    
    public String getRingtoneUriPath(int type, int pos) {
		RingtoneManager manager = new RingtoneManager(this);
		manager.setType(type);
		manager.getCursor();
		Uri uri = manager.getRingtoneUri(pos);
		return uri.toString();
	}
	
	
}
