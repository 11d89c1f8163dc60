/*
 * Builds and shows a share dialog offering up to five installed apps that accept an image/png
 * send, reads the wlan0 hardware address, and checks the active network state. shareCheckResult
 * first scans the matching activities and fills the dialog's five slots in the order they are
 * found, recording each app's slot in an AppInfo. Its single click listener later maps a tapped
 * slot back to that app to build the outgoing intent. getMacAddr keeps its result in a static
 * cache that persists across calls.
 */
package com.meldarix.ecgbox.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetworkHelper {

	/**
	 * Cached wlan0 address; an empty value means it has not been read yet or the read failed, and
	 * the next getMacAddr call then scans again.
	 */
	private static String mMacAddr = "";

	/**
	 * The dialog is shown only when some activity handles the image send; otherwise the method
	 * returns without showing anything. Style, layout and view ids are resolved by name through
	 * RHelper, so each named resource must exist, or its lookup yields 0.
	 */
	@SuppressLint("NewApi")
	public static void shareCheckResult(final Context context, final String shareText, final String shareLink, final Uri shareUri) {
		int idByName = Helper.R.getIdByName(context, "style", "common_dialog");
		final Dialog dialog = new Dialog(context, idByName);
		dialog.setContentView(Helper.R.getIdByName(context, "layout", "ecg_layout_share_selector"));

		View vCancel = dialog.findViewById(Helper.R.getIdByName(context, "id", "btn_cancel"));
		vCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Slot arrays are indexed 0 to 4. Each of the five app kinds is taken at most once, so
		// intAppNumber is at most 4 whenever it is used as an index.
		final ImageView[] imgIcons = new ImageView[5];
		final TextView[] tvNames = new TextView[5];
		final View[] vApps = new View[5];

		imgIcons[0] = (ImageView) dialog.findViewById(Helper.R.getIdByName(context, "id", "img_icon1"));
		imgIcons[1] = (ImageView) dialog.findViewById(Helper.R.getIdByName(context, "id", "img_icon2"));
		imgIcons[2] = (ImageView) dialog.findViewById(Helper.R.getIdByName(context, "id", "img_icon3"));
		imgIcons[3] = (ImageView) dialog.findViewById(Helper.R.getIdByName(context, "id", "img_icon4"));
		imgIcons[4] = (ImageView) dialog.findViewById(Helper.R.getIdByName(context, "id", "img_icon5"));
		tvNames[0] = (TextView) dialog.findViewById(Helper.R.getIdByName(context, "id", "txt_name1"));
		tvNames[1] = (TextView) dialog.findViewById(Helper.R.getIdByName(context, "id", "txt_name2"));
		tvNames[2] = (TextView) dialog.findViewById(Helper.R.getIdByName(context, "id", "txt_name3"));
		tvNames[3] = (TextView) dialog.findViewById(Helper.R.getIdByName(context, "id", "txt_name4"));
		tvNames[4] = (TextView) dialog.findViewById(Helper.R.getIdByName(context, "id", "txt_name5"));
		vApps[0] = dialog.findViewById(Helper.R.getIdByName(context, "id", "share_app1"));
		vApps[1] = dialog.findViewById(Helper.R.getIdByName(context, "id", "share_app2"));
		vApps[2] = dialog.findViewById(Helper.R.getIdByName(context, "id", "share_app3"));
		vApps[3] = dialog.findViewById(Helper.R.getIdByName(context, "id", "share_app4"));
		vApps[4] = dialog.findViewById(Helper.R.getIdByName(context, "id", "share_app5"));

		// Each AppInfo keeps position -1 until its app is found; slot tags run from 0 to 4, so an
		// app that was not found never matches a tapped slot.
		final AppInfo appMms = new AppInfo();
		final AppInfo appMail = new AppInfo();
		final AppInfo appTwiter = new AppInfo();
		final AppInfo appFacebook = new AppInfo();
		final AppInfo appLine = new AppInfo();

		// Next free slot index, which also equals the number of slots filled so far.
		int intAppNumber = 0;

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("image/png");

		PackageManager pm = context.getPackageManager();

		// With flags 0 this lists every activity that accepts an image/png ACTION_SEND, in the
		// package manager's order, and that order decides which slot each app gets.
		List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
		List<Intent> targetedShareIntents = new ArrayList<Intent>();

		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {

				ActivityInfo activityInfo = info.activityInfo;
				// Apps are matched by substring of the package name, and the first matching branch
				// wins. The isFound check skips later activities of a kind already found, so a
				// second mms activity takes no slot.
				if (activityInfo.packageName.contains("mms")) {
					if (!appMms.isFound) {
						appMms.isFound = true;
						appMms.position = intAppNumber;
						appMms.packageName = activityInfo.packageName;
						// The slot is made visible and tagged with its own index so the shared
						// click listener can tell the slots apart.
						vApps[intAppNumber].setVisibility(View.VISIBLE);
						vApps[intAppNumber].setTag(intAppNumber);
						imgIcons[intAppNumber].setImageDrawable(info.loadIcon(pm));
						tvNames[intAppNumber].setText(info.loadLabel(pm));
						intAppNumber++;
					}
				} else if (activityInfo.packageName.contains("android.gm")) {
					if (!appMail.isFound) {
						appMail.isFound = true;
						appMail.position = intAppNumber;
						appMail.packageName = activityInfo.packageName;
						vApps[intAppNumber].setVisibility(View.VISIBLE);
						vApps[intAppNumber].setTag(intAppNumber);
						imgIcons[intAppNumber].setImageDrawable(info.loadIcon(pm));
						tvNames[intAppNumber].setText(info.loadLabel(pm));
						intAppNumber++;
					}
				} else if (activityInfo.packageName.contains("twitter")) {
					if (!appTwiter.isFound) {
						appTwiter.isFound = true;
						appTwiter.position = intAppNumber;
						appTwiter.packageName = activityInfo.packageName;
						vApps[intAppNumber].setVisibility(View.VISIBLE);
						vApps[intAppNumber].setTag(intAppNumber);
						imgIcons[intAppNumber].setImageDrawable(info.loadIcon(pm));
						tvNames[intAppNumber].setText(info.loadLabel(pm));
						intAppNumber++;
					}
				} else if (activityInfo.packageName.contains("facebook") && !activityInfo.name.contains("messenger")) {
					if (!appFacebook.isFound) {
						appFacebook.isFound = true;
						appFacebook.position = intAppNumber;
						appFacebook.packageName = activityInfo.packageName;
						vApps[intAppNumber].setVisibility(View.VISIBLE);
						vApps[intAppNumber].setTag(intAppNumber);
						imgIcons[intAppNumber].setImageDrawable(info.loadIcon(pm));
						tvNames[intAppNumber].setText(info.loadLabel(pm));
						intAppNumber++;
					}
				} else if (activityInfo.packageName.contains("jp.naver.line.android")) {
					if (!appLine.isFound) {
						appLine.isFound = true;
						appLine.position = intAppNumber;
						appLine.packageName = activityInfo.packageName;
						vApps[intAppNumber].setVisibility(View.VISIBLE);
						vApps[intAppNumber].setTag(intAppNumber);

						// Context.getDrawable exists from Lollipop on; older releases use
						// Resources.getDrawable.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							imgIcons[intAppNumber].setImageDrawable(context.getDrawable(Helper.R.getDrawableId(context, "ecg_icon_share2")));
						} else {
							imgIcons[intAppNumber].setImageDrawable(context.getResources().getDrawable(Helper.R.getDrawableId(context, "ecg_icon_share2")));
						}
						tvNames[intAppNumber].setText(context.getResources().getString(Helper.R.getStringId(context, "ecg_other")));
						intAppNumber++;					
					}
				}
			}

			// One listener serves every slot and reads the slot index from the view tag set during
			// the scan.
			View.OnClickListener onAppClicked = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("image/png");
					// The read-URI flag lets the receiving activity open shareUri.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_GRANT_READ_URI_PERMISSION);

					final Integer position = (Integer) v.getTag();
					// Briefly dim the pressed icon as click feedback
					imgIcons[position].setAlpha(0.5f);
					// This Handler is bound to the calling thread's looper and restores full alpha
					// after 100 ms.
					new android.os.Handler().postDelayed(new Runnable() {
						public void run() {
							imgIcons[position].setAlpha(1f);
						}
					}, 100);

					// Each branch names the recorded package with setPackage, so the send goes
					// straight to that app without a chooser. The MMS branch puts its text under
					// sms_body rather than EXTRA_TEXT.
					if (position == appMms.position) {
						intent.setPackage(appMms.packageName);
						intent.putExtra("sms_body", shareText + shareLink);
						intent.putExtra(android.content.Intent.EXTRA_STREAM, shareUri);
						// grantUriPermission gives the target package read access to shareUri on
						// top of the intent flag.
						context.grantUriPermission(appMms.packageName, shareUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
						context.startActivity(intent);
					} else if (position == appMail.position) {
						intent.setPackage(appMail.packageName);
						intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText + shareLink);
						intent.putExtra(android.content.Intent.EXTRA_STREAM, shareUri);
						context.grantUriPermission(appMail.packageName, shareUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
						context.startActivity(intent);
					} else if (position == appTwiter.position) {
						intent.setPackage(appTwiter.packageName);
						intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText + shareLink);
						intent.putExtra(android.content.Intent.EXTRA_STREAM, shareUri);
						context.grantUriPermission(appTwiter.packageName, shareUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
						context.startActivity(intent);
					} else if (position == appFacebook.position) {
						intent.setPackage(appFacebook.packageName);
						// Facebook receives only the link as text, without shareText.
						intent.putExtra(android.content.Intent.EXTRA_TEXT, shareLink);
						intent.putExtra(android.content.Intent.EXTRA_STREAM, shareUri);
						context.grantUriPermission(appFacebook.packageName, shareUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
						context.startActivity(intent);
					} else if (position == appLine.position) {
						// A fresh intent with no package, text or flags is wrapped in a chooser,
						// so the user can pick any image receiver.
						Intent intent2 = new Intent(android.content.Intent.ACTION_SEND);
						intent2.setType("image/png");
	        			intent2.putExtra(android.content.Intent.EXTRA_STREAM, shareUri);
	        			context.startActivity(Intent.createChooser(intent2, "Share"));
					}

					// The dialog closes after every tap, whichever branch ran.
					dialog.dismiss();

				}
			};

			// All five slots get the listener, including any the scan did not fill.
			vApps[0].setOnClickListener(onAppClicked);
			vApps[1].setOnClickListener(onAppClicked);
			vApps[2].setOnClickListener(onAppClicked);
			vApps[3].setOnClickListener(onAppClicked);
			vApps[4].setOnClickListener(onAppClicked);

			dialog.show();
		}
	}

	/**
	 * Returns the cached address unless it is empty or equals the fixed address tested below; in
	 * those cases wlan0 is rescanned. Interfaces other than wlan0 are ignored, and any exception
	 * resets the cache to an empty string, which is what gets returned.
	 */
	public static String getMacAddr() {
		if ("02:00:00:00:00:00".equals(mMacAddr) || "".equals(mMacAddr)) {
			try {
				List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
				for (NetworkInterface nif : all) {
					if (!nif.getName().equalsIgnoreCase("wlan0"))
						continue;

					byte[] macBytes = nif.getHardwareAddress();
					if (macBytes == null) {
						mMacAddr = "";
					}

					StringBuilder res1 = new StringBuilder();
					for (byte b : macBytes) {
						// %02X prints each byte as two uppercase hex digits, with negative bytes
						// shown as their unsigned value. For example, bytes 0x0A and 0xFF give
						// 0A:FF: before the trailing colon is removed.
						res1.append(String.format("%02X:", b));
					}

					// Guards the trailing-colon removal when the address array is empty.
					if (res1.length() > 0) {
						res1.deleteCharAt(res1.length() - 1);
					}
					mMacAddr = res1.toString();
				}
			} catch (Exception e) {
				mMacAddr = "";
			}
		}

		return mMacAddr;
	}

	/**
	 * Returns true when an active network exists and reports connected, roaming or not, and false
	 * otherwise.
	 */
	public static boolean haveInternet(Activity activity, boolean isSendMsg) {
		NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return false;
		}
		if (info.isRoaming()) {
			return true;
		}
		return true;
	}
}
