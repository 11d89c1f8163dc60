/*
 * Serves as an IntentService base that loads the logged-in user when the service is created;
 * onHandleIntent does nothing here.
 */
package com.zendarel.utility;

import android.app.IntentService;
import android.content.Intent;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.entity.UserInfo;

public class MainService extends IntentService {

	protected UserInfo userinfo;
	protected DatabaseHelper dbHelper = new DatabaseHelper(this);
	protected SoHappyParameter par = new SoHappyParameter();
	protected CommonFunction commfunc = new CommonFunction();


	public MainService() {
		// The name given here names the service's worker thread.
		super("MainService");
	
	}

	@Override
	public void onCreate() {
		super.onCreate();	
		
	
 		// Loaded once per service instance, before any intent is handled.
 		userinfo = dbHelper.getLoginUserInfo();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}

}
