/*
 * Base activity that asks for runtime permissions and for GPS, then reports the outcome through
 * overridable hooks. A subclass calls startRequest and gets SUCCESS or FAILURE in onRequestResult.
 * On API 23 and above it uses the system request; below that, or after permanent denial, it shows
 * a dialog that leads to the app's settings page and checks again when the user comes back.
 * needGps, requestForGps and onGpsEnableResult do the same for location services. permissionCheck
 * is created only in startRequest, so needGps and onActivityResult depend on startRequest having
 * run first.
 */
package com.zendarel.utility;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zendarel.entity.PermissionCheck;

import java.util.ArrayList;
import java.util.List;

import tw.com.draveria.R;

public class RequestPermissionActivity extends FragmentActivity {
    /**
     * Result codes passed to onRequestResult and onGpsEnableResult.
     */
    public static final int SUCCESS = 334;
    public static final int FAILURE = 335;
    /**
     * Request codes that tell apart the permission flow and the location-settings flow in the
     * result callbacks.
     */
    private static final int REQUEST_PERMISSION = 333;
    private static final int REQUEST_LOCATION_SOURCE = 340;
    private PermissionCheck permissionCheck;

    /**
     * Hook for subclasses; the base version does nothing with the result.
     */
    protected void onRequestResult(int result) {

    }

    /**
     * The base version only logs the message.
     */
    protected void onRequestError(String msg) {
	Log.d("RequestPermission", msg);
    }

    protected void onGpsEnableResult(int result) {

    }

