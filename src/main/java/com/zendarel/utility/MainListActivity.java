/*
 * Provides a ListActivity counterpart to the main activity's startup and menu handling. onCreate
 * loads the login user and, if the name is null or empty, opens the login screen and finishes.
 * Otherwise it starts the same locale-chosen upload service when not in landscape and online. The
 * options menu is inflated from R.menu.menus.
 */
package com.zendarel.utility;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.AndroidPNUploadService;
import com.zendarel.service.C2DMUploadService;

import java.util.Locale;

import tw.com.lanritro.login;
import tw.com.draveria.R;

public class MainListActivity extends ListActivity {

	protected UserInfo userinfo ;
	protected  CommonFunction commonfun = new CommonFunction();
	public DatabaseHelper dbHelper = new DatabaseHelper(this);
	protected SoHappyParameter par = new SoHappyParameter();

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		userinfo = dbHelper.getLoginUserInfo();
		
		// Unlike MainActivity, a missing login sends the user to the login screen before closing.
		if (userinfo.getUserName() == null || userinfo.getUserName().length() == 0) {
			Intent intent = new Intent();
			intent.setClass(this, login.class);
			startActivity(intent);
			this.finish();
		} else {
			
			//依地區啟動上傳服務: "中國"使用 AndroidPN, 其他使用 C2DM
			Configuration conf = this.getResources().getConfiguration();
			// Orientation is read here on each creation rather than kept in a field.
			if (conf.orientation != Configuration.ORIENTATION_LANDSCAPE &&
					commonfun.haveInternet(MainListActivity.this, false)) {
				if (Locale.getDefault().getLanguage().equals("zh")
						&& Locale.getDefault().getCountry().equals("CN")) {
					Intent intent = new Intent();
					intent.setClass(MainListActivity.this,
							AndroidPNUploadService.class);
					startService(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(MainListActivity.this,
							C2DMUploadService.class);
					startService(intent);
				}
		}

			
		
	}

}


@Override
public boolean onCreateOptionsMenu(Menu menu) {
	super.onCreateOptionsMenu(menu);
	
	MenuInflater inflater = new MenuInflater(this);
	inflater.inflate(R.menu.menus, menu);

	// Returning true makes the inflated menu visible.
	return true;
}


@Override
public boolean onOptionsItemSelected(MenuItem item) {
	
	item.getItemId();
	return true;
}

public boolean onPrepareOptionsMenu(Menu menu){
	
	return super.onPrepareOptionsMenu(menu);
}
}
