/*
 * Runs the sign-in screen. It checks an account typed in or passed in, starts a login service and
 * reacts to the broadcasts that the services send back. One ResponseReceiver is registered in
 * onCreate for seven actions and unregistered in onDestroy. The login reply decides whether to
 * store the account, ask before replacing a different earlier user, or show an error. After an
 * account is stored, SetRegID sends the push token and BaseDataService starts the data services,
 * whose replies set the flags that CheckToMain tests before opening MyMainPage.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.MealLimit;
import com.zendarel.entity.MemberPlan;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.AndroidPNUploadService;
import com.zendarel.service.GetMemberPlanService;
import com.zendarel.service.GetSportClassService;
import com.zendarel.service.GetSportItemService;
import com.zendarel.service.GetUrgeCurrentGroupService;
import com.zendarel.service.GetWgtBeginService;
import com.zendarel.service.LoginService;
import com.zendarel.service.SendVerificationEmailService;
import com.google.android.gcm.GCMRegistrar;
import com.meldarix.ecgbox.database.ECGHRRecordDataSource;
import com.meldarix.temperature.database.TemperatureRecordDataSource;

import java.util.Locale;

import org.androidpn.client.ServiceManager;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.draveria.R;

public class login extends Activity {
	/**
	 * The same key that onCreate reads as a literal to decide whether to show the network-failure
	 * dialog on start.
	 */
	public static final String MESSAGE_KEY_ONE = "msg";
	public EditText etUserName;
	private AlertDialog alertDialog;
	private ProgressDialog progressDialog;
	protected UserInfo userinfo;
	private ResponseReceiver receiver;
	/**
	 * Account taken from the form, an auto-login intent or the login reply; every assignment
	 * lowercases the name and leaves the password as typed, and the confirm dialog's OK button
	 * stores these values.
	 */
	private String strName;
	private String strPwd;
	// 處理 SQLite
	protected DatabaseHelper dbHelper = new DatabaseHelper(this);
	// 常用的函示
	 CommonFunction commonfun = new CommonFunction();
	// 收資料旗標
	private boolean blIsGetSprotClass = false;
	private boolean blIsGetSprotItem = false;
	/**
	 * Each of these is set when its service reply first arrives, and CheckToMain only moves on
	 * once this, blIsGetMemberPlan and blIsCheckGroup are all true.
	 */
	private boolean blIsGetWgtBeginService = false;
	private boolean blIsGetMemberPlan = false;
	/**
	 * Set when the first login reply is handled so that later login broadcasts are ignored. It is
	 * reset on every failure code and on the confirm dialog's cancel, so the next attempt is
	 * processed again.
	 */
	private boolean blIsLogin = false;
	private boolean blIsCheckGroup=false;
    
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.rlLoginMain);
		// 設定主畫面的觸碰事件
		mainLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the background hides the keyboard; returning false leaves the touch
				// unconsumed, so other handling still gets it.
				hideSoftKeyboard(login.this);
				return false;
			}
		});  
		// 初始化項目
		userinfo = dbHelper.getLoginUserInfo();
		etUserName = (EditText) findViewById(R.id.etUserName);  
		// Any non-null "msg" extra, whatever its value, makes the screen open with the network and
		// registration failure dialog.
		if (getIntent().getStringExtra("msg") != null) {
			alertDialog = getAlertMessageDialog("",
					getResources().getString(R.string.network_not_stable) + "，\r\n"
					+ getResources().getString(R.string.can_not_registration) + "，\r\n"
					+ getResources().getString(R.string.please_try_again) + "！");
			alertDialog.show();
		}

        // Auto-login path, used when the caller passes "login" with "username" and "password". The
        // two-argument CheckAccount marks the request as a registration, so a success stores the
        // account without asking about an earlier user.
        if (getIntent().getStringExtra("login")!= null) {
        	strName=getIntent().getStringExtra("username").toLowerCase();    		
    		strPwd =getIntent().getStringExtra("password");
        	CheckAccount(strName,strPwd);
		}		
		
		// Prefills the account field only; the password still has to be typed in.
		if (getIntent().getStringExtra("name") != null) {
			etUserName.setText(getIntent().getStringExtra("name"));
		} 
		      
        
		// 按鍵事件
		View.OnKeyListener keyListener = new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down event acts, so one Enter press starts a single check. Only the
				// username is tested here; a blank password makes CheckAccount return without any
				// message.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
					String username = etUserName.getText().toString(); 
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						// 儲存
						if (username.equals("")) {
							etUserName.requestFocus();
							Toast.makeText(
									login.this,getResources().getString(R.string.enter_account_password),Toast.LENGTH_SHORT).show();
						} else {
							CheckAccount();
						}
						return true;
                    default:
                    	break;
					}
				}
				return false;
			}
		};
		// 設定監聽器
		EditText tvUserName = (EditText) findViewById(R.id.etUserName);
		tvUserName.setOnKeyListener(keyListener);
		EditText etPwd = (EditText) findViewById(R.id.etPwd);
		etPwd.setOnKeyListener(keyListener);
		// 註冊
		TextView tvRegister = (TextView) findViewById(R.id.tvRegister);
		tvRegister.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Registration opens only when a connection is reported; otherwise the
				// network-unstable dialog is shown.
				if(commonfun.haveInternet(login.this, false)){
				Intent intent = new Intent();
				intent.setClass(login.this, MemberRegister.class);
				startActivity(intent);
				} else {
					alertDialog = getAlertMessageDialog("",
							getResources().getString(
							R.string.network_not_stable));
					alertDialog.show();
				}
			}
		});
		// 取得帳號密碼
		TextView tvGetAcdAndPwd = (TextView) findViewById(R.id.tvGetAcdAndPwd);
		tvGetAcdAndPwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(login.this, GetAccountAndPasswordActivity.class);
				startActivity(intent);
			}
		});
		// 帳號填入值
		EditText etUserName = (EditText) findViewById(R.id.etUserName);
		etUserName.setOnClickListener(new OnClickListener() {
			// Both strings are read once, when the listener is built during onCreate. The
			// comparison therefore uses the field text from that moment, not the text at click
			// time.
			String username = etUserName.getText().toString();
			String origVal = getResources().getString(R.string.enter_account);

			@Override
			public void onClick(View v) {
				if (username.equals(origVal)) {
					etUserName.setText("");
				}
			}
		});

		TextView tvLogin = (TextView) findViewById(R.id.tvLogin);
		tvLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard(login.this);
				String username = ((EditText) findViewById(R.id.etUserName))
						.getText().toString();
				EditText etPassword = ((EditText) findViewById(R.id.etPwd));
				String password = etPassword.getText().toString();
				// Either empty field shows the same toast. Focus goes to the username when it is
				// empty, and otherwise to the password.
				if (username.equals("") || password.equals("")) {
					if (username.equals("")) {
						etUserName.requestFocus();
					} else if (password.equals("")) {
						etPassword.requestFocus();
					}
					// 帳號或密碼為空
					Toast.makeText(
							login.this,
							getResources().getString(
									R.string.enter_account_password),
							Toast.LENGTH_SHORT).show();
				} else {
					CheckAccount();
				}
			}
		});

		///////////// 建立Receiver
		receiver = new ResponseReceiver();
		// Each action gets its own filter with the default category. The same receiver instance is
		// registered for all of them, so one unregisterReceiver in onDestroy removes every
		// registration.
		IntentFilter filter = new IntentFilter(
				ResponseReceiver.GetLoginService);
		IntentFilter filterWeight = new IntentFilter(
				ResponseReceiver.GetWeightService);
		IntentFilter ifGetSportClassService = new IntentFilter(
				ResponseReceiver.GetSportClassService);
		IntentFilter ifGetSportItemService = new IntentFilter(
				ResponseReceiver.GetSprotItemService);
		IntentFilter ifGetMemberPlanService = new IntentFilter(
				ResponseReceiver.GetMemberPlanService);
		IntentFilter ifSendVerificationEmailService = new IntentFilter(
				ResponseReceiver.SendVerificationEmailService);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filterWeight.addCategory(Intent.CATEGORY_DEFAULT);
		ifGetSportClassService.addCategory(Intent.CATEGORY_DEFAULT);
		ifGetSportItemService.addCategory(Intent.CATEGORY_DEFAULT);
		ifGetMemberPlanService.addCategory(Intent.CATEGORY_DEFAULT);
		ifSendVerificationEmailService.addCategory(Intent.CATEGORY_DEFAULT);
		// From Android 13 a receiver registered at runtime can state whether it is exported;
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			registerReceiver(receiver, filterWeight, Context.RECEIVER_NOT_EXPORTED);
			registerReceiver(receiver, ifGetSportClassService, Context.RECEIVER_NOT_EXPORTED);
			registerReceiver(receiver, ifGetSportItemService, Context.RECEIVER_NOT_EXPORTED);
			registerReceiver(receiver, ifGetMemberPlanService, Context.RECEIVER_NOT_EXPORTED);
			registerReceiver(receiver, ifSendVerificationEmailService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
			registerReceiver(receiver, filterWeight);
			registerReceiver(receiver, ifGetSportClassService);
			registerReceiver(receiver, ifGetSportItemService);
			registerReceiver(receiver, ifGetMemberPlanService);
			registerReceiver(receiver, ifSendVerificationEmailService);
		}
		                
		  //判斷是否有群組
        IntentFilter filterHasGroup= new IntentFilter(receiver.GetUrgeCurrentGroupService);
        filterHasGroup.addCategory(Intent.CATEGORY_DEFAULT);
     
        if (Build.VERSION.SDK_INT >= 33) {
        	registerReceiver(receiver,filterHasGroup, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(receiver,filterHasGroup);
        }
	}
					
	/**
	 * Cancels a showing spinner when the activity leaves the screen. The receiver stays
	 * registered, so replies that arrive later are still handled.
	 */
	protected void onStop() {
		super.onStop();
		Log.d("Debug", "Login : onStop");
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.cancel();
			}
		}
	}

	public void onDestroy() {
		super.onDestroy();
		Log.d("Debug", "Login : onDestroy");
		unregisterReceiver(receiver);
	}

	public void onResume() { 
		super.onResume();
	}

	/**
	 * Reads the form, lowercases the name and starts LoginService with "name" and "pwd". The
	 * result comes back later as a draveria_GET_LOGIN_SERVICE broadcast handled by
	 * ResponseReceiver. Without a connection it shows an OK-only alert; any exception is shown
	 * with its message.
	 */
	public void CheckAccount() {
		try {     
			if (commonfun.haveInternet(login.this, true)) {
				strName = ((EditText) findViewById(R.id.etUserName)).getText()
						.toString().toLowerCase();
				strPwd = ((EditText) findViewById(R.id.etPwd)).getText()
						.toString();
				// Input made only of spaces counts as empty, and the method returns without a
				// spinner or a message.
				if (strName.trim().length() == 0
						|| strPwd.trim().length() == 0) {
					return;
				}

				// The indeterminate spinner stays up until the receiver, onStop or the confirm
				// dialog cancels it.
				progressDialog = ProgressDialog.show(login.this, "", getResources().getString(
                R.string.processing), true);	

                // 啟動service
				Intent intent = new Intent();  
				intent.putExtra("name", strName);
				intent.putExtra("pwd", strPwd);
				intent.setClass(login.this, LoginService.class);	
				startService(intent);
			} else {
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
    			if(builder!=null) {
    				
    				builder.setMessage(getResources().getString(R.string.no_connect_to_internet));
    				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog,int which) {  
    	                }
    				});
    				builder.show();
    			}
				 
				return;
			}
		} catch (Exception e) {
			AlertDialog.Builder b = new AlertDialog.Builder(login.this);
			b.setMessage(e.getMessage());
			b.show();
		}
	}

	/**
	 * Same flow as the form version, but the account comes from the caller as given, with no
	 * lowercasing here. The "isRegister" extra is only tested for presence by the receiver, so any
	 * value sends the reply down the registration branch.
	 */
	public void CheckAccount(String username, String password) {
		try {
			if (commonfun.haveInternet(login.this, true)) {
				 
				if (username.trim().length() == 0
						|| password.trim().length() == 0) {
					return;
				}

				progressDialog = ProgressDialog.show(login.this, "", getResources().getString(
                R.string.processing), true);	

                // 啟動service
				Intent intent = new Intent(); 
				intent.putExtra("name", username);
				intent.putExtra("pwd", password);
				intent.putExtra("isRegister", "true");
				intent.setClass(login.this, LoginService.class);	
				startService(intent);
			} else {
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
    			if(builder!=null) {
    				
    				builder.setMessage(getResources().getString(R.string.no_connect_to_internet));
    				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog,int which) {  
    	                }
    				});
    				builder.show();
    			}
				 
				return;
			}
		} catch (Exception e) {
			AlertDialog.Builder b = new AlertDialog.Builder(login.this);
			b.setMessage(e.toString());
			b.show();
		}
	}

	/**
	 * Starts five services at once and does not wait for them. Only the weight, member-plan and
	 * group replies are tracked by CheckToMain, so the order in which the replies arrive does not
	 * matter.
	 */
	private void BaseDataService() {
		try {
			//取得基本設定需要使用的資訊
            Intent intent = new Intent();
            intent.setClass(login.this, GetMemberPlanService.class);
            startService(intent);

            Intent intentWgtBegin = new Intent();
            intentWgtBegin.setClass(login.this, GetWgtBeginService.class);
            startService(intentWgtBegin);
            
            Intent intentHasGroup=new Intent();
            intentHasGroup.setClass(login.this, GetUrgeCurrentGroupService.class);
            startService(intentHasGroup);

            // 運動類別與項目 (ResponseReceiver 已註冊其廣播)
            startService(new Intent(login.this, GetSportClassService.class));
            startService(new Intent(login.this, GetSportItemService.class));

		} catch (Exception e) {
			AlertDialog.Builder b = new AlertDialog.Builder(login.this);
			b.setMessage(e.getMessage() + "in BaseDataService (login)");
			b.show();
		}
	}
	
	
	/**
	 * Registers this device for push messages once the account is stored. The zh-CN locale uses
	 * the androidpn ServiceManager and an upload service; every other locale uses the GCM path on
	 * a background thread.
	 */
	private void SetRegID()
    {

         Log.i( "XXXToken", "YYYY");
         if (Locale.getDefault().getLanguage().equals("zh")&& Locale.getDefault().getCountry().equals("CN"))
         {
              ServiceManager serviceManager = new ServiceManager(this);
              serviceManager.setNotificationIcon(R.drawable.notification);
              serviceManager.startService();
              Intent intent=new Intent();
              intent.setClass(login.this, AndroidPNUploadService.class);
              startService(intent);
        }
        else
        {
             // The SOAP call runs off the main thread because Android refuses network access on
             // the UI thread. Every exception in it is caught and only logged, so a failure never
             // reaches the user.
             new Thread(new Runnable(){
                  @Override
                  public void run() {
                  try
                   {
                         // A non-empty stored registration id is sent to the UpdateToken web
                         // method together with the logged-in user's name and password. With no
                         // id, GCMRegistrar.register asks GCM for a new one instead.
                         if (dbHelper.GetC2DMRegId() != null && dbHelper.GetC2DMRegId().length() > 0)
                         {
                              SoHappyParameter par = new SoHappyParameter();
                              DatabaseHelper dbHelper = new DatabaseHelper(login.this);
                              UserInfo userinfo = dbHelper.getLoginUserInfo();
                        
                              final String METHOD_NAME = "UpdateToken";
                              final String NAMESPACE = "http://tempuri.org/";
                              final String URL = "https://cloud1.health-service.example/WebService/AndroidDeviceToken.asmx";
                              final String SOAP_ACTION = NAMESPACE + METHOD_NAME;

                              SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
   
     	    	             //id
     	    	             PropertyInfo proInfo = new PropertyInfo();
     	    	             proInfo.setName("id");
     	    	             proInfo.setValue(userinfo.getUserName());
     	    	             rpc.addProperty(proInfo);
     	    	             //password
     	    	             PropertyInfo proInfoPassword = new PropertyInfo();
     	    	             proInfoPassword.setName("password");
     	    	             proInfoPassword.setValue(userinfo.getUserPwd());
     	    	             rpc.addProperty(proInfoPassword);
     	    	             //token
     	    	             PropertyInfo proInfoToken = new PropertyInfo();
     	    	             proInfoToken.setName("token");
     	    	             proInfoToken.setValue(dbHelper.GetC2DMRegId()); 	                                	 
     	    	             rpc.addProperty(proInfoToken);             
   
                              SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        	                 SoapEnvelope.VER11);
                              envelope.bodyOut = rpc;
                              // dotNet makes ksoap2 serialise parameters in the form an ASP.NET
                              // service expects.
                              envelope.dotNet = true;
                              envelope.setOutputSoapObject(rpc);
                        
                        	     HttpTransportGolden ht = new HttpTransportGolden(URL);
                       
                              ht.call(SOAP_ACTION, envelope);
                    
                        	     SoapObject result = (SoapObject) envelope .bodyIn;
                              // The reply must contain an UpdateTokenResult property; the value is
                              // only logged.
                              String strResult = result.getProperty(
                                     "UpdateTokenResult").toString();
                              Log.i( "XXXToken", "YYYY 1 "+strResult);
                        
                        } else {
                              GCMRegistrar.register(login.this, SENDER_ID);
                              Log.i( "XXXToken", "YYYY 2 ");
                        }
                  } catch (Exception ex) {
                 	 Log.i( "XXXToken", "YYYY 3 ");
                  
                  }
                  }
             }).start();
        }
       
   }

	// GCM 的 Sender ID
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
 
    /**
     * Builds the dialog shown when a different account logs in than the one stored before. OK
     * replaces the stored user and clears data kept on the device; Cancel drops the attempt.
     */
    private AlertDialog getAlertDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View msgView = LayoutInflater.from(this).inflate(
				R.layout.center_text_dialog, null);
		TextView tvMessage = (TextView) msgView.findViewById(R.id.tvMessage);
		tvMessage.setText(message);
		builder.setView(msgView);
		builder.setPositiveButton(getResources().getString(R.string.submit),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							// The new account is stored first, so that SetRegID and
							// BaseDataService read this user from the database.
							dbHelper.resetMealLimit();
							dbHelper.insertUser(strName, strPwd, login.this);
	                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(login.this);
	                        // Both preference flags are set to false for the new account.
	                        sp.edit().putBoolean("Smartband_manual_user_learned", false).apply();
	                        sp.edit().putBoolean("PREF_SCALE_LEARNED", false).apply();
	                        try{
	                            // Clears the Bluetooth device list. Any failure, such as a missing
	                            // table, is ignored so that the rest of the reset still runs.
	                            SQLiteDatabase db = openOrCreateDatabase("bt_device.db", Context.MODE_PRIVATE, null);
	                            db.execSQL("DELETE FROM DEVICE_LIST");
	                            db.close();
	                        }
	                        catch(Exception e)
	                        {
	                        }
	                        // Temperature and ECG heart-rate records are deleted, so the new user
	                        // does not see the earlier user's readings.
	                        new TemperatureRecordDataSource(login.this).deleteAllData();
	                        new ECGHRRecordDataSource(login.this).deleteAllData();
                            
	                        SetRegID();

							BaseDataService();
						} catch (Exception ex) {
							AlertDialog.Builder b = new AlertDialog.Builder(login.this);
							b.setMessage(ex.getMessage());
							b.show();
						}
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.strCancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Resets the guard so the next login reply is handled. The spinner started
						// by the receiver is closed here, since no service reply will arrive to
						// close it.
						blIsLogin=false;
						if (progressDialog != null) {
							if (progressDialog.isShowing()) {
								progressDialog.cancel();
							}					
							return;
						}
					}
				});
		return builder.create();
	}

	/**
	 * An information dialog whose OK button only dismisses it.
	 */
	private AlertDialog getAlertMessageDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View msgView = LayoutInflater.from(this).inflate(
				R.layout.center_text_dialog, null);
		TextView tvMessage = (TextView) msgView.findViewById(R.id.tvMessage);
		tvMessage.setText(message);
		builder.setView(msgView);
		builder.setPositiveButton(getResources().getString(R.string.submit),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		return builder.create();
	}

	/**
	 * An inner, non-static class, so it reads and sets the activity's flags, dialogs and account
	 * fields directly. onReceive tests each branch in order and acts only on the first one that
	 * matches both its guard flag and the intent action.
	 */
	public class ResponseReceiver extends BroadcastReceiver {
		public static final String GetLoginService = "draveria_GET_LOGIN_SERVICE";
		public static final String GetWeightService = "draveria_GET_WEIGHT_SERVICE";
		public static final String GetSportClassService = "draveria_GET_SPORTCLASS_SERVICE";
		public static final String GetSprotItemService = "draveria_GET_SPROTITEM_SERVICE";
		public static final String GetMemberPlanService = "draveria_GET_MEMBER_PLAN_SERVICE";
		public static final String SendVerificationEmailService = "draveria_SEND_VERIFICATION_EMAIL_SERVICE";
		public String GetUrgeCurrentGroupService = "draveria_GET_URGECURRENTGROUP_SERVICE";
		private DatabaseHelper dbHelper;
		private UserInfo userinfo;

		/**
		 * Loads the logged-in user once, when onCreate creates the receiver.
		 */
		public ResponseReceiver() {
			dbHelper = new DatabaseHelper(login.this);
			userinfo = dbHelper.getLoginUserInfo();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// After the first login reply sets blIsLogin, later login broadcasts match none of the
			// branches below and are dropped.
			if (!blIsLogin
					&& intent.getAction().equals(
							"draveria_GET_LOGIN_SERVICE")) {
				blIsLogin = true;
				// 關閉Loading圖示
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.cancel();
					}
				}
				// The "result" extra must be a decimal integer string; codes 0 and 3 are treated
				// as success, and each other code shows its own message.
				int iMsg = Integer.valueOf(intent.getStringExtra("result"));
				if (iMsg == 0 || iMsg == 3) {

					// A new spinner covers the wait for the base-data replies and is closed in
					// CheckToMain.
					progressDialog = ProgressDialog.show(login.this, "",
							getResources()
									.getString(R.string.processing),
							true);

					// Registration and auto-login replies store the account at once, without
					// checking who was logged in before.
					if (intent.getStringExtra("isRegister") != null) {
						strName = intent.getStringExtra("name").toLowerCase();
						strPwd = intent.getStringExtra("pwd");
						dbHelper.insertUser(strName, strPwd, login.this);
						dbHelper.resetMealLimit();
                        
                        SetRegID();

						BaseDataService();
						
					} else {
						strName = intent.getStringExtra("name").toLowerCase();
						strPwd = intent.getStringExtra("pwd");
					
						// Compares against the previously logged-in user. If there was none, or it
						// is the same name (for example "amy" again), the account is stored
						// directly; a different name ("bob" after "amy") opens the confirm dialog.
						UserInfo userinfo = dbHelper.getPreLoginUserInfo();
						if (userinfo.getUserName() == null
								|| userinfo.getUserName().length() == 0
								|| userinfo.getUserName().equals(strName)) {
							dbHelper.insertUser(strName, strPwd, login.this);
							dbHelper.resetMealLimit();
                            SetRegID();

							BaseDataService();
						} else if (!userinfo.getUserName().equals(strName)) {
							alertDialog = getAlertDialog("", getResources()
									.getString(
											R.string.login_again_ornot));
							// Not cancellable, so the user must pick OK or Cancel; both buttons
							// decide what happens to blIsLogin and the spinner.
							alertDialog.setCancelable(false);
							alertDialog.show();
						}
					}
				} else if (iMsg == 2) {
					// Code 2 also clears the password field so it can be typed again.
					blIsLogin = false;
					alertDialog = getAlertMessageDialog("",
							getResources().getString(
									R.string.login_result_error_code_2));
					alertDialog.show();
					((EditText) findViewById(R.id.etPwd)).setText("");
				} else if (iMsg == 6) {
					blIsLogin = false;
					alertDialog = getAlertMessageDialog("",
							getResources().getString(
									R.string.login_result_error_code_6));
					alertDialog.show();
				}else if (iMsg == 4) {
					blIsLogin = false;					
					// Code 4 after registration shows a completion notice. After a normal login it
					// shows the not-activated message with a button that resends the activation
					// email.
					if(intent.getStringExtra("isRegister") != null){
						AlertDialog.Builder builder = new AlertDialog.Builder(login.this);
						View msgView = LayoutInflater.from(login.this).inflate(
								R.layout.center_titled_on_dialog, null);
						TextView tvMessage = (TextView) msgView.findViewById(R.id.tvTitle);
						tvMessage.setText(getString(R.string.register_complete_title));
						TextView tvMessage2 = (TextView) msgView.findViewById(R.id.tvLine2);
						tvMessage2.setText(getString(R.string.register_complete));
						builder.setView(msgView);
						builder.setPositiveButton(getResources().getString(R.string.submit),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {}
								});
						builder.show();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(login.this);
						View msgView = LayoutInflater.from(login.this).inflate(
								R.layout.center_titled_on_dialog,
								null);
						builder.setView(msgView);
						 
						TextView tvTitle = (TextView) msgView.findViewById(R.id.tvTitle);
						tvTitle.setText(getResources().getString(R.string.account_not_activated_title));
		 
						TextView tvMessage2 = (TextView) msgView.findViewById(R.id.tvLine2);
						tvMessage2.setText(getResources().getString(R.string.account_not_activated));
						builder.setPositiveButton(R.string.submit,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								});
						builder.setNegativeButton(R.string.account_resent_activate_email, 
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								progressDialog = ProgressDialog.show(login.this, "",
										getResources().getString(R.string.processing), true);

								// 啟動service
								Intent intent = new Intent(); 
								intent.setClass(login.this, SendVerificationEmailService.class);
								// Uses the account field's text at click time. The reply returns
								// through the SendVerificationEmailService branch below.
								intent.putExtra("userAccount", etUserName.getText().toString());
								startService(intent);
							}
						});
						builder.show();
					}
				} else if (iMsg == 5) {
					blIsLogin = false;
					alertDialog = getAlertMessageDialog("",
							getResources().getString(
									R.string.account_not_exist));
					alertDialog.show();
				} else {
					blIsLogin = false;
					// Any other code shows the generic error with the number appended, for example
					// "(7)".
					alertDialog = getAlertMessageDialog(
							"",
							getResources().getString(
									R.string.wrong_unknown)
									+ "(" + String.valueOf(iMsg) + ")");
					alertDialog.show();
				}
			} else if (!blIsGetWgtBeginService && intent.getAction().equals(
							"draveria_GET_WEIGHT_SERVICE")) {
				// The weight reply counts as received whatever its result.
				blIsGetWgtBeginService = true;
				CheckToMain();
			} else if (!blIsGetMemberPlan && intent.getAction().equals(ResponseReceiver.GetMemberPlanService)) {
                blIsGetMemberPlan = true;
                // Only result "0" copies the plan into the local database; any other result still
                // marks the plan as received, so a failed reply does not block the move to the
                // main page.
                if(intent.getStringExtra("result").equals("0")){
                    MemberPlan mp = intent.getParcelableExtra("data");
                    updateLocalData(mp);
                }
                CheckToMain();
            }else if (intent.getAction().equals(GetUrgeCurrentGroupService)) {
                blIsCheckGroup = true;
            	setIsGroupFlag(intent);
                CheckToMain();
				}else if (intent.getAction().equals(ResponseReceiver.SendVerificationEmailService)) {
					if (progressDialog != null) {
						if (progressDialog.isShowing()) {
							progressDialog.cancel();
						}
					}
					// Result "0" means the email was resent; every other value shows the error
					// message.
					if(intent.getStringExtra("result").equals("0")) {
						alertDialog = getAlertMessageDialog("",
								getResources().getString(R.string.account_activate_email_resend));
						alertDialog.show();
					} else {
						alertDialog = getAlertMessageDialog("",
								getResources().getString(R.string.account_activate_email_resend_error));
						alertDialog.show();
					}
				}
		}
	}
     
	/**
	 * Called after each tracked reply. It proceeds only once the weight, member-plan and group
	 * replies have all arrived, in any order.
	 */
	private void CheckToMain() {
		if (blIsGetWgtBeginService && blIsGetMemberPlan&&blIsCheckGroup) {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}													
			}
			GoToMain();
		}
	}

	public void GoToMain() {
		Intent intent = new Intent();
		intent.setClass(login.this, MyMainPage.class);
		startActivity(intent);
		// Finishing the activity removes the login screen from the back stack.
		finish();
	}
	
     /**
      * Copies a member plan into the local tables. The three try blocks are independent, so a
      * failure in the weight record does not stop the weight and height update or the meal times.
      */
     public void updateLocalData(MemberPlan mp) {
         UserInfo userinfo = dbHelper.getLoginUserInfo();                
         try{
             // The body record is added with the kind "B".
             dbHelper.addBasicWeightRecord(userinfo.getUserName(), 
                     String.valueOf(mp.getFtWeight()), 
                     String.valueOf(mp.getFtBodyFat()), 
                     String.valueOf(mp.getFtWaistline()), 
                     String.valueOf(mp.getFtButtocks()), 
                     "B");
         }catch(Exception e){
             
         }
                    
             try {
             dbHelper.updateUserWeight(userinfo.getUserName(), String.valueOf(mp.getCurWeight()));   
             dbHelper.updateUserHeight(userinfo.getUserName(), String.valueOf(mp.getHeight()));   
              
         } catch (Exception e) {
         }
         // 用餐時間
         try {
             // Five entries are saved together. The first two are type "0" with an "00:00" to
             // "00:00" range, and the last three hold breakfast, lunch and dinner as types 1 to 3.
             // An exception in any substring skips the whole update.
             MealLimit[] mealLimits = new MealLimit[5];
             String strMealType = "0";
             String strBeginTime = "00:00";
             String strEndTime = "00:00";
             mealLimits[0] = new MealLimit(strMealType, strBeginTime, strEndTime);
             strMealType = "0";
             strBeginTime = "00:00";
             strEndTime = "00:00";
             mealLimits[1] = new MealLimit(strMealType, strBeginTime, strEndTime);
             strMealType = "1";
             // Characters 11 to 15 are kept, so a value laid out as "yyyy-MM-dd HH:mm:ss" gives
             // "HH:mm". Any string shorter than 16 characters throws, and no meal times are saved.
             strBeginTime = mp.getBreakfastST().substring(11, 16);
             strEndTime = mp.getBreakfastET().substring(11, 16);
             mealLimits[2] = new MealLimit(strMealType, strBeginTime, strEndTime);
             strMealType = "2";
             strBeginTime = mp.getLunchST().substring(11, 16);
             strEndTime = mp.getLunchET().substring(11, 16);
             mealLimits[3] = new MealLimit(strMealType, strBeginTime, strEndTime);
             strMealType = "3";
             strBeginTime = mp.getDinnerST().substring(11, 16);
             strEndTime = mp.getDinnerET().substring(11, 16);
             mealLimits[4] = new MealLimit(strMealType, strBeginTime, strEndTime);
             dbHelper.updateMealLimit(mealLimits);
          } catch (Exception e) {        
         }                          
     }
	
     /**
      * Only result "0" changes anything. A groupName of exactly "anyType{}" after trimming stores
      * "N", and any other name stores "Y".
      */
     public void setIsGroupFlag(Intent i) {
		userinfo = dbHelper.getLoginUserInfo();
		if (i.getStringExtra("result").trim().equals("0")) {
			if (i.getStringExtra("groupName").trim().equals("anyType{}")) {
				dbHelper.updateHasGroup(userinfo.getUserName(), "N");
			} else {
				dbHelper.updateHasGroup(userinfo.getUserName(), "Y");
			}

		}
	}   
     
     
    /*************************************************************************************
     * 隱藏鍵盤
     * @param activity
     *************************************************************************************/
     public static void hideSoftKeyboard(Activity activity) {
             // Hides the keyboard using the token of the view that currently has focus.
             InputMethodManager inputMethodManager = (InputMethodManager) activity
                             .getSystemService(Activity.INPUT_METHOD_SERVICE);
             inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
                             .getWindowToken(), 0);
     }
}