    public void startRequest(String[] permissions) {
	if (permissions == null) {
	    onRequestError("no permission to request");
	    return;
	}
	// A new PermissionCheck replaces any earlier one, so later checks refer to this permission
	// set.
	permissionCheck = new PermissionCheck(this);
	permissionCheck.setCheckPermissionArray(permissions);
	// If every permission is already granted, SUCCESS is reported at once with no dialog.
	if (permissionCheck.needRequestPermission()) {
	    String[] requestPermissions = permissionCheck.getNeedRequestPermissionArray();
	    // A null list of missing permissions is reported as an error rather than as SUCCESS or
	    // FAILURE.
	    if (requestPermissions != null) {
		// Below API 23 there is no runtime request, so the user is sent to settings through the
		// explanation dialog.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
		    requestPermissionByManual(requestPermissions);
		} else {
		    ActivityCompat.requestPermissions(this, requestPermissions, REQUEST_PERMISSION);
		}
	    } else {
		onRequestError("check failed");
	    }
	} else {
	    onRequestResult(SUCCESS);
	}
    }

    private void requestPermissionByManual(String[] needPermissions) {
	// The message is the intro, then one name per requested group, then the closing text. Location
	// and SMS are added only once through the contains check, even when both of their permissions
	// are listed, and permissions not in the switch add nothing.
	StringBuilder message = new StringBuilder();
	message.append(getResources().getString(R.string.open_permission_message));
	for (String permission : needPermissions) {

	    switch (permission) {
		case Manifest.permission.ACCESS_FINE_LOCATION:
		case Manifest.permission.ACCESS_COARSE_LOCATION:
		    String location = getResources().getString(R.string.location);
		    if (!message.toString().contains(location))
			message.append(location);
		    break;
		case Manifest.permission.CAMERA:
		    message.append(getResources().getString(R.string.camera));
		    break;
		case Manifest.permission.READ_CONTACTS:
		    message.append(getResources().getString(R.string.contact));
		    break;
		case Manifest.permission.RECEIVE_SMS:
		case Manifest.permission.READ_SMS:
		    String sms = getResources().getString(R.string.sms);
		    if (!message.toString().contains(sms))
			message.append(sms);
		    break;
		case Manifest.permission.READ_PHONE_STATE:
		    message.append(getResources().getString(R.string.phone));
		    break;
		case Manifest.permission.WRITE_EXTERNAL_STORAGE:
		    message.append(getResources().getString(R.string.storage));
		    break;
	    }
	}
	message.append(getResources().getString(R.string.strPermission));

	AlertDialog.Builder builder = new AlertDialog.Builder(this);/** 加自訂中置訊息框架 */
    	View msgView = LayoutInflater.from(this).inflate(R.layout.center_text_dialog,null);
    	TextView tvMessage = (TextView)msgView.findViewById(R.id.tvMessage);
    	tvMessage.setText(message);
    	builder.setView(msgView);
    	
	builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		// Opens this app's details page in system settings; the return is handled in
		// onActivityResult under REQUEST_PERMISSION.
		Uri packageURI = Uri.parse("package:" + getPackageName());
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
		startActivityForResult(intent, REQUEST_PERMISSION);
	    }
	});
	builder.setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		// Cancel reports FAILURE directly without rechecking.
		onRequestResult(FAILURE);
	    }
	});
	AlertDialog alertDialog = builder.create();
	// The dialog cannot be dismissed by back or an outside touch, so one of the two buttons always
	// ends the flow.
	alertDialog.setCancelable(false);
	alertDialog.setCanceledOnTouchOutside(false);
	alertDialog.show();
    }


    public boolean needGps() {
	// Below API 23 this always returns false without consulting permissionCheck.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	    if (!permissionCheck.isGpsEnable()) {
		return true;
	    }
	}
	return false;
    }

    public void requestForGps() {
	requestForGpsDialog();
    }

    private void requestForGpsDialog() {
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle(R.string.remind);
	builder.setMessage(R.string.need_turn_on_gps);
	// Only a confirm button is offered, so the user always goes to location settings and the
	// outcome arrives through onActivityResult.
	builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivityForResult(intent, REQUEST_LOCATION_SOURCE);
	    }
	});
	AlertDialog alertDialog = builder.create();
	alertDialog.setCanceledOnTouchOutside(false);
	alertDialog.setCancelable(false);
	alertDialog.show();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	// An empty grantResults array, as from an interrupted request, is ignored and no hook is
	// called.
	if (requestCode == REQUEST_PERMISSION && grantResults.length > 0) {
	    boolean isSuccess = true;
	    List<String> list = new ArrayList<String>();
	    for (String permission : permissions) {
		// Each permission's current state is checked again rather than read from grantResults.
		if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
		    isSuccess = false;
		    // A denial where no rationale should be shown is treated as "don't ask again" and
		    // collected for the settings dialog. If at least one such permission exists, the
		    // dialog is shown even when others were only plainly denied.
		    if (!shouldShowRequestPermissionRationale(permission)) {
			list.add(permission);
		    }
		}
	    }
	    if (isSuccess) {
		onRequestResult(SUCCESS);
	    } else {
		//“以后不在提示”
		if (list.size() > 0) {
		    String[] permissionArr = new String[list.size()];
		    permissionArr = list.toArray(permissionArr);
		    requestPermissionByManual
			    (permissionArr);
		} else {
		    // Every denial here can still be asked again, so FAILURE is reported without the
		    // settings dialog.
		    onRequestResult(FAILURE);
		}
	    }
	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Only RESULT_CANCELED results lead to a hook call; any other result code produces no
	// callback.
	if (resultCode == RESULT_CANCELED) {
	    if (requestCode == REQUEST_PERMISSION) {
		// Back from app settings, the permission set from startRequest is checked again to decide
		// between SUCCESS and FAILURE.
		if (permissionCheck.needRequestPermission()) {
		    onRequestResult(FAILURE);
		} else {
		    onRequestResult(SUCCESS);
		}

	    } else if (requestCode == REQUEST_LOCATION_SOURCE) {
		if (permissionCheck.isGpsEnable()) {
		    onGpsEnableResult(SUCCESS);
		} else {
		    onGpsEnableResult(FAILURE);
		}
	    }
	}
    }
}
