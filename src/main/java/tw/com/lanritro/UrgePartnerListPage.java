/*
 * Shows the user's cheering partners and current group, and lets the user leave that group.
 * onCreate registers one ResponseReceiver, starts a partner-list service behind a progress dialog,
 * then CallService starts a current-group service and adds a second action to the same receiver.
 * The receiver fills the ListView for the first action and hands the second to SetTitle, which
 * writes the group text, stores the has-group flag, or sends the user to login or the member-plan
 * page. onExitUrge sends a SOAP QuitGroup request on a worker thread and reports the result
 * through PopConfirmDialog.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendarel.entity.UserInfo;
import com.zendarel.service.GetUrgeCurrentGroupService;
import com.zendarel.service.GetUrgePartnerService;

import com.zendarel.utility.MainActivity;
import com.zendarel.utility.UrgePartnerInfoAdapter;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.draveria.R;

public class UrgePartnerListPage extends MainActivity {
	

	/**
	 * Assigned only when the partner-list broadcast arrives, so it stays null until the service
	 * replies.
	 */
	private ListView mGridMain;
	private ResponseReceiver receiver;
	/**
	 * Shown by loadPartnerData, cancelled in onStop and dismissed by the receiver once the partner
	 * list arrives; it is null if loadPartnerData never showed it.
	 */
	ProgressDialog myDialog;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, or Android throws, so this call
		// comes first.
		boolean bCutomtitle=requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.urge_partner);
		initialTitlebar(bCutomtitle);
		IntentFilter filter = new IntentFilter(ResponseReceiver.GetUrgeFriendService);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new ResponseReceiver();
		// RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps' broadcasts away from this
		// receiver; older versions use the plain overload.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		// The receiver is registered above, before either service starts, so an early reply
		// broadcast is not missed.
		loadPartnerData();
		
		CallService();
	}
	/**
	 * Cancels a still-showing progress dialog when the page leaves the screen.
	 */
	@Override
	protected void onStop(){
		super.onStop();
		if(myDialog!=null && myDialog.isShowing())
			myDialog.cancel();
	}
	/**
	 * One unregister call drops the receiver for every filter it was registered with, including
	 * the one added in CallService.
	 */
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	/**
	 * Runs after setContentView, so the title bar views can be found; each view is null-checked
	 * because the custom title may not be applied.
	 */
	private void initialTitlebar(boolean bCutomtitle)
	{
		//initial custom view 
		if(bCutomtitle)
		{
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar);			
		}
		TextView myTitleText=(TextView)findViewById(R.id.textView1);
		if(myTitleText!=null)
		{
			myTitleText.setText(R.string.strMyPartner); 
		}
		
		Button myTitleBtn=(Button)findViewById(R.id.btnTitle);
		if(myTitleBtn!=null)
		{
			myTitleBtn.setText(R.string.strOutUrge);			
		}	
		ImageView myTitleImgView=(ImageView)findViewById(R.id.imgView_title);
		if(myTitleImgView!=null)
		{
			myTitleImgView.setVisibility(View.INVISIBLE);
		}		
	}
	
	/**
	 * Does nothing without a connection; otherwise the progress dialog stays up until the receiver
	 * gets the partner list.
	 */
	public void  loadPartnerData()
	{

		if(commonfun.haveInternet(this,true))
		{
			myDialog = ProgressDialog.show(UrgePartnerListPage.this, "",getResources().getString(R.string.processing), true);
			Intent intent=new Intent();
			intent.setClass(this, GetUrgePartnerService.class);
			startService(intent);
		}
	}
	
	/**
	 * when user click button event
	 * @param v
	 */
	public void onExitUrge(View v)
	{
		// Exceptions thrown on the UI thread before the worker starts are swallowed by the empty
		// outer catch.
		try{
			if(commonfun.haveInternet(this,true))
			{
			
				// Android forbids network calls on the main thread, so the SOAP request runs on a
				// new thread and UI work is posted back with runOnUiThread.
				new Thread(new Runnable(){
					@Override
					public void run() {
						try {
							par.getClass();
							String url = "http://tempuri.org/";
							String METHOD_NAME = "QuitGroup";
							String str = "";
							SoapObject soapObject = new SoapObject(url, METHOD_NAME);

							PropertyInfo pi = new PropertyInfo();
							pi.setName("id");
							pi.setValue(userinfo.getUserName());
							soapObject.addProperty(pi);

							pi = new PropertyInfo();
							pi.setName("password");
							pi.setValue(userinfo.getUserPwd());
							soapObject.addProperty(pi);
							SoapSerializationEnvelope envelope =new SoapSerializationEnvelope(SoapEnvelope.VER11);
							envelope.bodyOut = soapObject;
							envelope.dotNet = true;
							envelope.setOutputSoapObject(soapObject);
					        par.getClass();
		        
							HttpTransportGolden aht = new HttpTransportGolden("https://service.example/WebService/Cheering.asmx");
							par.getClass();
							aht.call("http://tempuri.org/QuitGroup", envelope);
							// The reply body is read as a SoapObject whose QuitGroupResult
							// property holds the status text.
							SoapObject requestsoap =(SoapObject) envelope.bodyIn;

							String check_str =requestsoap.getProperty("QuitGroupResult").toString();
							check_str= check_str.trim();
							// Only a trimmed result of "0" marks the user as having no group and
							// shows the dialog whose button opens UrgeSettingPage; any other
							// result shows nothing.
							if(check_str.equals("0"))
							{
								dbHelper.updateHasGroup(userinfo.getUserName(),"N");
								str=getResources().getString(R.string.success_out);
								final String msg = str;
								runOnUiThread(new Runnable(){
									@Override
									public void run() {
										PopConfirmDialog(msg,1);
									}
								});
							}
						} catch (Exception e) {
							// Any failure in the request or in parsing the reply ends here and
							// shows a plain dialog that only closes.
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									PopConfirmDialog(getResources().getString(R.string.internet_error), 0);
								}
							});
						}
					}
				}).start();
			}
		}
		catch(Exception e){
		}
	}
	/**
	 * Title bar button handler; leaving the group is its only action.
	 */
	public void onClickTitleBarButton(View v)
	{
		onExitUrge(v);
	}
	
	/**
	 * With a connection, starts the current-group service and adds its action to the existing
	 * receiver; without one, shows a dialog that only closes.
	 */
	protected void CallService()
	{
		if(commonfun.haveInternet(this,false))
		{
			Intent intent=new Intent();
			intent.setClass(this, GetUrgeCurrentGroupService.class);
			startService(intent);
			IntentFilter filter = new IntentFilter(ResponseReceiver.GetUrgeCurrentGroupService);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// reuse the receiver registered in onCreate so onDestroy unregisters both filters
			if (Build.VERSION.SDK_INT >= 33) {
				registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(receiver, filter);
			}
		}
		else
		{
			String strerr=getResources().getString(R.string.internet_unstable_cannot_load_cheer_group);
			PopConfirmDialog(strerr,0);
		}
	}
	public void SetTitle(Intent intent)
	{
		try{
			// Every extra is read with trim(), so a missing extra throws and falls into the catch
			// below, which shows the network error dialog.
			String strResult=intent.getStringExtra("result").trim();
			TextView txTitle=null;
			TextView txTitle2=null;
			txTitle=(TextView)findViewById(R.id.tvUrgeSetInfo);
			txTitle2=(TextView)findViewById(R.id.tvUrgeSetInfo2);
			if(strResult.equals("0"))
			{
				// This string marks an empty group name in the reply, and it is handled as no
				// group: the has-group flag becomes "N" and only the first line is set.
				if(intent.getStringExtra("groupName").trim().equals("anyType{}"))
				{
					String strMsg = getResources().getString(R.string.havenot_join_any_group);
					dbHelper.updateHasGroup(userinfo.getUserName(),"N");
					txTitle.setText(strMsg);
				}
				else
				{
					String strMsg1 = getResources().getString(R.string.you_have_join)+
					intent.getStringExtra("groupName").trim()+
					getResources().getString(R.string.groupID)+
					intent.getStringExtra("groupIdF").trim()+
					getResources().getString(R.string.group_password)+
					intent.getStringExtra("pwd").trim()+
					getResources().getString(R.string.down_brackets);
					
					dbHelper.updateHasGroup(userinfo.getUserName(),"Y");
					// For example, group "Runners", ID "12" and password "ab" give the first line
					// you_have_join + "Runners" + "」" and the second groupID + "12" +
					// group_password + "ab" + down_brackets.
					txTitle.setText(getResources().getString(R.string.you_have_join)+intent.getStringExtra("groupName").trim()+"」");
					txTitle2.setText(getResources().getString(R.string.groupID)+
							intent.getStringExtra("groupIdF").trim()+
							getResources().getString(R.string.group_password)+
							intent.getStringExtra("pwd").trim()+
							getResources().getString(R.string.down_brackets));
					
				}
			}
			else if(strResult.equals("2"))
			{
				// The user info is read before logoutUser so the name can still be passed to the
				// login page.
				UserInfo userinfo = dbHelper.getLoginUserInfo();
				dbHelper.logoutUser();
				final Intent loginIntent=new Intent();
				loginIntent.putExtra("name", userinfo.getUserName());
				loginIntent.setClass(this, login.class);
				AlertDialog.Builder  builder = new AlertDialog.Builder(this);
				LayoutInflater inflater = LayoutInflater.from(this);
				View view = inflater.inflate(R.layout.center_text_dialog, null);
				TextView tvMsg = (TextView)view.findViewById(R.id.tvMessage);
				tvMsg.setText(getString(R.string.cert_error));
				builder.setView(view);
				// The dialog cannot be cancelled, so this button is the only way out: it opens
				// login and finishes this page.
				builder.setPositiveButton(R.string.submit,new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,
							int which) {
						startActivity(loginIntent);
						//重新登入
						finish();
					}
				
					});
				
				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.show();
			}
			else if(strResult.equals("4")){
				
				// Result "4" hands control to commonfun with no change to the title text.
				commonfun.goAndSetMemberPlan(this,true);
			}
			else
			{
				// Any other result code shows the unknown-error text in the first line.
				String strMsg = getResources().getString(R.string.unknow_error);
				txTitle.setText(strMsg);
			} 
		}
		catch(Exception e)
		{
			// The OK handler is empty, so the dialog only closes.
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			
			if(builder!=null)
			{
				builder.setMessage(R.string.internet_error);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which)
					{
						
					}				
				});
				builder.show();
			}
		}
	}
	
	
	/**
	 * count 1 gives a button that closes the dialog and opens UrgeSettingPage; any other value
	 * gives a button that only closes it. The dialog cannot be cancelled in either case.
	 */
	private void PopConfirmDialog(String ErrorMSG,int count)
	{
		View addView = LayoutInflater.from(this).inflate(
				R.layout.urge_groupconfirm, null);		
		
		TextView tvMsg=(TextView)addView.findViewById(R.id.cfmMsg);
		tvMsg.setText(ErrorMSG);
				
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		if(count==1)
		{ 
			builder.setCancelable(false).setNegativeButton(R.string.submit, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   
			        		dialog.cancel();
			        		Intent intent=new Intent();
			            	intent.setClass(UrgePartnerListPage.this, UrgeSettingPage.class );
			            	startActivity(intent);
		               
		           }
		       });
			
		}
		else
		{
			builder.setCancelable(false).setNegativeButton(R.string.submit, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   
		        		dialog.cancel();
			      
		               
		           }
		       });
			
		}
		
				
		// The inflated message view is set on the created dialog, not on the builder.
		AlertDialog alert=builder.create();
		alert.setView(addView);
		alert.show();
	
	}

	
	/**
	 * Inner class so it can reach the page's views, dialog and SetTitle; it handles both service
	 * actions.
	 */
	public class ResponseReceiver extends BroadcastReceiver
	{
		public static final String GetUrgeFriendService = "draveria_GET_URGEFRIEDN_SERVICE";
		public static final String GetUrgeCurrentGroupService = "draveria_GET_URGECURRENTGROUP_SERVICE";
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Fills the list from the "info" parcelable list and closes the progress dialog shown
			// by loadPartnerData.
			if(intent.getAction().equals(ResponseReceiver.GetUrgeFriendService))
			{
				mGridMain = (ListView) findViewById(R.id.gvPartner);
				
				mGridMain.setAdapter(new UrgePartnerInfoAdapter(UrgePartnerListPage.this
						,intent.getParcelableArrayListExtra("info")));
				myDialog.dismiss();
			}
			// Checked separately, not with else, though each broadcast carries only one action.
			if(intent.getAction().equals(ResponseReceiver.GetUrgeCurrentGroupService))
			{
				SetTitle(intent);
			}
		}

	}
	
	/**
	 * Back opens MyMainPage and finishes this page rather than returning to the previous screen.
	 */
	@Override
	public void onBackPressed() {
		Intent intent=new Intent();
		intent.setClass(this,MyMainPage.class);
		startActivity(intent);
		finish();
	}
	
	
}
