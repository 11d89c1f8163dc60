package tw.com.lanritro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import com.zendarel.service.AddUserKeyByUserService;
import com.zendarel.utility.MainActivity;
import com.calrovia.ble.bean.LsDeviceInfo;
import java.util.ArrayList;

import tw.com.draveria.R;

@SuppressLint("NewApi")
public class NewSmartBandRecord extends MainActivity implements ViewPager.OnPageChangeListener {

	private String TAG = "NewSmartBandRecord";

	private SQLiteDatabase db;
	private Intent intent = new Intent();
	private Bundle bData = new Bundle();
	private String mLastUpdated;

	private AlertDialog gpsAlertDialog;

	/**
	 * 檢查GPS是否開啟，未開啟則顯示提示視窗
	 */
	@Override
	public boolean needGps() {
		boolean result=false;
		//檢查版本是否支援
		if(android.os.Build.VERSION.SDK_INT >22){
			boolean gpsEnable = commonfun.isGpsEnable(this);
			if(!gpsEnable){
				// An existing dialog that is still showing is left alone, so repeated checks do
				// not stack dialogs.
				if(gpsAlertDialog!=null){
					if(!gpsAlertDialog.isShowing()){
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(R.string.remind);
						builder.setMessage(R.string.need_turn_on_gps);
						builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								// Request code 2 lets the result from location settings be
								// recognized when the user returns.
								startActivityForResult(intent, 2);
							}
						});

						gpsAlertDialog = builder.create();
						// The dialog cannot be dismissed by touching outside it or pressing back.
						// Its only way out is the button that opens location settings.
						gpsAlertDialog.setCanceledOnTouchOutside(false);
						gpsAlertDialog.setCancelable(false);
						gpsAlertDialog.show();
					}

				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.remind);
					builder.setMessage(R.string.need_turn_on_gps);
					builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivityForResult(intent, 2);
						}
					});

					gpsAlertDialog = builder.create();
					gpsAlertDialog.setCanceledOnTouchOutside(false);
					gpsAlertDialog.setCancelable(false);
					gpsAlertDialog.show();
				}
				// A true result means GPS is needed and the user has been prompted.
				result=true;
			}
		}

		return result;
	}

	//底下選單，我的資料，點選到我的資料
	public void goToTabMe(View view) {
		intent.setClass(this, me_main.class);
		startActivity(intent);
		// Each tab switch finishes this screen instead of stacking it.
		this.finish();
	}
	//底下選單，我的量測，點選到新增的我的量測
	public void goToTabMeasure(View view) {
		// The intent and bundle are fields shared by every tab handler. The NewOrEdit flag stays
		// in the bundle after it is first set, including when later tabs are opened.
		bData.putBoolean("NewOrEdit", true);
		intent.putExtras(bData);
		intent.setClass(this, wgt_add.class);
		startActivity(intent);
		this.finish();
	}
	//底下選單，我的運動，點選到新增的我的運動
	public void goToTabSport(View view) {
		bData.putBoolean("NewOrEdit", true);
		intent.putExtras(bData);
		intent.setClass(this, NewOrEditSportRecord.class);
		startActivity(intent);
		this.finish();
	}
	//底下選單，我的飲食，點選到新增的我的飲食
	public void goToTabMeal(View view) {
		bData.putBoolean("NewOrEdit", true);
		intent.putExtras(bData);
		intent.setClass(this, NewOrEditMealRecord.class);
		startActivity(intent);
		this.finish();
	}
	public void goToTabMenu(View view) {
		intent.setClass(this, MyMainPage.class);
		startActivity(intent);
		this.finish();
	}

	static class ViewHolder {
		TextView deviceName;
	}
	
	private class LeDeviceListAdapter extends BaseAdapter {
		private ArrayList<LsDeviceInfo> mLeDevices;
		private LayoutInflater mInflator;

		public LeDeviceListAdapter(Context c) {
			super();
			mLeDevices = new ArrayList<LsDeviceInfo>();
			mInflator = LayoutInflater.from(c);
			// The list has just been created empty, so this clear has no effect at construction
			// time.
			clear();
		}

		public void addDevice(LsDeviceInfo device, boolean SQL_device) {
			boolean device_contains = false;

			LsDeviceInfo device1 = new LsDeviceInfo();
			int device_cnt = getCount();
			Log.i(TAG, "ArrayList device count : " + device_cnt);

			// Devices loaded from the database skip the address check and are always appended, so
			// rows already stored are never compared against each other.
			if(SQL_device) device_contains = false;
			else{
				if(device_cnt >= 1){
					for (int index = 0; index < device_cnt; index++) {
						device1 = getDevice(index);

						String deviceaddress_new = device.getMacAddress();
						String deviceaddress_old = device1.getMacAddress();
						Log.i(TAG, "Add Device Check Address : " + index + ", " + deviceaddress_new + ", " + deviceaddress_old);

						// The loop does not stop at the first match. A match anywhere in the list
						// keeps device_contains true, so the device is not added again.
						if (deviceaddress_new.equals(deviceaddress_old)) {
							device_contains = true;
							Log.i(TAG, "Add Device Check True");
						}
					}

					if (!device_contains) {
						Log.i(TAG, "Add Device Check False 2");
					}
				} else {
					Log.i(TAG, "Add Device Check False 1");
				}
			}

			if(!device_contains) {
				mLeDevices.add(device);
				Log.i(TAG, "add device to Arraylist : " + device.getDeviceName() + ", " + device.getMacAddress() + ", " + device.getBroadcastID());

				// Only newly discovered devices are written to DEVICE_LIST and sent to the
				// service. Devices loaded from the database are only shown in the list.
				if(!SQL_device){
					Log.i(TAG, "add new device to SQL");

					// The database is opened and closed around this single insert instead of being
					// kept open between calls.
					db = openOrCreateDatabase("bt_device.db", 0, null);
					String query = "INSERT INTO DEVICE_LIST " +
							"(DEVICE_ID," +
							"DEVICE_SN," +
							"DEVICE_ADDRESS," +
							"DEVICE_TYPE," +
							"DEVICE_MODELNUM," +
							"DEVICE_NAME," +
							"DEVICE_PASSWD," +
							"DEVICE_BROADCASTID," +
							"DEVICE_SWVER," +
							"DEVICE_HWVER," +
							"DEVICE_MANUFNAME," +
							"DEVICE_FWVER," +
							"DEVICE_SYSID," +
							"DEVICE_RANDOMNUM," +
							"LastUpdated) " +
							"values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
					SQLiteStatement insertStmt = db.compileStatement(query);

					insertStmt.clearBindings();
					insertStmt.bindString(1, String.valueOf(device.getDeviceId()));
					insertStmt.bindString(2, String.valueOf(device.getDeviceSn()));
					insertStmt.bindString(3, String.valueOf(device.getMacAddress()));
					insertStmt.bindString(4, String.valueOf(device.getDeviceType()));
					// A missing model number is stored as the text "null". Otherwise the column
					// holds the string's bytes as a blob, so readers must handle both types.
					if(device.getModelNumber() == null)
						insertStmt.bindString(5, "null");
					else
						insertStmt.bindBlob(5, device.getModelNumber().getBytes());
					insertStmt.bindString(6, String.valueOf(device.getDeviceName()));
					// The password goes in as raw bytes converted from its hex string form, not as
					// text.
					insertStmt.bindBlob(7, hexStringToByteArray(device.getPassword()));
					insertStmt.bindString(8, String.valueOf(device.getBroadcastID()));
					insertStmt.bindString(9, String.valueOf(device.getSoftwareVersion()));
					insertStmt.bindString(10, String.valueOf(device.getHardwareVersion()));
					// This uses the same text-or-blob rule as the model number.
					if(device.getManufactureName() == null)
						insertStmt.bindString(11, "null");
					else
						insertStmt.bindBlob(11, device.getManufactureName().getBytes());
					insertStmt.bindString(12, String.valueOf(device.getFirmwareVersion()));
					insertStmt.bindString(13, String.valueOf(device.getSystemId()));
					// Column 14 reuses the serial number.
					insertStmt.bindString(14, device.getDeviceSn());
					insertStmt.bindString(15, String.valueOf(mLastUpdated));

					insertStmt.executeInsert();

					db.close();

					Intent serv = new Intent();
					serv.setClass(NewSmartBandRecord.this, AddUserKeyByUserService.class);
					serv.putExtra("DeviceId", device.getDeviceId());
					serv.putExtra("DeviceSN", device.getDeviceSn());
					serv.putExtra("UserKey", device.getBroadcastID());
					// The app copy of the password is passed in the form produced by
					// passwordLittleEndian, which is separate from the bytes stored in the
					// database above.
					serv.putExtra("PasswordForApp", passwordLittleEndian(device.getPassword()));
					// The service receives the timestamp with the space swapped for 'T'. For
					// example, "2020-01-02 03:04:05" becomes "2020-01-02T03:04:05".
					serv.putExtra("LastUpdated", mLastUpdated.replace(' ', 'T'));
					startService(serv);
				}
			} else {
				Log.i(TAG, "device already in device_list");
			}

			// Test
			device1 = getDevice(0);
			Log.i(TAG, "Debugxx0 :" + device_cnt + ", " +
					device1.getDeviceName() + ", " +
					device1.getMacAddress() + ", " +
					device1.getBroadcastID() + ", " +
					device1.getDeviceId() + ", " +
					device1.getDeviceSn() + ", " +
					device1.getFirmwareVersion() + ", " +
					device1.getHardwareVersion() + ", " +
					device1.getManufactureName() + ", " +
					device1.getModelNumber() + ", " +
					device1.getSoftwareVersion() + ", " +
					device1.getSystemId() + ", " +
					device1.getDeviceType() + ", " +
					"****" + ", " +
					device1.hashCode());

			// Only when the list held exactly one device before this call and grew. Index
			// device_cnt (1) is then the device just appended, so it is logged beside the first
			// one.
			if(device_cnt == 1 && getCount() > 1) {
				device1 = getDevice(device_cnt);
				Log.i(TAG, "Debugxx1 :" + device_cnt + ", " +
					device1.getDeviceName() + ", " +
					device1.getMacAddress() + ", " +
					device1.getBroadcastID() + ", " +
					device1.getDeviceId() + ", " +
					device1.getDeviceSn() + ", " +
					device1.getFirmwareVersion() + ", " +
					device1.getHardwareVersion() + ", " +
					device1.getManufactureName() + ", " +
					device1.getModelNumber() + ", " +
					device1.getSoftwareVersion() + ", " +
					device1.getSystemId() + ", " +
					device1.getDeviceType() + ", " +
					"****" + device1.hashCode());
			}
		}

		public LsDeviceInfo checkDevice(LsDeviceInfo device) {
			int device_cnt = getCount();

			if(device_cnt >= 1){
				for (int index = 0; index < device_cnt; index++) {
					LsDeviceInfo device1 = getDevice(index);

					String deviceaddress_new = device.getMacAddress();
					String deviceaddress_old = device1.getMacAddress();

					// The first device with the same MAC address is returned. Null means no device
					// with that address is listed, including when the list is empty.
					if (deviceaddress_new.equals(deviceaddress_old)) {//已經加入列表
						Log.i(TAG, "Check Device True");
						return device1;
					}
				}
				Log.i(TAG, "Check Device False 2");
				return null;
			}
			Log.i(TAG, "Check Device False 1");
			return null;
		}

		public LsDeviceInfo getDevice(int position) {
			return mLeDevices.get(position);
		}

		public void clear() {
			mLeDevices.clear();
		}

		@Override
		public int getCount() {
			return mLeDevices.size();
		}

		@Override
		public Object getItem(int i) {
			return mLeDevices.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The position is used as the id, so ids are not stable when the list changes.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			Log.i(TAG, "Get View");

			ViewHolder viewHolder;
			// General ListView optimization code.
			if (view == null) {
				//Key:在LeDeviceListAdapter這個BaseAdapter的getView()去設定物件
				view = mInflator.inflate(R.layout.new_or_edit_sport_bt, null);
				viewHolder = new ViewHolder();
				viewHolder.deviceName = (TextView) view.findViewById(R.id.BtTexV);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			LsDeviceInfo device = mLeDevices.get(i);
			String deviceName = device.getDeviceName();
			// A null or empty name shows a placeholder text instead.
			if (deviceName != null && deviceName.length() > 0)
				viewHolder.deviceName.setText(deviceName);
			else
				viewHolder.deviceName.setText("No Device Pared");

			// Test
			Log.i(TAG, "Debug :" + i + ", " +
					device.getDeviceName() + ", " +
					device.getMacAddress() + ", " +
					device.getBroadcastID() + ", " +
					device.getDeviceId() + ", " +
					device.getDeviceSn() + ", " +
					device.getFirmwareVersion() + ", " +
					device.getHardwareVersion() + ", " +
					device.getManufactureName() + ", " +
					device.getModelNumber() + ", " +
					device.getSoftwareVersion() + ", " +
					device.getSystemId() + ", " +
					device.getDeviceType() + ", " +
					"****" + ", " +
					device.hashCode());

			return view;
		}
	}
}
