/*
 * Backs a record editor's photo grid and its date and time check. The constructor registers this
 * object as a receiver for the maintain screen's delete broadcast and wires grid taps. A tap on
 * the add cell calls add(). A tap on a photo cell opens maintain with that photo's index and
 * bytes. add() starts the camera or the album for a result, and the host activity passes results
 * on to onActivityResult here, which scales the photo, stores it as JPEG and runs changed;
 * onReceive removes a photo and runs changed too. The host rebinds the grid with show() and calls
 * close() to unregister.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tw.com.draveria.R;

/**
 * What the meal and sport editors (NewOrEditMealRecord, NewOrEditSportRecord) share: the checked date and time fields,
 * and the record's photos: at most nine, shown in a grid.
 * A new photo comes from the camera (its thumbnail) or the album, scaled to at most SIZE pixels and kept as JPEG; a
 * tapped photo opens in the maintain screen, which answers with draveria_IMAGE_DELETE_NOTIFICATION {delete, index}.
 */
class RecordForm extends BroadcastReceiver {
	/**
	 * SIZE bounds the longer side of a kept photo in pixels. MAX caps list, and add() checks it
	 * before asking for a new photo.
	 */
	static final int CAMERA_REQUEST = 11, ALBUM_REQUEST = 12, MAX = 9, SIZE = 640;
	/**
	 * The kept photos as JPEG bytes, in grid order. A photo's index here is the index sent to the
	 * maintain screen and received back with a delete.
	 */
	final List<byte[]> list = new ArrayList<byte[]>();
	private final Activity activity;
	private final GridView grid;
	private final TextView count;
	private final Class<?> maintain;
	/** Runs when a photo was added or deleted. */
	private final Runnable changed;
	/** 1 when the grid's first cell is the "add a photo" cell while fewer than MAX photos are kept. */
	private int addCell;

