/*
 * Shows a service provider's explanation page and lets the user apply for, or cancel, that service
 * from the title-bar button. The launching intent supplies the page URL, ids, status, provider
 * name and whether registration is open. Status 1201 makes the button cancel, and 1200 or 1202
 * make it apply. Confirming starts a background service and shows a progress dialog. The result
 * comes back as a broadcast caught by one of two receivers, registered in onCreate and
 * unregistered in onDestroy. Each receiver dismisses the dialog, then either rebroadcasts success
 * and closes or shows a failure toast.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.utility.ActivityNoMenu;

import tw.com.draveria.R;

public class SPApply extends ActivityNoMenu {
	
	// =========================================================
	// CONSTANT
	// =========================================================
	public static final String ApplySPService = "draveria_Apply_SP_SERVICE";
	/**
	 * ApplySPService and CancelSPService are the actions the two result receivers are registered
	 * for in onCreate.
	 */
	public static final String CancelSPService = "draveria_CANCEL_SP_SERVICE";
	public static final String CheckSPPermission = "draveria_Check_SP_Permission";
	public static final String SetSPSerialNo = "draveria_Set_SP_SerialNo";
	
	// =========================================================
	// OBJECT
	// =========================================================
	private WebView webview = null;
	private WebSettings websetting = null;
	
	private String url;
	private int customerid;
	private int spid;
	private String spname;
	/**
	 * Service state code from the launching intent; 1201 selects the cancel path, and on confirm
	 * only 1200 or 1202 lead to apply.
	 */
	private int status;
	
	/**
	 * Created only when a service is started; the receivers cancel it once the result broadcast
	 * arrives.
	 */
	private ProgressDialog progressDialog;

	/**
	 * When false the title button stays invisible, so neither apply nor cancel can be started from
	 * this screen.
	 */
	private boolean openreg;
	/**
	 * Dialog message and button labels, filled in onCreate according to status and read when the
	 * confirm dialog is built.
	 */
	private String strMessage;
	private String strConfirm;
	private String strCancel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// request a custom title bar
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.sp_apply);
		
		Intent intent = getIntent();
		// getExtras is dereferenced directly, so the activity must be started with extras; a
		// missing key gives null for strings, 0 for ints and false for openreg.
		url = intent.getExtras().getString("url");
		customerid = intent.getExtras().getInt("customerid");
		spid = intent.getExtras().getInt("spid");
		status = intent.getExtras().getInt("status");
		spname = intent.getExtras().getString("spname");
		openreg = intent.getExtras().getBoolean("openreg");
		
		// WebView 
		webview = (WebView) findViewById(R.id.wvSPApply);
		// Passing true also clears cached disk files, so the page is fetched afresh.
		webview.clearCache(true);
		
		websetting = webview.getSettings();        
		websetting.setJavaScriptEnabled(true);
		websetting.setBuiltInZoomControls(true);
		// tel: links open the dialer and reload the page, and http or https links are handed to
		// another app through ACTION_VIEW. Returning false for any other scheme lets the WebView
		// load it itself.
		webview.setWebViewClient(new WebViewClient() {
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
              boolean result = true;
              // for phone
              if(url.startsWith("tel:")) {
                  Intent intent = 
                          new Intent(Intent.ACTION_DIAL, 
                                  Uri.parse(url));
                  startActivity(intent);
                  view.reload();
              } else if (url != null && (url.startsWith("http://") 
              		|| url.startsWith("https://"))){
                  view.getContext().startActivity(
                          new Intent(Intent.ACTION_VIEW, 
                                  Uri.parse(url)));
              } else {
                  result = false;
              }
              return result;
          }
		});         
		webview.loadUrl(url);
		
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
	    }
		// set the text of the title
		TextView myTitleText = (TextView) findViewById(R.id.textView1);
		if (myTitleText != null) {
			myTitleText.setText(R.string.strSPExplain);
		}
		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
		if (myTitleBtn != null) {
			// Status 1201 is the already-applied state: the button cancels. Registration must be
			// open for the button to show at all.
			if (openreg) {	
				if (status == 1201) {
					myTitleBtn.setText(R.string.strSPCancel);
					// Built by concatenation: a prefix string, the provider name, then a suffix
					// string.
					strMessage = getResources().getString(R.string.are_you_sure_to_cancel) + spname +  getResources().getString(R.string.online_teaching_service); 
					strConfirm = getResources().getString(R.string.yes);
					strCancel = getResources().getString(R.string.no);
					myTitleBtn.setVisibility(View.VISIBLE);
				} else {
					myTitleBtn.setText(R.string.strSPApply);
					strMessage = getResources().getString(R.string.you_have_read_treaty);
					strConfirm = getResources().getString(R.string.submit);
					strCancel = getResources().getString(R.string.strCancel);
					myTitleBtn.setVisibility(View.VISIBLE);
				}
			} else {
				myTitleBtn.setVisibility(View.INVISIBLE);
			}
		}
		ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
		if (myTitleImgView != null) {
			myTitleImgView.setVisibility(View.INVISIBLE);
		}
		
		// Both filters add the default category, and a broadcast must carry it as well as the
		// action to match.
		IntentFilter ifApplySPService = new IntentFilter(ApplySPService);
		IntentFilter ifCancelSPService = new IntentFilter(CancelSPService);
		
		ifApplySPService.addCategory(Intent.CATEGORY_DEFAULT);
		ifCancelSPService.addCategory(Intent.CATEGORY_DEFAULT);
		
		registerAppReceiver(onApplySPService, ifApplySPService);
		registerAppReceiver(onCancelSPService, ifCancelSPService);		
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 the receivers are registered as not exported, so only broadcasts from this
		// app reach them; older versions use the plain registration.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Both receivers act the same way: close the progress dialog if it is showing, then pass the
	 * ok extra to spNotificate, where a missing ok counts as failure.
	 */
	BroadcastReceiver onApplySPService = new BroadcastReceiver() {
	        public void onReceive(Context ctxt, Intent intent) {
	        	if (progressDialog.isShowing()) {
	        		progressDialog.cancel();
	            }
	            spNotificate(intent.getExtras().getBoolean("ok"));
	        }
	};
	
	BroadcastReceiver onCancelSPService = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
        	if (progressDialog.isShowing()) {
        		progressDialog.cancel();
            }
            spNotificate(intent.getExtras().getBoolean("ok"));
        }
	};	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the two registrations in onCreate.
		unregisterReceiver(onApplySPService);
		unregisterReceiver(onCancelSPService);		
	}	
	
	public void spNotificate(boolean result) {
		// On success, broadcasts the provider name with the status as it was before the operation,
		// then finishes. On failure the screen stays open with a toast so the user can retry from
		// the title button.
		if (result) {
			Intent i = new Intent();
			i.setAction("draveria_SP_NOTIFICATION");
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.putExtra("spname", spname);
			i.putExtra("status", status);
			sendBroadcast(i);
			finish();
		} else {
			Toast.makeText(this, getResources().getString(R.string.operate_failed_try_again_later), Toast.LENGTH_SHORT).show();
		}
	}
	
	public void onClickTitleBarButton(View v) {
		showConfirmApplyOrCancelSPDialog();
	}
	
	private void showConfirmApplyOrCancelSPDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SPApply.this);
		// Not cancelable, so only the two buttons close it; the message goes in a separate centred
		// view instead of setMessage.
		builder.setTitle("")
			.setCancelable(false)
			.setPositiveButton(strConfirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Any status other than 1200, 1201 or 1202 closes the dialog without starting
					// a service.
					if (status == 1201) {
						rejectSPService();
					} else if (status == 1200 || status == 1202) {
						applySPService();
					}
				}
			})
			.setNegativeButton(strCancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
		AlertDialog alert = builder.create();
		
		View msgView = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
		
		TextView tvMessage = (TextView)msgView.findViewById(R.id.tvMessage);
		tvMessage.setText(strMessage);
		
		alert.setView(msgView);
		alert.show(); 		
	}	
	
	/**
	 * Sends the customer and provider ids to the apply service, then shows an indeterminate
	 * progress dialog that the apply receiver closes.
	 */
	public void applySPService() {	
		Intent intent = new Intent();
		intent.setClass(this, com.zendarel.service.ApplySPService.class);
		intent.putExtra("customerid", customerid);
		intent.putExtra("spid", spid);
		startService(intent);
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing), true);
	}
	
	/**
	 * Same flow as applySPService, but it starts the reject service, whose result the cancel
	 * receiver handles.
	 */
	public void rejectSPService() {
		Intent intent = new Intent();
		intent.setClass(this, com.zendarel.service.RejectSPService.class);
		intent.putExtra("customerid", customerid);
		intent.putExtra("spid", spid);
		startService(intent);
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing), true);
	}
	
	// 顯示服務契約書
	public void onClick(View view) {
		// Opens the treaty screen for this provider and leaves this activity beneath it.
		Intent intent = new Intent();
		intent.setClass(this, SPTreaty.class);
		intent.putExtra("spname", spname);
		startActivity(intent);
	}
}
