/*
 * Lists service providers in a grid and lets the user open one in SPApply. onCreate registers two
 * non-exported receivers and calls getSPInfoService, which shows a progress dialog and starts a
 * background service whose broadcast carries a result code and an XML payload. onGetSPService
 * passes the XML to setSPInfo on a new thread. setSPInfo rebuilds listSPMainInfo, fetches or loads
 * each provider picture, and posts loadSPData back to the UI thread to bind the grid.
 * onSPNotification shows an apply or cancel dialog whose OK button requests the list again, so the
 * grid refreshes after each change.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.entity.SPMainInfo;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.SPMainInfoAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import tw.com.draveria.R;

public class SPMainPage extends MainActivity {

	/**
	 * Broadcast actions matched by the two receivers registered in onCreate; intents with any
	 * other action never reach them.
	 */
	public static final String GetSPService = "draveria_GET_SP_SERVICE";
	public static final String SPNotification = "draveria_SP_NOTIFICATION";
	
	private GridView mGridMain;
	/**
	 * Assigned by getSPInfoService and cancelled by onGetSPService; each new request replaces the
	 * reference.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Shared by two threads: the worker in setSPInfo clears and refills it, and the UI thread
	 * hands it to the grid adapter in loadSPData.
	 */
	private List<SPMainInfo> listSPMainInfo = new ArrayList<SPMainInfo>();
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must come before setContentView, or the framework throws; the
		// custom title layout can only be applied after the content is set.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.sp_main);
		
		if (customTitleSupported){
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		}
		
		TextView myTitleText = (TextView)findViewById(R.id.textView1);
		if (myTitleText != null){
			myTitleText.setText(R.string.strSPMain);
		}
		
		Button myTitleBtn = (Button)findViewById(R.id.btnTitle);
		if(myTitleBtn != null){
			myTitleBtn.setText(R.string.strSave);
			// The title bar layout is also used by SPQuestion; on this page its button and image
			// are hidden.
			myTitleBtn.setVisibility(View.INVISIBLE);
		}
		ImageView myTitleImgView = (ImageView)findViewById(R.id.imgView_title);
		if(myTitleImgView != null){
			myTitleImgView.setVisibility(View.INVISIBLE);
		}
		
		IntentFilter ifGetSPService = new IntentFilter(GetSPService);
		IntentFilter ifSPNotification = new IntentFilter(SPNotification);
		ifGetSPService.addCategory(Intent.CATEGORY_DEFAULT);
		ifSPNotification.addCategory(Intent.CATEGORY_DEFAULT);
		// From API 33 a receiver registered in code must state whether it is exported;
		// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app, and older versions use the
		// two-argument form.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(onGetSPService, ifGetSPService, Context.RECEIVER_NOT_EXPORTED);
			registerReceiver(onSPNotification, ifSPNotification, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onGetSPService, ifGetSPService);
			registerReceiver(onSPNotification, ifSPNotification);
		}
		
		mGridMain = (GridView)findViewById(R.id.gvSPMain);
		
    	// Starts the first load; the grid stays empty until the service's broadcast arrives in
    	// onGetSPService.
    	getSPInfoService();
    	
    	try{
			mGridMain.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View v, int position, long id){
					try{
						    // The item comes from the adapter set in loadSPData, so position
						    // indexes listSPMainInfo; the extras copy the chosen provider's fields
						    // under lowercase keys.
						    SPMainInfo selectedSP = (SPMainInfo)parent.getItemAtPosition(position);
							Intent intent = new Intent();
							intent.setClass(SPMainPage.this, SPApply.class);
							intent.putExtra("url", selectedSP.getUrl());
							intent.putExtra("customerid", selectedSP.getCustomerID());
							intent.putExtra("spid", selectedSP.getSPID());
							intent.putExtra("status", selectedSP.getStatus());
							intent.putExtra("spname", selectedSP.getSPName());
							intent.putExtra("openreg", selectedSP.getOpenReg());
							startActivity(intent);
					}catch(Exception ex){
						AlertDialog.Builder b = new AlertDialog.Builder(SPMainPage.this);
						b.setMessage(ex.toString());
						b.show();
					}
				}
			});
		}catch(Exception ex){
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setMessage(ex.toString());
			b.show();
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Releases the receivers registered in onCreate so they do not outlive the destroyed
		// activity.
		unregisterReceiver(onGetSPService);
		unregisterReceiver(onSPNotification);
	}
	
	//取得broadcast回來的值
	BroadcastReceiver onGetSPService = new BroadcastReceiver(){
		@Override
		public void onReceive(Context ctxt, Intent intent){
			// Only "4" and "2" redirect through commonfun; any other value is treated as data and
			// its XML is parsed.
			if(intent.getStringExtra("result").equals("4")){
				commonfun.goAndSetMemberPlan(SPMainPage.this, true);
			}
			else if(intent.getStringExtra("result").equals("2")){
				commonfun.Logout(SPMainPage.this, false);
			}
			else{
				// on a worker thread: it downloads the providers' pictures
				final String infoxml = intent.getStringExtra("infoxml");
				// Android throws NetworkOnMainThreadException for network access on the main
				// thread, so the downloads in setSPInfo cannot run inside onReceive.
				new Thread(new Runnable(){
					@Override
					public void run() {
						setSPInfo(infoxml);
					}
				}).start();
			}
			// Closes the dialog for every result code, the redirect cases included.
			if(progressDialog.isShowing()){
				progressDialog.cancel();
			}			
		}
	};
	
	BroadcastReceiver onSPNotification = new BroadcastReceiver(){
		@Override
		public void onReceive(Context ctxt, Intent intent){
			// status is read with getInt, so a missing key yields 0 and the apply dialog is shown.
			String spname = intent.getExtras().getString("spname");
			int status = intent.getExtras().getInt("status");
			showSPResult(spname, status);
		}
	};

	public void showSPResult(String spname, int status){
		// Only 1201 selects the cancel message; every other status, 0 included, shows the apply
		// message.
		if(status==1201){
			showCancelSPSuccessDialog(spname);
		}
		else{
			showApplySPSuccessDialog(spname);
		}
	}
	
	private void showApplySPSuccessDialog(String spname){
		View msgView = LayoutInflater.from(this).inflate(
				R.layout.center_titled_on_dialog, null);
		TextView tvTitle = (TextView) msgView.findViewById(R.id.tvTitle);
		// Because the dialog cannot be cancelled, the user must press OK, whose handler reloads
		// the list so the grid shows the changed status.
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setCancelable(false).setPositiveButton("確定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								getSPInfoService();
							}
						});
		AlertDialog alert = builder.create();
		tvTitle.setText("申請成功");
		TextView tvMessage = (TextView) msgView.findViewById(R.id.tvLine2);
		tvMessage.setText("「"+spname+"」的專業團隊將成為您體重控制的好幫手！");
		alert.setView(msgView);
		alert.show();
	}

	/**
	 * Same flow as showApplySPSuccessDialog, but with a plain message layout and no title text.
	 */
	private void showCancelSPSuccessDialog(String spname){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("").setCancelable(false).setPositiveButton("確定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getSPInfoService();
					}
				});
		AlertDialog alert = builder.create();
		View msgView = LayoutInflater.from(this).inflate(
				R.layout.center_text_dialog, null);
		TextView tvMessage = (TextView) msgView.findViewById(R.id.tvMessage);
		tvMessage.setText("您已取消「"+spname+"」所提供的線上體重控制指導服務！");
		alert.setView(msgView);
		alert.show();
	}
	
	//更新SP的Info
	public void setSPInfo(String infoxml){
		try{
			// An empty payload shows the no-connection toast instead of touching the list; a null
			// payload throws here and ends in the alert below.
			if(!infoxml.equals("")){
	    		Document doc;
	    		// Cleared before parsing, so a parse error below leaves the list empty.
	    		listSPMainInfo.clear();
	    		doc = DocumentHelper.parseText(infoxml);
	    		
				Element rootElm = doc.getRootElement();
				// Each GetServiceProviders child of the root is one provider. SPID, SPName,
				// SPServiceLevel, SPDescription, Phone, CustomerID and ProfileImgUrl must exist,
				// because element returns null and getText would then throw. Status falls back to
				// 1200 and OpenReg to false.
				List<Element> nodes = rootElm.elements("GetServiceProviders");
				Element elm;
				Iterator<Element> it = nodes.iterator();
				while(it.hasNext()){
					elm = it.next();
					String SPID = elm.element("SPID").getText();
					String SPName = elm.element("SPName").getText();
					String SPServiceLevel = elm.element("SPServiceLevel").getText();
					String SPDescription = elm.element("SPDescription").getText();
					String Phone = elm.element("Phone").getText();
					String CustomerID =elm.element("CustomerID").getText();
					String Status;
					if(elm.element("Status") == null){
						Status = "1200";
					}
					else{
						Status = elm.element("Status").getText();
					}
					String ProfileImgUrl = elm.element("ProfileImgUrl").getText();
					String OpenReg;
					if(elm.element("OpenReg") == null){
						OpenReg = "false";
					}
					else{
						OpenReg = elm.element("OpenReg").getText();
					}
					
					Bitmap bm = null;
					// Takes the last path segment of the URL: ".../img/a12.jpg" gives "a12.jpg";
					// with no slash, lastIndexOf is -1 and the whole string is used.
					String picName = ProfileImgUrl.substring(ProfileImgUrl.lastIndexOf("/") + 1, ProfileImgUrl.length());
					
					// Names containing pic_mug_shot use the bundled drawable and skip the
					// download.
					if(picName.contains("pic_mug_shot")){
						bm = BitmapFactory.decodeResource(getResources(), R.drawable.pic_mug_shot2);
					}
					else{
						// Downloads only when dbHelper has no record of picName, and records it
						// only for a non-null bitmap, so a failed download is tried again on the
						// next load.
						if(dbHelper.CheckPicExist(picName)==false){
							//取得專業團隊照片
			    			Bitmap bm1 = commonfun.getBitmapFromURL(ProfileImgUrl);
							//將圖檔存到手機
							commonfun.saveBitmap(this, picName, bm1);
							if (bm1 != null) {
								dbHelper.InsertPic(picName);
							}
						}
						//取得照片檔；指定要縮圖，所以指定寬度
						bm = commonfun.loadBitmap(this, picName, 70);
					}
							
					// Integer.valueOf throws on a non-numeric SPID, CustomerID or Status, which
					// abandons the whole list and shows the error alert; Boolean.valueOf gives
					// true only for "true", ignoring case.
					SPMainInfo sp = new SPMainInfo(Integer.valueOf(SPID), SPName, SPServiceLevel, SPDescription, Phone,
							Integer.valueOf(CustomerID), Integer.valueOf(Status), bm, Boolean.valueOf(OpenReg));
					listSPMainInfo.add(sp);
				}
				// Binding the adapter touches views, so it must run on the UI thread.
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						loadSPData();
					}
				});
			}
			else{
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						Toast.makeText(SPMainPage.this, "目前無網路連線", Toast.LENGTH_LONG * 2000).show();
					}
				});
	    	}
		}catch(final Exception ex){
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					AlertDialog.Builder b = new AlertDialog.Builder(SPMainPage.this);
					b.setMessage(ex.toString());
					b.show();
				}
			});
		}
	}

	public void getSPInfoService(){ 
		// When this check fails, no dialog is shown and no service is started, so no broadcast
		// follows.
		if(commonfun.haveInternet(this, true)){
			progressDialog = ProgressDialog.show(this, "", 
					"處理中...", true);
			Intent intent = new Intent();
			intent.setClass(SPMainPage.this, com.zendarel.service.GetSPService.class);
			startService(intent);
		}
	}
	
	public void loadSPData(){
		// With an empty list the grid keeps whatever adapter it already has, or none.
		if(listSPMainInfo.size()!=0){
        	mGridMain.setAdapter(new SPMainInfoAdapter(this, listSPMainInfo));
        }
	}
	
	//返回鍵                         
	public void onBackPressed(){
		// Back always opens MyMainPage and finishes this page instead of returning to the previous
		// activity.
		Intent intent = new Intent();
		intent.setClass(this, MyMainPage.class);
		startActivity(intent);
		finish();
	}
}