	RecordForm(Activity activity, GridView grid, TextView count, Class<?> maintain, Runnable changed) {
		this.activity = activity;
		this.changed = changed;
		this.grid = grid;
		this.count = count;
		this.maintain = maintain;
		// Only the maintain screen's delete notice is heard. From Android 13 the receiver is
		// registered as not exported, so only the app's own broadcasts reach it.
		IntentFilter filter = new IntentFilter("draveria_IMAGE_DELETE_NOTIFICATION");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			activity.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			activity.registerReceiver(this, filter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Positions shift by the add cell only while it is shown. With 3 photos and
				// addCell 1, position 0 gives index -1 (add) and position 2 gives photo 1. With 9
				// photos there is no add cell, so position 2 is photo 2.
				int index = position - (list.size() < MAX ? addCell : 0);
				if (index < 0) {
					add();
					return;
				}
				// The maintain screen gets the photo's index, and it sends that index back with a
				// delete answer.
				Intent it = new Intent(RecordForm.this.activity, RecordForm.this.maintain);
				it.putExtra("index", index);
				it.putExtra("byteArr", list.get(index));
				RecordForm.this.activity.startActivity(it);
			}
		});
	}

	/** Adds the stored photos (nulls are skipped). */
	void set(byte[]... photos) {
		// Order is kept and photos after a null move up a slot: set(a, null, b) puts a at 0 and b
		// at 1.
		for (byte[] p : photos)
			if (p != null)
				list.add(p);
	}

	/** The photo in slot i (0..8), null for an empty slot. */
	byte[] get(int i) {
		// Slots past the end read as null, so callers can read all nine slots without checking the
		// size.
		return i < list.size() ? list.get(i) : null;
	}

	/** Shows the photos through adapter, whose first cell adds a photo when addCell is 1. */
	void show(BaseAdapter adapter, int addCell) {
		// addCell is stored before the adapter is set, because clicks on the new grid use it to
		// map positions to indexes.
		this.addCell = addCell;
		grid.setAdapter(adapter);
		count.setText(activity.getString(R.string.how_many_pics, list.size()));
	}

	/** Asks for a photo from the camera or the album, or says that nine are kept already. */
	void add() {
		// At nine photos this stops with a toast, so neither the add cell nor other callers can go
		// past MAX.
		if (list.size() >= MAX) {
			Toast.makeText(activity, R.string.photo_at_most9, Toast.LENGTH_SHORT).show();
			return;
		}
		String[] from = { activity.getString(R.string.take_a_photo), activity.getString(R.string.select_from_album) };
		new AlertDialog.Builder(activity).setTitle(R.string.add_photo).setItems(from, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 is the camera, whose result carries only a thumbnail bitmap in its
				// extras. Item 1 asks any app for image content and gets back a Uri.
				if (which == 0)
					activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
				else
					activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), ALBUM_REQUEST);
			}
		}).show();
	}

	/** Takes a camera or album result; false for other requests. */
	boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns true whenever the request is this form's, even when nothing was added, so the
		// host does not handle the request again.
		if (requestCode != CAMERA_REQUEST && requestCode != ALBUM_REQUEST)
			return false;
		if (resultCode != Activity.RESULT_OK || data == null)
			return true;
		Bitmap bmp = null;
		try {
			// A camera result reads the bitmap from its "data" extra. An album result, or a camera
			// result without extras, opens the returned Uri and decodes it.
			if (requestCode == CAMERA_REQUEST && data.getExtras() != null) {
				bmp = (Bitmap) data.getExtras().get("data");
			} else if (data.getData() != null) {
				InputStream in = activity.getContentResolver().openInputStream(data.getData());
				bmp = BitmapFactory.decodeStream(in);
				in.close();
			}
		} catch (Exception e) {
			// Any read or decode failure ends in the unreadable toast below instead of an
			// exception.
			bmp = null;
		}
		if (bmp == null) {
			Toast.makeText(activity, R.string.photo_unreadable, Toast.LENGTH_SHORT).show();
			return true;
		}
		// scale never exceeds 1, so small photos keep their size. A 1280x960 photo gives 640/1280
		// = 0.5 and becomes 640x480; a 300x200 photo stays 300x200.
		float scale = Math.min(1f, (float) SIZE / Math.max(bmp.getWidth(), bmp.getHeight()));
		// Math.max(1, ...) keeps a very thin photo from rounding to a zero side, which
		// createScaledBitmap rejects.
		Bitmap small = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
				Math.max(1, Math.round(bmp.getHeight() * scale)), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 80 is the form in which list holds each photo and get() hands it out.
		small.compress(Bitmap.CompressFormat.JPEG, 80, out);
		list.add(out.toByteArray());
		changed.run();
		return true;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing index defaults to -1 and fails the range check, as does an index past the end,
		// so nothing is removed in those cases.
		int index = intent.getIntExtra("index", -1);
		if ("yes".equals(intent.getStringExtra("delete")) && index >= 0 && index < list.size()) {
			list.remove(index);
			changed.run();
		}
	}

	/**
	 * The moment of the date (yyyy/MM/dd) and time (HH:mm) fields, from daysBack days ago up to now; null after telling
	 * what is missing or wrong.
	 */
	static Date when(Activity a, EditText date, EditText time, int daysBack) {
		String d = date.getText().toString().trim(), t = time.getText().toString().trim();
		// An empty date is reported before an empty time. msg 0 means no problem has been found so
		// far.
		int msg = d.isEmpty() ? R.string.record_date_empty : t.isEmpty() ? R.string.record_time_empty : 0;
		Date when = null;
		if (msg == 0) {
			SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
			// Non-lenient parsing rejects impossible values such as month 13 or 25:00 instead of
			// rolling them over.
			f.setLenient(false);
			// With a ParsePosition, parse returns null instead of throwing. It may also stop
			// before the end of the text, which is why both strings are matched against patterns
			// below.
			when = f.parse(d + " " + t, new ParsePosition(0));
			// oldest is midnight at the start of the day daysBack days ago. With daysBack 7 on the
			// 10th, any time from the 3rd at 00:00 passes.
			Calendar oldest = Calendar.getInstance();
			oldest.add(Calendar.DATE, -daysBack);
			oldest.set(Calendar.HOUR_OF_DAY, 0);
			oldest.set(Calendar.MINUTE, 0);
			// Format is checked first, then a time in the future, then the age limit, so the user
			// gets one message per attempt.
			msg = when == null || !d.matches("\\d{4}/\\d{1,2}/\\d{1,2}") || !t.matches("\\d{1,2}:\\d{2}") ? R.string.record_date_time_format
					: when.after(new Date()) ? R.string.record_date_time_future : when.before(oldest.getTime()) ? R.string.record_date_too_old : 0;
		}
		if (msg == 0)
			return when;
		// daysBack is passed to every message, and texts without a placeholder ignore it. The
		// method returns null after showing the dialog.
		new AlertDialog.Builder(a).setMessage(a.getString(msg, daysBack)).setPositiveButton(R.string.submit, null).show();
		return null;
	}

	void close() {
		// Ends the registration made in the constructor on the same activity, so it belongs in the
		// host's teardown.
		activity.unregisterReceiver(this);
	}
}
