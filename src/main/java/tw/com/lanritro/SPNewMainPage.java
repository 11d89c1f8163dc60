/*
 * Shows a two-page pager screen: page 0 lists weekly comments and page 1 a grid of providers. Each
 * page is a fragment that starts a background service, waits for its broadcast, parses the
 * returned XML with dom4j on a one-shot HandlerThread and hands the built list back to the UI
 * thread. The activity owns the two tab buttons and the title button, and the provider fragment
 * reports through OnFragmentListener so the activity can show or hide that button. The static
 * spstatus list is the shared state: the provider fragment refills it with every provider's
 * Status, and the title button is visible only while its first entry is 1201. Profile pictures are
 * cached as private files named after the last URL segment, and DatabaseHelper records which names
 * exist.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SPMainInfo;
import com.zendarel.entity.SPViewSuggestionInfo;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.GetSPService;
import com.zendarel.service.GetWeekCommentsService;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.MyFragmentPageAdapter;
import com.zendarel.utility.SPMainInfoAdapter;
import com.zendarel.utility.SPTabSwitcher;
import com.zendarel.utility.SPViewSuggestionAdapter;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.selvotor.utility.PullToRefreshView;

import tw.com.draveria.R;

/**
 * Hosts the pager and serves as the OnFragmentListener that SPMainFragment obtains by casting its
 * context in onAttach, so that fragment only works when attached to an activity implementing that
 * interface.
 */
public class SPNewMainPage extends MainActivity implements ViewPager.OnPageChangeListener,OnFragmentListener{
    private ViewPager mViewPager;
	private PagerAdapter mPagerAdapter;
	private LayoutInflater mInflater;
	
	/**
	 * Last page position seen by onPageSelected; a selection equal to it skips the tab restyling.
	 */
	private int new_point = 0;
	/**
	 * Only written by the tab switcher listener, where it copies new_point.
	 */
	private int old_point = 0;

	Fragment view1,view2;
	
	/**
	 * Static, so it outlives any single instance of this activity. The provider fragment clears it
	 * and refills it with one Status per provider, in XML order. Only element 0 is checked against
	 * 1201 to decide title button visibility, and an empty list hides the button.
	 */
	public static List<Integer> spstatus = new ArrayList<Integer>();
	
	Button btnLeft,btnRight;
	public Button myTitleBtn; 

    public SPNewMainPage() {
		super();
	}
    
	private SPTabSwitcher tabSwitcher;

