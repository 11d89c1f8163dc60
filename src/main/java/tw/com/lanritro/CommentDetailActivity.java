/*
 * Shows one meal-history comment, with the poster's name, the date and an HTML body in a WebView.
 * If the launching intent carries the body, it is shown at once. Otherwise GetCommentsService is
 * started, and its reply broadcast is parsed as XML, shown and saved to the local database. The
 * receiver is registered in onCreate and unregistered in onDestroy. The progress dialog shown
 * while fetching is closed either by the receiver or in onStop.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommonFunction;
import com.zendarel.service.GetCommentsService;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import tw.com.draveria.R;

public class CommentDetailActivity extends Activity {
	TextView tvName;
	TextView tvDate;
	WebView webView;
	ProgressDialog progressDialog;
    /**
     * Broadcast action that the receiver below listens for. Registration uses this action together
     * with CATEGORY_DEFAULT.
     */
    public static final String GetCommentsServiceCode = "draveria_GET_COMMENTS_SERVICE";
	/**
	 * Taken from the "ServerId" extra, with -1 when the extra is absent. The receiver later uses
	 * it as the key when saving the downloaded comment.
	 */
	int intServerId;
	 CommonFunction commonfun = new CommonFunction();

	 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 建立客製化標題
        boolean customTitleSupported = requestWindowFeature(
                  Window. FEATURE_CUSTOM_TITLE );
        // 設定view界面
        setContentView(R.layout.meal_history_comment_view);
        if (customTitleSupported) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                    R.layout.titlebar);
        }
        // 設定標題名稱
        TextView myTitleText = (TextView) findViewById( R.id.textView1);
        if (myTitleText != null) {
            myTitleText.setText(R.string.meal_history_comment);
        }
        // 設定側邊隱藏BUTTON
        Button myTitleBtn = (Button) findViewById( R.id.btnTitle);
        if(myTitleBtn !=null)
        {
        	myTitleBtn.setVisibility(View.INVISIBLE);
        }
        ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
        if(myTitleImgView != null)
        {
        	myTitleImgView.setVisibility(View.INVISIBLE);
        }

        
        tvName = (TextView)findViewById(R.id.tvName);
        tvDate = (TextView)findViewById(R.id.tvDate);
        webView = (WebView)findViewById(R.id.webview);
        // Sizes the WebView's vertical margins from the screen height, less 175 dp reserved for
        // the title and the bottom area.
        DisplayMetrics displayMetrics=getResources().getDisplayMetrics();
        
        float fTitleH = 80; //標題
        float fBottomH = 95;; // 3個備註 
        
        float fWidth=displayMetrics.widthPixels/displayMetrics.density;//螢幕寬度dp
        float fHeight=displayMetrics.heightPixels/displayMetrics.density;//螢幕高度dp
        fHeight -=fTitleH+fBottomH; 
        // Converting to dp and back gives heightPixels minus 175*density. For example, 1920 px at
        // density 3 is 640 dp, minus 175 is 465 dp, or 1395 px. That gives a top margin of 139 px
        // and a bottom margin of 93 px.
        double WidthRemain = fHeight*displayMetrics.density;
         

        RelativeLayout.LayoutParams  params=(RelativeLayout.LayoutParams)webView.getLayoutParams();       
        //動態設定margin
        params.setMargins(params.leftMargin,(int)(WidthRemain/10),params.rightMargin,(int)((WidthRemain)/15));
        webView.setLayoutParams(params);
      
        // 取得傳進來的intent
        Intent itent = this.getIntent();
        intServerId = itent.getIntExtra("ServerId",-1);
        String strName = itent.getStringExtra("DisplayName");
        String strDate = itent.getStringExtra("CommentDate");
        itent.getStringExtra("Comment");
        String strContent= itent.getStringExtra("Content");
        IntentFilter ifGetCommentsService = new IntentFilter(
                GetCommentsServiceCode); 
        ifGetCommentsService.addCategory(Intent.CATEGORY_DEFAULT);
        // From API 33 the receiver is registered as not exported, so it only takes broadcasts from
        // this app.
        if (Build.VERSION.SDK_INT >= 33) {
        	registerReceiver( onGetCommentsService, ifGetCommentsService, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver( onGetCommentsService, ifGetCommentsService);
        }
        
        // Keeps only the text before the first space, then swaps dashes for slashes, so
        // "yyyy-MM-dd HH:mm" becomes "yyyy/MM/dd". A string with no space, or one that starts with
        // a space, is left whole.
        int ierIndex = strDate.indexOf(' ');
        if(ierIndex>0)
        	strDate = strDate.substring(0, ierIndex);
        strDate = strDate.replace('-', '/');
         
       //給予txt值
        tvName.setText(strName);
        tvDate.setText(strDate);

        // 若內容為空值，代表還沒下載內容
        if(strContent==null)
        {
        	//下載
        	getCommentsService(intServerId); 
        }
        else
        {
        	//顯示內容
        	webView.loadData(
        			strContent,
        			"text/html; charset=UTF-8",
        		null);
        }
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	if (progressDialog != null && progressDialog.isShowing()) 
    		progressDialog.cancel();
    }
    
    @Override
    public void onDestroy() {
      // Pairs with the registerReceiver call in onCreate.
      unregisterReceiver(onGetCommentsService); 
      super.onDestroy();
    }
    
    //服務廣撥
    BroadcastReceiver onGetCommentsService = new BroadcastReceiver() { 
        @Override 
        public void onReceive(Context context, 
                Intent intent) { 
            // Closes the dialog opened by getCommentsService whatever the result is.
            if (progressDialog != null && progressDialog.isShowing()) 
                progressDialog.cancel(); 
             
            // Parsing happens only when the "result" extra equals "0". Any other value leaves the
            // view unchanged.
            if (intent.getStringExtra("result").equals("0")) {
            	String str = intent.getStringExtra("comments");
            	
            	try {
            		
            		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            		// 不處理DOCTYPE，避免外部實體
            		try {
            			// Turns off DOCTYPE declarations so that external entities cannot be
            			// pulled in. Parsers that lack this feature throw, the exception is
            			// ignored, and parsing goes on with the defaults.
            			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            		} catch (ParserConfigurationException ignored) {
            		}
            		DocumentBuilder dBuilder;
            		dBuilder = dbFactory.newDocumentBuilder();
            		InputSource is = new InputSource(new StringReader(str));
   	  	            Document doc = dBuilder.parse(is);
   	  	            doc.getDocumentElement().normalize();
                  
	  	            // Reads the text of the first Comment element inside the first Comments
	  	            // element.
	  	            Node dataNode = doc.getElementsByTagName("Comments").item(0);
	  	            
	  	            Element elements = (Element)dataNode;
	  	            //取得欄位
	  	            str = elements.getElementsByTagName("Comment").item(0).getTextContent(); 
	  	            
		            //顯示內容
	  	          webView.loadData(
	  	        			str,
	  	        			"text/html; charset=UTF-8",
	  	        		null);
	        
	  	        	// Saves the fetched body under intServerId. Any parse or database error inside
	  	        	// this try is only printed.
	  	        	DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
	  	        	dbHelper.updateCommentData(intServerId,str);
	            } catch (Exception e) {
					e.printStackTrace();
            	}
            }
        } 
    };
	    
	//	服務呼叫
	public void getCommentsService(int commentId)
	{
        // Nothing is started and no dialog is shown unless haveInternet returns true.
        if (commonfun.haveInternet(this, true)) {
        
		// The dialog is indeterminate and stays up until the broadcast arrives or onStop cancels
		// it.
		progressDialog = ProgressDialog.show( this, "", 
			      getResources().getString( R.string.processing), true ); 
		Intent intent = new Intent();
		
		// The service receives the id as "commentId", and its answer comes back through
		// onGetCommentsService.
		intent.setClass( this, GetCommentsService.class);
      	intent.putExtra("commentId",  commentId);
      	
      	startService(intent);
        }
	}
}
