/*
 * Account recovery screen: the user types an email and taps the query text. If CommonFunction
 * accepts the email format, GetAccountAndPasswordByEmailService is started with the email and a
 * language type, and "processing" is shown. The answer comes back as a broadcast to
 * ResponseReceiver, which is registered in onCreate and unregistered in onDestroy. A true result
 * shows a toast and closes the screen; anything else keeps the screen open with a "not registered"
 * toast and a cleared status line.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.entity.CommonFunction;
import com.zendarel.service.GetAccountAndPasswordByEmailService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tw.com.draveria.R;

public class GetAccountAndPasswordActivity extends Activity{
	private EditText etEmail;
	/**
	 * Kept as a field so onDestroy unregisters the same instance that onCreate registered.
	 */
	private ResponseReceiver receiver;
	
	private TextView tvResult;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.getaccountandpasswordactivity);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etEmail.requestFocus();
        tvResult=(TextView) findViewById(R.id.tvResult);

        //接收接收動作
      	receiver =new ResponseReceiver();
  		IntentFilter filter = new IntentFilter();
  		// The action constant lives on the inner receiver class, and the service result must use
  		// it to be delivered here.
  		filter.addAction(ResponseReceiver.GetAccountAndPasswordByEmailService);
  		filter.addCategory(Intent.CATEGORY_DEFAULT);
  		//註冊接收動作
  		if (Build.VERSION.SDK_INT >= 33) {
  			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
  		} else {
  			registerReceiver(receiver, filter);
  		}
      			
        
        TextView tvQuery=(TextView) findViewById(R.id.tvQuery);
        
        tvQuery.setOnClickListener(new OnClickListener(){
			@Override
			
			public void onClick(View v) {
				if(CommonFunction.checkEmailAddressFormat(etEmail.getText().toString()))
				{
				  Intent intent = new Intent();
				  // The language type comes from a string resource, so it follows the device
				  // locale's resource set.
				  String languageType = getResources().getString(R.string.use_language_Type);
				  intent.putExtra("languageType", languageType);
				  intent.putExtra("email", etEmail.getText().toString());
				  intent.setClass(GetAccountAndPasswordActivity.this,GetAccountAndPasswordByEmailService.class);
		      	  startService(intent);
				  // Stays on screen until ResponseReceiver clears it or the activity finishes.
				  tvResult.setText(R.string.processing);
				} 
				else
				{
					// The keyboard is hidden before the toast, and the status line is cleared so
					// no stale "processing" text remains.
					InputMethodManager imm = (InputMethodManager)getSystemService( INPUT_METHOD_SERVICE );
					imm.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
				  Toast.makeText(GetAccountAndPasswordActivity.this, R.string.please_input_correct_email, 1).show();
				  tvResult.setText("");
			    }
			}
        	
        });
        
	}	
		@Override
		public void onDestroy()
		{
			super.onDestroy();
			unregisterReceiver(receiver);
			
		}

	 public boolean isValidEmail(String email) 
	 {
		    boolean isValidEmail = false;
		    String emailExpression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		    CharSequence inputStr = email;
		    Pattern pattern = Pattern.compile(emailExpression, Pattern.CASE_INSENSITIVE);
		    Matcher matcher = pattern.matcher(inputStr);
		    if (matcher.matches()) 
		    {
		        isValidEmail = true;
		    }
		        return isValidEmail;
	 }
	 
	public class ResponseReceiver extends BroadcastReceiver {
		public static final String GetAccountAndPasswordByEmailService = "draveria_GET_ACCOUNTANDPASSWORDBYEMAIL_SERVICE";
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the registered action is handled; any other action is ignored.
			if (intent.getAction().equals(
					GetAccountAndPasswordByEmailService)) {
				// Boolean.valueOf is true only for "true" in any letter case, so a missing or
				// other result falls into the not-registered branch.
				boolean hasAccount = Boolean.valueOf(intent.getStringExtra("result"));
				if (hasAccount) {
					Toast.makeText(GetAccountAndPasswordActivity.this, R.string.get_account_and_password_in_email, 1).show();
					
					finish();
				} else {
					InputMethodManager imm = (InputMethodManager)getSystemService( INPUT_METHOD_SERVICE );
					imm.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
					Toast.makeText(GetAccountAndPasswordActivity.this, R.string.email_no_registration, 1).show();
					tvResult.setText("");
				}
			} 
		}
	}
		
	
}
