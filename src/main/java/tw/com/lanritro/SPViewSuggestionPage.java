/*
 * Shows a pull-to-refresh list of weekly comments that arrive through a background service and a
 * broadcast. onCreate registers ResponseReceiver, shows a progress dialog when
 * commonfun.haveInternet passes, and starts GetWeekCommentsService. On result "0" a worker thread
 * reads the XML that is stored under WEEK_COMMENTS_INFO_XML and parses it into
 * listSPViewSuggestionInfo, fetching avatars as it goes. It then posts loadComments to the UI
 * thread to bind the adapter. Pull-to-refresh and the title refresh button both start the service
 * again, and tapping a row opens SPSuggestion with that row's fields.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendarel.entity.SPViewSuggestionInfo;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.GetWeekCommentsService;
import com.zendarel.utility.MainListActivity;
import com.zendarel.utility.PullToRefreshListView;
import com.zendarel.utility.SPViewSuggestionAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import tw.com.draveria.R;

public class SPViewSuggestionPage extends MainListActivity{
	private ResponseReceiver receiver;
	/**
	 * Filled by setWeekCommentsInfo on a worker thread and handed to the adapter on the UI thread;
	 * each successful parse clears and refills this same list object.
	 */
	private List<SPViewSuggestionInfo> listSPViewSuggestionInfo = new ArrayList<SPViewSuggestionInfo>();
	/**
	 * Stays null unless the connectivity check in onCreate passed; ResponseReceiver cancels it
	 * after any broadcast, whatever the result code.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to run before setContentView, because a window feature
		// requested after content is added throws; the returned flag decides whether the custom
		// title layout is applied.
		boolean customTitleSupported =

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.pull_to_refresh_sp);
		
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_refresh);
		}

		TextView myTitleText = (TextView) findViewById(R.id.textView1);

		if (myTitleText != null) {
			myTitleText.setText(R.string.strSPSuggestion);
		}

		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
		if (myTitleBtn != null) {
			myTitleBtn.setText(R.string.strSave);
			myTitleBtn.setVisibility(View.INVISIBLE);
		}
		Button myRefreshTitleBtn = (Button) findViewById(R.id.btnRefreshTitle);
		if (myRefreshTitleBtn != null) {
			// The refresh title button is labelled but kept hidden, so refreshing is done by
			// pulling the list.
			myRefreshTitleBtn.setText("更新");
			myRefreshTitleBtn.setVisibility(View.INVISIBLE);
		}
		ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
		if (myTitleImgView != null) {
			myTitleImgView.setVisibility(View.INVISIBLE);
		}
		
		((PullToRefreshListView) getListView()).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			// Pulling the list runs GetDataTask, which waits about a second and then starts the
			// service again.
			public void onRefresh() {
				// Do work to refresh the list here.
				new GetDataTask().execute();
			}
		});
		
		((PullToRefreshListView) getListView()).setDivider(null);
		((PullToRefreshListView) getListView()).setDividerHeight(0);
		
		// 執行註冊Receiver
		IntentFilter ifGetWeekCommentsService = new IntentFilter(
				ResponseReceiver.GetWeekCommentsService);
		ifGetWeekCommentsService.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new ResponseReceiver();
		// From API 33 a runtime receiver must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app, while older versions use
		// the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, ifGetWeekCommentsService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, ifGetWeekCommentsService);
		}
		
		// 連線中
		if(commonfun.haveInternet(this,true))	{
			// The dialog is opened before the service starts so that it is already showing when
			// the broadcast cancels it.
			progressDialog = ProgressDialog.show(this, "", "處理中...", true);
		}
		
		// 執行取得每週評論service
		getSPCommentsService();
		
		getListView().setDivider(null);
		getListView().setDividerHeight(0);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		try	{
			// Any failure here, such as a null item or a cast error, is caught below and shown as
			// an alert instead of crashing.
			SPViewSuggestionInfo spvs = (SPViewSuggestionInfo)l.getItemAtPosition(position);
			Intent intent = new Intent();
			intent.setClass(SPViewSuggestionPage.this, SPSuggestion.class);
			// Each field of the tapped row goes across as a string-keyed extra, so renaming a key
			// changes what the opened activity finds under that name.
			intent.putExtra("profileimgurl", spvs.getProfileImgUrl());
			intent.putExtra("spname", spvs.getSPName());
			intent.putExtra("phone", spvs.getPhone());
			intent.putExtra("commentdate", spvs.getCommentDate());
			intent.putExtra("comment", spvs.getComment());
			intent.putExtra("commentid", spvs.getCommentId());
			intent.putExtra("txdate", spvs.getTxDate());
			intent.putExtra("isnews", spvs.getIsNews());	
			intent.putExtra("isQA", spvs.getIsQA());			
			intent.putExtra("NeedFeed", spvs.getNeedFeed());
			startActivity(intent);
		}
		catch(Exception ex) {
			AlertDialog.Builder b = new AlertDialog.Builder(SPViewSuggestionPage.this);
			b.setMessage(ex.toString());
			b.show();
		}
	}
	
	public void getSPCommentsService(){
		// When offline no service starts and no broadcast follows, so the list keeps whatever it
		// already shows.
		if(commonfun.haveInternet(this,true))	{		
			Intent intent = new Intent();
			intent.setClass(this, GetWeekCommentsService.class);
			startService(intent);
		}
	}
	
	@Override
	public void onDestroy() {
		// Unregisters the receiver that onCreate registered once, keeping the register and
		// unregister calls paired.
		super.onDestroy();
		// 註銷廣播
		unregisterReceiver(receiver);
	}
	
	public void loadComments(){
		// An empty list leaves the current adapter in place; after a title refresh cleared it, an
		// empty result keeps the list blank.
		if (listSPViewSuggestionInfo.size() != 0 )	{
			setListAdapter(new SPViewSuggestionAdapter(this,listSPViewSuggestionInfo));
		}		
	}
	
	public void onClickTitleBarRefreshButton(View v) {
		if(commonfun.haveInternet(this,true))	{
			// Clears the rows first so stale comments are not shown while the new request is
			// pending.
			this.setListAdapter(null);
			getSPCommentsService();
		}
	}	
	
	/**
	 * Runs on a worker thread, so the blocking avatar downloads stay off the UI thread. Both ""
	 * (the preference default) and "anyType{}" count as no data and leave the list untouched.
	 */
	public void setWeekCommentsInfo(String infoxml){
		try	{
			if(!infoxml.equals("")&& !infoxml.equals("anyType{}")){
				// Cleared only after the no-data check, so an exception during parsing leaves the
				// list empty.
				listSPViewSuggestionInfo.clear();
				org.dom4j.Document doc = DocumentHelper.parseText(infoxml);
				Element rootElm = doc.getRootElement();

				// Only direct children of the root named GetWeekComments become rows.
				Iterator it = rootElm.elements("GetWeekComments").iterator();
			
				while (it.hasNext()) {
	    			Element elm = (Element) it.next();	    						
	    			
					// DisplayName, TxDate, CommentDate, ProfileImgUrl, Comment, Abstract and
					// CommentId must exist, or getText on null throws and the catch aborts the
					// whole parse; Phone defaults to "" and isNews, isQA and NeedFeed default to
					// "0".
					String SPName = elm.element("DisplayName").getText();
					String TxDate = elm.element("TxDate").getText();
					String CommentDate = elm.element("CommentDate").getText();
					String ProfileImgUrl = elm.element("ProfileImgUrl").getText();
					String Comment = elm.element("Comment").getText();
					String Abstract = elm.element("Abstract").getText();
					String Phone = (elm.element("Phone") == null)?"":elm.element("Phone").getText();
					String CommentId = elm.element("CommentId").getText();
	    			String IsNews = (elm.element("isNews") == null)?"0":elm.element("isNews").getText();
	    			String isQA = (elm.element("isQA") == null)?"0":elm.element("isQA").getText();
	    			String NeedFeed = (elm.element("NeedFeed") == null)?"0":elm.element("NeedFeed").getText();
	    			
	    			// 有圖片才去讀取
	    			String picName;
	    			// The file name is the text after the last slash, so "a/b/face.png" gives
	    			// "face.png"; with no slash, lastIndexOf returns -1 and the substring starts
	    			// at 0, keeping the whole string.
	    			if(ProfileImgUrl == null || ProfileImgUrl.isEmpty())
	    				picName = "pic_mug_shot";
	    			else
	    				picName = ProfileImgUrl.substring(ProfileImgUrl.lastIndexOf("/")+1, ProfileImgUrl.length());
	    			Bitmap bm;
	    			// Names containing pic_mug_shot use the bundled placeholder drawable instead
	    			// of a download.
	    			if(picName.contains("pic_mug_shot")){
	    				bm = BitmapFactory.decodeResource(getResources(), R.drawable.pic_mug_shot2);
	    			}
	    			else{
	    				// A file is downloaded only when dbHelper has no record of it; the record
	    				// is added only for a non-null bitmap, so a failed download is tried again
	    				// on the next parse.
	    				if(!dbHelper.CheckPicExist(picName)){
		    				bm = commonfun.getBitmapFromURL(ProfileImgUrl);    				
		    				commonfun.saveBitmap(this, picName, bm);
		    				// 更新資料庫
		    				if (bm != null) {
		    					dbHelper.InsertPic(picName);
		    				}
	    				}
	    			
	    				// The displayed bitmap is always read back from the stored copy, not taken
	    				// from the download itself.
	    				bm = commonfun.loadBitmap(this, picName, 85);
	    			}
	    			
	    			SPViewSuggestionInfo sp = new SPViewSuggestionInfo(bm, ProfileImgUrl, SPName, TxDate, CommentDate, Comment,
	    					Abstract,Phone,Integer.valueOf(CommentId),IsNews,isQA,NeedFeed);
	    			listSPViewSuggestionInfo.add(sp);
				}
				// setListAdapter touches views, so it is posted to the UI thread from this worker
				// thread.
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						loadComments();
					}
				});
			}
		}
		catch(final Exception ex)	{
			// The alert is posted to the UI thread because this catch runs on the worker thread.
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					AlertDialog.Builder b = new AlertDialog.Builder(SPViewSuggestionPage.this);
					b.setMessage(ex.toString());
					b.show();
				}
			});
		}			
	}	
	
	@Override
	public void onBackPressed() {
		// Back always opens MyMainPage and finishes this page, not returning to the previous
		// activity.
		Intent intent = new Intent();
	    intent.setClass(this,MyMainPage.class);
	    startActivity(intent);
	    
		finish();
	}
	
	/**
	 * Non-static, so it can call the activity's methods and read progressDialog directly.
	 */
	public class ResponseReceiver extends BroadcastReceiver{
		
		/**
		 * The IntentFilter in onCreate is built from this action, so only broadcasts carrying it
		 * reach onReceive.
		 */
		public static final String GetWeekCommentsService = "draveria_GET_WEEK_COMMENTS_SERVICE";

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Result "0" loads the data, "2" forces a new login, "4" goes to the member plan; any
			// other code only closes the progress dialog.
			if(intent.getStringExtra("result").equals("0"))	{
				// 載入每週評論 (on a worker thread: it downloads the avatars)
				new Thread(new Runnable(){
					@Override
					public void run() {
						setWeekCommentsInfo(getSharedPreferences("SETTINGS_PREF", MODE_PRIVATE).getString("WEEK_COMMENTS_INFO_XML", ""));
					}
				}).start();
			}
			else if (intent.getStringExtra("result").equals("2")) {			
				// 認証失敗
				final UserInfo userinfo = dbHelper.getLoginUserInfo();
				dbHelper.logoutUser();
				
				final Intent it = new Intent();								
				it.putExtra("name", userinfo.getUserName());
				it.setClass(SPViewSuggestionPage.this,login.class);
				
				final AlertDialog.Builder builder = new AlertDialog.Builder(SPViewSuggestionPage.this);
				View msgView = LayoutInflater.from(SPViewSuggestionPage.this).inflate(
						R.layout.center_text_dialog, null);			
				TextView tvMesage = (TextView) msgView.findViewById(R.id.tvMessage);
				
				tvMesage.setText(getString(R.string.cert_error));			
				builder.setView(msgView);
				
				builder.setPositiveButton(R.string.submit, new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {							
							startActivity(it);							
							finish();
						}
				});
				
				final AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				// Not cancelable and not closed by an outside touch, so the only way out is the
				// button that opens login and finishes this page.
				dialog.setCancelable(false);
				dialog.show();			
			}	
			else if (intent.getStringExtra("result").equals("4"))	{
				// 帳號到期要求跳轉繳費通知頁
				commonfun.goAndSetMemberPlan(SPViewSuggestionPage.this,true);
			}
			
			// Reached for every result code, so the spinner closes even when no branch matched.
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.cancel();					
		}
	}
	
	/**
	 * Simulates work with a one-second sleep and returns an empty array; the result is not used.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return new String[] {};
		}

		/**
		 * Starts the service again and ends the pull animation; the new rows arrive later through
		 * the broadcast, not through this task.
		 */
		@Override
		protected void onPostExecute(String[] result) {
			// Call onRefreshComplete when the list has been refreshed.
			getSPCommentsService();
			((PullToRefreshListView) getListView()).onRefreshComplete();

			super.onPostExecute(result);
		}
	}
}
