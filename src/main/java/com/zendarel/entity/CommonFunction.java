/*
 * Stateless helpers called from screens, adapters and services, grouped into navigation, text and
 * dates, meals, bitmaps, and the smart band. Navigation builds intents from a package prefix plus
 * a screen name, and usually finishes the calling activity so the new screen replaces it. The tab
 * bar and the options menu share one index order, held in two parallel arrays. Band helpers read
 * the kept device from a separate SQLite file, then hand its address to the receive service or to
 * the BLE manager. Date helpers build a new SimpleDateFormat on every call, so no formatter is
 * shared between threads.
 */
package com.zendarel.entity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calrovia.ble.GattServiceType;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.ReminderVibrationMode;
import com.calrovia.ble.bean.WeekDay;
import com.zendarel.dao.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.draveria.R;

/**
 * Helpers shared by the screens, adapters and services: network check, the plan, login and menu
 * navigation, the bottom tab bar, dates, bitmaps and sharing, and the smart band's receive service.
 * Screens are opened by class name, so this class does not depend on them being built.
 */
public class CommonFunction {
	private static final String TAG = "CommonFunction";
	private static final String DAY = "yyyy/MM/dd";
	private static final String SECOND_TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String BAND_DB = "bt_device.db";
	/**
	 * Service class name used both to start and to stop the receive service, so both calls reach
	 * the same component.
	 */
	private static final String BLE_SERVICE = "com.zendarel.service.BleStartDataReceiveService";

	/** Bottom tab bar (layout fragment_tab_bar) buttons, in index order: me, measure, sport, meal, menu (the hub), online. */
	private static final int[] TAB_IDS = { R.id.btnTabMe, R.id.btnTabMeasure, R.id.btnTabSport, R.id.btnTabMeal, R.id.btnTabMenu, R.id.btnTabOnline };
	/**
	 * Screen names parallel to TAB_IDS: entry i is opened for tab button i, and index 4 is the
	 * fallback in GetMenuIntent.
	 */
	private static final String[] TAB_SCREENS = { "me_main", "wgt_add", "NewOrEditSportRecord", "NewOrEditMealRecord", "MyMainPage", "SPNewMainPage" };
	/** day1_of_week is Monday; alarm week strings number the days the same way, 1 to 7. */
	private static final int[] WEEK_DAYS = { R.string.day1_of_week, R.string.day2_of_week, R.string.day3_of_week, R.string.day4_of_week,
			R.string.day5_of_week, R.string.day6_of_week, R.string.day7_of_week };

	// ---------------------------------------------------------------- network and navigation

	/** True when a network is connected; offline with showDialog, an activity also tells the user. */
	public boolean haveInternet(Context ctx, boolean showDialog) {
		// The manager or the active network may be absent, and either case counts as offline
		// rather than failing.
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		boolean connected = info != null && info.isConnected();
		// The dialog is only built on an activity that is not finishing, because an AlertDialog
		// needs a live window.
		if (!connected && showDialog && ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
			new AlertDialog.Builder(ctx).setTitle(R.string.remind).setMessage(R.string.cannot_connect_to_internet)
					.setPositiveButton(R.string.submit, null).show();
		}
		return connected;
	}

