package tw.com.draveria.runner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gcm.GCMBaseIntentService;
import com.landaNix.adapters.WheelViewAdapter;
import com.landaNix.util.WheelView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import stubserver.StubServer;

/**
 * Runs the app under Robolectric as a device would: the stub server, the launcher activity, a back stack with
 * results, started services (IntentServices on a worker thread), broadcasts, background threads and app time.
 * {@link #play} takes the runner's actions (see README) and returns what they print.
 */
public class AppDriver implements AutoCloseable {
	private static final long SETTLE_MS = Long.getLong("runner.timeout", 10) * 1000, PAUSE_MS = 1000;
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowLooper main = shadowOf(Looper.getMainLooper());
	private final StubServer server;
	private final List<Entry> stack = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private final Set<Thread> baseline = new HashSet<>(Thread.getAllStackTraces().keySet());
	private final List<String> outside = new ArrayList<>();
	private final StringBuffer out = new StringBuffer();
	private final Set<Notification> notified = new HashSet<>();
	private int toastsSeen, outsideSeen;
	/** Runtime permissions the user allowed (a new phone has none). */
	private final Set<String> granted = new HashSet<>();
	private final Map<Toast, Long> toastShown = new HashMap<>();
	private ShadowActivity.PermissionsRequest answered;
	/** The last outside activity started for a result (camera, album...), its request code and the activity waiting. */
	private Intent asked;
	private int askedRequest;
	private Entry askedBy;

	private static class Entry {
		final ActivityController<? extends Activity> c;
		final int request;
		final Entry caller;
		boolean resumed = true, stopped;

		Entry(ActivityController<? extends Activity> c, int request, Entry caller) {
			this.c = c;
			this.request = request;
			this.caller = caller;
		}
	}

