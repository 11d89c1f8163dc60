/*
 * Base activity that, on creation, loads the logged-in user through the database helper; when that
 * user's name is empty, it starts the login activity and finishes itself.
 */
package com.zendarel.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.entity.UserInfo;

import tw.com.lanritro.login;

public class ActivityNoMenu extends Activity {
	
	protected CommonFunction	commonfun  = new CommonFunction();
	protected DatabaseHelper	dbHelper   = new DatabaseHelper(this);
	protected UserInfo			userinfo;
	protected SoHappyParameter par		   = new SoHappyParameter();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 尚未登入時轉到登入畫面
		userinfo = dbHelper.getLoginUserInfo();
		// Needs a non-null user with a non-null name, since both are dereferenced here.
		if (userinfo.getUserName().length() == 0)
	    {
				Intent intent = new Intent();
				intent.setClass(this, login.class);
				startActivity(intent);
				
				finish();
		    	finish();
	    }
	}
}
