/*
 * Shows a welcome layout with no title bar, then starts the login activity. A background thread
 * vibrates for 300 ms and waits two seconds before doing so, which keeps the UI thread free during
 * the wait. The activity then finishes, so pressing back from login does not return to it.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.Window;

import tw.com.draveria.R;

public class WelcomePage extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    
        super.onCreate(savedInstanceState);
         // The no-title feature must be requested before setContentView.
         requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.welcome);
        //直接進入login activity
        new Thread(new Runnable(){
        	public void run() {
        		
        		//vibrator振動
        		Vibrator vb=(Vibrator)getApplication().getSystemService(VIBRATOR_SERVICE);
        		//震動
        		vb.vibrate(300);
        		//停止兩秒，然後執行login activity
        		SystemClock.sleep(2000);
        		
        		Intent intent =new Intent();
        		intent.setClass(WelcomePage.this, login.class);
        		startActivity(intent);
        		WelcomePage.this.finish();   		
			}
        }).start();
    }
}