	/** Opens the weight-loss plan screen in place of activity; showNotice makes it say a plan is needed first. */
	public void goAndSetMemberPlan(Activity activity, boolean showNotice) {
		Intent intent = screen(activity, "NewOrEditMemberPlan");
		if (showNotice)
			intent.putExtra("msg", "true");
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * Ends a session the server no longer accepts: the stored login is cleared and the login screen
	 * opens with the account name filled in, after the cert_error notice unless direct is set.
	 */
	public void Logout(final Activity activity, boolean direct) {
		// The user info is read before logoutUser clears it, so the account name can still be
		// passed to the login screen.
		DatabaseHelper dbHelper = new DatabaseHelper(activity);
		UserInfo userinfo = dbHelper.getLoginUserInfo();
		dbHelper.logoutUser();
		final Intent it = screen(activity, "login");
		it.putExtra("name", userinfo.getUserName());
		if (direct) {
			activity.startActivity(it);
			activity.finish();
			return;
		}
		View msgView = LayoutInflater.from(activity).inflate(R.layout.center_text_dialog, null);
		((TextView) msgView.findViewById(R.id.tvMessage)).setText(R.string.cert_error);
		AlertDialog dialog = new AlertDialog.Builder(activity).setView(msgView)
				.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						activity.startActivity(it);
						activity.finish();
					}
				}).create();
		// The dialog cannot be dismissed by back or an outside touch, so the only way on is the
		// button that opens the login screen.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Options-menu items carry the tab bar's button ids (R.id.btnTabMe ... R.id.btnTabOnline) and
	 * open that tab's screen as the tab bar does; any other item opens the hub.
	 */
	public void GetMenuIntent(Activity activity, MenuItem item) {
		// Starts at the hub's index, so an item whose id matches no tab button opens MyMainPage.
		int index = 4;
		for (int i = 0; i < TAB_IDS.length; i++)
			if (TAB_IDS[i] == item.getItemId())
				index = i;
		Intent intent = screen(activity, TAB_SCREENS[index]);
		// Measure, sport and meal (indices 1 to 3) open their record editors in new-record mode.
		if (index >= 1 && index <= 3)
			intent.putExtra("NewOrEdit", true);
		activity.startActivity(intent);
		activity.finish();
	}

	/** Marks tab index (me 0, measure 1, sport 2, meal 3, menu 4, online 5) of the fragment_tab bar as the selected one. */
	public static void setFragmentTab(View tabView, int index) {
		if (!(tabView instanceof ViewGroup))
			return;
		ViewGroup bar = (ViewGroup) tabView;
		// Child i of the bar must be tab i, so the layout's child order has to match TAB_IDS;
		// every other child is deselected.
		for (int i = 0; i < bar.getChildCount(); i++)
			bar.getChildAt(i).setSelected(i == index);
	}

	private static Intent screen(Context ctx, String name) {
		// Screens are found by class name at run time, so a misspelled name fails only when
		// startActivity runs.
		return new Intent().setClassName(ctx, "tw.com.lanritro." + name);
	}

	// ---------------------------------------------------------------- text and dates

	public void GetNowTimeTitle(TextView tv, Context ctx) {
		if (tv != null)
			tv.setText(ctx.getString(R.string.strUpdateTime) + new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
	}

	public static boolean checkEmailAddressFormat(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	public static boolean isHexNumber(String s) {
		return s != null && s.matches("[0-9A-Fa-f]+");
	}

	/** Age in whole years today for a birthday "yyyy/MM/dd" (or only its year). */
	public static int birthdayToAge(String birthday) {
		// The year is read from p[0]. With a full date, today's month and day packed as
		// month*100+day (15 March gives 315) is compared with the birthday's (2 April gives 402).
		// 315 is less than 402, so the birthday has not come yet and one year is taken off.
		String[] p = birthday.trim().split("[/\\- ]");
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - Integer.parseInt(p[0]);
		if (p.length > 2 && (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(p[1]) * 100 + Integer.parseInt(p[2]))
			age--;
		return age;
	}

	/** The birthday stored for an age the server sends: 1 January of the year that gives that age. */
	public static String ageToBirthday(String age) {
		// Age 30 gives the current year minus 30 with "/01/01". Any day of the year is on or after
		// 1 January, so birthdayToAge gives back 30.
		return (Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(age.trim())) + "/01/01";
	}

	/** The day "yyyy/MM/dd" moved by days (negative for earlier), or null when date cannot be read. */
	public static Date getBeforeAfterDate(String date, int days) {
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new SimpleDateFormat(DAY).parse(date));
			// Calendar carries the overflow, so adding 1 to the last day of a month gives the
			// first day of the next month.
			cal.add(Calendar.DAY_OF_MONTH, days);
			return cal.getTime();
		} catch (ParseException e) {
			return null;
		}
	}

	public static boolean isToday(String date) {
		// A plain string match, so the date must be zero-padded "yyyy/MM/dd" in the local time
		// zone.
		return new SimpleDateFormat(DAY).format(new Date()).equals(date);
	}

	/** True when time1 is not later than time2 (both "yyyy/MM/dd HH:mm:ss"); false if either cannot be read. */
	public static boolean checkDates(String time1, String time2) {
		SimpleDateFormat f = new SimpleDateFormat(DAY + " HH:mm:ss");
		try {
			// Equal times count as in order, because only a strictly later time1 makes this false.
			return !f.parse(time1).after(f.parse(time2));
		} catch (ParseException e) {
			return false;
		}
	}

	/** Plan end times are kept one second before the shown HH:mm; these shift "yyyy-MM-dd HH:mm:ss" by that second. */
	public String addOneSecond(String time) {
		// Only the new HH:mm is returned: a time ending 08:59:59 becomes "09:00".
		return shiftSecond(time, 1, "HH:mm");
	}

	public String addOneSecondAndGetSecond(String time) {
		// Returns only the seconds field after the shift, so 08:59:59 gives "00".
		return shiftSecond(time, 1, "ss");
	}

	public String subtractOneSecond(String time) {
		return shiftSecond(time, -1, SECOND_TIME);
	}

	private static String shiftSecond(String time, int seconds, String pattern) {
		SimpleDateFormat in = new SimpleDateFormat(SECOND_TIME), out = new SimpleDateFormat(pattern);
		// Both formatters use UTC, so a daylight-saving change cannot add or drop an hour while
		// the second is shifted.
		in.setTimeZone(TimeZone.getTimeZone("UTC"));
		out.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return out.format(new Date(in.parse(time).getTime() + seconds * 1000L));
		} catch (ParseException e) {
			// Unreadable input comes back unchanged rather than null.
			return time;
		}
	}

	public String putZeroIn2Digit(String s) {
		// "7" becomes "07"; empty or longer strings are returned as they are.
		return s.length() == 1 ? "0" + s : s;
	}

	/** Clock time "HH:mm" at the end of heart-rate slot index (five minutes a slot, 288 a day). */
	public static String indexToTime(int index) {
		// Index 13 is 65 minutes, which gives "01:05"; index 288 gives "24:00".
		return String.format(Locale.US, "%02d:%02d", index * 5 / 60, index * 5 % 60);
	}

	/** Day names for an alarm's week string ("1,3,5"; "0" is never), or "" when no day is set. */
	public static String weekString(Context ctx, String weeks) {
		StringBuilder sb = new StringBuilder();
		for (String day : (weeks == null ? "" : weeks).split(",")) {
			// Anything that is not a single digit from 1 to 7 is skipped, such as "0", blanks or
			// "8". Names are joined by single spaces.
			if (day.trim().matches("[1-7]"))
				sb.append(sb.length() > 0 ? " " : "").append(ctx.getString(WEEK_DAYS[Integer.parseInt(day.trim()) - 1]));
		}
		return sb.toString();
	}

	public String parseMinutesToHour(Context ctx, int minutes) {
		// 45 gives "45" plus the minute unit. 125 gives "2" plus the hour unit plus "5" plus the
		// minute unit. 120 drops the minute part.
		if (minutes < 60)
			return minutes + ctx.getString(R.string.minute);
		return minutes / 60 + ctx.getString(R.string.hour) + (minutes % 60 > 0 ? minutes % 60 + ctx.getString(R.string.minute) : "");
	}

	/**
	 * Cheer messages come as [{"MESTYPEID":n,"MES":"..."}]. Type 0 is a member's own text. Other
	 * types are system messages: the strings cheermsg_n_01, cheermsg_n_02, ... with the
	 * comma-separated values of MES placed between them (MES alone when no such string exists).
	 * Text that is not such a list is returned as it is.
	 */
	public static String parseMultiLanguageCheerMessage(Context ctx, String message) {
		// Only text that looks like a JSON array is parsed; other text and null are returned
		// unchanged.
		if (message == null || !message.trim().startsWith("["))
			return message;
		try {
			JSONArray array = new JSONArray(message);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				String mes = o.optString("MES");
				int type = o.optInt("MESTYPEID");
				// An empty MES gives no values, so a system message is made of its strings alone.
				String[] values = mes.length() == 0 ? new String[0] : mes.split(",");
				StringBuilder part = new StringBuilder();
				boolean found = false;
				// Type 0 skips the loop, so the member's MES is used as it is. For other types, up
				// to nine strings are tried. Type 3 with MES "5,10" gives cheermsg_3_01, "5",
				// cheermsg_3_02, "10", and so on. Values past the ninth are dropped.
				for (int n = 1; type != 0 && n <= 9; n++) {
					int id = ctx.getResources().getIdentifier(String.format(Locale.US, "cheermsg_%d_%02d", type, n), "string", ctx.getPackageName());
					if (id != 0) {
						part.append(ctx.getString(id));
						found = true;
					}
					if (n <= values.length)
						part.append(values[n - 1]);
				}
				// If none of the type's strings exist, the raw MES is used instead of the bare
				// values.
				sb.append(found ? part : mes);
			}
			return sb.toString();
		} catch (JSONException e) {
			// Text that starts like an array but is not valid JSON is returned unchanged.
			return message;
		}
	}

	// ---------------------------------------------------------------- body and meals

	/** BMI to one decimal from height in cm and weight in kg. */
	public double getBMI(String height, String weight) {
		double h = Double.parseDouble(height) / 100d;
		// 170 cm and 65 kg give 65/2.89, about 22.49. Times 10 that rounds to 225, which gives
		// 22.5.
		return Math.round(Double.parseDouble(weight) / (h * h) * 10d) / 10d;
	}

	/** The text shown for a stored meal type name: its string resource when the name is one, else the name. */
	public String getMealRealName(Context ctx, String mealTypeName) {
		int id = mealTypeName == null ? 0 : ctx.getResources().getIdentifier(mealTypeName, "string", ctx.getPackageName());
		return id != 0 ? ctx.getString(id) : mealTypeName;
	}

	/**
	 * 0 when the time of dateTime ("date HH:mm...") lies in the meal type's period of limits
	 * (a period may pass midnight), 1 when outside it, 2 when the type has no period.
	 */
	public int isLegalMealType(List<MealLimit> limits, String dateTime, String mealType) {
		if (limits != null) {
			for (MealLimit limit : limits) {
				if (limit.getMealType().equals(mealType)) {
					// Takes the part after the last space and keeps its first five characters, so
					// "... 23:30:00" is compared as "23:30".
					String t = hourMinute(dateTime.substring(dateTime.lastIndexOf(' ') + 1));
					String begin = hourMinute(limit.getBeginTime()), end = hourMinute(limit.getEndTime());
					// Zero-padded HH:mm strings sort like times. When begin is after end, the
					// period passes midnight and either side counts: 22:00 to 02:00 holds 23:30
					// and 01:00.
					boolean inside = begin.compareTo(end) <= 0 ? t.compareTo(begin) >= 0 && t.compareTo(end) <= 0
							: t.compareTo(begin) >= 0 || t.compareTo(end) <= 0;
					return inside ? 0 : 1;
				}
			}
		}
		// Also returned for a null list, which callers must read as no limit rather than as a
		// violation.
		return 2;
	}

	private static String hourMinute(String time) {
		return time.length() > 5 ? time.substring(0, 5) : time;
	}

	// ---------------------------------------------------------------- bitmaps and sharing

	/** Decodes bytes at the largest power-of-two reduction that keeps both sides at least size pixels. */
	public Bitmap decodeFile(byte[] bytes, int size) {
		if (bytes == null || bytes.length == 0)
			return null;
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// This first pass reads only the width and height and allocates no pixels.
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// 1000x800 at size 200 halves to 500x400, then to 250x200, and stops because one more
		// halving gives 125x100. The sample size is 4.
		while (bounds.outWidth / options.inSampleSize / 2 >= size && bounds.outHeight / options.inSampleSize / 2 >= size)
			options.inSampleSize *= 2;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}

	/** A copy of src with watermark drawn in its lower right corner. */
	public Bitmap createWatermarkBitmap(Bitmap src, Bitmap watermark) {
		if (src == null)
			return null;
		// A new bitmap is drawn into, so src is left unchanged.
		Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(src, 0, 0, null);
		if (watermark != null)
			canvas.drawBitmap(watermark, src.getWidth() - watermark.getWidth() - 5, src.getHeight() - watermark.getHeight() - 5, null);
		return result;
	}

	public static Bitmap drawable2Bitmap(Drawable d) {
		if (d instanceof BitmapDrawable)
			return ((BitmapDrawable) d).getBitmap();
		// Drawables with no intrinsic size report -1, and createBitmap rejects zero or negative
		// sides, so each side is at least 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		d.draw(canvas);
		return bitmap;
	}

	/** The whole content of a scroll view, the part scrolled out of sight included, on white. */
	public static Bitmap getViewBitmap(Context ctx, ScrollView view) {
		int height = 0;
		// Child heights are summed rather than the view's own, so content scrolled out of view is
		// included in the bitmap.
		for (int i = 0; i < view.getChildCount(); i++)
			height += view.getChildAt(i).getHeight();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, height), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The white fill comes first so transparent areas are not black in the saved PNG.
		canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		return bitmap;
	}

	/** Downloads an image; null when it cannot be had. Blocking. */
	public Bitmap getBitmapFromURL(String src) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
			connection.setDoInput(true);
			InputStream input = connection.getInputStream();
			// The stream is closed even if decoding throws. A response that is not an image
			// decodes to null.
			try {
				return BitmapFactory.decodeStream(input);
			} finally {
				input.close();
			}
		} catch (IOException e) {
			Log.d(TAG, "getBitmapFromURL " + src + ": " + e);
			return null;
		}
	}

	/** Keeps a downloaded picture in the app's files under picName (read back by loadBitmap). */
	public void saveBitmap(Context ctx, String picName, Bitmap bitmap) {
		if (bitmap != null)
			writePng(bitmap, ctx.getFilesDir(), picName);
	}

	/** A picture kept by saveBitmap, decoded for size pixels; null when it is not there. */
	public Bitmap loadBitmap(Context ctx, String picName, int size) throws IOException {
		File file = new File(ctx.getFilesDir(), picName);
		// A missing file gives null. Read errors are thrown to the caller, unlike the savers,
		// which log them.
		return file.exists() ? decodeFile(FileUtils.readFileToByteArray(file), size) : null;
	}

	/** Saves to the shared Pictures folder; null when external storage cannot be written. */
	public static File saveBmpToExternal(Bitmap bitmap, String filename) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return null;
		return writePng(bitmap, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), filename);
	}

	/** Saves to files/share, which FileProvider "tw.com.draveria.fileprovider" shares. */
	public static File saveBmpToInternal(Context ctx, Bitmap bitmap, String filename) {
		return writePng(bitmap, new File(ctx.getFilesDir(), "share"), filename);
	}

	public static void saveBmpToDefaultDCIM(Bitmap bitmap, String filename) {
		writePng(bitmap, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), filename);
	}

	private static File writePng(Bitmap bitmap, File dir, String filename) {
		try {
			// Creates missing folders; a folder that cannot be made gives null.
			if (!dir.isDirectory() && !dir.mkdirs())
				return null;
			File file = new File(dir, filename);
			FileOutputStream out = new FileOutputStream(file);
			try {
				// PNG is lossless, so the quality value 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			return file;
		} catch (IOException e) {
			Log.d(TAG, "save " + filename + ": " + e);
			return null;
		}
	}

	/** Offers text, link and the picture at uri (if any) to the apps that can send them. */
	public static void shareCheckResult(Activity activity, String text, String link, Uri uri) {
		Intent send = new Intent(Intent.ACTION_SEND);
		// Text and link are joined with no separator between them.
		send.putExtra(Intent.EXTRA_TEXT, text + link);
		if (uri != null) {
			send.setType("image/png");
			send.putExtra(Intent.EXTRA_STREAM, uri);
			// Lets the chosen app read the content URI, such as one from a file provider.
			send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			send.setType("text/plain");
		}
		activity.startActivity(Intent.createChooser(send, activity.getString(R.string.message_share)));
	}

	/** Copies the app database dbName to dir/fileName; nothing when it does not exist. */
	public static void exportDb(Context ctx, String dbName, String dir, String fileName) {
		File db = ctx.getDatabasePath(dbName);
		if (!db.exists())
			return;
		try {
			// Copy failures are only logged; the caller gets no result.
			FileUtils.copyFile(db, new File(dir, fileName));
		} catch (IOException e) {
			Log.d(TAG, "exportDb " + dbName + ": " + e);
		}
	}

	// ---------------------------------------------------------------- smart band and location

	public boolean isGpsEnable(Context ctx) {
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		// A missing location service counts as disabled.
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** Blinks view (the band's link button) every duration ms until stopFlick. */
	public static void startFlick(View view, int duration) {
		AlphaAnimation flick = new AlphaAnimation(1f, 0f);
		flick.setDuration(duration);
		// Reverse repeat fades out, then back in, with no end; only clearAnimation in stopFlick
		// ends it.
		flick.setRepeatCount(Animation.INFINITE);
		flick.setRepeatMode(Animation.REVERSE);
		view.startAnimation(flick);
	}

	public static void stopFlick(View view) {
		view.clearAnimation();
	}

	/** MAC address (12 hex digits, no colons) of the band NewSmartBandRecord keeps, or "". */
	public static String getMacAddress(Context ctx) {
		return bandValue(ctx, "DEVICE_ADDRESS");
	}

	public static String getFirmwareVersion(Context ctx) {
		return bandValue(ctx, "DEVICE_FWVER");
	}

	/** A column of the first row of DEVICE_LIST in bt_device.db, as NewSmartBandRecord reads it, or "". */
	private static String bandValue(Context ctx, String column) {
		File file = ctx.getDatabasePath(BAND_DB);
		// Without the file no empty database is created; callers get "" and treat it as no band.
		if (!file.exists())
			return "";
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			// The column name is placed straight into the SQL, so only the fixed names used here
			// should be passed. A missing table or column ends in the SQLiteException branch.
			Cursor c = db.rawQuery("SELECT " + column + " FROM DEVICE_LIST", null);
			try {
				// Only the first row is read; an empty table or a null value gives "".
				return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
			} finally {
				c.close();
			}
		} catch (SQLiteException e) {
			return "";
		} finally {
			db.close();
		}
	}

	/** Starts the long-connection receive service for the kept band (as NewSmartBandRecord does). */
	public void startBleDataReceiveService(Context ctx) {
		String mac = getMacAddress(ctx);
		// With no band kept, the service is not started.
		if (mac.equals(""))
			return;
		Intent intent = new Intent().setClassName(ctx, BLE_SERVICE);
		intent.putExtra("MacAddress", mac);
		intent.putExtra("FirmwareVersion", getFirmwareVersion(ctx));
		intent.putExtra("Type", bandValue(ctx, "DEVICE_HWVER"));
		ctx.startService(intent);
	}

	public static void stopBleDataReceiveService(Context ctx, LsBleManager manager) {
		if (manager == null)
			manager = LsBleManager.getInstance();
		if (manager != null) {
			manager.setMeasureDevice(null);
			manager.stopDataReceiveService();
		}
		ctx.stopService(new Intent().setClassName(ctx, BLE_SERVICE));
	}

	/**
	 * Sends the call-reminder switch and the three alarms (SportSet) to the connected band: the
	 * reminder on enables all of the band's GATT services, incoming-call alerts included; off keeps
	 * only the user-defined ones. An alarm's weekdays "1,3,5" run from Monday (1).
	 */
	public static void setCallReminderAndAlarmClock(Context ctx, LsBleManager manager) {
		String mac = getMacAddress(ctx);
		if (manager == null || mac.equals(""))
			return;
		DatabaseHelper db = new DatabaseHelper(ctx);
		boolean callReminder = db.getCallReminderSetting() == 1;
		// The stored form has no colons: "A1B2C3D4E5F6" becomes "A1:B2:C3:D4:E5:F6". The lookahead
		// skips the last pair, so no trailing colon is added.
		mac = mac.contains(":") ? mac : mac.replaceAll("(..)(?!$)", "$1:");
		manager.setEnableGattServiceType(mac, callReminder ? GattServiceType.ALL : GattServiceType.USER_DEFINED);
		manager.updatePedometerCallReminder(mac, callReminder, null);
		List<PedometerAlarmClock> alarms = new ArrayList<PedometerAlarmClock>();
		// All three alarm slots are sent every time; an unused slot goes with its switch off.
		for (int n = 1; n <= 3; n++) {
			AlarmClockRecord r = db.getAlarmClockSetting(n);
			PedometerAlarmClock a = new PedometerAlarmClock();
			a.setEnableSwitch(r.getClockIsOpen() == 1);
			a.setTime(String.format(Locale.US, "%02d:%02d", r.getClockHour(), r.getClockMinute()));
			List<WeekDay> days = new ArrayList<WeekDay>();
			// String.valueOf copes with any stored type. Day n picks WeekDay constant n-1, so "1"
			// is the first constant.
			for (String day : String.valueOf(r.getClockWeeks()).split(","))
				if (day.trim().matches("[1-7]"))
					days.add(WeekDay.values()[Integer.parseInt(day.trim()) - 1]);
			a.setRepeatDay(days);
			a.setVibrationMode(ReminderVibrationMode.CONTINUOUS_VIBRATION);
			a.setVibrationDuration(r.getClockShockTime());
			alarms.add(a);
		}
		manager.updatePedometerAlarmClock(mac, true, alarms, null);
	}
}
