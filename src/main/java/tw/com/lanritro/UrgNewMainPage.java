/*
 * Shows one group's page as a two-page ViewPager: page 0 lists recent group messages with
 * pull-to-refresh, and page 1 lists partners along with the group name, ID and password. The group
 * fields come in through Intent extras and reach both fragments through argument bundles. Each
 * fragment starts background services in onResume and gets their results through a broadcast
 * receiver. The receiver writes the records into the local database and rebuilds the list adapter
 * from it. The message fragment passes its refresh time back through onUpdateTimeListener, and
 * switching pages reloads the stored time for that page; the title-bar button's action depends on
 * the current page.
 */
package tw.com.lanritro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.entity.UrgePartnerInfo;
import com.zendarel.entity.UrgeRecentlyMsgInfo;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.GetFriendListByGroupIdService;
import com.zendarel.service.GetFriendProfileListByGroupIdService;
import com.zendarel.service.GetMessageListByGroupIdService;
import com.zendarel.service.GetUrgeCurrentGroupService;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.MyFragmentPageAdapter;
import com.zendarel.utility.TabSwitcher;
import com.zendarel.utility.UrgePartnerInfoAdapter;
import com.zendarel.utility.UrgeRecentlyMsgInfoAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.selvotor.utility.PullToRefreshView;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.draveria.R;

/**
 * Registered as the ViewPager's page-change listener so swipes restyle the tab buttons and title.
 * onUpdateTime is called by UrgeMainFragment after it stores new messages.
 */
public class UrgNewMainPage extends MainActivity implements  ViewPager.OnPageChangeListener, onUpdateTimeListener {

	private LayoutInflater mInflater;
	private ViewPager mViewPager;
	private PagerAdapter mPagerAdapter;
	Fragment view1,view2;
	
	private TabSwitcher tabSwitcher;
	
	/**
	 * Static and shared with UrgeMainFragment, which assigns it in onActivityCreated. It stays
	 * null until then, and while null UrgeMainFragment.setAdapter does nothing.
	 */
	public static ListView spListView = null;

	private Button myTitleBtn;
	/**
	 * Index of the page currently shown, 0 or 1. onPageSelected compares against it and
	 * onClickTitleBarButton dispatches on it.
	 */
	private int new_point = 0;
	private int old_point = 0;

	
	Button btnLeft;
	Button btnRight;

	/**
	 * Same values as the literals setLeftButton and setRightButton use for selected and unselected
	 * tab text.
	 */
	public final int fcous_color = 0xFFFFFFFF; // 選中字體
	public final int nonfcous_color = 0xFF93845F; // 未選字體
	