	private AppDriver(StubServer server) {
		this.server = server;
		System.setProperty("draveria.server", server.baseUrl());
		// services the app binds to run for real, as on a device
		System.setProperty("robolectric.bindRealServices", "true");
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> print("! thread " + t.getName() + ": " + describe(e)));
	}

	/** Starts the stub server and the manifest's launcher activity, and lets the app settle. */
	public static AppDriver launch() {
		AppDriver d = new AppDriver(StubServer.start());
		Robolectric.setupContentProvider(Sounds.class, "media");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// a phone with Bluetooth LE, switched on (the meters themselves never answer here)
		shadowOf(d.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// as a phone has, a mail app that takes sends (the app's share dialogs list it)
		ComponentName mail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
		shadowOf(d.app.getPackageManager()).addActivityIfNotPresent(mail).nonLocalizedLabel = "Gmail";
		shadowOf(d.app.getPackageManager()).addIntentFilterForActivity(mail, IntentFilter.create(Intent.ACTION_SEND, "*/*"));
		d.home();
		return d;
	}

	/** Starts the manifest's launcher activity, as the phone's home screen does, and lets the app settle. */
	private void home() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo ri = app.getPackageManager().resolveActivity(main, 0);
		if (ri == null) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
		app.startActivity(main.setClassName(app, ri.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		settle();
		advance(PAUSE_MS, false);
	}

	public StubServer server() {
		return server;
	}

	/** The top activity, or null when none is left. */
	public Activity activity() {
		return stack.isEmpty() ? null : top().c.get();
	}

	private Activity need() {
		if (stack.isEmpty()) throw new IllegalStateException("no activity");
		return activity();
	}

	/** Plays one or more action lines and returns what they printed. */
	public String play(String actions) {
		for (String line : actions.split("\n")) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			try {
				act(line);
			} catch (Throwable e) {
				print("! " + line + ": " + describe(e));
			}
		}
		synchronized (out) {
			String s = out.toString();
			out.setLength(0);
			return s;
		}
	}

	private void act(String line) throws Exception {
		String[] w = line.split("\\s+", 3);
		String arg = line.substring(w[0].length()).trim();
		switch (w[0]) {
		case "screen": print(screenText().trim()); return;
		case "shot": shot(arg); return;
		case "wait": advance((long) (Double.parseDouble(arg) * 1000), true); return;
		case "start": start(w.length > 1 ? w[1] : "", w.length > 2 ? w[2] : ""); break;
		case "staff": server.staff(w[1], pairs(w.length > 2 ? w[2] : "")); break;
		case "tap": tap(find(arg)); break;
		case "type": type(find(w[1]), w.length > 2 ? w[2] : ""); break;
		case "item": item(find(line.substring(5, line.lastIndexOf(' ')).trim()), Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1))); break;
		case "key": key(KeyEvent.keyCodeFromString("KEYCODE_" + arg.toUpperCase())); break;
		case "back": key(KeyEvent.KEYCODE_BACK); break;
		case "allow": case "deny": permission(w[0].equals("allow")); break;
		case "scroll": scroll(find(w[1]), Integer.parseInt(w[2])); break;
		case "pick": pick(find(w[1]), w.length > 2 ? w[2] : ""); break;
		case "drag": drag(find(arg.replaceFirst("\\s+\\S+\\s+\\S+$", "")), arg.substring(arg.replaceFirst("\\s+\\S+\\s+\\S+$", "").length()).trim().split("\\s+")); break;
		case "link": link(arg); break;
		case "push": push(arg); break;
		case "notification": notification(); break;
		case "photo": photo(arg); break;
		case "device": { String held = Devices.put(w.length > 1 ? w[1] : "", pairs(w.length > 2 ? w[2] : "")); if (held != null) { print(held); return; } } break;
		case "newphone": newPhone(); return;
		case "server": for (String r : server.records(arg)) print(r); return;
		default: throw new IllegalArgumentException("unknown action");
		}
		settle();
		advance(PAUSE_MS, false);
	}

	// ---- actions

	private void start(String name, String extras) throws Exception {
		String cls = null;
		for (ActivityInfo ai : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
			if (ai.name.equals(name) || ai.name.endsWith("." + name)) cls = ai.name;
		}
		if (cls == null) throw new IllegalArgumentException("no declared activity " + name);
		Intent i = new Intent().setClassName(app, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		for (Map.Entry<String, String> e : pairs(extras).entrySet()) i.putExtra(e.getKey(), e.getValue());
		app.startActivity(i);
	}

	/** key=value pairs; a word without '=' continues the value before it (values may hold spaces). */
	static Map<String, String> pairs(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		String key = null;
		for (String t : s.trim().split("\\s+")) {
			if (t.isEmpty()) continue;
			int eq = t.indexOf('=');
			if (eq > 0) m.put(key = t.substring(0, eq), t.substring(eq + 1));
			else if (key != null) m.put(key, m.get(key) + " " + t);
			else throw new IllegalArgumentException("expected key=value: " + t);
		}
		return m;
	}

	private void tap(View v) {
		for (View t = v;; ) {
			ViewParent p = t.getParent();
			if (p instanceof AdapterView && !(p instanceof AbsSpinner)) {
				AdapterView<?> a = (AdapterView<?>) p;
				int pos = a.getPositionForView(t);
				a.performItemClick(t, pos, a.getItemIdAtPosition(pos));
				return;
			}
			if (t.isClickable() || !(p instanceof View)) {
				if (!t.isEnabled()) throw new IllegalStateException("disabled");
				t.performClick();
				return;
			}
			t = (View) p;
		}
	}

	private void type(View v, String text) {
		if (!(v instanceof EditText)) throw new IllegalArgumentException("not a text field");
		v.requestFocus();
		// Robolectric's activity keeps its own idea of the focused view
		shadowOf(need()).setCurrentFocus(v);
		((EditText) v).setText(text);
	}

	private void item(View v, int n) {
		if (v instanceof WheelView) {
			WheelViewAdapter adapter = ReflectionHelpers.getField(v, "viewAdapter");
			if (n < 0 || adapter == null || n >= adapter.getItemsCount()) throw new IllegalArgumentException("no item " + n);
			turn((WheelView) v, n);
			return;
		}
		if (!(v instanceof AdapterView)) throw new IllegalArgumentException("not a list, grid or spinner");
		AdapterView<?> a = (AdapterView<?>) v;
		if (n < 0 || a.getAdapter() == null || n >= a.getAdapter().getCount()) throw new IllegalArgumentException("no item " + n);
		if (a instanceof AbsSpinner) {
			a.setSelection(n);
			return;
		}
		View row = a.getChildAt(n - a.getFirstVisiblePosition());
		a.performItemClick(row, n, a.getItemIdAtPosition(n));
	}

	/** Follows the link whose text is x on a shown web page: the page's WebViewClient decides, as when the link is tapped. */
	private void link(String x) throws Exception {
		List<View> all = new ArrayList<>();
		collect(need().getWindow().getDecorView(), all);
		for (View v : all) {
			if (!(v instanceof WebView)) continue;
			WebLog w = Shadow.extract(v);
			String html = page(w);
			Matcher m = Pattern.compile("<a\\s[^>]*href=[\"']([^\"']*)[\"'][^>]*>(.*?)</a>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html == null ? "" : html);
			while (m.find()) {
				if (!m.group(2).replaceAll("<[^>]*>", "").trim().equals(x)) continue;
				String url = m.group(1).contains(":") ? m.group(1) : w.base.substring(0, w.base.lastIndexOf('/') + 1) + m.group(1);
				WebViewClient client = w.getWebViewClient();
				if (client == null || !client.shouldOverrideUrlLoading((WebView) v, url)) ((WebView) v).loadUrl(url);
				return;
			}
		}
		throw new IllegalArgumentException("no link " + x);
	}

	/** The HTML of the page a WebView shows when the app gave it, it is an asset or the stub server serves it (news items), else null. */
	private String page(WebLog w) {
		if (w.html == null && w.base != null && w.base.startsWith(server.baseUrl() + "/")) {
			try (InputStream in = new java.net.URL(w.base).openStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} catch (java.io.IOException e) {
				return null;
			}
		}
		if (w.html != null || w.base == null || !w.base.startsWith("file:///android_asset/")) return w.html;
		try (InputStream in = app.getAssets().open(w.base.substring(22))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			return null;
		}
	}

	/** Delivers a push message as GCM does: a RECEIVE intent with the given extras to the app's GCMBaseIntentService. */
	private void push(String extras) throws Exception {
		Intent i = new Intent(GCMBaseIntentService.ACTION_RECEIVE);
		for (ServiceInfo si : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
			if (GCMBaseIntentService.class.isAssignableFrom(Class.forName(si.name, false, getClass().getClassLoader()))) i.setClassName(app, si.name);
		}
		if (i.getComponent() == null) throw new IllegalStateException("no GCMBaseIntentService in the manifest");
		for (Map.Entry<String, String> e : pairs(extras).entrySet()) i.putExtra(e.getKey(), e.getValue());
		app.startService(i);
	}

	/** Taps the newest notification: sends its content intent. */
	private void notification() throws Exception {
		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		if (all.isEmpty() || all.get(all.size() - 1).contentIntent == null) throw new IllegalStateException("no notification");
		all.get(all.size() - 1).contentIntent.send();
	}

	private void key(int code) {
		if (code == KeyEvent.KEYCODE_UNKNOWN) throw new IllegalArgumentException("unknown key");
		Dialog d = dialog();
		// a shown focusable popup window has the key focus over the activity
		View popup = null;
		for (View p : popups()) if ((((WindowManager.LayoutParams) p.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) popup = p;
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			KeyEvent e = new KeyEvent(action, code);
			if (d != null) d.dispatchKeyEvent(e);
			else if (popup != null) popup.dispatchKeyEvent(e);
			else need().dispatchKeyEvent(e);
		}
	}

	/** Answers the top activity's pending runtime permission request as its user would; allowing grants the permissions. */
	private void permission(boolean allow) {
		ShadowActivity.PermissionsRequest r = shadowOf(need()).getLastRequestedPermission();
		if (r == null || r == answered) throw new IllegalStateException("no permission request");
		answered = r;
		int[] result = new int[r.requestedPermissions.length];
		Arrays.fill(result, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		if (allow) shadowOf(app).grantPermissions(r.requestedPermissions);
		if (allow) granted.addAll(Arrays.asList(r.requestedPermissions));
		need().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, result);
	}

	/** Scrolls view X (a ruler) to PIXELS and lifts the finger, so its touch listener sees the new offset. */
	private void scroll(View v, int px) {
		v.scrollTo(px, v.getScrollY());
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
	}

	/** Turns wheel X (a WheelView whose viewAdapter's getItemText gives the entries) to the entry that reads TEXT. */
	private void pick(View v, String text) throws Exception {
		Object a = ReflectionHelpers.getField(v, "viewAdapter");
		int n = (Integer) a.getClass().getMethod("getItemsCount").invoke(a);
		for (int i = 0; i < n; i++) {
			if (text.equals(wheelItem(a, i))) {
				turn((WheelView) v, i);
				return;
			}
		}
		throw new IllegalArgumentException("no entry " + text);
	}

	/** Turns wheel w to item n as a finger does: a scroll starts and ends there, so its scrolling listeners hear both. */
	private static void turn(WheelView w, int n) {
		ReflectionHelpers.callInstanceMethod(WheelView.class, w, "startScrolling");
		w.setCurrentItem(n);
		ReflectionHelpers.callInstanceMethod(WheelView.class, w, "finishScrolling");
	}

	private static String wheelItem(Object adapter, int i) throws Exception {
		Method m = adapter.getClass().getMethod("getItemText", int.class);
		m.setAccessible(true);
		return String.valueOf(m.invoke(adapter, i));
	}

	/** Drags a finger from the middle of view X by DX, DY pixels in ten moves (a swipe, or a pull on a list). */
	private void drag(View v, String[] d) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f, dx = Float.parseFloat(d[0]), dy = Float.parseFloat(d[1]);
		View root = v.getRootView();
		long t0 = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** Answers the camera or album the app asked with the picture in file: the camera's thumbnail, or the picked file's Uri. */
	private void photo(String file) throws Exception {
		if (asked == null || !stack.contains(askedBy)) throw new IllegalStateException("no camera or album is waiting");
		File f = new File(file);
		if (!f.isAbsolute()) f = new File(System.getProperty("runner.dir", "."), file);
		if (!f.isFile()) throw new IllegalArgumentException("no file " + f);
		Intent data = new Intent();
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
			byte[] b = java.nio.file.Files.readAllBytes(f.toPath());
			data.putExtra("data", BitmapFactory.decodeByteArray(b, 0, b.length));
		} else data.setData(Uri.fromFile(f));
		asked = null;
		shadowOf(askedBy.c.get()).callOnActivityResult(askedRequest, Activity.RESULT_OK, data);
	}

	/**
	 * The member's second phone: the app is closed and its own data (databases, preferences, files, granted
	 * permissions, notifications) wiped as on a fresh install; the stub server keeps its store; the app starts again.
	 */
	private void newPhone() throws Exception {
		closeApp();
		settle();
		for (String db : app.databaseList()) app.deleteDatabase(db);
		Set<String> prefs = new HashSet<>();
		String[] files = new File(app.getDataDir(), "shared_prefs").list();
		for (String f : files == null ? new String[0] : files) prefs.add(f.replaceFirst("\\.xml$", ""));
		Map<?, ?> cache = ReflectionHelpers.getStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache");
		for (Object byFile : cache == null ? List.of() : cache.values()) {
			for (Object f : ((Map<?, ?>) byFile).keySet()) prefs.add(((File) f).getName().replaceFirst("\\.xml$", ""));
		}
		for (String name : prefs) {
			app.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
			app.deleteSharedPreferences(name);
		}
		for (File dir : new File[] {app.getFilesDir(), app.getCacheDir(), app.getExternalFilesDir(null)}) wipe(dir);
		shadowOf(app).denyPermissions(granted.toArray(new String[0]));
		granted.clear();
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		asked = null;
		home();
	}

	private static void wipe(File dir) {
		File[] in = dir == null ? null : dir.listFiles();
		for (File f : in == null ? new File[0] : in) {
			wipe(f);
			f.delete();
		}
	}

	private void shot(String file) throws Exception {
		View decor = need().getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		decor.draw(c);
		for (Dialog d : dialogs()) {
			View dv = d.getWindow().getDecorView();
			c.drawColor(0x99000000);
			c.save();
			c.translate((b.getWidth() - dv.getWidth()) / 2f, (b.getHeight() - dv.getHeight()) / 2f);
			dv.draw(c);
			c.restore();
		}
		File f = new File(file);
		if (!f.isAbsolute()) f = new File(System.getProperty("runner.dir", "."), file);
		f.getAbsoluteFile().getParentFile().mkdirs();
		try (OutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	// ---- finding and printing views

	/** A shown view of the top dialog (or, with none, the top activity) by id name, text, then description or hint. */
	private View find(String x) {
		Dialog d = dialog();
		List<View> all = new ArrayList<>();
		for (View p : popups()) collect(p, all);
		collect((d != null ? d.getWindow() : need().getWindow()).getDecorView(), all);
		for (int pass = 0; pass < 3; pass++) {
			for (View v : all) {
				TextView t = v instanceof TextView ? (TextView) v : null;
				CharSequence s = pass == 0 ? idName(v) : pass == 1 ? (t == null ? null : t.getText()) : v.getContentDescription();
				if (s != null && s.toString().trim().equals(x) || pass == 2 && t != null && t.length() == 0 && x.equals(String.valueOf(t.getHint()))) return v;
			}
		}
		throw new IllegalArgumentException("no view " + x);
	}

	private static void collect(View v, List<View> all) {
		if (!v.isShown()) return;
		all.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), all);
		}
	}

	/** The package byte of a view's resource id (1 android, 0x7f the app), 0 for none or a generated id. */
	private static int pkg(View v) {
		return v.getId() == View.NO_ID ? 0 : v.getId() >>> 24;
	}

	private String idName(View v) {
		try {
			return pkg(v) == 0 ? "-" : v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return "-";
		}
	}

	/** The screen as plain lines: activity, dialogs, new toasts and outside intents, then the activity's views. */
	public String screenText() {
		StringBuilder sb = new StringBuilder();
		sb.append("activity ").append(stack.isEmpty() ? "none" : activity().getClass().getName()).append('\n');
		for (Dialog d : dialogs()) {
			sb.append("dialog\n");
			dump(d.getWindow().getDecorView(), "  ", sb);
		}
		for (View p : popups()) {
			sb.append("popup\n");
			dump(p, "  ", sb);
		}
		List<Toast> toasts = shadowOf(app).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			// a toast goes after 2 s (3.5 s when long), as on a device: one shown long before is not printed
			Toast t = toasts.get(toastsSeen);
			if (SystemClock.uptimeMillis() - toastShown.getOrDefault(t, SystemClock.uptimeMillis()) >= (t.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000)) continue;
			sb.append("toast ").append(quote(ReflectionHelpers.getField(Shadow.extract(t), "text"))).append('\n');
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (!notified.add(n)) continue;
			NotificationChannel ch = n.getChannelId() == null ? null : nm.getNotificationChannel(n.getChannelId());
			Uri sound = ch != null ? ch.getSound() : n.sound;
			sb.append("notification ").append(quote(n.extras.getCharSequence(Notification.EXTRA_TITLE))).append(' ')
					.append(quote(n.extras.getCharSequence(Notification.EXTRA_TEXT))).append(" sound=").append(sound == null ? "none" : sound).append('\n');
		}
		for (; outsideSeen < outside.size(); outsideSeen++) sb.append("outside ").append(outside.get(outsideSeen)).append('\n');
		if (!stack.isEmpty()) {
			sb.append("views\n");
			dump(activity().getWindow().getDecorView(), "  ", sb);
		}
		return sb.toString();
	}

	private void dump(View v, String ind, StringBuilder sb) {
		if (!v.isShown()) return;
		String id = idName(v);
		ViewParent p = v.getParent();
		boolean row = p instanceof AdapterView;
		int pkg = pkg(v);
		boolean show = row || v instanceof TextView || v instanceof WebView || v instanceof AdapterView
				|| pkg > 1 || pkg == 1 && !(v instanceof ViewGroup);
		if (show) {
			sb.append(ind);
			if (row) sb.append('#').append(((AdapterView<?>) p).getPositionForView(v)).append(' ');
			String cls = v.getClass().getName();
			sb.append(id).append(' ').append(cls.substring(cls.lastIndexOf('.') + 1));
			if (v instanceof TextView) {
				TextView t = (TextView) v;
				sb.append(' ').append(quote(t.getText()));
				if (t.length() == 0 && t.getHint() != null) sb.append(" hint=").append(quote(t.getHint()));
			} else if (v.getContentDescription() != null) {
				sb.append(" desc=").append(quote(v.getContentDescription()));
			}
			String item = wheelText(v);
			if (item != null) sb.append(' ').append(quote(item));
			if (v instanceof WheelView) sb.append(" item=").append(((WheelView) v).getCurrentItem());
			if (v instanceof CompoundButton) sb.append(((CompoundButton) v).isChecked() ? " checked" : " unchecked");
			if (!v.isEnabled()) sb.append(" disabled");
			if (v instanceof AdapterView) {
				AdapterView<?> a = (AdapterView<?>) v;
				sb.append(" items=").append(a.getAdapter() == null ? 0 : a.getAdapter().getCount());
			}
			if (v instanceof WebView) {
				ShadowWebView w = Shadow.extract(v);
				if (w.getLastLoadedUrl() != null) sb.append(" url=").append(w.getLastLoadedUrl());
				if (w.getLastLoadDataWithBaseURL() != null) {
					sb.append(" data=").append(w.getLastLoadDataWithBaseURL().data.length()).append(" chars");
				} else if (w.getLastLoadData() != null) {
					sb.append(" data=").append(w.getLastLoadData().data.length()).append(" chars");
				}
				sb.append('\n');
				if (w instanceof WebLog) for (String js : ((WebLog) w).js) sb.append(ind).append("  js ").append(js).append('\n');
				String html = w instanceof WebLog ? page((WebLog) w) : null;
				if (html != null) sb.append(ind).append("  text ").append(quote(html.replaceAll("(?s)<(head|script|style).*?</\\1>|<[^>]*>", " ").replaceAll("\\s+", " ").trim())).append('\n');
			} else {
				sb.append('\n');
			}
			ind += "  ";
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind, sb);
		}
	}

	private static String quote(Object s) {
		return "\"" + String.valueOf(s == null ? "" : s).replace("\n", "\\n") + "\"";
	}

	/** The entry a wheel (a view with a viewAdapter and getCurrentItem) shows, or null for other views. */
	private static String wheelText(View v) {
		try {
			Object a = ReflectionHelpers.getField(v, "viewAdapter");
			return a == null ? null : wheelItem(a, (Integer) v.getClass().getMethod("getCurrentItem").invoke(v));
		} catch (Exception e) {
			return null;
		}
	}

	/** Shown dialogs of the top activity, the topmost last. */
	private List<Dialog> dialogs() {
		List<Dialog> l = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context c = d.getContext();
			while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
			if (d.isShowing() && (!(c instanceof Activity) || c == activity())) {
				// a dialog shown again is listed once, where it was last shown
				l.remove(d);
				l.add(d);
			}
		}
		return l;
	}

	/** Shown popup windows of the top activity, the topmost last. */
	@SuppressWarnings("unchecked")
	private List<View> popups() {
		List<View> l = new ArrayList<>();
		Object wm = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
		for (View v : new ArrayList<>((List<View>) ReflectionHelpers.getField(wm, "mViews"))) {
			Context c = v.getContext();
			while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
			if (v.getClass().getName().startsWith("android.widget.PopupWindow") && v.isShown() && c == activity()) l.add(v);
		}
		return l;
	}

	private Dialog dialog() {
		List<Dialog> l = dialogs();
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	// ---- letting the app run

	/** Runs the main looper, started activities and services and the app's threads until all are quiet. */
	public void settle() {
		long end = System.currentTimeMillis() + SETTLE_MS;
		for (int quiet = 0; quiet < 3; ) {
			boolean work, looper = false, started = false;
			try {
				work = looper = !main.isIdle();
				main.idle();
				work |= started = activities() | services();
			} catch (Throwable e) {
				print("! app: " + describe(e));
				work = true;
			}
			stampToasts();
			List<String> names = new ArrayList<>();
			for (Thread t : busy()) names.add(t.getName());
			if (work || !names.isEmpty()) quiet = 0;
			else quiet++;
			if (quiet == 0 && System.currentTimeMillis() > end) {
				if (looper) names.add("main looper");
				if (started) names.add("activities or services starting");
				print("! still busy after " + SETTLE_MS / 1000 + " s: " + names);
				return;
			}
			if (!work) sleep(5);
		}
	}

	/** Notes the app time each new toast was shown at. */
	private void stampToasts() {
		for (Toast t : shadowOf(app).getShownToasts()) toastShown.putIfAbsent(t, SystemClock.uptimeMillis());
	}

	/** Moves app time on by ms, running what falls due; when real, on the wall clock (which the app reads and its Timers run on). */
	private void advance(long ms, boolean real) {
		long end = SystemClock.uptimeMillis() + ms, lag = -1;
		for (long now; (now = SystemClock.uptimeMillis()) < end; ) {
			long next = main.getNextScheduledTaskTime().toMillis(), to = next > now && next < end ? next : end;
			if (real) {
				// app time follows the wall clock from the start: a task waits till it is due, a slow step catches up
				if (lag < 0) lag = System.currentTimeMillis() - now;
				sleep(Math.max(0, Math.min(to, now + 100) - (System.currentTimeMillis() - lag)));
				to = Math.min(end, System.currentTimeMillis() - lag);
			}
			main.idleFor(Duration.ofMillis(to - now));
			settle();
		}
	}

	private List<Thread> busy() {
		List<Thread> l = new ArrayList<>();
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread t = e.getKey();
			StackTraceElement[] st = e.getValue();
			if (baseline.contains(t) || t.isDaemon() || t == Thread.currentThread()) continue;
			Thread.State s = t.getState();
			if (s == Thread.State.RUNNABLE || s == Thread.State.BLOCKED
					|| st.length > 0 && st[0].getClassName().equals("java.lang.Thread") && st[0].getMethodName().equals("sleep")) {
				l.add(t);
			}
		}
		return l;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private Entry top() {
		return stack.get(stack.size() - 1);
	}

	/** Opens started activities (oldest first) on the back stack and closes finished ones. */
	private boolean activities() {
		List<ShadowActivity.IntentForResult> started = new ArrayList<>();
		for (ShadowActivity.IntentForResult r; (r = shadowOf(app).getNextStartedActivityForResult()) != null; ) started.add(0, r);
		shadowOf(app).clearNextStartedActivities();
		for (ShadowActivity.IntentForResult r : started) open(r.intent, r.requestCode);
		boolean work = !started.isEmpty();
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (!e.c.get().isFinishing()) continue;
			work = true;
			stack.remove(i);
			if (e.resumed) e.c.pause();
			Entry below = i == stack.size() && i > 0 ? top() : null;
			if (below != null && below.stopped) {
				below.c.restart().start();
				below.stopped = false;
			}
			if (e.request >= 0 && stack.contains(e.caller)) {
				ShadowActivity s = shadowOf(e.c.get());
				shadowOf(e.caller.c.get()).callOnActivityResult(e.request, s.getResultCode(), s.getResultIntent());
			}
			if (below != null) reveal(below);
			if (!e.stopped) e.c.stop();
			e.c.destroy();
		}
		if (!stack.isEmpty()) shadowOf(stack.get(0).c.get()).setIsTaskRoot(true);
		return work;
	}

	/** As the window gains focus on a device, its first focusable view takes it. */
	private static void focus(Activity a) {
		View decor = a.getWindow().getDecorView();
		if (decor.findFocus() == null) decor.requestFocus(View.FOCUS_DOWN);
		shadowOf(a).setCurrentFocus(decor.findFocus());
	}

	private void reveal(Entry e) {
		if (e.stopped) e.c.restart().start();
		if (!e.resumed) e.c.resume().visible().topActivityResumed(true).windowFocusChanged(true);
		e.stopped = false;
		e.resumed = true;
	}

	private void open(Intent intent, int request) {
		ComponentName cn = intent.getComponent();
		if (cn == null) {
			ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
			if (ri != null) cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
		}
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
			if (!cn.getPackageName().equals(app.getPackageName())) throw new ClassNotFoundException();
		} catch (Exception e) {
			outside.add(intent.toUri(0));
			if (request >= 0 && !stack.isEmpty()) {
				asked = intent;
				askedRequest = request;
				askedBy = top();
			}
			return;
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			// as a device does: the existing instance and all above it go, a new one is created
			for (int i = stack.size() - 1; i >= 0 && stack.stream().anyMatch(x -> x.c.get().getClass() == cls); i--) {
				Entry gone = stack.remove(i);
				if (gone.resumed) gone.c.pause();
				if (!gone.stopped) gone.c.stop();
				gone.c.destroy();
			}
		}
		Entry caller = stack.isEmpty() ? null : top();
		if (caller != null && caller.resumed) {
			caller.c.pause();
			caller.resumed = false;
		}
		Entry e = new Entry(Robolectric.buildActivity(cls, intent), request, caller);
		try {
			e.c.setup().windowFocusChanged(true);
			focus(e.c.get());
			shadowOf(e.c.get()).setIsTaskRoot(stack.isEmpty());
			stack.add(e);
		} catch (Throwable t) {
			print("! start " + cls.getName() + ": " + describe(t));
			if (caller != null) reveal(caller);
			return;
		}
		if (caller != null && !caller.stopped) {
			caller.c.stop();
			caller.stopped = true;
		}
	}

	/** Runs started services: an IntentService handles each intent on a worker thread; other services start. */
	private boolean services() throws Exception {
		boolean work = false;
		for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; work = true) {
			ServiceController<? extends Service> c = services.remove(name(i));
			if (c != null) c.destroy();
		}
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; work = true) {
			String name = name(i);
			if (name == null) {
				outside.add(i.toUri(0));
				continue;
			}
			Class<? extends Service> cls = Class.forName(name).asSubclass(Service.class);
			if (IntentService.class.isAssignableFrom(cls)) {
				handle(Robolectric.buildService(cls, i).create(), i);
				continue;
			}
			ServiceController<? extends Service> c = services.get(name);
			if (c == null) services.put(name, c = Robolectric.buildService(cls, i).create());
			c.withIntent(i).startCommand(0, 1);
			if (shadowOf(c.get()).isStoppedBySelf()) services.remove(name).destroy();
		}
		return work;
	}

	private String name(Intent i) {
		if (i.getComponent() != null) return i.getComponent().getClassName();
		ResolveInfo ri = app.getPackageManager().resolveService(i, 0);
		return ri == null ? null : ri.serviceInfo.name;
	}

	private void handle(ServiceController<? extends Service> c, Intent intent) throws Exception {
		Method m = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		m.setAccessible(true);
		Throwable[] failed = new Throwable[1];
		Thread w = new Thread(() -> {
			try {
				m.invoke(c.get(), intent);
			} catch (InvocationTargetException e) {
				failed[0] = e.getCause();
			} catch (Exception e) {
				failed[0] = e;
			}
		}, "IntentService[" + c.get().getClass().getSimpleName() + "]");
		w.start();
		long end = System.currentTimeMillis() + SETTLE_MS;
		while (w.isAlive() && System.currentTimeMillis() < end) {
			main.idle();
			w.join(5);
		}
		if (w.isAlive()) print("! " + w.getName() + " still running after " + SETTLE_MS / 1000 + " s");
		if (failed[0] != null) print("! " + w.getName() + ": " + describe(failed[0]));
		c.destroy();
	}

	// ---- output

	private void print(String s) {
		synchronized (out) {
			out.append(s).append('\n');
		}
	}

	/** The root cause and the first app frame it passed, on one line. */
	static String describe(Throwable e) {
		while (e.getCause() != null && e.getCause() != e) e = e.getCause();
		String s = e.getClass().getSimpleName() + (e.getMessage() == null ? "" : ": " + e.getMessage().replace("\n", " "));
		for (StackTraceElement f : e.getStackTrace()) {
			if (!f.getClassName().matches("(java|javax|jdk|sun|android|com\\.android|org\\.junit|org\\.robolectric|tw\\.com\\.draveria\\.runner)\\..*")) {
				return s + " (at " + f.getClassName() + "." + f.getMethodName() + ":" + f.getLineNumber() + ")";
			}
		}
		return s;
	}

	/** Closes the activities and services and stops the stub server. */
	@Override
	public void close() {
		closeApp();
		server.stop();
		Devices.reset();
		System.clearProperty("draveria.server");
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	private void closeApp() {
		while (!stack.isEmpty()) {
			Entry e = stack.remove(stack.size() - 1);
			if (e.resumed) e.c.pause();
			if (!e.stopped) e.c.stop();
			e.c.destroy();
		}
		for (ServiceController<? extends Service> c : services.values()) c.destroy();
		services.clear();
	}

	/** The device's notification sounds (the host has none): the media store's list of them, with their titles. */
	public static class Sounds extends ContentProvider {
		static final String[] TITLES = { "Chime", "Bell", "Ping" };

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			if (!uri.getPath().startsWith("/internal/audio/media")) return c;
			for (int id = 1; id <= TITLES.length; id++) {
				if (!uri.getLastPathSegment().equals("media") && !uri.getLastPathSegment().equals(String.valueOf(id))) continue;
				Object[] row = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) {
					row[i] = columns[i].equals("_id") ? id : columns[i].startsWith("title") ? TITLES[id - 1] : null;
				}
				c.addRow(row);
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "audio/ogg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Records what a WebView is told to load, javascript: calls too, and lets pages finish loading as on a device. */
	@Implements(WebView.class)
	public static class WebLog extends ShadowWebView {
		public final List<String> js = new ArrayList<>();

		/** The address of the page shown, and its text when the app gave it. */
		String base, html;

		@Implementation
		protected void loadUrl(String url, Map<String, String> headers) {
			if (url != null && url.startsWith("javascript:")) {
				js.add(url);
				return;
			}
			base = url;
			html = null;
			performSuccessfulPageLoadClientCallbacks();
			super.loadUrl(url, headers);
		}

		@Implementation
		protected void loadDataWithBaseURL(String base, String data, String mime, String enc, String history) {
			this.base = base;
			html = data;
			performSuccessfulPageLoadClientCallbacks();
			super.loadDataWithBaseURL(base, data, mime, enc, history);
		}
	}
}
