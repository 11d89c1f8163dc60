/*
 * Lets the signed-in user create a group, join one by its ID and password, or leave their group,
 * and lists the groups they have. Two tab buttons decide which form sits in llUrgeSetting by
 * removing one area and adding the other. Each resume shows a progress dialog and starts a
 * background service with the stored last-updated value. The inner receiver registered in onCreate
 * closes that dialog, saves any returned group XML through the database helper, reloads the list
 * from the database and rebinds the adapter. Create, join and quit each make a SOAP call on a new
 * thread, show the outcome on the UI thread, then start the same refresh.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.entity.UrgeGroup;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.GetGroupListService;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.SPTabSwitcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.draveria.R;

public class UrgeSettingPage extends MainActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Values the tab handlers store in currentStatus.
	 */
	private final int IS_SETUP = 1;
	private final int IS_JOIN = 2;
	public final int Done_COLOR = 0xff827041;
	public final int Up_COLOR = 0xffffffff;
	/**
	 * Starts at IS_SETUP, which matches onCreate removing the join form so that the setup form
	 * shows first.
	 */
	private int currentStatus = 1;

	/**
	 * The receiver replaces this list rather than changing it in place. setAdapter must run after
	 * that so the list view and the row click handler index the same items.
	 */
	List<UrgeGroup> listUrgeGroup = new ArrayList<UrgeGroup>();
	private SPTabSwitcher tabSwitcher;
	/**
	 * These areas are kept as fields because once they are removed from llUrgeSetting,
	 * findViewById can no longer reach them, and the tab handlers need them to add them back.
	 */
	private RelativeLayout rlSetUpArea;
	private RelativeLayout rlJoinArea;
	private LinearLayout llUrgeSetting;
	private TextView tvCreateUrgeSet;
	private TextView tvCreateUrgeJoin;
	/**
	 * Shown by CallService and cancelled by the receiver or by onStop.
	 */
	private ProgressDialog progressDialog;
	private ResponseReceiver receiver;
	View vGroupAdded;
	ListView lvGroupAdded;
	/**
	 * Text colours for the unselected and selected tab button, applied by setLeftButton and
	 * setRightButton.
	 */
	public final int nonfcous_color = 0xff93845f;
	public final int fcous_color = 0xFFffffff;
	Button btnLeft;
	Button btnRight;

	/**
	 * Position 0 opens the setup form and 1 opens the join form. Any other position does nothing.
	 */
	SPTabSwitcher.OnItemClickLisener onItemClickLisener = new SPTabSwitcher.OnItemClickLisener() {
		@Override
		public void onItemClickLisener(View v, int position) {
			switch (position) {
			case 0:
				onClickSetUp(v);
				break;
			case 1:
				onClickJoin(v);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.urge_setting);

		// Any non-null "msg" extra, whatever its value, brings up the no-group notice. It passes
		// jumpPage 0, so confirming only closes the dialog.
		String check =  getIntent().getStringExtra("msg");
		if(check != null){
			PopConfirmDialog(getResources().getString(R.string.you_havenot_set_group),0);
		}

		if (customTitleSupported) {
			// Every orient value other than 2 uses the plain title bar, and 2 uses the one with a
			// menu.
			if (orient != 2) {
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar);
			} else {
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebarhavemenu);
			}
		}

		TextView myTitleText = (TextView) findViewById(R.id.textView1);

		if (myTitleText != null) {

			myTitleText.setText(R.string.strUrgeSetting);
		}

		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);

		if (myTitleBtn != null) {
			myTitleBtn.setText(R.string.strSave);
			// The save button is hidden because nothing on this screen uses it.
			myTitleBtn.setVisibility(View.INVISIBLE);
		}

		ImageView myTitleImgView = (ImageView) this
				.findViewById(R.id.imgView_title);

		if (myTitleImgView != null) {
			myTitleImgView.setVisibility(View.INVISIBLE);
		}

		btnLeft = (Button) this.findViewById(R.id.bt_left);
		btnRight = (Button) this.findViewById(R.id.bt_right);

		if (btnRight != null) {
			// The right tab starts without its highlight, so the left tab looks selected, matching
			// the setup form shown first.
			btnRight.setBackgroundDrawable(null);
			
		}

		this.vGroupAdded = this.findViewById(R.id.llGroupAdded);
		// The group list stays hidden until setAdapter finds at least one group.
		this.vGroupAdded.setVisibility(View.INVISIBLE);

		this.lvGroupAdded = (ListView) this.findViewById(R.id.lvGroupAdded);

		this.lvGroupAdded
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int index, long arg3) {

						// The tapped position indexes listUrgeGroup directly, which is correct
						// only while that list is the one the current adapter was built from.
						UrgeGroup group = listUrgeGroup.get(index);
						Intent it = new Intent();
						it.putExtra("GroupIdF", group.GroupIdF);
						it.putExtra("GroupName", group.GroupName);
						it.putExtra("Pwd", group.Pwd);
						it.putExtra("CreateDate", group.CreateDate);
						it.setClass(UrgeSettingPage.this,UrgNewMainPage.class);
						startActivity(it);

					}
				});

		llUrgeSetting = (LinearLayout) findViewById(R.id.llUrgeSetting);
		rlSetUpArea = (RelativeLayout) findViewById(R.id.rlSetUpArea);
		rlJoinArea = (RelativeLayout) findViewById(R.id.rlJoinArea);
		tvCreateUrgeSet = (TextView) findViewById(R.id.tvCreateUrgeSet);
		tvCreateUrgeJoin = (TextView) findViewById(R.id.tvCreateUrgeJoin);
		// Only the setup form stays attached at start. The join views remain alive in their fields
		// for onClickJoin to re-add.
		if (llUrgeSetting != null) {
			llUrgeSetting.removeView(rlJoinArea);
			llUrgeSetting.removeView(tvCreateUrgeJoin);
		}

		// Listens for the group-list service's broadcast action. On API 33 and later it is
		// registered as not exported, so broadcasts from other apps are not delivered to it.
		receiver = new ResponseReceiver();
		IntentFilter filter = new IntentFilter("draveria_GETGROUPLIST_SERVICE");			
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes on every resume, including the first start and a return from UrgNewMainPage,
		// so the list follows the server after changes made elsewhere.
		CallService();
	}

	@Override
	protected void onStop() {

		super.onStop();
		// Closes the progress dialog when the screen is no longer visible. The receiver checks
		// isShowing, so a later broadcast does not cancel it twice.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	/**
	 * Unregisters the receiver that onCreate registers, so each instance releases its own
	 * registration.
	 */
	@Override
	public void onDestroy() {
		// 取消註冊廣播接收器
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * With no connection it only shows a toast: no dialog appears and the list is not refreshed.
	 * With a connection it starts GetGroupListService, passing the database's last-updated value
	 * as the LastUpdated extra.
	 */
	protected void CallService() {
		if (commonfun.haveInternet(this, false)) {
			// A new dialog is made both when none exists and when the previous one has been
			// cancelled, so repeated calls never stack two visible dialogs.
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(this, "", this
						.getResources().getString(R.string.processing), true);
			} else if (!progressDialog.isShowing()) {
				progressDialog = ProgressDialog.show(this, "", this
						.getResources().getString(R.string.processing), true);
			}
			Intent intent = new Intent();
			intent.putExtra("LastUpdated",dbHelper.getUrgeGroupLastUpdated());
			intent.setClass(this, GetGroupListService.class);

			startService(intent);
		} else {
			Toast.makeText(this, R.string.not_connet_internet_try_again, Toast.LENGTH_SHORT).show();		
		}
	}

	/**
	 * Handles a result intent and ignores a null one. Result "0" needs no action, "2" forces a
	 * logout and a return to login, "4" opens the member-plan flow, and any other value is
	 * ignored.
	 */
	public void SetTitle(Intent i) {

		if (i == null)
			return;

		String strResult = i.getStringExtra("result").trim();

		if (strResult.equals("0")) {
			// / GetGroupList does not need to take any action.

		} else {
			if (strResult.equals("2")) {
				// The login info is read before logoutUser so the user name can still be passed to
				// the login screen in the "name" extra.
				final UserInfo userinfo = dbHelper.getLoginUserInfo();
				dbHelper.logoutUser();
				final Intent it = new Intent();
				it.putExtra("name", userinfo.getUserName());
				it.setClass(UrgeSettingPage.this, login.class);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				LayoutInflater inflater = LayoutInflater.from(this);
				View msgView = inflater.inflate(
						R.layout.center_text_dialog, null);
				TextView tvMessage = (TextView) msgView.findViewById(R.id.tvMessage);
				tvMessage.setText(getString(R.string.cert_error));
				
				builder.setView(msgView);
				builder.setPositiveButton(R.string.submit,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialoginterface, int i) {
								startActivity(it);
								finish();
							}
						});
				AlertDialog dialog = builder.create();
				// The dialog can be closed only by its button, so the user always ends up on the
				// login screen and this activity finishes.
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.show();
			} else if (strResult.equals("4")) {
				commonfun.goAndSetMemberPlan(this, true);
			}

		}
	}

	/**
	 * Runs only when the group name field is non-empty and a connection exists. If the call or the
	 * parsing fails, the exception is caught on the worker thread and the screen stays unchanged
	 * with no refresh.
	 */
	public void onCreateUrge(View v) {

		try {
			if (this.GetEditText(R.id.etUrgeName).length() != 0
					&& commonfun.haveInternet(this, true)) {

				new Thread(new Runnable(){
					@Override
					public void run() {
						try {
							SoapObject rpc = new SoapObject("http://tempuri.org/",
									"CreateGroupV2");

							PropertyInfo pi = new PropertyInfo();
							pi.setName("id");
							pi.setValue(userinfo.getUserName());
							rpc.addProperty(pi);

							PropertyInfo pi1 = new PropertyInfo();
							pi1.setName("password");
							pi1.setValue(userinfo.getUserPwd());
							rpc.addProperty(pi1);

							PropertyInfo pi2 = new PropertyInfo();
							pi2.setName("groupName");
							pi2.setValue(GetEditText(R.id.etUrgeName));
							rpc.addProperty(pi2);

							SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
									SoapEnvelope.VER11);
							// bodyOut and setOutputSoapObject both point at the same request. The
							// dotNet flag makes ksoap2 shape the request the way a .NET web
							// service expects.
							envelope.bodyOut = rpc;
							envelope.dotNet = true;
							envelope.setOutputSoapObject(rpc);

							HttpTransportGolden ht = new HttpTransportGolden("https://api.service-host.example/WebService/Cheering.asmx");
							ht.call("http://tempuri.org/CreateGroupV2", envelope);
							// The reply's "CreateGroupV2Result" property carries the status code.
							// On success the same reply also has groupIdF and pwd.
							SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
							String strResult = resultsRequestSOAP.getProperty(
									"CreateGroupV2" + "Result").toString().trim();

							// The reply is handled on the worker thread, but dialogs, edits and
							// the keyboard must be touched on the main thread, so the handling is
							// posted there.
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									try {
										if (strResult.equals("0")) {

											String strMsg = getResources().getString(
													R.string.you_have_set)
													+ GetEditText(R.id.etUrgeName)
													+ getResources().getString(
															R.string.group_please_groupID)
													+ resultsRequestSOAP.getProperty("groupIdF")
															.toString().trim()
													+ getResources().getString(
															R.string.and_password)
													+ resultsRequestSOAP.getProperty("pwd").toString()
													+ getResources().getString(
															R.string.provide_to_your_friend);
											// Passing jumpPage 1 makes the confirm button call
											// setAdapter with whatever listUrgeGroup holds by
											// then.
											PopConfirmDialog(strMsg, 1);
											// Marks the user as having a group and clears the name
											// so the same group is not sent again by accident.
											dbHelper.updateHasGroup(userinfo.getUserName(), "Y");
											EditText etUrgeName = (EditText) findViewById(R.id.etUrgeName); 
											etUrgeName.setText("");						
											InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(etUrgeName.getWindowToken(), 0);

										} else {
											// Codes "2" and "4" show nothing, "3" reports a
											// duplicate name, and any other code falls through
											// straight to the refresh.
											if (strResult.equals("2")) {
											}
											else if (strResult.equals("3")) {
												PopConfirmDialog(getResources().getString(
														R.string.name_already_exists), 0);

											}
											else if (strResult.equals("4")) {
											}
										}
										// Refreshes after every handled reply so the list shows
										// what the server now holds.
										CallService();
									} catch (Exception e) {
									}
								}
							});
						} catch (Exception e) {
						}
					}
				}).start();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Sends the user's credentials with the typed group ID and group password. Failures are
	 * swallowed the same way as in onCreateUrge.
	 */
	public void onJoinUrge(View v) {

		// the service is only called when both the group ID and password are filled in
		try {
			if (this.GetEditText(R.id.etUrgeCode).length() != 0
					&& this.GetEditText(R.id.etUrgePwd).length() != 0
					&& commonfun.haveInternet(this, true)) {

				new Thread(new Runnable(){
					@Override
					public void run() {
						try {
							SoapObject rpc = new SoapObject("http://tempuri.org/", "JoinGroupV2");

							PropertyInfo pi = new PropertyInfo();
							pi.setName("id");
							pi.setValue(userinfo.getUserName());
							rpc.addProperty(pi);

							PropertyInfo pi1 = new PropertyInfo();
							pi1.setName("password");
							pi1.setValue(userinfo.getUserPwd());
							rpc.addProperty(pi1);

							PropertyInfo pi2 = new PropertyInfo();
							pi2.setName("groupIdF");
							pi2.setValue(GetEditText(R.id.etUrgeCode));
							rpc.addProperty(pi2);

							PropertyInfo pi3 = new PropertyInfo();
							pi3.setName("pwd");
							pi3.setValue(GetEditText(R.id.etUrgePwd));
							rpc.addProperty(pi3);

							SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
									SoapEnvelope.VER11);
							envelope.bodyOut = rpc;
							envelope.dotNet = true;
							envelope.setOutputSoapObject(rpc);

							HttpTransportGolden ht = new HttpTransportGolden("https://api.service-host.example/WebService/Cheering.asmx");
							ht.call("http://tempuri.org/JoinGroupV2", envelope);
							SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
							String strResult = resultsRequestSOAP.getProperty(
									"JoinGroupV2" + "Result").toString().trim();

							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									try {
										// Code "0" confirms with the returned group name and
										// clears both fields. "2" and "4" are silent, and any
										// other code, such as "3", shows the check-ID-and-password
										// message.
										if (strResult.equals("2")) {
					
										} else if (strResult.equals("0")) {
											String strGroupName = resultsRequestSOAP.getProperty(
													"groupName").toString();
											PopConfirmDialog(
													getResources().getString(R.string.you_have_been)
															+ strGroupName
															+ getResources().getString(
																	R.string.groupmember_feel_free_to_use_function),
													1);
											EditText etCode, etPwd;
											etCode = (EditText) findViewById(R.id.etUrgeCode);
											etPwd = (EditText) findViewById(R.id.etUrgePwd);
											etCode.setText("");
											etPwd.setText("");
											InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(etPwd.getWindowToken(), 0);
										} else if (strResult.equals("4")) {
										} else {
											PopConfirmDialog(getResources().getString(R.string.failed_to_join_group_check_groupID_password),0);
										}
										CallService();
									} catch (Exception e) {
									}
								}
							});
						} catch (Exception e) {
						}
					}
				}).start();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Needs no typed input: it sends only the user's own credentials to leave their group.
	 */
	public void onExitUrge(View v) {
		try {

			if (commonfun.haveInternet(this, true)) {

				new Thread(new Runnable(){
					@Override
					public void run() {
						try {
							SoapObject rpc = new SoapObject("http://tempuri.org/", "QuitGroup");

							PropertyInfo pi = new PropertyInfo();
							pi.setName("id");
							pi.setValue(userinfo.getUserName());
							rpc.addProperty(pi);

							PropertyInfo pi1 = new PropertyInfo();
							pi1.setName("password");
							pi1.setValue(userinfo.getUserPwd());
							rpc.addProperty(pi1);

							SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
									SoapEnvelope.VER11);
							envelope.bodyOut = rpc;
							envelope.dotNet = true;
							envelope.setOutputSoapObject(rpc);

							HttpTransportGolden ht = new HttpTransportGolden("https://api.service-host.example/WebService/Cheering.asmx");
							ht.call("http://tempuri.org/QuitGroup", envelope);
							SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
							String strResult = resultsRequestSOAP.getProperty(
									"QuitGroupResult").toString().trim();

							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									try {
										if (strResult.equals("2")) {
										} else if (strResult.equals("0")) {
											PopConfirmDialog(getResources().getString(
													R.string.success_out), 0);
					
											// Keeps the local has-group flag in step with the
											// server after a successful exit.
											dbHelper.updateHasGroup(userinfo.getUserName(), "N");
										} else if (strResult.equals("4")) {
										}
										CallService();
									} catch (Exception e) {
									}
								}
							});
						} catch (Exception e) {
							// Unlike create and join, a failed exit call tells the user, by
							// showing the internet error dialog on the main thread.
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									PopConfirmDialog(getResources().getString(R.string.internet_error), 0);
								}
							});
						}
					}
				}).start();
			}
		} catch (Exception e) {
		}

	}

	// auxiliary function: Get the text content from the EditText.//
	private String GetEditText(int EditTextID) {

		// The ID must name an EditText that is attached to the current layout. For a form detached
		// by the tab switch, findViewById returns null and this call throws.
		return ((EditText) this.findViewById(EditTextID)).getText().toString();

	}

	// ------------------------------------------------------------------------/
	// auxiliary function: jumpPage = 1, goto show setAdapter Function.
	// ------------------------------------------------------------------------/
	private void PopConfirmDialog(String msg, final int jumpPage) {

		// Builds a message dialog that the back key cannot close.
		LayoutInflater factory = LayoutInflater.from(this);
		final View addView = factory.inflate(R.layout.urge_groupconfirm, null);

		TextView tvMsg = (TextView) addView.findViewById(R.id.cfmMsg);
		tvMsg.setText(msg);
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// jumpPage 1 makes the confirm button also rebind the group list. Every other value only
		// closes the dialog.
		if (jumpPage == 1) {

			builder.setCancelable(false).setNegativeButton(R.string.submit,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							setAdapter();

						}
					});

		} else {

			builder.setCancelable(false).setNegativeButton(R.string.submit,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
		}

		android.app.AlertDialog alert = builder.create();
		// The custom view is set after create but before show, which AlertDialog still accepts.
		alert.setView(addView);
		alert.show();

	}

	public void onClickSetUp(View v) {
		currentStatus = IS_SETUP;
		
		setLeftButton();
		// A null lookup means the setup form is detached. Adding it only then avoids adding a view
		// that already has a parent, which Android rejects with an exception.
		if (findViewById(R.id.rlSetUpArea) == null) {
			llUrgeSetting.addView(rlSetUpArea);
			llUrgeSetting.addView(tvCreateUrgeSet);
			rlSetUpArea.clearFocus();
		}
		// Detaches the join form if it is showing. It is re-added later from its field.
		if (findViewById(R.id.rlJoinArea) != null) {
			llUrgeSetting.removeView(rlJoinArea);
			llUrgeSetting.removeView(tvCreateUrgeJoin);
		}
	}

	public void onClickJoin(View v) {

		currentStatus = IS_JOIN;
		
		setRightButton();
		
		// Mirrors onClickSetUp: the join views are added only when detached, and the setup views
		// are removed only when attached.
		if (findViewById(R.id.rlJoinArea) == null) {
			llUrgeSetting.addView(rlJoinArea);
			llUrgeSetting.addView(tvCreateUrgeJoin);
			rlJoinArea.setVisibility(View.VISIBLE);
		}
		if (findViewById(R.id.rlSetUpArea) != null) {
			llUrgeSetting.removeView(rlSetUpArea);
			llUrgeSetting.removeView(tvCreateUrgeSet);
		}
	}

	/**
	 * The selected tab gets the highlight background and fcous_color, and the other tab loses its
	 * background and gets nonfcous_color.
	 */
	private void setLeftButton() {

		btnLeft
				.setBackgroundResource(R.drawable.tabswitcher_short);
		btnLeft.setTextColor(fcous_color);

		btnRight.setBackgroundDrawable(null);
		btnRight.setTextColor(nonfcous_color);

	}

	private void setRightButton() {

		btnLeft.setBackgroundDrawable(null);
		btnLeft.setTextColor(nonfcous_color);


		btnRight.setBackgroundResource(R.drawable.tabswitcher_short);
		btnRight.setTextColor(fcous_color);

	}

	@Override
	public void onBackPressed() {
		// Back always opens MyMainPage and finishes this screen instead of returning to the
		// previous activity.
		Intent intent = new Intent();
		intent.setClass(this, MyMainPage.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int index) {

	}


	/**
	 * An empty list only hides the area and leaves any earlier adapter in place. Otherwise a new
	 * adapter is built over the current list object each time.
	 */
	private void setAdapter() {

		if (listUrgeGroup.size() == 0) {
			this.vGroupAdded.setVisibility(View.INVISIBLE);

		} else {
			this.vGroupAdded.setVisibility(View.VISIBLE);

			ListItemAdapter adapter = new ListItemAdapter(this,
					R.layout.urge_added_item, listUrgeGroup);

			this.lvGroupAdded.setAdapter(adapter);

		}
	}

	/**
	 * Shows each group as its name plus its member count in brackets.
	 */
	private class ListItemAdapter extends ArrayAdapter<UrgeGroup> {
		int layoutResourceID;
		// all items to be shown in the listview.
		List<UrgeGroup> listItems;

		public ListItemAdapter(Context context, int resid,
				List<UrgeGroup> listItems) {
			super(context, resid, listItems);
			layoutResourceID = resid;
			this.listItems = listItems;
		}

		// ------------------------------------------------------------------------/
		@Override
		// override getView, adjust every item's infomation in the listview.//
		// ------------------------------------------------------------------------/
		public View getView(int position, View convertView, ViewGroup parent) {

			// Each call inflates a new row from layoutResourceID. For a group with MemberCount 5,
			// the count view reads "(5)".
			LayoutInflater inflater = getLayoutInflater();

			// get the layout from current inflater.
			View view = inflater.inflate(this.layoutResourceID, parent, false);

			TextView tvName = (TextView) view.findViewById(R.id.tvName);

			UrgeGroup obj = listItems.get(position);
			String strName = obj.GroupName;
			TextView tvCount = (TextView) view.findViewById(R.id.tvCount);
			tvCount.setText("(" + obj.MemberCount + ")");
			tvName.setText(strName);

			return view;
		}
	}

	/**
	 * Receives the group-list service's result, updates the database, and rebinds the list.
	 */
	public class ResponseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent Intent) {

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
		
			// Only "0" carries new data to store. Any result string still leads to the reload
			// below.
			String strResult = Intent.getStringExtra("result").trim();

			if (strResult.equals("0")) {
		
				try {
					String LastUpdate = Intent.getStringExtra("LastUpdate");
					String groupList = Intent.getStringExtra("groupList");
					// Parses the groupList XML. Each GroupList child under the root must contain
					// GroupName, Pwd, CreateDate, GroupIdF, JoinState and MemberCount, or the loop
					// throws.
					Document document = DocumentHelper.parseText(groupList);
			
			
					Element newsElm = document.getRootElement();
					List<?> nodes = newsElm.elements("GroupList");
					List<UrgeGroup> uglist = new ArrayList<UrgeGroup>();
					for (Iterator<?> it = nodes.iterator(); it.hasNext();) {
						Element elm = (Element) it.next();
						String GroupName = elm.element("GroupName").getText();
						String Pwd = elm.element("Pwd").getText();
						String CreateDate = elm.element("CreateDate").getText();
						String groupIdF = elm.element("GroupIdF").getText();
						String JoinState = elm.element("JoinState").getText();
						String strCount = elm.element("MemberCount").getText();
						// A non-numeric count throws NumberFormatException. For "3" the group gets
						// MemberCount 3.
						int MemberCount = Integer.parseInt(strCount);
						uglist.add(new UrgeGroup(groupIdF, GroupName, Pwd,
								CreateDate, JoinState, MemberCount, LastUpdate));
					}
					// The whole batch is saved once after the loop, so a single malformed entry
					// stops every group from being saved.
					dbHelper.updateUrgeGroupInfo(uglist);
				} catch (Exception ex) {

				}
			}
			// Reloads from the database in every case, including a non-"0" result or a parse
			// failure, so the screen shows the last stored groups.
			listUrgeGroup = dbHelper.getUrgeGroupInfos();
			setAdapter();	
		}
	}
}