	/**
	 * Overwritten in onCreate from the launching Intent; getStringExtra yields null when an extra
	 * is absent. GroupIdF is the key for every database lookup and SOAP request here.
	 */
	String GroupIdF = "";
	String GroupName="";
	String GroupPwd="";
	String GroupCreateDate="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is set. The returned flag says whether a custom title is available, and only then is a
		// title layout installed.
		boolean blnTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.urgnewmainpage);
		
		if (blnTitle == true) {
			// Landscape gets the title layout that includes a menu; any other orientation gets the
			// plain one.
			if(orient!=Configuration.ORIENTATION_LANDSCAPE){
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
			}
		    else{
		    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebarhavemenu);
		    }
		}

		// These title views may be absent depending on which title layout was installed, hence the
		// null checks.
		TextView myTitleText = (TextView) findViewById(R.id.textView1);
		if (myTitleText != null) {
			myTitleText.setText(R.string.strUrgemain);
		}	
			
		myTitleBtn=(Button)findViewById(R.id.btnTitle);
		if(myTitleBtn!=null){
			myTitleBtn.setText(R.string.strInspire);
			myTitleBtn.setVisibility(View.VISIBLE);
		}	
		
			ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
			if (myTitleImgView != null) {
				myTitleImgView.setVisibility(View.INVISIBLE);
			}

		// Read after the layout is set but before the fragments are built, because both fragments
		// take these values as arguments.
		final Intent intent = getIntent();
		GroupIdF = intent.getStringExtra("GroupIdF");
		GroupName = intent.getStringExtra("GroupName");
		GroupPwd = intent.getStringExtra("Pwd");
		GroupCreateDate = intent.getStringExtra("CreateDate");

		ImageView imgLeaderBoard = (ImageView) findViewById(R.id.imgLeaderBoard);
		imgLeaderBoard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UrgNewMainPage.this, LeaderBoardActivity.class);
				intent.putExtra("GroupIdF", GroupIdF);
				startActivity(intent);
								
			}
		});
		
		btnLeft=(Button)findViewById(R.id.bt_left);
		btnRight=(Button)findViewById(R.id.bt_right);
		// Starts with the right tab unstyled, matching page 0 as the initial page; the left button
		// keeps its layout background.
		btnRight.setBackgroundDrawable(null);
		
		mViewPager = (ViewPager)findViewById(R.id.viewpager_urg);

		// The order in which fragments are added fixes the page indices: 0 is the message list and
		// 1 is the partner list. onPageSelected, onClickTitleBarButton and the onSwitch methods
		// all rely on this order.
		MyFragmentPageAdapter mFragmentPagerAdapter=new MyFragmentPageAdapter(getSupportFragmentManager());
		
		ArrayList<Fragment> views = new ArrayList<Fragment>();
		UrgeMainFragment urgemainfragment=new UrgeMainFragment();
		// newInstance is an instance method, so a throwaway fragment is created only to call it.
		// The fragment actually paged is the returned one, which carries the arguments bundle.
		views.add(urgemainfragment.newInstance(GroupIdF,userinfo));
		UrgePartnerListFragment urgePartnerListFragment=new UrgePartnerListFragment();
		views.add(urgePartnerListFragment.newInstance(GroupIdF,GroupName,GroupPwd,userinfo));
		
		mFragmentPagerAdapter.setFragment(views);
		mViewPager.setAdapter(mFragmentPagerAdapter);
		mViewPager.setOnPageChangeListener(this);
		
		
		
	}
	
	TabSwitcher.OnItemClickLisener onItemClickLisener = new TabSwitcher.OnItemClickLisener() {
		@Override
		public void onItemClickLisener(View view, int position) {
			switch (position) {
			case 0:				
				new_point = 0;
				old_point = new_point;
				
				mViewPager.setCurrentItem(0);
				
				break;
			case 1:			
				new_point = 1;
				old_point = new_point;
				
				mViewPager.setCurrentItem(1);
				
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onResume() {
		
		super.onResume();
		
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
	}
	
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		//滑動後的狀態 STATE_DRAGGING 、STATE_IDLE 、STATE_SETTLING
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Restyles only when the page really changes. Example: swiping from 0 to 1 finds new_point 0
	 * != 1, so it calls setRightButton and sets the title to strOutUrge, then stores 1. After
	 * onSwitchRightContent has already called setRightButton, the change still runs and restyles a
	 * second time.
	 */
	@Override
	public void onPageSelected(int arg0) {
		
		if (new_point != arg0) {
			
			switch (arg0) {
			case 0:
				setLeftButton();
				myTitleBtn.setText(R.string.strInspire);

				break;
			case 1:
				setRightButton();
				myTitleBtn.setText(R.string.strOutUrge);
				break;
			default:
				break;
			}
		}
		// Stored on every call so the next comparison and onClickTitleBarButton see the current
		// page.
		new_point = arg0;
	}
	
	/**
	 * Does nothing without a connection. On page 0 it opens UrgeNewMessage with an empty messId
	 * for the group; on page 1 it asks whether to quit the group.
	 */
	public void onClickTitleBarButton(View v)
	{
		
		if(commonfun.haveInternet(UrgNewMainPage.this,false))
		{		
			switch (new_point) {
			case 0:				
				Intent intent = new Intent();
				intent.putExtra("messId", "");
				intent.putExtra("GroupIdF", GroupIdF);
				intent.setClass(UrgNewMainPage.this, UrgeNewMessage.class);
				startActivity(intent);
				break;
			
			case 1:			
					onExitUrge(v);
				
				break;
				
			}
		}
		
	}

	/* 退出部族 */
	public void onExitUrge(View v) {
		// On confirmation the SOAP call runs on a new Thread, because Android forbids network I/O
		// on the main thread. Every dialog afterwards is posted back through runOnUiThread.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.remind).setMessage(R.string.quit_group_or_not)
				.setPositiveButton(R.string.submit,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									if (commonfun.haveInternet(
											UrgNewMainPage.this, true)) {
								
										new Thread(new Runnable(){
											@Override
											public void run() {
												try {
													// 儲存SOAPRequest用之容器物件
													SoapObject rpc = new SoapObject(
															"http://tempuri.org/",
															"QuitGroupByGroupIdV2");					
													// 加入指定參數資訊
													PropertyInfo pi = new PropertyInfo();
													// The request carries the user's id and password
													// plus the group key; the web method reads them
													// under these names.
													pi.setName("id");
													pi.setValue(userinfo.getUserName());
													rpc.addProperty(pi);
													PropertyInfo pi1 = new PropertyInfo();
													pi1.setName("password");
													pi1.setValue(userinfo.getUserPwd());
													rpc.addProperty(pi1);
													PropertyInfo pi2 = new PropertyInfo();
													pi2.setName("groupIdF");
													pi2.setValue(GroupIdF);
													rpc.addProperty(pi2);
							
													// 建立 SOAP 封裝物件, 使用SOAP 1.1
													int soapVersion = SoapEnvelope.VER11;
													SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
															soapVersion);

													// 將 rpc 資訊指定給 envelope 物件
													envelope.bodyOut = rpc;
													// 設定使用dotNet SOAP
													envelope.dotNet = true; // true if client is dotNet									
													// 傳入 envelope 物件於 SoapObject，用於後續呼叫時的傳遞						
													envelope.setOutputSoapObject(rpc);										
										
													 // 建立 HTTP 之 SOAP 所需物件
													 HttpTransportGolden ht = new
													 HttpTransportGolden("https://cloud1.service.example/WebService/Cheering.asmx");
													 // The SOAPAction header is the namespace joined with
													 // the method name, and it must match the method
													 // named in the SoapObject.
													 ht.call("http://tempuri.org/"+
													 "QuitGroupByGroupIdV2",envelope);																						
										
													 // 建立接收服務回傳資訊用之物件
													 SoapObject resultsRequestSOAP = (SoapObject) envelope.
													 bodyIn;										
													 // The reply property is named after the method plus
													 // "Result". Only "0" is acted on: the local group
													 // row is deleted, then a dialog with jumpPage 1
													 // closes this activity.
													 String temp = resultsRequestSOAP.getProperty(
															 "QuitGroupByGroupIdV2" + "Result").toString().trim();
										 
										 
														if(temp.equals("0"))//成功退出
														{
															dbHelper.deleteUrgeGroup(GroupIdF);
															runOnUiThread(new Runnable(){
																@Override
																public void run() {
																	PopConfirmDialog(getResources().getString(R.string.success_out),1);
																}
															});
														}																		
												} catch (Exception e) {
													// Any failure in the request or the reply parsing
													// ends here and shows the network-error dialog with
													// jumpPage 0, which just closes.
													runOnUiThread(new Runnable(){
														@Override
														public void run() {
															PopConfirmDialog(getResources().getString(R.string.internet_error),0);
														}
													});
												}
											}
										}).start();
										 }				
									  }
									 catch (Exception e) {
										
									}
							}
						})
				.setNegativeButton(R.string.strCancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();

	}
	
	//系統訊息對話盒
	private  void PopConfirmDialog(String msg,int jumpPage)
	{
		LayoutInflater inflater=LayoutInflater.from(UrgNewMainPage.this);  
	    final View addView = inflater.inflate(R.layout.urge_groupconfirm, null);

	    TextView tvTemp=(TextView)addView.findViewById(R.id.cfmMsg);
	    tvTemp.setText(msg);
	    AlertDialog.Builder builder = new AlertDialog.Builder(UrgNewMainPage.this);
	    if(jumpPage==1){
	    builder.setCancelable(false)
	           .setNegativeButton(R.string.submit, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                    dialog.cancel();
	                    UrgNewMainPage.this.finish();	                    
	               }
	           });
	    }
	    else
	    {
	       builder.setCancelable(false)
	           .setNegativeButton(R.string.submit, new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int id) {
	                   dialog.cancel();	                   
	              }
	          });
	    }
	    AlertDialog alert = builder.create();
	    // The custom view is set on the created dialog before show, so it appears inside the
	    // dialog's frame.
	    alert.setView(addView);
	    alert.show();			
	}
	
	/**
	 * Message-list page. onAttach creates the database helper and the listener, onCreateView reads
	 * the arguments, and onActivityCreated binds the list, registers the receiver and shows the
	 * progress dialog. onResume then starts the download services, and ResponseReceiver stores
	 * their results and redraws. Being public static lets the framework recreate it.
	 */
	public static class UrgeMainFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener
	{
		private String GroupIdF;
				
		private DatabaseHelper dbHelper;
		private ProgressDialog progressDialog;
		private UserInfo userinfo;
		private ResponseReceiver receiver;
		GetDateTimeUtil getdatetime = new GetDateTimeUtil();
		private CommonFunction commonfun = new CommonFunction();
		private SoHappyParameter par = new SoHappyParameter();
		PullToRefreshView mPullToRefreshView;
		/**
		 * Points to the host activity, set in onAttach; the receiver uses it to push the refresh
		 * time.
		 */
		public onUpdateTimeListener mUpdateTimeListener;
		
		/**
		 * Values go into the arguments bundle rather than fields so they survive the framework
		 * recreating the fragment; userinfo must therefore be Parcelable.
		 */
		public UrgeMainFragment newInstance(String GroupIdF, UserInfo userinfo) {
			UrgeMainFragment fragment = new UrgeMainFragment();
			
		    Bundle bundle = new Bundle();
		    bundle.putString("GroupIdF", GroupIdF);
		    bundle.putParcelable("userinfo", userinfo);
		    fragment.setArguments(bundle);
		    return fragment;
		  }
		
		@TargetApi(Build.VERSION_CODES.M)
		@Override
	    public void onAttach(Context context) {
	        super.onAttach(context);
			// The host must implement onUpdateTimeListener. If it does not, attaching fails at
			// once with a ClassCastException naming the activity, rather than failing later in the
			// receiver.
			Activity a =(Activity) context;
			dbHelper = new DatabaseHelper(a);	
		 
	        try {
	        	mUpdateTimeListener = (onUpdateTimeListener) a;
	        } catch (ClassCastException e) {
	            throw new ClassCastException(a.toString()
	                    + "must implement onUpdateTimeListener");
	        }
	    }
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
		{
			
			View urgeMain = inflater.inflate(R.layout.pull_to_refresh_urge, container, false);
			Bundle args = getArguments();
			// GroupIdF and userinfo stay null until this runs, so anything that uses them must
			// come after onCreateView.
			GroupIdF=args.getString("GroupIdF");
			userinfo=(UserInfo)args.getParcelable("userinfo");
			
			return urgeMain;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// The views are looked up through the activity's view tree rather than the view
			// inflated above; by onActivityCreated that tree already contains this fragment's
			// view.
			mPullToRefreshView = (PullToRefreshView) getActivity().findViewById(R.id.main_pull_refresh_view);
			mPullToRefreshView.setOnHeaderRefreshListener(this);
			// Only the header pull triggers a refresh; the footer is switched off.
			mPullToRefreshView.setOnfooterRefreshStatus(false);
			//List
			spListView = (ListView) getActivity().findViewById(R.id.listview_urge_list);
					
			setAdapter();
			
			//register receiver
			IntentFilter filter = new IntentFilter(ResponseReceiver.GetUrgeMessageService);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			receiver = new ResponseReceiver();
			if (Build.VERSION.SDK_INT >= 33) {
				getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getActivity().registerReceiver(receiver, filter);
			}
			
			// Closed either by ResponseReceiver after a result arrives or in onStop.
			progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.processing), true);
		}
		
		@Override
		public void onResume() {
			
			super.onResume();
			
			
			// Each resume starts both services again, including the return from screens opened
			// here such as the new-message page.
			loadGridData();
		}
		
		
		@Override
		public void onStop() {
			super.onStop();
			
			//關閉Progress
			if(progressDialog!=null&&progressDialog.isShowing()){
			   progressDialog.cancel();
			}									 
		}
		
		@Override
		public void onDestroy() {
			
			super.onDestroy();
			
			// Matches the registration done in onActivityCreated.
			getActivity().unregisterReceiver(receiver);
		}
				
		
		@SuppressWarnings("deprecation")
		private boolean ChechHasGroup()
		{		
			boolean hasok = false;
		
			if(commonfun.haveInternet(getActivity(), true)==false)
			{
				hasok=true;			   
			}
			else {				
					try {
				
						// 儲存SOAPRequest用之容器物件
						SoapObject rpc = new SoapObject("http://tempuri.org/", "GetCurrentGroup");						
						// 加入指定參數資訊
						PropertyInfo pi = new PropertyInfo();
						pi.setName("id");
						pi.setValue(userinfo.getUserName());
						rpc.addProperty(pi);
						PropertyInfo pi1 = new PropertyInfo();
						pi1.setName("password");
						pi1.setValue(userinfo.getUserPwd());
						rpc.addProperty(pi1);
						// 建立 SOAP 封裝物件, 使用SOAP 1.0
						int soapVersion = SoapEnvelope.VER10;
						SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
								soapVersion);

						// 將 rpc 資訊指定給 envelope 物件
						envelope.bodyOut = rpc;
						// 設定使用dotNet SOAP
						envelope.dotNet = true; // true if client is dotNet									
						// 傳入 envelope 物件於 SoapObject，用於後續呼叫時的傳遞						
						envelope.setOutputSoapObject(rpc);										
						
						 // 建立 HTTP 之 SOAP 所需物件
						 HttpTransportGolden ht = new HttpTransportGolden("https://cloud1.service.example/WebService/Cheering.asmx");
						 ht.call("http://tempuri.org/"+"GetCurrentGroup",envelope);																						
						
						 // 建立接收服務回傳資訊用之物件
						 SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;	
						 	
						String strTempResult = resultsRequestSOAP.getProperty(
									"GetCurrentGroupResult").toString();
						String strTempGroupName = resultsRequestSOAP.getProperty(
								"groupName").toString();
							
							
							if(strTempResult.equals("0") && !strTempGroupName.equals("anyType{}"))//有加入部族
							{
								hasok=true;
								dbHelper.updateHasGroup(userinfo.getUserName(), "Y");
								
							}
							else if(strTempResult.equals("4"))//非付費會員
							{
								commonfun.goAndSetMemberPlan(getActivity(),true);
							}
							else if(strTempResult.equals("2"))
							{															
								UserInfo userinfo = dbHelper.getLoginUserInfo();								
								dbHelper.logoutUser();					
								
								Intent it = new Intent();
								it.putExtra("name", userinfo.getUserName());			
								it.setClass(getActivity(), login.class);
							
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
						
								LayoutInflater inflater = LayoutInflater.from(getActivity());
								View msgView = inflater.inflate(R.layout.center_text_dialog, null);
								TextView myText = (TextView)msgView.findViewById(R.id.tvMessage);
								myText.setText(getString(R.string.cert_error));
							
								alertDialog.setView(msgView);
								alertDialog.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										startActivity(it);
										getActivity().finish();
										
									}
								});
								
								AlertDialog dialog = alertDialog.create();
								dialog.setCanceledOnTouchOutside(false);
								dialog.setCancelable(false);
								dialog.show();
							}
							else
							{								
								dbHelper.updateHasGroup(userinfo.getUserName(), "N");
								hasok=false;
							}								
							
					} catch (Exception e) {					
						Toast.makeText(getActivity(), e.getMessage(), 2000).show();
						hasok=false;
					}
					
			}
				
			return hasok;
		}
		
				
		//啟動訊息及夥伴資料下載服務
		public void loadGridData()
		{
			
			// Each service gets the group and its own stored last-updated value, messages and
			// friend profiles tracked separately. The message service's reply arrives in
			// ResponseReceiver below through GetUrgeMessageService.
			Intent i = new Intent();			
			i.putExtra("GroupIdF",GroupIdF);
			i.putExtra("LastUpdated", dbHelper.getUrgeRecentlyMsgLastUpdated(GroupIdF));
			i.setClass(getActivity(), GetMessageListByGroupIdService.class);
			getActivity().startService(i);
			
			Intent it = new Intent();			
			it.putExtra("GroupIdF",GroupIdF);
			it.putExtra("LastUpdated", dbHelper.getUrgeFriendProfileLastUpdated(GroupIdF));
			it.setClass(getActivity(), GetFriendProfileListByGroupIdService.class);
			getActivity().startService(it);

		}
		
		public void onClickTitleBarRefreshButton(View v)
		{
			// Same as a pull-to-refresh, except that no connection check is made first.
			loadGridData();
		}
		
				
		public void setAdapter()
		{
			
			// The adapter is rebuilt from the database on every call, so the list always shows
			// what is stored and not what was last received.
			if (spListView != null) {				
				
				List<Parcelable> list = dbHelper.getUrgeRecentlyMsgInfos(GroupIdF);			
				UrgeRecentlyMsgInfoAdapter adapter =
						new UrgeRecentlyMsgInfoAdapter(getActivity(),list,getActivity(),GroupIdF);				
				spListView.setAdapter(adapter);
			}
		}
		
		//系統訊息對話盒
		private  void PopConfirmDialog(String msg)
		{
			LayoutInflater inflater=LayoutInflater.from(getActivity());  
		    final View addView = inflater.inflate(R.layout.urge_groupconfirm, null);

		    TextView tvTemp=(TextView)addView.findViewById(R.id.cfmMsg);
		    tvTemp.setText(msg);
		    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		    
		       builder.setCancelable(false)
		           .setNegativeButton(R.string.submit, new DialogInterface.OnClickListener() {
		              public void onClick(DialogInterface dialog, int id) {
		                   dialog.cancel();
		                   Intent intent = new Intent();
		                   intent.setClass(getActivity(), UrgeMainPage.class);
		                   startActivity(intent);		                   
		              }
		          });
		    
		    AlertDialog alert = builder.create();
		    alert.setView(addView);
		    alert.show();			
		}

		
		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			
			// Starts loading only when a connection exists; haveInternet is called with true here,
			// unlike the activity's title button, which passes false.
			if(commonfun.haveInternet(getActivity(), true)==true)
			{
				loadGridData();
			}
			
		}			
		
		/**
		 * Inner, non-static class so it can reach the fragment's database helper, views and
		 * dialog.
		 */
		public class ResponseReceiver extends BroadcastReceiver {
			
			public static final String GetUrgeMessageService = "draveria_GET_URGEMESSAGE_SERVICE";
			UrgeRecentlyMsgInfoAdapter adapter = null;
			
			@Override
			public void onReceive(Context context, Intent intent) {
								
				// Runs before the result check so the pull-to-refresh header is reset on failed
				// results too.
				mPullToRefreshView.onHeaderRefreshCompleteOnLastUpdate();//在這裡，不是在setAdapter裡面
				
				if(intent.getStringExtra("result").trim().equals("0"))
				{
									
					String LastUpdate=intent.getStringExtra("LastUpdate");				
					List<Parcelable> list = intent.getParcelableArrayListExtra("info");
				
					// Each received record is written with the batch's LastUpdate value, keyed by
					// this group.
					for(int i=0;i<list.size();i++){
						
						UrgeRecentlyMsgInfo info = (UrgeRecentlyMsgInfo)list.get(i);				
						dbHelper.updateUrgeRecentlyMsgInfo(GroupIdF, info,LastUpdate);																					
					}
				
					// Local time to the minute. It is stored as the UrgeMessageList refresh time
					// and shown straight away through the activity.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");//小寫的mm表示的是分鐘
					String strnow = sdf.format(new Date());
					dbHelper.updateUrgeLastUpdated(GroupIdF, DatabaseHelper.UrgeDataItem.UrgeMessageList,
														"", "", strnow);
					mUpdateTimeListener.onUpdateTime(strnow);	
					// Runs after all database writes so the rebuilt list includes the merged
					// records.
					setAdapter();	

				}				
												
				
				//關閉Progress
				if(progressDialog!=null&&progressDialog.isShowing()){
				   progressDialog.cancel();
				}
																																																																			
			}
		}
		
	}	

	/**
	 * Partner-list page. onCreateView registers the receiver, fills the title from the arguments
	 * and shows the cached partners. onResume starts a fresh download, and the receiver stores
	 * results and redraws; the receiver is unregistered in onDestroy.
	 */
	public static class UrgePartnerListFragment extends Fragment
	{
		private String GroupIdF;
		private String GroupName;
		private String GroupPwd;
		private UserInfo userinfo;
		private CommonFunction commonfun = new CommonFunction();
		ProgressDialog myDialog;
		private DatabaseHelper dbHelper;
		private TextView txTitle;
		private TextView txTitle2;
		private ListView mGridMain;
		private ResponseReceiver receiver;
		
		
		public UrgePartnerListFragment newInstance(String GroupIdF,String GroupName,String GroupPwd,UserInfo userinfo) {
			UrgePartnerListFragment fragment = new UrgePartnerListFragment();
			
		    Bundle bundle = new Bundle();
		    bundle.putString("GroupIdF", GroupIdF);
		    bundle.putString("GroupName", GroupName);
		    bundle.putString("GroupPwd", GroupPwd);
		    bundle.putParcelable("userinfo", userinfo);
		    fragment.setArguments(bundle);
		    return fragment;
		  }
		
		@Override
	    public void onAttach(Context context) {
	        super.onAttach(context);
			Activity a =(Activity) context;
			dbHelper = new DatabaseHelper(a);	
	    }
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
		{
			super.onCreateView(inflater, container, savedInstanceState);
			View UrgePartner = inflater.inflate(R.layout.urge_partner, container, false);
			
			//register receiver
			IntentFilter filter = new IntentFilter(ResponseReceiver.GetUrgeFriendService);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			receiver = new ResponseReceiver();
			if (Build.VERSION.SDK_INT >= 33) {
				getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getActivity().registerReceiver(receiver, filter);
			}
			
			txTitle=(TextView)UrgePartner.findViewById(R.id.tvUrgeSetInfo);
			txTitle2=(TextView)UrgePartner.findViewById(R.id.tvUrgeSetInfo2);
										
			//Grid
			mGridMain = (ListView)UrgePartner.findViewById(R.id.gvPartner); 
			
			Bundle args = getArguments();
			GroupIdF=args.getString("GroupIdF");
			GroupName=args.getString("GroupName");
			GroupPwd=args.getString("GroupPwd");
			userinfo=(UserInfo)args.getParcelable("userinfo");
			String strName=GroupName;
			// The group name is wrapped by the you_have_join text and a hard-coded closing
			// bracket. The second line joins the group ID and the password between the resource
			// labels.
			txTitle.setText(getResources().getString(R.string.you_have_join)+strName+"」");

			txTitle2.setText
			(getResources().getString(R.string.groupID)+GroupIdF+getResources().getString(R.string.group_password)+GroupPwd+getResources().getString(R.string.down_brackets));
			
			// Shows the partners already in the database before the network result arrives.
			setAdapter();

			return UrgePartner;
		}
		
		@Override
		public void onResume() {
			
			super.onResume();
			
			loadPartnerData();
		}
		
		
		@Override
		public void onStop() {
			super.onStop();
			
			//關閉Progress
			if(myDialog!=null&&myDialog.isShowing()){
			   myDialog.cancel();
			}		
			
		}
		
		@Override
		public void onDestroy() {
			
			getActivity().unregisterReceiver(receiver);
			
			super.onDestroy();
		}
		
		public void loadPartnerData()
		{if(commonfun.haveInternet(getActivity(),true)==true)
		{
			// Shown only when a download actually starts. It is dismissed by the receiver on the
			// friend-list broadcast, or in onStop.
			myDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.processing), true);
			Intent i = new Intent();
					
			i.putExtra("GroupIdF",GroupIdF);
			// Sends the stored partner-list time for this group along with the group key.
			i.putExtra("LastUpdated", dbHelper.getUrgePartnerLastUpdated(GroupIdF));
			i.setClass(getActivity(), GetFriendListByGroupIdService.class);
			getActivity().startService(i);
		}
		}

		/**
		 * Starts the current-group service and registers a receiver for its
		 * GetUrgeCurrentGroupService reply, which SetTitle handles. Without a connection it only
		 * shows the unstable-network dialog, and that dialog just closes.
		 */
		protected void CallService() {
		if(commonfun.haveInternet(getActivity(),false)) {		
			Intent intent = new Intent();
			
			intent.setClass(getActivity(),GetUrgeCurrentGroupService.class);
			getActivity().startService(intent);
			
			IntentFilter filter = new IntentFilter(ResponseReceiver.GetUrgeCurrentGroupService);
				filter.addCategory(Intent.CATEGORY_DEFAULT);
			receiver = new ResponseReceiver();
			if (Build.VERSION.SDK_INT >= 33) {
				getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getActivity().registerReceiver(receiver, filter);
			}
		}else{
				PopConfirmDialog(getResources().getString(R.string.internet_unstable_cannot_load_cheer_group),0);
			}
		}
		
		//依目前群組查詢結果設定標題
		public void SetTitle(Intent i)
		{
			
			try
			{
				
				// A missing result or other extra makes trim throw, so every such case ends in the
				// catch block's error dialog.
				String strResult = i.getStringExtra("result").trim();
				
				if (strResult.equals("0"))//查詢成功
				{
					// A groupName of exactly "anyType{}" is treated as having no group: the user's
					// group flag is stored as "N" and the title says so.
					if(i.getStringExtra("groupName").trim().equals("anyType{}"))//尚未加入部族
					{
						String strMsg = getResources().getString(R.string.havenot_join_any_group);
						
						dbHelper.updateHasGroup(userinfo.getUserName(), "N");						
						txTitle.setText(strMsg);					
					}
					else //有加入隨意部族
					{
						
						String s = getResources().getString(R.string.you_have_join) + i.getStringExtra("groupName").trim()
								+ getResources().getString(R.string.groupID) + i.getStringExtra("groupIdF").trim() + getResources().getString(R.string.group_password) + i.getStringExtra("pwd").trim()
								+ getResources().getString(R.string.down_brackets);
				
						// Otherwise the flag is stored as "Y" and the title is split across two
						// views. The opening bracket goes at the front of txTitle2, and the group
						// ID and password come from the broadcast rather than the arguments.
						dbHelper.updateHasGroup(userinfo.getUserName(), "Y");	
						String strName=i.getStringExtra("groupName").trim();
						txTitle.setText(getResources().getString(R.string.you_have_join)+strName);
						txTitle2.setText("」"+   
								getResources().getString(R.string.groupID)
								+i.getStringExtra("groupIdF").trim()
								+getResources().getString(R.string.group_password)
								+i.getStringExtra("pwd").trim()
								+getResources().getString(R.string.down_brackets));

					}
				}
				else if (strResult.equals("2"))
				{
					// The login user is read before logoutUser runs, and that user's name is
					// passed to the login screen.
					UserInfo userinfo = dbHelper.getLoginUserInfo();
					dbHelper.logoutUser();
								
					Intent it = new Intent();
					it.putExtra("name", userinfo.getUserName());			
					it.setClass(getActivity(), login.class);
					
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
				
					LayoutInflater inflater = LayoutInflater.from(getActivity());
					View msgView = inflater.inflate(R.layout.center_text_dialog, null);
					TextView myText = (TextView)msgView.findViewById(R.id.tvMessage);
					myText.setText(getString(R.string.cert_error));
				
					alertDialog.setView(msgView);
					alertDialog.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							
							startActivity(it);
							
							getActivity().finish();
							
						}
					});
					
					AlertDialog dialog = alertDialog.create();
					// Neither an outside touch nor back closes this dialog, so the user must press
					// submit, which opens login and finishes the activity.
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.show();
				}else if(strResult.equals("4")){//非付費用戶
					// Result "4" hands off to the member-plan flow; any unmatched code shows
					// unknow_error in the title.
					commonfun.goAndSetMemberPlan(getActivity(),true);
				}
				else
				{
					txTitle.setText(R.string.unknow_error);
				}
			}
			catch(Exception e)
			{
				AlertDialog.Builder  alertDialog = new 
					AlertDialog.Builder(getActivity())
				.setMessage(getResources().getString(R.string.internet_error_please_try_again));
				  
					if(alertDialog!=null){
				
					alertDialog.setPositiveButton("OK", 
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											
										}});
					alertDialog.show();
					}
				
			}

		}
		
		//系統訊息對話盒
		private  void PopConfirmDialog(String msg,int jumpPage)
		{
			LayoutInflater inflater=LayoutInflater.from(getActivity());  
		    final View addView = inflater.inflate(R.layout.urge_groupconfirm, null);

		    TextView tvTemp=(TextView)addView.findViewById(R.id.cfmMsg);
		    tvTemp.setText(msg);
		    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		    if(jumpPage==1){
		    builder.setCancelable(false)
		           .setNegativeButton(R.string.submit, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                    dialog.cancel();
		                    Intent intent = new Intent();
		                    intent.setClass(getActivity(), UrgeSettingPage.class);
		                    startActivity(intent);		                    
		               }
		           });
		    }
		    else
		    {
		       builder.setCancelable(false)
		           .setNegativeButton(R.string.submit, new DialogInterface.OnClickListener() {
		              public void onClick(DialogInterface dialog, int id) {
		                   dialog.cancel();
		                   
		              }
		          });
		    }
		    AlertDialog alert = builder.create();
		    alert.setView(addView);
		    alert.show();			
		}
		
		public void setAdapter()
		{
			if (mGridMain != null) {			
					
					// Rebuilt from the database each time, like the message page.
					List<Parcelable> list = dbHelper.getUrgePartnerInfos(GroupIdF);
					UrgePartnerInfoAdapter adapter =
							new UrgePartnerInfoAdapter(getActivity(),list);
					mGridMain.setAdapter(adapter);	
			}
		}
		
		/**
		 * One receiver class serves three actions, compared in turn. Only the friend-list action
		 * is registered in onCreateView; the current-group action is registered by CallService.
		 */
		public class ResponseReceiver extends BroadcastReceiver {
			
			public static final String GetUrgeFriendService = "draveria_GET_URGEFRIEDN_SERVICE";//GetFriendListByGroupIdService
			public static final String GetUrgeFriendProfileService = "draveria_GET_URGEFRIEDN_PROFILE_SERVICE";
			public static final String GetUrgeCurrentGroupService = "draveria_GET_URGECURRENTGROUP_SERVICE";//問是否有參加群組
			
			@Override
			public void onReceive(Context context, Intent intent) {
				
				
				
				if (intent.getAction().equals(GetUrgeFriendService))
				{
					String strResult = intent.getStringExtra("result").trim();//取得回傳的trim()參數
									
					if(strResult.equals("0"))
					{
						String LastUpdate=intent.getStringExtra("LastUpdate");				
						List<Parcelable> list = intent.getParcelableArrayListExtra("info");
						// A missing list skips the writes and the redraw, but result "0" still
						// records a new UrgeFriendList refresh time.
						if(list!=null){
							for(int i=0;i<list.size();i++){
								
								UrgePartnerInfo info = (UrgePartnerInfo)list.get(i);				
								dbHelper.updateUrgePartnerInfo(GroupIdF, info,LastUpdate);																					
							}	
							setAdapter();
						}
						
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");//小寫的mm表示的是分鐘
						String strnow = sdf.format(new Date());
						dbHelper.updateUrgeLastUpdated(GroupIdF, DatabaseHelper.UrgeDataItem.UrgeFriendList,
															"", "", strnow);
						
					}
					
					// Dismissed whatever the result, using the dialog created by loadPartnerData.
					myDialog.dismiss();														
				}
				
				if(intent.getAction().equals(GetUrgeFriendProfileService))
				{
				}
				
				if (intent.getAction().equals(GetUrgeCurrentGroupService))
				{
					// The whole intent goes to SetTitle, which reads result, groupName, groupIdF
					// and pwd from it.
					SetTitle(intent);														
				}
			}
		}
		
	}
	

	
	/* 設定左方按鈕顯示 */
	public void onSwitchLeftContent(View V) {
		// Restyles before paging; the page change then reaches onPageSelected, which restyles
		// again if new_point differed.
		setLeftButton();
		mViewPager.setCurrentItem(0);
	}

	/* 設定右方按鈕顯示 */
	public void onSwitchRightContent(View V) {
		setRightButton();
		mViewPager.setCurrentItem(1);
	}

	/* 設定左右按鈕狀態 */
	private void setLeftButton() {
		
		// Selected tab gets the tabswitcher_short background and white text; the other loses its
		// background and takes the muted color.
		btnLeft.setBackgroundResource(R.drawable.tabswitcher_short);
		btnLeft.setTextColor(0xFFFFFFFF);
		btnRight.setBackgroundDrawable(null);
		btnRight.setTextColor(0xFF93845F);
		
		// The stored refresh time for the message list is shown; setRightButton shows the friend
		// list's time instead.
		String strtime = dbHelper.getUrgeLastUpdated(
				GroupIdF,
				DatabaseHelper.UrgeDataItem.UrgeMessageList, "", "");
		showUpdatedTime(strtime);
		
	}

	private void setRightButton() {
		
		btnLeft.setBackgroundDrawable(null);
		btnLeft.setTextColor(0xFF93845F);
		btnRight.setBackgroundResource(R.drawable.tabswitcher_short);
		btnRight.setTextColor(0xFFFFFFFF);
		
		String strtime = dbHelper.getUrgeLastUpdated(
				GroupIdF,
				DatabaseHelper.UrgeDataItem.UrgeFriendList, "", "");
		showUpdatedTime(strtime);
	}


	@Override
	public void onUpdateTime(String time) {
		
		// Called from UrgeMainFragment's receiver with the time string it just stored.
		showUpdatedTime(time);
	}
	
	private void showUpdatedTime(String strtime)
	{
		TextView tv = (TextView)this.findViewById(R.id.tvUpdateTime);
		// An empty string clears the label; any other value is shown after the strUpdateTime
		// prefix, for example "X" becomes that prefix followed by X.
		if(strtime.isEmpty())
		{
			tv.setText("");
		}
		else
		{
			tv.setText(this.getString(R.string.strUpdateTime) + strtime);	
		}
	}

}
