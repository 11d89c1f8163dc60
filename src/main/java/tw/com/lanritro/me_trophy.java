/*
 * Shows the member's trophy page in a WebView, using award HTML cached in the local database or,
 * if none is cached, a bundled asset page chosen by locale. onCreate registers
 * onGetNewAwardInfoService for the GetNewAwardInfoService action. It then starts that service
 * through CallService when a network is available and renders whatever is cached at that moment.
 * When the service broadcasts back, the receiver handles status codes 4 and 2 and renders the
 * cache again. orient, saved at creation, chooses between the normal and me_main_big asset
 * folders; only the two exact awards URLs open me_instruction.
 */
package tw.com.lanritro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.service.GetNewAwardInfoService;
import com.zendarel.utility.ActivityNoMenu;

import java.util.Locale;

import tw.com.draveria.R;

public class me_trophy extends ActivityNoMenu {

	/**
	 * Action string used for the filter that onGetNewAwardInfoService listens on.
	 */
	public static final String GetNewAwardInfoService = "draveria_GET_NEWAWARD_INFO";
	int orient;
	private WebView wvComment;
	private WebSettings websetting;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView. Unlike me_main, this screen uses the plain titlebar
        // layout in both orientations.
        boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.setContentView(R.layout.me_awardinfo);
        Configuration config = getResources().getConfiguration();
        orient = config.orientation;
        if (customTitleSupported) {      	
        	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        }
        
        //設定此頁標題
        TextView myTitleText = (TextView) findViewById(R.id.textView1);
        if (myTitleText != null) {
        	myTitleText.setText(R.string.strMyTrophy); 
        }
        
        //將按鈕與imageview 隱藏
        Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
        if (myTitleBtn != null) {
        	// The text is set, but the button is hidden right after, so it never shows.
        	myTitleBtn.setText(R.string.strSave);
        	myTitleBtn.setVisibility(View.INVISIBLE);
        }
        
        ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
        if (myTitleImgView != null) {
        	myTitleImgView.setVisibility(View.INVISIBLE);
        }
        
        //上次同步時間
        TextView txtDate = (TextView) findViewById(R.id.tvUpdateTime);
		commonfun.GetNowTimeTitle(txtDate, this);
		
		//顯示webview : start
		wvComment = (WebView)findViewById(R.id.wvMain);
		wvComment.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wvComment.setBackgroundColor( 0 );
		wvComment.setWebViewClient(new AwardWebViewClient());
		
		websetting = wvComment.getSettings();
          
