/*
 * Reads the device's wlan0 hardware address, reports whether a network connection is active, and
 * shows a share dialog for a result image and text. The share dialog asks the package manager for
 * activities that accept an ACTION_SEND of type image/png. It fills up to five layout slots in the
 * order matching packages come back, and records each slot's index in an AppInfo. A single click
 * listener later matches the clicked slot's tag against those AppInfo positions and builds the
 * outgoing intent. The MAC value is cached in a static field that every call shares.
 */
package com.meldarix.temperature.helper;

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
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarix.ecgbox.helper.RHelper;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetworkHelper {

	// Get the MAC
	private static String mMacAddr = "";
	/**
	 * Returns the cached address unless it is empty or equals the fixed value checked below; in
	 * either of those cases it scans the interfaces again. Any exception during the scan leaves
	 * the cache empty, so the next call retries.
	 */
	public static String getMacAddr() {
		// Check if we were previously retreived
		if ("02:00:00:00:00:00".equals(mMacAddr) || "".equals(mMacAddr)) {
			try {
				List<NetworkInterface> all = Collections
						.list(NetworkInterface.getNetworkInterfaces());
				// Only the interface named wlan0 (case-insensitive) is read; if there is none, the
				// cache keeps whatever value it already had.
				for (NetworkInterface nif : all) {
					if (!nif.getName().equalsIgnoreCase("wlan0"))
						continue;

					byte[] macBytes = nif.getHardwareAddress();
					if (macBytes == null) {
						mMacAddr = "";
					}

					StringBuilder res1 = new StringBuilder();
					for (byte b : macBytes) {
						// Each byte becomes two uppercase hex digits plus a colon, e.g. bytes 0x1A
						// and 0x2B give "1A:2B:" before the trailing colon is removed below.
						res1.append(String.format("%02X:", b));
					}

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
	 * Returns true only when an active network exists and reports itself connected; roaming does
	 * not change the result.
	 */
	public static boolean haveInternet(Activity activity,boolean isSendMsg) {

		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo yields null when no network is active, and the next check turns
		// that into false.
		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info == null || !info.isConnected()) {
			return false;
		}
		if (info.isRoaming()) {
			// Roaming is treated the same as any other connection
			return true;
		}
		return true;
	}
	
	/**
	 * Builds a dialog offering up to five share targets for shareText, shareLink and the image at
	 * shareUri; only slots whose package matches one of the five categories below are made visible
	 * here.
	 */
	@SuppressLint("NewApi") public static void shareCheckResult(
			final Context context, final String shareText,final String shareLink,
			final Uri shareUri) {
		// Every resource is looked up by type and name, so renaming a style, layout, view id,
		// drawable or string means changing these literal names too.
		int idScreenStyle = Helper.R.getIdByName(context, "style", "common_dialog");
        final Dialog dialog = new Dialog(context, idScreenStyle);
        dialog.setContentView(RHelper.getIdByName(context, "layout", "temperature_sdk_share_selector"));

        // Find UI.
        View vCancel = dialog.findViewById(RHelper.getIdByName(context, "id", "btn_cancel"));
        vCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The three arrays are index-aligned: index i of icons, names and containers all belong to
        // layout entries numbered i+1.
        final ImageView[] imgIcons = new ImageView[5];
        TextView[] tvNames = new TextView[5];
        View[] vApps = new View[5];
        imgIcons[0] = (ImageView) dialog.findViewById(RHelper.getIdByName(context, "id", "img_icon1"));
        imgIcons[1] = (ImageView) dialog.findViewById(RHelper.getIdByName(context, "id", "img_icon2"));
        imgIcons[2] = (ImageView) dialog.findViewById(RHelper.getIdByName(context, "id", "img_icon3"));
        imgIcons[3] = (ImageView) dialog.findViewById(RHelper.getIdByName(context, "id", "img_icon4"));
        imgIcons[4] = (ImageView) dialog.findViewById(RHelper.getIdByName(context, "id", "img_icon5"));

        tvNames[0] = (TextView) dialog.findViewById(RHelper.getIdByName(context, "id", "txt_name1"));
        tvNames[1] = (TextView) dialog.findViewById(RHelper.getIdByName(context, "id", "txt_name2"));
        tvNames[2] = (TextView) dialog.findViewById(RHelper.getIdByName(context, "id", "txt_name3"));
        tvNames[3] = (TextView) dialog.findViewById(RHelper.getIdByName(context, "id", "txt_name4"));
        tvNames[4] = (TextView) dialog.findViewById(RHelper.getIdByName(context, "id", "txt_name5"));

        vApps[0] = dialog.findViewById(RHelper.getIdByName(context, "id", "share_app1"));
        vApps[1] = dialog.findViewById(RHelper.getIdByName(context, "id", "share_app2"));
        vApps[2] = dialog.findViewById(RHelper.getIdByName(context, "id", "share_app3"));
        vApps[3] = dialog.findViewById(RHelper.getIdByName(context, "id", "share_app4"));
        vApps[4] = dialog.findViewById(RHelper.getIdByName(context, "id", "share_app5"));

		// Check apps.
		final AppInfo appMms = new AppInfo();
		// Each AppInfo keeps position -1 until its category is found, so a category with no
		// matching app never equals a slot tag, which is 0 to 4.
		final AppInfo appMail = new AppInfo();
		final AppInfo appTwiter = new AppInfo();
		final AppInfo appFacebook = new AppInfo();
		final AppInfo appLine = new AppInfo();

		// Next free slot index; each of the five categories claims at most one slot, so this never
		// exceeds 5 and array indexes stay within 0..4.
		int intAppNumber = 0;

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		final PackageManager pm = context.getPackageManager();
		// Slots follow the order in which the package manager returns matches, not the category
		// order below; e.g. results mms, gmail, facebook give positions 0, 1, 2, while twitter and
		// line stay at -1.
		List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
		List<ResolveInfo> mailApps = new ArrayList<ResolveInfo>();
		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				final ActivityInfo activityInfo = info.activityInfo;
				// The else-if chain tests substrings, so a package matching several patterns goes
				// to the first one, and later activities of an already found category are skipped
				// by the isFound guard.
				if (activityInfo.packageName.contains("mms")) {
					if (!appMms.isFound) {
						appMms.isFound = true;
						appMms.position = intAppNumber;
						appMms.packageName = activityInfo.packageName;
						vApps[intAppNumber].setVisibility(View.VISIBLE);
						vApps[intAppNumber].setTag((Integer) intAppNumber);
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
						vApps[intAppNumber].setTag((Integer) intAppNumber);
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
						vApps[intAppNumber].setTag((Integer) intAppNumber);
						imgIcons[intAppNumber].setImageDrawable(info.loadIcon(pm));
						tvNames[intAppNumber].setText(info.loadLabel(pm));
						intAppNumber++;
					}
				} else if (activityInfo.packageName.contains("facebook")
						&& !activityInfo.name.contains("messenger")) {
					// Reached only for facebook packages whose activity class name lacks
					// messenger; messenger activities claim no slot.
					if (!appFacebook.isFound) {
						appFacebook.isFound = true;
						appFacebook.position = intAppNumber;
						appFacebook.packageName = activityInfo.packageName;
						vApps[intAppNumber].setVisibility(View.VISIBLE);
						vApps[intAppNumber].setTag((Integer) intAppNumber);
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
						vApps[intAppNumber].setTag((Integer) intAppNumber);
						// The line slot shows a bundled icon and the ecg_other label instead of
						// the app's own; API 21 and up use Context.getDrawable, older levels use
						// the Resources variant.
						if (Build.VERSION.SDK_INT >= 21) {
							imgIcons[intAppNumber].setImageDrawable(context.getDrawable(RHelper.getDrawableId(context, "ecg_icon_share2")));
						} else {
							imgIcons[intAppNumber].setImageDrawable(context
									.getResources().getDrawable(
											RHelper.getDrawableId(context, "ecg_icon_share2")));
						}
						tvNames[intAppNumber].setText(context.getResources().getString(
								RHelper.getStringId(context, "ecg_other")));
						intAppNumber++;
					}
				}
			} // for(ResolveInfo info : resInfo)

			// One listener serves all five slots: it reads the Integer tag set when the slot was
			// filled and compares it with each AppInfo position in turn.
			android.view.View.OnClickListener onAppClicked = new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("image/png");
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
							| Intent.FLAG_GRANT_READ_URI_PERMISSION);

					final Integer position = (Integer) v.getTag();
					// Dims the pressed icon, then restores full opacity after 100 ms through a
					// Handler bound to the clicking thread's looper.
					imgIcons[position].setAlpha(0.5f);
					// Reset
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							imgIcons[position].setAlpha(1f);
						}
					}, 100);

					// The messaging target gets its text under the sms_body extra; text and link
					// are joined with no separator, e.g. "abc" + "xyz" sends "abcxyz".
					if (position == appMms.position) {
						intent.setPackage(appMms.packageName);
						intent.putExtra("sms_body", shareText + shareLink);
						intent.putExtra(Intent.EXTRA_STREAM, shareUri);
						// Grants the chosen package read access to shareUri explicitly, on top of
						// the grant flag already added to the intent.
						context.grantUriPermission(appMms.packageName, shareUri,
								Intent.FLAG_GRANT_READ_URI_PERMISSION);
						context.startActivity(intent);
					} else if (position == appMail.position) {
						intent.setPackage(appMail.packageName);
						intent.putExtra(Intent.EXTRA_TEXT, shareText + shareLink);
						intent.putExtra(Intent.EXTRA_STREAM, shareUri);
						context.grantUriPermission(appMail.packageName, shareUri,
								Intent.FLAG_GRANT_READ_URI_PERMISSION);
						context.startActivity(intent);
					} else if (position == appTwiter.position) {
						intent.setPackage(appTwiter.packageName);
						intent.putExtra(Intent.EXTRA_TEXT, shareText + shareLink);
						intent.putExtra(Intent.EXTRA_STREAM, shareUri);
						context.grantUriPermission(appTwiter.packageName, shareUri,
								Intent.FLAG_GRANT_READ_URI_PERMISSION);
						context.startActivity(intent);
					} else if (position == appFacebook.position) {
						intent.setPackage(appFacebook.packageName);
						// Facebook receives only the link as text, without shareText.
						intent.putExtra(Intent.EXTRA_TEXT, shareLink);
						intent.putExtra(Intent.EXTRA_STREAM, shareUri);
						context.grantUriPermission(appFacebook.packageName, shareUri,
								Intent.FLAG_GRANT_READ_URI_PERMISSION);
						context.startActivity(intent);
					} else if (position == appLine.position) {
						// The line slot builds a new intent with no target package and no text,
						// and opens the system chooser over the image alone, so any image receiver
						// can be picked.
						Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
						shareIntent.setType("image/png");
						shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
						context.startActivity(Intent.createChooser(shareIntent, "Share"));
					}
					// The dialog closes after every slot click, including when no branch matched
					// the tag.
					dialog.dismiss();
				}
			};
			vApps[0].setOnClickListener(onAppClicked);
			vApps[1].setOnClickListener(onAppClicked);
			vApps[2].setOnClickListener(onAppClicked);
			vApps[3].setOnClickListener(onAppClicked);
			vApps[4].setOnClickListener(onAppClicked);

			// show is reached only inside the non-empty check, so when no activity accepts an
			// image/png send, no dialog appears.
			dialog.show();
		}

	}

}