	/**
	 * Fully opaque ARGB colors for the selected and unselected tab text.
	 */
	public final int fcous_color=0xFFFFFFFF;
	public final int nonfcous_color=0xFF93845F;

	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView. When it returns false no custom
        // title is installed and the title views looked up below may be null, which the null
        // checks tolerate.
        boolean bUseTitleBar = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.spnewmainpage);
        if(bUseTitleBar){
        	// orient comes from MainActivity; the value 2 selects the title layout with a menu,
        	// and any other value selects the plain one.
        	if(orient!=2)
        		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        	else
        		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebarhavemenu);
        }
        
    	View tabview = (View)this.findViewById(R.id.fragment_tab);
    	CommonFunction.setFragmentTab(tabview, 5);
    	tabview.setVisibility(View.VISIBLE); 

        TextView myTitleText = (TextView) this.findViewById(R.id.textView1);
        if (myTitleText != null) {
        	myTitleText.setText(R.string.strSPmain);
        }	
        myTitleBtn = (Button) this.findViewById(R.id.btnTitle);
        if(myTitleBtn != null)
        {
        	myTitleBtn.setText(R.string.strspquestion);
        	// Reads spstatus as an earlier instance left it, since the list is static. On a first
        	// launch it is empty, so the button starts hidden until onLoadSPData checks it again.
        	if(spstatus != null && !spstatus.isEmpty() && spstatus.get(0).intValue() == 1201)
        	{
        		myTitleBtn.setVisibility(View.VISIBLE); 
        	}else{
        		myTitleBtn.setVisibility(View.INVISIBLE);
        	}
        }
        ImageView myTitleImgView = (ImageView) this.findViewById(R.id.imgView_title);
        if (myTitleImgView != null) {
        	myTitleImgView.setVisibility(View.INVISIBLE);
        }

        btnLeft=(Button) findViewById(R.id.bt_left);
        btnRight=(Button) findViewById(R.id.bt_right);
        
        // Clearing the right tab's background gives a left-selected look even when no PageNumber
        // extra chooses a page.
        btnRight.setBackgroundDrawable(null);
	    
        mViewPager=(ViewPager) findViewById(R.id.viewpager_sp);

		// Page order matters: index 0 is the suggestion list and index 1 the provider grid.
		// setLeftButton/setRightButton, onPageSelected and the PageNumber values all rely on this
		// order.
		MyFragmentPageAdapter mFragmentPagerAdapter=new MyFragmentPageAdapter(getSupportFragmentManager());
		ArrayList<Fragment> views=new ArrayList<Fragment>();

		views.add(new SPSuggestionFragment());
		views.add(new SPMainFragment()); 
		mFragmentPagerAdapter.setFragment(views);
    	mViewPager.setAdapter(mFragmentPagerAdapter);
	    mViewPager.setOnPageChangeListener(this);
	    
	    
	    // PageNumber is compared as a string. "0" or "1" selects a page and restyles the tabs
	    // explicitly, while a missing or other value leaves the pager on page 0 with the default
	    // tab look.
	    if("0".equals(getIntent().getStringExtra("PageNumber"))){
			setLeftButton();
			mViewPager.setCurrentItem(0); 
		}
	    if("1".equals(getIntent().getStringExtra("PageNumber"))){
			setRightButton();
			mViewPager.setCurrentItem(1); 
		}	    

	}

    
    @Override
    public void onResume(){
    	super.onResume();
	    
    }
    
    @Override
    public void onPause(){
    	super.onPause();
    }
    
    
    @Override
    public void onStop(){
    	super.onStop();
    }
    
	@Override
	public void onStart(){
		super.onStart();
	}    
	
    /**
     * Comment list page. onActivityCreated registers ResponseReceiver and starts
     * GetWeekCommentsService. On result "0" the receiver reads the XML stored in
     * SharedPreferences, setWeekCommentsInfo parses it, runnable_url2 builds SPViewSuggestionInfo
     * items off the UI thread, and loadComments binds them. Pull-down refresh and the title
     * refresh button rerun the same service call.
     */
    public static class SPSuggestionFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener {
		PullToRefreshView mPullToRefreshView;

	    /**
	     * Backing list for the adapter; it is replaced wholesale on the UI thread and never
	     * touched by the worker thread.
	     */
	    private List<SPViewSuggestionInfo> listSPViewSuggestionInfo = new ArrayList<SPViewSuggestionInfo>();
		ListView spListView = null;
        private DatabaseHelper dbHelper;
	    private ResponseReceiver receiver;
	    private CommonFunction commonfun = new CommonFunction();
        private ProgressDialog progressDialog;
        private SharedPreferences settingsPref;
        /**
         * SharedPreferences file name and key from which the receiver reads the service's XML
         * reply.
         */
        private String SETTINGS_PREF = "SETTINGS_PREF";
        private String WEEK_COMMENTS_INFO_XML = "WEEK_COMMENTS_INFO_XML";

		
		public SPSuggestionFragment() {
		}
		
		@Override
		public void onAttach(Context context){
			   super.onAttach(context);
			   // The cast assumes the host is an Activity. dbHelper is created here so it exists
			   // before any broadcast or worker run uses it.
			   Activity activity = (Activity) context;
			   dbHelper = new DatabaseHelper(activity);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			
			View spSuggestion= inflater.inflate(R.layout.pull_to_refresh_sp, container,
					false);	
			return  spSuggestion;
		}
		
	    @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
		    
		    // Views are looked up here rather than in onCreateView because getView() is only set
		    // after onCreateView returns. Footer refresh is turned off, so only the header pull
		    // refresh is used.
		    mPullToRefreshView =(PullToRefreshView) getView().findViewById(R.id.main_pull_refresh_view);
		    mPullToRefreshView.setOnHeaderRefreshListener(this);
		    mPullToRefreshView.setOnfooterRefreshStatus(false);
		            
		    spListView = (ListView) getView().findViewById(R.id.listview_sp_list);
		    
		    //------- Register Receiver
            IntentFilter ifGetWeekCommentsService = new IntentFilter(ResponseReceiver.GetWeekCommentsService);
            ifGetWeekCommentsService.addCategory(Intent.CATEGORY_DEFAULT);
            receiver = new ResponseReceiver();
		    // From API 33 a context-registered receiver must state whether it is exported;
		    // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
		    if (Build.VERSION.SDK_INT >= 33) {
		    	getActivity().registerReceiver(receiver, ifGetWeekCommentsService, Context.RECEIVER_NOT_EXPORTED);
		    } else {
		    	getActivity().registerReceiver(receiver, ifGetWeekCommentsService);
		    }
            // The progress dialog is shown only when online, matching getSPCommentsService, which
            // starts nothing when offline. The receiver dismisses it.
            if (commonfun.haveInternet(getActivity(), true)) {
            	progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.processing), true);
            } 
            getSPCommentsService();
	    }
	    
	    
	    /**
	     * Starts GetWeekCommentsService only when online. Offline calls return without starting
	     * anything and without completing the pull refresh.
	     */
	    public void getSPCommentsService()
	    {
            if (commonfun.haveInternet(getActivity(), true)) {
    			Intent intent = new Intent();
    			intent.setClass(getActivity() , GetWeekCommentsService.class);
    			getActivity().startService(intent);
            }
	    }	    

	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	        // Pairs with the registration in onActivityCreated; receiver is the same instance
	        // registered there.
	        getActivity().unregisterReceiver(receiver);
	    }
	    
	  //------- GetWeekComments Thread Start -------
	    private Document doc;
	    
	    private HandlerThread handlerThread_url2 = null;
	    private String handlerThread_url2_name = "HttpUrl2";
	    private Handler handler_url2 = null;
	    /**
	     * Runs once on its own HandlerThread. It walks every GetWeekComments element and fills a
	     * fresh list, then quits this thread's Looper so the thread ends, and only then posts the
	     * list to the UI thread. If the fragment has already lost its activity, it quits without
	     * building anything.
	     */
	    private Runnable runnable_url2 = new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				final Activity activity = getActivity();
				if (activity == null) {
					Looper.myLooper().quit();
					return;
				}
	    		
	    		org.dom4j.Element rootElm=doc.getRootElement();
	    		List<org.dom4j.Element> nodes=rootElm.elements("GetWeekComments");
	    		final List<SPViewSuggestionInfo> newList = new ArrayList<SPViewSuggestionInfo>();
	    		    		
				Bitmap bm = null;
				
				for(Iterator<org.dom4j.Element> it=nodes.iterator();it.hasNext();){
		        	
		        	org.dom4j.Element elm=it.next();
					
		        	// DisplayName, TxDate, CommentDate, ProfileImgUrl, Comment, Abstract and
		        	// CommentId are read without a null check, so a missing one throws
		        	// NullPointerException on this thread. Phone, isNews, isQA and NeedFeed are
		        	// optional, with defaults "", "0", "0" and "0".
		        	String SPName =elm.element("DisplayName").getText();
		        	String TxDate =elm.element("TxDate").getText();
		        	String CommentDate =elm.element("CommentDate").getText();

		        	String ProfileImgUrl =elm.element("ProfileImgUrl").getText();
		        	String Comment =elm.element("Comment").getText();
		        	String Abstract =elm.element("Abstract").getText();
		        	String Phone;
		        	if (elm.element("Phone")==null)
		        	{
		        		Phone = "";
		        	}else{
		        		Phone =elm.element("Phone").getText();
		        	}
		        	String CommentId =elm.element("CommentId").getText();
		        	String IsNews;
		        	if (elm.element("isNews")==null)
		        	{
		        		IsNews = "0";
		        	}else{
		        		IsNews =elm.element("isNews").getText();
		        	}
		        	
		        	String isQA;
		        	if (elm.element("isQA")==null)
		        	{
		        		isQA = "0";
		        	}else{
		        		isQA =elm.element("isQA").getText();
		        	}		        	
		        	
		        	String NeedFeed;
		        	if (elm.element("NeedFeed")==null)
		        	{
		        		NeedFeed = "0";
		        	}else{
		        		NeedFeed =elm.element("NeedFeed").getText();
		        	}	
		        			        	
					// The cache file name is the text after the last '/', so "a/b/face.png" gives
					// "face.png". With no '/', lastIndexOf returns -1 and the whole string is
					// kept; a null or empty URL keeps the default name.
					String picName = "pic_mug_shot";
					if(ProfileImgUrl == null || ProfileImgUrl.isEmpty())
					{
						picName = "pic_mug_shot";
					}else{
						picName = ProfileImgUrl.substring(ProfileImgUrl.lastIndexOf("/")+1, ProfileImgUrl.length());
					}

					// Default names use the bundled expert_default_image drawable and never touch
					// the file cache or the database.
					if(picName.contains("pic_mug_shot") || picName.contains("expert_default_image"))
					{
						bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.expert_default_image);													
					}else{

						// A name not recorded in the database is downloaded, written as a private
						// PNG file, and only then recorded. A failed download or write therefore
						// leaves no record, and a later run tries again.
						if (!dbHelper.CheckPicExist(picName)) {
							
							bm = commonfun.getBitmapFromURL(ProfileImgUrl);

							if (bm!=null) {
								try {
									FileOutputStream fos = activity.openFileOutput(picName,
											Context.MODE_PRIVATE);
									bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
									fos.flush();
									fos.close();
									dbHelper.InsertPic(picName);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}							
						} 						
						
				        // Both freshly downloaded and previously cached pictures are reread from
				        // the file and passed through decodeFile, so every list picture comes from
				        // the same decode step. When no file exists, FileNotFoundException is
				        // caught and bm keeps what it held before.
				        try {
				        	FileInputStream foi = activity.openFileInput(picName);				        
				            BufferedInputStream buf = new BufferedInputStream(foi); 
				            byte[] bytes = IOUtils.toByteArray(buf);
				        
				            bm = commonfun.decodeFile(bytes, 85);
				        
				            if (foi != null) 
				            {				            
				            	foi.close();				            	
				            }
				            if (buf != null) 
				            {
    			            	buf.close();
				            }
				        } catch (FileNotFoundException e) {
				            e.printStackTrace();
				        } catch (IOException e) {
				            e.printStackTrace();
				        }												
					}
						
					
	                SPViewSuggestionInfo sp=new SPViewSuggestionInfo(
	                		bm, ProfileImgUrl, SPName, TxDate, CommentDate, Comment, Abstract, Phone, Integer.valueOf(CommentId), IsNews ,isQA, NeedFeed);
	                newList.add(sp);
		        }
				// Quitting before the UI post ends this HandlerThread. Each setWeekCommentsInfo
				// call creates a new thread, so a finished run leaves none behind.
				Looper.myLooper().quit();
				// The activity is checked again because the loop may have spent a long time
				// downloading; the captured activity is still the one used for the post.
				if (getActivity() == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// The list is cleared and refilled in place so the current adapter's
						// reference stays valid for notifyDataSetChanged; loadComments then
						// installs a new adapter anyway.
						listSPViewSuggestionInfo.clear();
						listSPViewSuggestionInfo.addAll(newList);
						if (spListView != null && spListView.getAdapter() instanceof BaseAdapter) {
							((BaseAdapter) spListView.getAdapter()).notifyDataSetChanged();
						}
						loadComments();
						}
					});				
			}
		};	    
	    //------- GetWeekComments Thread Start End -------
	    
		
	    public class ResponseReceiver extends BroadcastReceiver 
	    {
	        /**
	         * Action the filter matches; the service must broadcast this action for the list to
	         * update.
	         */
	        public static final String GetWeekCommentsService = "draveria_GET_WEEK_COMMENTS_SERVICE";
	        
	        @Override
	        public void onReceive(Context context, Intent intent) 
	        {
	        	// A missing or empty result skips all handling but still dismisses the progress
	        	// dialog below. Result "0" reads the stored XML and parses it, "2" logs the user
	        	// out and forces a return to login, "4" hands off to goAndSetMemberPlan, and
	        	// anything else shows update_fail.
	        	if(intent.getStringExtra("result") != null && ! intent.getStringExtra("result").equals(""))
	        	{
	        		
	        		if(intent.getStringExtra("result").equals("0"))
	        		{
						
						// Mode 0 is MODE_PRIVATE. An absent key yields "", which
						// setWeekCommentsInfo ignores.
						settingsPref = getActivity().getSharedPreferences(SETTINGS_PREF, 0);
						String infoXml = settingsPref.getString(WEEK_COMMENTS_INFO_XML, "");
						setWeekCommentsInfo(infoXml);

	        		}else if(intent.getStringExtra("result").equals("2"))
	        		{
	            		
	        			// Non-"0" results end the pull refresh here; the "0" path ends it later in
	        			// loadComments.
	        			mPullToRefreshView.onHeaderRefreshComplete();
	        			
	            		// The user info is read before logoutUser so the name can still be passed
	            		// to the login screen.
	            		UserInfo userinfo = dbHelper.getLoginUserInfo();
	        			dbHelper.logoutUser();	            		 
	            		
	            		Intent it = new Intent();
	            		it.putExtra("name", userinfo.getUserName());
	            		it.setClass(getActivity() , login.class);

	            		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());	            		
	    	            View msgView = LayoutInflater.from(getActivity()).inflate(R.layout.center_text_dialog, null);
	    	            TextView tvMessage = (TextView) msgView.findViewById(R.id.tvMessage);
	    	            tvMessage.setText(getString(R.string.cert_error));
	    				 
	                    builder.setView(msgView);
	                    builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                    		startActivity(it);
	                    		getActivity().finish();
	                        }
	                    });
	                    final AlertDialog dialog = builder.create();	            		
	                    // The dialog cannot be dismissed by an outside touch or by back, so the
	                    // only exit is the button that opens login and finishes the activity.
	                    dialog.setCanceledOnTouchOutside(false);
	                    dialog.setCancelable(false);

	                    dialog.show();   								
	        		}else if(intent.getStringExtra("result").equals("4"))
	        		{
	        			mPullToRefreshView.onHeaderRefreshComplete();
	            		commonfun.goAndSetMemberPlan(getActivity(), true);
	        		}else{
	        			mPullToRefreshView.onHeaderRefreshComplete();
	            		
	            		Toast.makeText (getActivity(), getResources().getString(R.string.update_fail),2000).show();
	        		}        			
	        		
	        	}
	        	// Runs for every broadcast, including ones with no result.
	        	if(progressDialog != null && progressDialog.isShowing())
    			{
    				progressDialog.cancel();
    			}
	        }	        
	    }	    
	    

	    /**
	     * The connection is checked twice, once here and once inside getSPCommentsService.
	     */
	    public void onClickTitleBarRefreshButton(View v) {
            if (commonfun.haveInternet(getActivity(), true)) {
            	getSPCommentsService();
            }
	    }
	    
	    /**
	     * Called on the UI thread after each parse. It first sets the pull view's last-update
	     * state. If the list has items, it then binds a new SPViewSuggestionAdapter and click
	     * handler; an empty list leaves the previous adapter and rows as they were.
	     */
	    public void loadComments(){

    	    mPullToRefreshView.onHeaderRefreshCompleteOnLastUpdate();
    	    
    	    if(listSPViewSuggestionInfo !=null && listSPViewSuggestionInfo.size()!=0){
    	    
	    	SPViewSuggestionAdapter spAdapter = new SPViewSuggestionAdapter(getActivity(), listSPViewSuggestionInfo);
			    	
	    	if (spListView != null && spAdapter != null) {
			    spListView.setAdapter(spAdapter);

			    spListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

						try
						{
					    	// Positions map straight onto listSPViewSuggestionInfo, which the
					    	// adapter was built from.
					    	SPViewSuggestionInfo spvs = listSPViewSuggestionInfo.get(position);					    					    	   
							Intent intent = new Intent();
							intent.setClass(getActivity() , SPSuggestion.class);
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
						catch(Exception ex)
						{
				        	AlertDialog.Builder b=new AlertDialog.Builder(getActivity());
				            b.setMessage(ex.toString());
				            b.show();
						}				    			    
			    	}
			    });
				}			
    	    }
		}

	

	    /**
	     * Pull-down starts the same service fetch, and the receiver ends the refresh animation.
	     */
	    @Override
	    public void onHeaderRefresh(PullToRefreshView view) {
            if (commonfun.haveInternet(getActivity(), true)) {
            	getSPCommentsService();
            }
	    }	    
	    
	    
	    public void setWeekCommentsInfo(String infoxml)
	    {
	    	try
	    	{
				// "anyType{}" is treated like an empty reply and ignored, so neither case starts a
				// worker.
				if(!infoxml.equals("") && !infoxml.equals("anyType{}"))
				{
				    // Parsing runs on the UI thread. A parse error lands in the catch, is shown as
				    // a dialog, and no thread is started.
				    doc = DocumentHelper.parseText(infoxml);
				    
					// Each call gets a new HandlerThread, which runnable_url2 quits when done.
					handlerThread_url2 = new HandlerThread (handlerThread_url2_name);
					handlerThread_url2.start ();
				 	handler_url2 = new Handler (handlerThread_url2.getLooper ());
				    handler_url2.post (runnable_url2);				    
				}
	    	}
	    	catch(Exception ex)
	    	{
	        	AlertDialog.Builder b=new AlertDialog.Builder(getActivity());
	            b.setMessage(ex.toString());
	            b.show();	
	    	}
	    }

	    
	}
	
    
    /**
     * Provider grid page. onCreateView registers two receivers and starts GetSPService. The
     * GetSPService broadcast carries the XML in its infoxml extra. setSPInfo parses it, and
     * runnable_url1 builds SPMainInfo items plus the shared spstatus values off the UI thread.
     * loadSPData then binds the grid and tells the activity to refresh its title button. The
     * SPNotification broadcast reports an apply or cancel outcome and reloads after the user
     * confirms.
     */
    public static class SPMainFragment extends Fragment {
    	
	    /**
	     * Broadcast actions this fragment listens for; senders must use these exact strings.
	     */
	    public static final String GetSPService = "draveria_GET_SP_SERVICE";	    
	    public static final String SPNotification = "draveria_SP_NOTIFICATION";
		
		private GridView mGridMain;
		private OnFragmentListener mOnFragmentListener;
		
	    private List<SPMainInfo> listSPMainInfo = new ArrayList<SPMainInfo>();
        private DatabaseHelper dbHelper;
	    private CommonFunction commonfun = new CommonFunction();    
        private ProgressDialog progressDialog;
		
		public SPMainFragment() {
		}
		
		@Override
		public void onAttach(Context context){
			   super.onAttach(context);
			   Activity activity = (Activity) context;
			   // This cast throws ClassCastException unless the host implements
			   // OnFragmentListener.
			   mOnFragmentListener = (OnFragmentListener) activity;
			   dbHelper = new DatabaseHelper(activity);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			
			View spMain = inflater.inflate(R.layout.sp_main, container,
					false);	

    		// Receivers are registered before getSPInfoService starts the service, so the reply
    		// has a listener when it arrives. They are unregistered in onDestroy.
    		IntentFilter ifGetSPService = new IntentFilter(GetSPService);
    		IntentFilter ifSPNotification = new IntentFilter(SPNotification);
    		ifGetSPService.addCategory(Intent.CATEGORY_DEFAULT);
    		ifSPNotification.addCategory(Intent.CATEGORY_DEFAULT);
    		
    		if (Build.VERSION.SDK_INT >= 33) {
    			getActivity().registerReceiver(onGetSPService,ifGetSPService, Context.RECEIVER_NOT_EXPORTED);
    			getActivity().registerReceiver(onSPNotification,ifSPNotification, Context.RECEIVER_NOT_EXPORTED);
    		} else {
    			getActivity().registerReceiver(onGetSPService,ifGetSPService);
    			getActivity().registerReceiver(onSPNotification,ifSPNotification);
    		}
			
			mGridMain = (GridView) spMain.findViewById(R.id.gvSPMain);
			// The fetch is started before the click listener is set; the reply arrives later
			// through onGetSPService.
			getSPInfoService();
			
			try
			{
				mGridMain.setOnItemClickListener(new GridView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent,View v, int position,long id) {
						try
						{
							// getItemAtPosition returns the adapter's item, so the click uses the
							// SPMainInfo bound to that cell.
							SPMainInfo selectedSP =(SPMainInfo) parent.getItemAtPosition(position);
							Intent intent = new Intent();
		                	intent.setClass(getActivity() , SPApply.class);
		                	intent.putExtra("url", selectedSP.getUrl());
		                	intent.putExtra("customerid", selectedSP.getCustomerID());
		                	intent.putExtra("spid", selectedSP.getSPID());
		                	intent.putExtra("status", selectedSP.getStatus());
		                	intent.putExtra("spname", selectedSP.getSPName());
		                	intent.putExtra("openreg", selectedSP.getOpenReg());
		                	startActivity(intent);					
						}
						catch(Exception ex)
						{
							AlertDialog.Builder b=new AlertDialog.Builder(getActivity());
				            b.setMessage(ex.toString());
				            b.show();
						}
					}});
			     
			}
			catch(Exception ex)
			{
	        	AlertDialog.Builder b=new AlertDialog.Builder(getActivity());
	            b.setMessage(ex.toString());
	            b.show();				
			}
			
			return  spMain;
		}
		
		
		@Override
		public void onStop(){
			super.onStop();
		}
		
		@Override
		public void onDestroy() {
		    super.onDestroy();
		    getActivity().unregisterReceiver(onGetSPService);
		    getActivity().unregisterReceiver(onSPNotification);
		}
		
	    BroadcastReceiver onGetSPService = new BroadcastReceiver()
	    {
	        public void onReceive(Context context, Intent intent) 
	        {
				if(progressDialog.isShowing())
				{
					progressDialog.cancel();
				}
	            
	            // A broadcast with no result extra is treated as an unknown error: a toast appears
	            // and this screen is replaced by MyMainPage. Otherwise "4" goes to
	            // goAndSetMemberPlan, "2" to Logout, and any other value passes the infoxml extra
	            // on to setSPInfo.
	            if(intent.hasExtra("result"))
	            {
	            	if(intent.getStringExtra("result").equals("4"))
	            	{
	            		commonfun.goAndSetMemberPlan(getActivity(), true);
	            	}else if(intent.getStringExtra("result").equals("2"))
	            	{
	            		commonfun.Logout(getActivity(), false);	            		
	            	}else{	            	
	            		setSPInfo(intent.getStringExtra("infoxml"));
	            	}
	            }else{
	        		Toast.makeText(getActivity(), R.string.unknow_error, 2000).show();
	        		
	        		Intent i = new Intent();
	        		i.setClass(getActivity() , MyMainPage.class);
	        		startActivity(i);
	        		getActivity().finish();	            	
	            }
	        }	        
	    };    
	    
	    BroadcastReceiver onSPNotification = new BroadcastReceiver() {
	        public void onReceive(Context context, Intent intent) 
	        {
	            // Expects the extras spname and status; showSPResult picks the dialog by status.
	            Bundle bundle = intent.getExtras();
	            String spname = bundle.getString("spname");
	            int status = bundle.getInt("status");
	            
	            showSPResult(spname, status);      
	        }
	    };    	   
	    
		
		//------- GetSPName Thread Start -------
		private Document doc;
	    
	    private HandlerThread handlerThread_url1 = null;
	    private String handlerThread_url1_name = "HttpUrl1";
	    private Handler handler_url1 = null;
	    /**
	     * Same one-shot pattern as the comments worker. It walks every GetServiceProviders element
	     * and builds SPMainInfo entries plus a parallel list of their Status values. It then quits
	     * this thread's Looper, swaps both lists on the UI thread, and calls loadSPData.
	     */
	    private Runnable runnable_url1 = new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				final Activity activity = getActivity();
				if (activity == null) {
					Looper.myLooper().quit();
					return;
				}
	    		
	    		org.dom4j.Element rootElm=doc.getRootElement();
	    		List<org.dom4j.Element> nodes=rootElm.elements("GetServiceProviders");
	    		    		
				Bitmap bm = null;
				
				final List<Integer> newStatus = new ArrayList<Integer>();
				final List<SPMainInfo> newInfo = new ArrayList<SPMainInfo>();
				
				for(Iterator<org.dom4j.Element> it=nodes.iterator();it.hasNext();){
		        	
		        	org.dom4j.Element elm=it.next();
					
		        	// SPID, SPName, SPDescription, Phone, CustomerID and ProfileImgUrl are read
		        	// without a null check and throw NullPointerException when absent. Status
		        	// defaults to "1200" and OpenReg to "false".
		        	String SPID =elm.element("SPID").getText();
		        	String SPName =elm.element("SPName").getText();
		        	String SPServiceLevel;
		        	// Both branches read SPServiceLevel, so the locale does not change the value.
		        	if(Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("TW"))
		        	{
		        		SPServiceLevel =elm.element("SPServiceLevel").getText();
		        	}else{
		        		SPServiceLevel =elm.element("SPServiceLevel").getText();
		        	}
		        	String SPDescription =elm.element("SPDescription").getText();
		        	String Phone =elm.element("Phone").getText();
		        	String CustomerID =elm.element("CustomerID").getText();
		        	String Status;
		        	if (elm.element("Status")==null)
		        	{
		        		Status = "1200";
		        	}else{
		        		Status =elm.element("Status").getText();
		        	}
		        	String Url =elm.element("ProfileImgUrl").getText();
		        	String OpenReg;
		        	if (elm.element("OpenReg")==null)
		        	{
		        		OpenReg = "false";
		        	}else{
		        		OpenReg =elm.element("OpenReg").getText();
		        	}					
		        	
					String picName = "pic_mug_shot";
					if(Url == null || Url.isEmpty())
					{
						picName = "pic_mug_shot";
					}else{
						// Same naming rule as the comments page: the text after the last '/', or
						// the whole string when there is none.
						picName = Url.substring(Url.lastIndexOf("/")+1, Url.length());
					}

					// Names containing pic_mug_shot or logo use the bundled titlebar_icon drawable
					// instead of a cached file.
					if(picName.contains("pic_mug_shot") || picName.contains("logo"))
					{
						bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.titlebar_icon);						
					}else{
						
						// As on the comments page, a picture is recorded in the database only
						// after its PNG file was written, and every picture is then reread from
						// that file.
						if (!dbHelper.CheckPicExist(picName)) {
							
							bm = commonfun.getBitmapFromURL(Url);

							if (bm!=null) {
								try {
									FileOutputStream fos = activity.openFileOutput(picName,
											Context.MODE_PRIVATE);
									bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
									fos.flush();
									fos.close();
									dbHelper.InsertPic(picName);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}							
						} 						
						
				        try {
				        	FileInputStream foi = activity.openFileInput(picName);				        
				            BufferedInputStream buf = new BufferedInputStream(foi); 
				            byte[] bytes = IOUtils.toByteArray(buf);
				        
				            bm = commonfun.decodeFile(bytes, 70);
				        
				            if (foi != null) 
				            {				            
				            	foi.close();				            	
				            }
				            if (buf != null) 
				            {
    			            	buf.close();
				            }
				        } catch (FileNotFoundException e) {
				            e.printStackTrace();
				        } catch (IOException e) {
				            e.printStackTrace();
				        }												
					}
					
	                // Boolean.valueOf returns true only for "true", ignoring case, so any other
	                // OpenReg text gives false. The three Integer.valueOf calls throw
	                // NumberFormatException on non-numeric text, and nothing here catches it.
	                SPMainInfo sp=new SPMainInfo(Integer.valueOf(SPID), SPName, SPServiceLevel, SPDescription, Phone, Integer.valueOf(CustomerID), Integer.valueOf(Status), bm, Boolean.valueOf(OpenReg));
	                
	                // newStatus stays index-aligned with newInfo: one entry per provider, in XML
	                // order.
	                newStatus.add(Integer.valueOf(Status));
	                
	                newInfo.add(sp);
		        }
				Looper.myLooper().quit();
				if (getActivity() == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// spstatus is changed only here and in setSPInfo, both on the UI thread,
						// so the activity's title-button checks never see a half-filled list.
						spstatus.clear();
						spstatus.addAll(newStatus);
						listSPMainInfo.clear();
						listSPMainInfo.addAll(newInfo);
						loadSPData();
						}
					});
				
			}
		};	    
	    //------- GetSPName Thread Start End -------		
		

	    public void showSPResult(String spname, int status)
	    {
	    	// 1201 selects the cancel dialog, which hides the title button. Every other status,
	    	// including the default 1200, shows the apply dialog, which shows the button.
	    	if(status == 1201)
	    	{
	    		showCancelSPSuccessDialog(spname);
	    	}else{
	    		showApplySPSuccessDialog(spname);
	    	}		
	    }
		
	    private void showApplySPSuccessDialog(String spname)    
	    {    
            View msgView = LayoutInflater.from(getActivity()).inflate(R.layout.center_titled_on_dialog, null);
            TextView tvTitle = (TextView) msgView.findViewById(R.id.tvTitle);
            // Not cancelable, so the only exit is the submit button, which fetches the provider
            // list again.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setCancelable(false)
	        .setPositiveButton(getResources().getString(R.string.submit), new DialogInterface.OnClickListener() {
	                @Override
            		public void onClick(DialogInterface dialog, int which) {
	        			getSPInfoService();
	        		}
	        	});

            final AlertDialog alert = builder.create();
	    
            tvTitle.setText(getResources().getString(R.string.apply_success));
           
            TextView tvMessage  = (TextView) msgView.findViewById(R.id.tvLine2);
            tvMessage.setText(getResources().getString(R.string.up_brackets)+spname+getResources().getString(R.string.professional_team_be_your_best_helper));
            alert.setView(msgView);
            alert.show();
	        
            // Updates the activity's title button right away, before the new fetch refills
            // spstatus.
            mOnFragmentListener.onTitleBtnVisible(true);
	    }

	    private void showCancelSPSuccessDialog(String spname)    
	    {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("").setCancelable(false)
	        .setPositiveButton(getResources().getString(R.string.submit), new DialogInterface.OnClickListener() {
	                @Override
            		public void onClick(DialogInterface dialog, int which) {
	        			getSPInfoService();
	        		}
	        	});
            final AlertDialog alert = builder.create();
	    
            View msgView = LayoutInflater.from(getActivity()).inflate(R.layout.center_text_dialog, null);
            TextView tvMessage = (TextView) msgView.findViewById(R.id.tvMessage);
            tvMessage.setText(getResources().getString(R.string.you_have_canceled)+spname+getResources().getString(R.string.team_that_provides_service));
            alert.setView(msgView);
            alert.show();
            
            mOnFragmentListener.onTitleBtnVisible(false);
	    }

	    
		/**
		 * Clears the grid list, parses on the UI thread, empties spstatus and starts runnable_url1
		 * on a new HandlerThread. An empty string shows no_internet_connection_right_now instead.
		 * If parseText throws, listSPMainInfo is already cleared but spstatus keeps its old
		 * values, and the error text is shown in a dialog.
		 */
		public void setSPInfo(String infoxml)
	    {
        	try
        	{
        		if(!infoxml.equals(""))
	    	    {
                listSPMainInfo.clear();
        		
            	doc = DocumentHelper.parseText(infoxml);
            	
            	// Until the worker posts, spstatus is empty, so any title-button check made in
            	// between hides the button.
            	spstatus.clear(); 
        		
				handlerThread_url1 = new HandlerThread (handlerThread_url1_name);
				handlerThread_url1.start ();
            	handler_url1 = new Handler (handlerThread_url1.getLooper ());
            	handler_url1.post (runnable_url1);	    	    
			    
        		}else{
        			Toast.makeText(getActivity(),
        						   		getResources().getString(R.string.no_internet_connection_right_now),
        								2000).show();	        			
        		}
        	}
        	catch(Exception ex)
        	{
	        	AlertDialog.Builder b=new AlertDialog.Builder(getActivity());
	            b.setMessage(ex.toString());
	            b.show();
        	}	    	        	
	    }
		
	    /**
	     * Offline calls do nothing: no dialog and no service start. Online calls show a progress
	     * dialog that onGetSPService cancels.
	     */
	    public void getSPInfoService()
	    {
            if (commonfun.haveInternet(getActivity(), true)) {
    			progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.processing), true);

                Intent intent = new Intent();
        		intent.setClass(getActivity() , GetSPService.class);
        		
        		getActivity().startService(intent);
            }
	    }	    		
	    
	    
	    /**
	     * Notifies the activity first, so the title button follows the new spstatus even when the
	     * list is empty. The grid adapter is replaced only for a non-empty list, so an empty reply
	     * leaves the old cells.
	     */
	    public void loadSPData()
	    {
	        	mOnFragmentListener.onLoadSPData();
		        
	        	if(listSPMainInfo.size()!=0){
		        	mGridMain.setAdapter(new SPMainInfoAdapter(getActivity(), listSPMainInfo));
	        	}
	    }
	    
	}
	
    
    /**
     * Opens SPQuestion without finishing this screen, so leaving SPQuestion comes back here.
     */
    public void onClickTitleBarButton(View view){
		Intent intent = new Intent();
		intent.setClass(SPNewMainPage.this , SPQuestion.class);
		startActivity(intent);
	}
	
	
    @Override
    public void onBackPressed(){
		Intent intent = new Intent();
		intent.setClass(SPNewMainPage.this , MyMainPage.class);
		startActivity(intent);
    	this.finish();
    }	
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	
	/**
	 * Restyles the tabs only when the position differs from new_point, which is updated on every
	 * call. Both pages apply the same spstatus rule to the title button, so a swipe only
	 * re-evaluates its visibility.
	 */
	@Override
	public void onPageSelected(int position) {
        
		if(new_point!=position){
			switch(position)
			{
			case 0:
				   setLeftButton();
				   
				   if (spstatus!=null && !spstatus.isEmpty() && spstatus.get(0).intValue() == 1201) {
				        myTitleBtn.setVisibility(View.VISIBLE);
				   }else{
				        myTitleBtn.setVisibility(View.INVISIBLE);
				   }
				   
           		   break;
			case 1:
				   
				   setRightButton();
				   
				   if (spstatus!=null && !spstatus.isEmpty() && spstatus.get(0).intValue() == 1201) {
					    myTitleBtn.setVisibility(View.VISIBLE);
				   }else{
					    myTitleBtn.setVisibility(View.INVISIBLE);
				   }
				    
			       break;
			}
		}
		new_point = position;

	}

	/**
	 * Setting new_point before setCurrentItem makes the following onPageSelected see no change.
	 * This path therefore moves the page without calling setLeftButton or setRightButton.
	 */
	SPTabSwitcher.OnItemClickLisener onItemClickLisener = new SPTabSwitcher.OnItemClickLisener() {
		
		@Override
		public void onItemClickLisener(View tabView, int index) {
			
			switch(index){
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
			}
		}
	};
	
	
	/**
	 * Styles the tabs first, then moves the pager. onPageSelected then sees a changed position and
	 * applies the same styling again.
	 */
	public void onSwitchLeftContent(View v){
		setLeftButton();
		mViewPager.setCurrentItem(0);
	}
	
	public void onSwitchRightContent(View v){
		setRightButton();
		mViewPager.setCurrentItem(1);
	}
	
	/**
	 * Exactly one tab carries the tabswitcher_short background and fcous_color text at a time.
	 */
	private void setLeftButton(){
		btnLeft.setBackgroundResource(R.drawable.tabswitcher_short);
		btnLeft.setTextColor(fcous_color);


		btnRight.setBackgroundDrawable(null);
		btnRight.setTextColor(nonfcous_color);
	}
	
	private void setRightButton(){
		
		btnLeft.setBackgroundDrawable(null);
		btnLeft.setTextColor(nonfcous_color);
		
		btnRight.setBackgroundResource(R.drawable.tabswitcher_short);
		btnRight.setTextColor(fcous_color);
	}

	/**
	 * Called by SPMainFragment after an apply or cancel result; it sets visibility directly
	 * without consulting spstatus.
	 */
	@Override
	public void onTitleBtnVisible(boolean check) {
		myTitleBtn.setVisibility(check ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Looks the button up again and reapplies the spstatus rule after each provider reload. A
	 * title bar without btnTitle is left untouched.
	 */
	@Override
	public void onLoadSPData() {
		  
		myTitleBtn = (Button) this.findViewById(R.id.btnTitle);
        if(myTitleBtn != null)
        {
        	myTitleBtn.setText(R.string.strspquestion);
        	if(spstatus != null && !spstatus.isEmpty() && spstatus.get(0).intValue() == 1201)
        	{
        		myTitleBtn.setVisibility(View.VISIBLE); 
        	}else{
        		myTitleBtn.setVisibility(View.INVISIBLE);
        	}
        }	
	}	
	
	/**
	 * Footer tab handlers each start their target and finish this activity, so this screen does
	 * not stay on the back stack.
	 */
	public void goToTabMe(View v){
		Intent intent = new Intent();
		intent.setClass(SPNewMainPage.this , me_main.class);
		startActivity(intent);
    	this.finish();
	}

	public void goToTabMeasure(View v){
		Intent intent = new Intent();
		Bundle bData = new Bundle();		
		// The measure, sport and meal targets all receive NewOrEdit set to true in their extras.
		bData.putBoolean("NewOrEdit", true);
		intent.putExtras(bData); 	
		intent.setClass(SPNewMainPage.this , wgt_add.class);
		startActivity(intent);
    	this.finish();
	}	

	public void goToTabSport(View v){
		
		Intent intent = new Intent();
		Bundle bData = new Bundle();		
		bData.putBoolean("NewOrEdit", true);
		intent.putExtras(bData); 	
		intent.setClass(SPNewMainPage.this , NewOrEditSportRecord.class);
		startActivity(intent);
    	this.finish();
	}		
	
	public void goToTabMeal(View v){
		
		Intent intent = new Intent();
		Bundle bData = new Bundle();		
		bData.putBoolean("NewOrEdit", true);
		intent.putExtras(bData); 	
		intent.setClass(SPNewMainPage.this , NewOrEditMealRecord.class);
		startActivity(intent);
    	this.finish();
	}		
	
	public void goToTabMenu(View v){
		Intent intent = new Intent();
		intent.setClass(SPNewMainPage.this , MyMainPage.class);
		startActivity(intent);
    	this.finish();
	}		
	

	public void goToOnline(View v){
	}	
	
	
}