        //如果是平板電腦,要預設以200%的比例顯示
        if (orient!=2) {
	        // As on the Me page, the page opens at 200 percent zoom only in portrait on LARGE or
	        // XLARGE screens.
	        if ( ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) || ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) ){
		        if (websetting != null)
		        	wvComment.setInitialScale(200);
	        }
        }
		//顯示webview : end     
        IntentFilter filter = new IntentFilter(me_trophy.GetNewAwardInfoService);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // On API 33 and above the receiver is registered as not exported, so it accepts only this
        // app's broadcasts.
        if (Build.VERSION.SDK_INT >= 33) {
        	registerReceiver(onGetNewAwardInfoService, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(onGetNewAwardInfoService, filter);
        }
        
        //宣告呼叫Service
        CallService();
        
        // Renders the cache right after starting the service, so older award HTML shows until the
        // broadcast triggers a reload. No href rewriting is done here, unlike me_main.
        String strHtml = dbHelper.GetHtmlData(userinfo.getUserName(), "ol_MeAwardHtml");
    	if (strHtml != null && strHtml.length() > 0 && !strHtml.equals("anyType{}")) {
    		if (orient != 2) {
    			strHtml = strHtml.replaceAll("images/", "file:///android_asset/images/");
    			wvComment.loadDataWithBaseURL("file:///android_asset/", strHtml, "text/html", "UTF-8", "");
    		} else {
    			strHtml = strHtml.replaceAll("images/", "file:///android_asset/me_main_big/images/");
    			wvComment.loadDataWithBaseURL("file:///android_asset/me_main_big/", strHtml, "text/html", "UTF-8", "");
    		}
    	} else
    	{
    		// Portrait picks a page for zh-TW, zh-CN or any en locale and falls back to the zh-tw
    		// page otherwise; landscape always uses me_main_big/award.htm.
    		if (orient != 2) {
	            //繁體屏
	    		if ( (Locale.getDefault().getLanguage().equals("zh")) && (Locale.getDefault().getCountry().equals("TW")) ) { 
	    			wvComment.loadUrl("file:///android_asset/award_zh-tw.htm"); 
	            //簡體屏         
	            } else if ( (Locale.getDefault().getLanguage().equals("zh")) && (Locale.getDefault().getCountry().equals("CN")) ) {  
	            	wvComment.loadUrl("file:///android_asset/award_zh-cn.htm");           
	            //美國屏
	            } else if ( (Locale.getDefault().getLanguage().equals("en")) ) {  
	            	wvComment.loadUrl("file:///android_asset/award_en-us.htm");          
	            //預設為繁體字
	            } else {  
	            	wvComment.loadUrl("file:///android_asset/award_zh-tw.htm");          
	            }
    		} else {
    			wvComment.loadUrl("file:///android_asset/me_main_big/award.htm");
    		}
    	}    	
    }
      
    /**
     * Field receiver, so the same instance is used for register and unregister.
     */
    BroadcastReceiver onGetNewAwardInfoService = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// 取回 Service 傳來的資料 : start
    		int tmpCounter=0;
    		// A non-null result ends after one pass; a null result loops until the counter hits
    		// 1000 and nothing is acted on.
    		do{
    			tmpCounter++;
    			if (intent.getStringExtra("result")!=null) {
    				if (intent.getStringExtra("result").equals("4")) {
    					//狀態4要設定會員計畫
    					commonfun.goAndSetMemberPlan(me_trophy.this, true);
    					
    				}
    				else if (intent.getStringExtra("result").equals("2")) {
    					// Result 2 is handled by commonfun.Logout, not the inline dialog used in
    					// me_main.
    					commonfun.Logout(me_trophy.this, false);
    				}
    			}	
    		}while (intent.getStringExtra("result")==null && tmpCounter<1000);
    		
    		// Reloads after every broadcast whatever the result, but only when the cache has
    		// content; otherwise the current page stays.
    		String strHtml = dbHelper.GetHtmlData(userinfo.getUserName(), "ol_MeAwardHtml");
        	if (strHtml != null && strHtml.length() > 0 && !strHtml.equals("anyType{}")) {
        		if (orient != 2) {
        			strHtml = strHtml.replaceAll("images/", "file:///android_asset/images/");
        			wvComment.loadDataWithBaseURL("file:///android_asset/", strHtml, "text/html", "UTF-8", "");
        		} else {
        			strHtml = strHtml.replaceAll("images/", "file:///android_asset/me_main_big/images/");
        			wvComment.loadDataWithBaseURL("file:///android_asset/me_main_big/", strHtml, "text/html", "UTF-8", "");
        		}
        	}
    		// 取回 Service 傳來的資料 : end
    	}	
    };
	
    protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(onGetNewAwardInfoService);
    }
    
     private void CallService() {
    	// Without a network no service starts and no broadcast follows, so the page keeps the
    	// content rendered in onCreate.
    	if (commonfun.haveInternet(this, true)) {
	     	Intent intent = new Intent();
	    	//宣告GetNewAwardInfoService
	    	intent.setClass(this, GetNewAwardInfoService.class);
	        //判斷Orientation為何
	        if (orient!=2) {
	        	intent.putExtra("ORIENTATION", "PORTRAIT");
	        } else {
	        	intent.putExtra("ORIENTATION", "LANDSCAPE");
	        }
	    	startService(intent);
    	}
     }
     
     /**
      * Maps n1 to n4 onto tvGood1 to tvGood4 and n5 to n8 onto tvBad1 to tvBad4.
      */
     private void SetInfo(Intent intent) {
     	// 設定狀態燈號
     	
     	SetTextValue(R.id.tvGood1, intent.getStringExtra("n1"));
    	SetTextValue(R.id.tvGood2, intent.getStringExtra("n2"));
    	SetTextValue(R.id.tvGood3, intent.getStringExtra("n3"));
    	SetTextValue(R.id.tvGood4, intent.getStringExtra("n4"));
    	SetTextValue(R.id.tvBad1, intent.getStringExtra("n5"));
    	SetTextValue(R.id.tvBad2, intent.getStringExtra("n6"));
    	SetTextValue(R.id.tvBad3, intent.getStringExtra("n7"));
    	SetTextValue(R.id.tvBad4, intent.getStringExtra("n8"));
     }
     
     private void SetTextValue(int iTarget, String strValue) {
     	// Each target id must exist in the current layout; findViewById gives null otherwise and
     	// setText then throws. A missing extra sets null text.
     	TextView txtTarget = (TextView)findViewById(iTarget);
     	txtTarget.setText(strValue);
     }
     
     @Override
     public void onBackPressed() {
     	// Back returns to me_main instead of the previous screen, and this activity finishes.
     	Intent i = new Intent();		
     	i.setClass(this, me_main.class);		
 		startActivity(i);
 		finish();
     }
     
 	private class AwardWebViewClient extends WebViewClient {    

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		 
			//點選awards連結時開啟說明頁,其他連結不處理
			if( (url.equals("file:///android_asset/awards")) || (url.equals("file:///android_asset/me_main_big/awards")) ) {
				Intent it = new Intent();
				it.setClass(me_trophy.this, me_instruction.class);
				startActivity(it);	
			}		
			return true;
		}
	}

}
