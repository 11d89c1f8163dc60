/*
 * Runs the recent-messages list screen. onCreate sets up a custom title bar, registers
 * ResponseReceiver for the list broadcast, shows a progress dialog and calls loadGridData, which
 * starts GetUrgeRecentlyMsgService. The same call runs again on a pull of the list or a tap on the
 * refresh handler. When the service broadcasts its parcelable list under "info", the receiver
 * wraps it in a new adapter, ends the pull-to-refresh and cancels the dialog, so the dialog and
 * the list are shared by onCreate, onStop and the receiver. The title button opens the new-message
 * composer, and Back returns to MyMainPage.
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
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.entity.UserInfo;
import com.zendarel.service.GetUrgeRecentlyMsgService;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainListActivity;
import com.zendarel.utility.PullToRefreshListView;
import com.zendarel.utility.UrgeRecentlyMsgInfoAdapter;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.draveria.R;

public class UrgeMainPage extends MainListActivity {
	
	/**
	 * Created in onCreate and cancelled either by the receiver once data arrives or by onStop, so
	 * the spinner does not stay up after the screen stops.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Registered once in onCreate and unregistered in onDestroy. The pair must stay balanced,
	 * because unregistering a receiver that is not registered throws IllegalArgumentException.
	 */
	private ResponseReceiver receiver;
    GetDateTimeUtil getdatetime = new GetDateTimeUtil();
         	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // requestWindowFeature has to run before setContentView or Android throws. The returned
        // flag decides whether the custom title layout is applied.
        boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
 
        setContentView(R.layout.pull_to_refresh_urge);        
        if(customTitleSupported)
        	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_refresh);
        
        // The title views may not exist when the custom title was refused, so each lookup is
        // null-checked before use.
        TextView myTitleText = (TextView) findViewById(R.id.textView1);
        if (myTitleText != null)
            myTitleText.setText(R.string.strRecently);
        
        Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
        if (myTitleBtn != null){
        	myTitleBtn.setText(R.string.strInspire);  
        	myTitleBtn.setVisibility(View.VISIBLE);
        }
		
        Button myRefreshTitleBtn = (Button) findViewById(R.id.btnRefreshTitle);
        if (myRefreshTitleBtn != null){
        	myRefreshTitleBtn.setText(R.string.update);  
        	myRefreshTitleBtn.setVisibility(View.INVISIBLE);
        }
        
        ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title); 
        if (myTitleImgView != null)
        	myTitleImgView.setVisibility(View.INVISIBLE);
		
        // The layout's list must be a PullToRefreshListView, or this cast throws
        // ClassCastException.
        PullToRefreshListView lv = (PullToRefreshListView) getListView();

       // Set a listener to be invoked when the list should be refreshed.
        lv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                // Each pull starts the service again. The receiver later calls onRefreshComplete
                // to close the pull header.
                public void onRefresh() {      					
					loadGridData();					
                }
       });		  
   
        // The receiver only hears broadcasts carrying this action string together with
        // CATEGORY_DEFAULT.
        IntentFilter filter = new IntentFilter(ResponseReceiver.GetUrgeMessageService);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new ResponseReceiver();	        
        // The flagged overload exists from API 33. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app. Older versions use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        	registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
        	registerReceiver(receiver, filter);
        
        // An indeterminate dialog with no title stays until the receiver or onStop cancels it.
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing), true);
        
		loadGridData();						
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		if (progressDialog!=null && progressDialog.isShowing())
        	progressDialog.cancel();		
	}	
    
    @Override
    protected void onDestroy() {
		super.onDestroy();
        unregisterReceiver(receiver);  
    }
    
    /**
     * Calls the GetCurrentGroup web method synchronously with the stored user name and password,
     * and returns whether the user counts as having a group. With no connection it returns true
     * without any call. A result of "0" with a groupName other than "anyType{}" stores "Y" and
     * returns true. "4" calls goAndSetMemberPlan and returns false without touching the flag. "2"
     * logs out and shows a blocking dialog leading to login. Any other code stores "N". Any
     * exception shows its message in a toast and returns false.
     */
    private boolean ChechHasGroup()    
    {
    	boolean result = false;
		if (!commonfun.haveInternet(this, true))
		{
			result = true;
		}
		else
		{
			try
			{
				par.getClass();
				par.getClass();
				SoapObject rpc = new SoapObject("http://tempuri.org/", "GetCurrentGroup");
				
				 PropertyInfo pi;
				 pi = new PropertyInfo(); 
		         pi.setName("id"); 
		         pi.setValue(this.userinfo.getUserName()); 
		         rpc.addProperty(pi);     
		           
		         pi = new PropertyInfo(); 
		         pi.setName("password"); 
		         pi.setValue(this.userinfo.getUserPwd()); 
		         rpc.addProperty(pi); 
		            
		         SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);          
		         envelope.bodyOut = rpc;  		              
		         // Sets ksoap2 to serialize the request in the form .NET web services expect.
		         envelope.dotNet = true;
		         envelope.setOutputSoapObject(rpc);
		          
		         SoapObject resultsRequestSOAP = null;
				 par.getClass();
		         HttpTransportGolden ht = new HttpTransportGolden("https://cloud1.sportsvc.example/WebService/Cheering.asmx");
	 			 par.getClass();
		         // The SOAP action is the namespace plus the method name. The call blocks the
		         // calling thread until the response arrives.
		         ht.call("http://tempuri.org/GetCurrentGroup", envelope);
		         resultsRequestSOAP = (SoapObject) envelope.bodyIn;
		         // Either property missing from the response makes getProperty throw, which lands
		         // in the catch and gives false.
		         String strTempResult = resultsRequestSOAP.getProperty("GetCurrentGroupResult").toString();
		         String strTempGroupName = resultsRequestSOAP.getProperty("groupName").toString();
		         
		         // Example: result "0" with groupName "Team A" gives true and "Y". Result "0" with
		         // "anyType{}" falls to the final else, giving "N" and false.
		         if (strTempResult.equals("0") && !strTempGroupName.equals("anyType{}")){
		        	 result = true;	
		        	 dbHelper.updateHasGroup(this.userinfo.getUserName(), "Y"); 
		         }else if (strTempResult.equals("4")){
		        	 commonfun.goAndSetMemberPlan(this, true); 
		         } else if (strTempResult.equals("2")){      
					// The user record is read before logoutUser so its name can still be passed to
					// the login screen.
					UserInfo userinfo = dbHelper.getLoginUserInfo();
					dbHelper.logoutUser();				
					Intent it = new Intent();
					it.putExtra("name", userinfo.getUserName());
					it.setClass(this, login.class);  
					
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					LayoutInflater inflater = LayoutInflater.from(this);
					View msgView = inflater.inflate(R.layout.center_text_dialog, null);
					final TextView msgShow = (TextView) msgView.findViewById(R.id.tvMessage);  
					msgShow.setText(getString(R.string.cert_error));
					builder.setView(msgView);			
					builder.setPositiveButton(R.string.submit, 
						new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int id) {   				       			       			       	
							startActivity(it);
							finish();
				         }
					});
			
					AlertDialog dialog = builder.create();
					// The dialog ignores outside touches and Back, so its button is the only way
					// on: it opens login and finishes this screen.
					dialog.setCanceledOnTouchOutside(false);
			        dialog.setCancelable(false);
					dialog.show();
		         } else {
		        	 dbHelper.updateHasGroup(this.userinfo.getUserName(), "N");   
		        	 result = false;	
		         }
			}
			catch(Exception e)
			{
				Toast.makeText(this, e.getMessage(), 2000).show();
				result = false;	
			}		
		}
		return result;
    }
    
    /**
     * Only starts the service. The list fills later, asynchronously, when the service's broadcast
     * reaches ResponseReceiver.
     */
    public void loadGridData(){
		Intent i = new Intent();
		i.setClass(this, GetUrgeRecentlyMsgService.class); 
		startService(i);
     }    
      
    /**
     * Public and taking a View, the signature Android requires for a handler named in a layout's
     * onClick attribute.
     */
    public void onClickTitleBarRefreshButton(View v) {  	
		loadGridData();	    	
    }
    
    public void onClickTitleBarButton(View v) {	    	
    	onMakeUrge(v);                
    }     

    /**
     * Without a connection nothing opens. The empty messId makes UrgeNewMessage send a new
     * top-level message rather than a reply.
     */
    public void onMakeUrge(View v) {
    	if (commonfun.haveInternet(this, false)){
        		Intent intent = new Intent();   
        		intent.putExtra("messId", ""); 
                intent.setClass(this, UrgeNewMessage.class);
                startActivity(intent);            	
    	}
    }    

	/**
	 * Back opens MyMainPage and finishes this screen instead of returning to whatever was below
	 * it.
	 */
	@Override
	public void onBackPressed(){	
		Intent intent = new Intent();
		intent.setClass(this, MyMainPage.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * An inner class, so it can reach the activity's list and dialog. Each broadcast replaces the
	 * adapter with a new one built from that broadcast's data.
	 */
	public class ResponseReceiver extends BroadcastReceiver {	
		public static final String GetUrgeMessageService = "draveria_GET_URGEMESSAGE_SERVICE";
		UrgeRecentlyMsgInfoAdapter adapter = null;
	 
		@Override
		public void onReceive(Context context, Intent intent) {		
			// The "info" list is handed straight to the adapter without a local copy or database
			// step. The last argument is an empty string.
			adapter = new UrgeRecentlyMsgInfoAdapter(
					UrgeMainPage.this, intent.getParcelableArrayListExtra("info"), UrgeMainPage.this, "");
			setListAdapter(adapter);

			((PullToRefreshListView) getListView()).onRefreshComplete();
			
			// The dialog is cancelled after every broadcast, whether the load came from onCreate
			// or a pull.
			if (progressDialog!=null && progressDialog.isShowing())
	        	progressDialog.cancel();
		}
	}	
	
    /**
     * Shows msg in a dialog that cannot be cancelled. Its single button cancels the dialog and
     * starts a new UrgeMainPage on top of this one without finishing this one.
     */
    private void PopConfirmDialog(String msg)
	{
    	View addView = LayoutInflater.from(this).inflate(R.layout.urge_groupconfirm, null);  
    	TextView tvMsg = (TextView)(TextView)addView.findViewById(R.id.cfmMsg);  
    	tvMsg.setText(msg);
    	    
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false)
               .setNegativeButton(R.string.submit, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();  		        	   
		        		Intent intent = new Intent();
		                intent.setClass(UrgeMainPage.this, UrgeMainPage.class);
		                startActivity(intent);
                   }
               });
        
        AlertDialog alert = builder.create();
        alert.setView(addView);
        alert.show();
	}
}
