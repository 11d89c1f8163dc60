/*
 * Plays the meal jobs for one member, who is logged in before each test. Scripts drive the meal
 * editor, the food database, the history and the calorie pages, and tests check the screen dump,
 * the operations the driver's server received and the local DatabaseHelper tables. LUNCH is a
 * format template whose %s takes the photo path that picture writes, so every test that needs a
 * saved meal runs String.format(LUNCH, picture(tmp)) first. Native graphics mode lets picture draw
 * and compress a real bitmap, and the WebLog shadow is set through Config.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zendarel.dao.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import tw.com.draveria.runner.AppDriver;

/** The meal jobs, played through the app as the runner plays them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppDriver.WebLog.class)
public class MealJobsTest {
	/** Yesterday, as the meal editor takes it: a meal may not be later than now, whatever the hour the tests run. */
	static final String YESTERDAY = new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date(System.currentTimeMillis() - 86400000L));
	/** A lunch yesterday of one photo, a portion of rice and two eggs (70 + 2 x 75 kcal), saved and uploaded. */
	static final String LUNCH = "start NewOrEditMealRecord\ntap tvMealType\ntap Lunch\ntype etMealDate " + YESTERDAY + "\ntype etMealTime 12:00\nitem gvMealPic 0\n"
			+ "tap Choose from the album\nphoto %s\ntap btnFoodDatabase\ntype editview1 rice\nkey ENTER\ntap checkbox\ntap btn_list\n"
			+ "item wv_class 3\ntap btn_check\ntype editview1 Egg\nkey ENTER\ntap checkbox\ntype portion 2\ntap btn_save\n"
			+ "type etMemo With friends\ntap btnSave";
	/**
	 * Each test gets its own folder, deleted afterwards; newFile fails if the file already exists,
	 * and no test calls picture more than once.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private AppDriver d;

	@Before
	public void launch() {
		d = AppDriver.launch();
		// Creates the account and logs in at once, so every test starts as the logged-in member.
		d.play("staff account username=ann password=secret1 email=ann@example.com\ntype etUserName ann\ntype etPwd secret1\ntap tvLogin");
	}

	@After
	public void close() {
		d.close();
	}

	/** A small PNG for the album or the camera to hand over. */
	static String picture(TemporaryFolder tmp) throws Exception {
		File f = tmp.newFile("photo.png");
		// A 40 by 30 image filled with one colour; for PNG the quality argument 100 has no effect
		// because the format is lossless.
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		b.eraseColor(0xffcc8844);
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o);
		}
		return f.getPath();
	}

	private static DatabaseHelper db() {
		// A new helper over the application context on each call; the tests only read through it
		// or write rows directly.
		return new DatabaseHelper(RuntimeEnvironment.getApplication());
	}

	@Test
	public void mealWithPhotoAndFoodsIsUploadedAndGetsItsCalorieAnalysis() throws Exception {
		// The saved lunch should total 220 kcal: one rice portion at 70 plus two eggs at 75 each,
		// 70 + 150.
		d.play(String.format(LUNCH, picture(tmp)));
		String history = d.screenText();
		// After saving, the editor gives way to the ViewMealRecord history page.
		assertEquals(ViewMealRecord.class, d.activity().getClass());
		assertTrue(history, history.contains("tvContent TextView \"12:00 Lunch") && history.contains("\"Calories 220 kcal\""));
		assertTrue(d.server().operations().contains("Diet/AddRecord"));
		// A count of 0 means the saved record was marked as uploaded once the server accepted it.
		assertEquals(0, db().getNotUploadMealRecordCountByUserName("ann"));
		// The first picture slot of the saved record holds the uploaded photo.
		assertTrue(db().getMealPicturesByMealRecordIdPart1(db().getMealRecordByUserName(1)[0].getMealRecordId())[0] != null);
		String analysis = d.play("tap tvCalorie\nscreen");
		// The analysis sorts the rice into grains at 1.0 portion and the two eggs into medium-fat
		// protein at 2.0.
		assertTrue(analysis, analysis.contains("\"Grains and starches\"\n        tvValue TextView \"1.0 portions\""));
		assertTrue(analysis, analysis.contains("\"Protein foods, medium fat\"\n        tvValue TextView \"2.0 portions\""));
	}

	@Test
	public void foodDatabaseBrowsesByTypeSearchesAndKeepsFavourites() {
		// the Back key closes the type picker and its shade, and leaves the food database open
		String closed = d.play("start NewOrEditMealRecord\ntap btnFoodDatabase\ntap btn_list\nback\nscreen");
		// Back after opening the type picker leaves MealFoodDataBaseActivity on top with no popup
		// showing.
		assertTrue(closed, closed.contains("MealFoodDataBaseActivity") && !closed.contains("popup"));
		// Entry 4 of the type wheel selects Dairy, which lists milks and no Egg.
		String dairy = d.play("tap btn_list\nitem wv_class 4\ntap btn_check\nscreen");
		assertTrue(dairy, dairy.contains("textView123 TextView \"Dairy\"") && dairy.contains("\"Skim milk\"") && !dairy.contains("\"Egg\""));
		// The search "Low" narrows the dairy list to the one low-fat milk.
		String found = d.play("type editview1 Low\nkey ENTER\nscreen");
		assertTrue(found, found.contains("items=1") && found.contains("\"Low-fat milk\""));
		d.play("tap btn_favorite\ntap favorite\ntap btn_save\ntap btnFoodDatabase\ntap btn_list\nitem wv_class 1\ntap btn_check");
		String favourites = d.screenText();
		assertTrue(favourites, favourites.contains("\"Favourites\"") && favourites.contains("items=1") && favourites.contains("\"Low-fat milk\""));
	}

	@Test
	public void mealEditorTellsWhatIsMissingOrOutOfRange() {
		// An untouched editor reports the meal type first, before any other field.
		assertTrue(d.play("start NewOrEditMealRecord\ntap btnSave\nscreen").contains("Please choose the meal type."));
		// Each case pairs one step with the message it must raise; the time 23:61 gets the same
		// format message as the date.
		String[][] cases = { { "type etMealDate 2024-05-01", "The date must look like 2024/05/01" },
				{ "type etMealDate 2001/01/01", "Only the last 30 days can be recorded." }, { "type etMealTime 23:61", "The date must look like" },
				{ "type etMealTime", "Please enter the time." } };
		for (String[] c : cases) {
			// Each case starts a fresh editor with Breakfast chosen, so only the field under test
			// is off, and the final "tap OK" closes the error before the next case.
			String out = d.play("start NewOrEditMealRecord\ntap tvMealType\ntap Breakfast\n" + c[0] + "\ntap btnSave\nscreen\ntap OK");
			assertTrue(c[0] + "\n" + out, out.contains(c[1]));
		}
		// The type, date and time are valid, but the meal has no photo, food or memo.
		String nothing = d.play("start NewOrEditMealRecord\ntap tvMealType\ntap Breakfast\ntype etMealTime 00:00\ntap btnSave\nscreen");
		assertTrue(nothing, nothing.contains("Add a photo, a food or a memo to the meal."));
		// None of the refused saves reached the server.
		assertFalse(d.server().operations().contains("Diet/AddRecord"));
	}

	@Test
	public void editedMealIsUpdatedWithoutItsDeletedPhotoAndFood() throws Exception {
		// Tapping tvRemarks on the history opens the saved lunch in the editor.
		d.play(String.format(LUNCH, picture(tmp)));
		// both foods are on the editor's screen, a row each
		String foods = d.play("tap tvRemarks\nscreen");
		assertTrue(foods, foods.contains("tvFoodName TextView \"Cooked rice\"") && foods.contains("tvFoodName TextView \"Egg\""));
		// Picks the lunch's photo at position 1 and deletes it, removes one food row, changes the
		// memo and saves.
		String edit = d.play("item gvMealPic 1\ntap btnDeletePhoto\ntap Delete\ntap imDeleteFood\ntype etMemo Eggs only\n"
				+ "tap btnSave\nscreen");
		// the rice is gone: the server works the calories out again from the two eggs
		assertTrue(edit, edit.contains("tvRemarks TextView \"Eggs only\"") && edit.contains("\"Calories 150 kcal\"") && !edit.contains("dialog"));
		assertTrue(d.server().operations().contains("Diet/UpdateRecord"));
		// The deleted photo leaves the record's first picture slot empty.
		assertEquals(null, db().getMealPicturesByMealRecordIdPart1(db().getMealRecordByUserName(1)[0].getMealRecordId())[0]);
		// a copy older than the server's (changed on another phone) is brought up to date by the history
		android.content.ContentValues stale = new android.content.ContentValues();
		stale.put("Memo", "Stale");
		stale.put("MealUpdateDate", "2001-01-01 00:00:00");
		// Every MealRecord row gets the old memo and an update date far behind the server's, so
		// the history finds one record to download.
		db().getWritableDatabase().update("MealRecord", stale, null, null);
		assertTrue(d.play("back\ntap btnHistory\nscreen").contains("Download 1 records"));
		String fresh = d.play("tap Download 1 records\nscreen");
		// The download replaces the stale memo with the server's "Eggs only" and brings back the
		// 150 kcal.
		assertTrue(fresh, fresh.contains("tvRemarks TextView \"Eggs only\"") && fresh.contains("\"Calories 150 kcal\""));
	}

	@Test
	public void historyDownloadsMealsKeptOnTheServerWithTheirFoods() throws Exception {
		d.play(String.format(LUNCH, picture(tmp)));
		// a new phone: nothing kept locally
		db().getWritableDatabase().delete("MealRecord", null, null);
		String ask = d.play("back\ntap btnHistory\nscreen");
		assertTrue(ask, ask.contains("Download 1 records"));
		String got = d.play("tap Download 1 records\nscreen");
		// The downloaded time reads "12:00:" followed by seconds, next to the saved memo and the
		// 220 kcal.
		assertTrue(got, got.contains("\"12:00:") && got.contains("\"With friends\"") && got.contains("\"Calories 220 kcal\""));
		String foods = d.play("tap tvRemarks\nscreen");
		// The downloaded meal brings back its foods, 220 kcal in all, and its one photo.
		assertTrue(foods, foods.contains("\"Foods: 220 kcal\"") && foods.contains("\"1 of 9 photos\""));
	}

	@Test
	public void dietitianCommentShowsInHistoryAndOpensInFull() throws Exception {
		d.play(String.format(LUNCH, picture(tmp)));
		// Seeds a dietitian comment for the member before the history is reopened.
		d.play("staff dietcomment username=ann name=Dietitian Lee text=Good balance content=<p>Good balance, add vegetables.</p>\n"
				+ "back\ntap btnHistory");
		String history = d.screenText();
		// The history shows a shortened comment ending in "… more".
		assertTrue(history, history.contains("tvComment TextView \"Good balance … more\""));
		String comment = d.play("tap tvComment\nscreen");
		// The full comment opens with the dietitian's name and its body in a WebView.
		assertTrue(comment, comment.contains("tvName TextView \"Dietitian Lee\"") && comment.contains("webview WebView data="));
		// The comment's HTML content is also stored locally.
		assertTrue(db().getAllCommentData().values().iterator().next()._Content.contains("add vegetables"));
		// a commented day takes no more meals: the server refuses and the phone drops the meal
		String refused = d.play("start NewOrEditMealRecord\ntap tvMealType\ntap Dessert\ntype etMealDate " + YESTERDAY + "\ntype etMealTime 00:01\ntype etMemo Cake\ntap btnSave\nscreen");
		assertTrue(refused, refused.contains("The dietitian has already commented on that day"));
		// The refused dessert is not kept, so only the lunch remains.
		assertEquals(1, db().getMealRecordByUserName(1).length);
	}

	@Test
	public void mealSavedOfflineGoesUpFromTheHistory() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be given back after the offline save.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the app treats the phone as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		String saved = d.play("start NewOrEditMealRecord\ntap tvMealType\ntap Breakfast\ntype etMealTime 00:00\ntype etMemo Toast\ntap btnSave\nscreen");
		assertTrue(saved, saved.contains("The meal is saved on the phone."));
		// The network is restored before the history opens, so the upload it offers can reach the
		// server.
		shadowOf(cm).setActiveNetworkInfo(online);
		String ask = d.play("tap OK\nback\ntap btnHistory\nscreen");
		assertTrue(ask, ask.contains("Upload the records not uploaded yet?"));
		// button1 is the positive button of the upload question.
		d.play("tap button1");
		assertTrue(d.server().operations().contains("Diet/AddRecord"));
		// After the upload no meal of the member is left waiting.
		assertEquals(0, db().getNotUploadMealRecordCountByUserName("ann"));
	}

	@Test
	public void calorieTableShowsEachFoodGroupAndPlanPagesNeedAPlan() {
		// The calorie table opens on the grains, rice shown with its serving and calories.
		String grains = d.play("start meal_kal\nscreen");
		assertTrue(grains, grains.contains("\"Cooked rice\"") && grains.contains("\"1 bowl\"") && grains.contains("\"280 kcal\""));
		assertTrue(d.play("tap tvFoodType05\nscreen").contains("\"Banana\""));
		// without a plan the meal summary and the portion suggestion send the member to the plan screen
		d.play("start MealMainPage");
		// The meal summary still asks the server for meal info before it hands over to
		// NewOrEditMemberPlan.
		assertTrue(d.server().operations().contains("Diet/GetMealInfo"));
		assertEquals(NewOrEditMemberPlan.class, d.activity().getClass());
		// the summary page, closed, no longer listens for the summary
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.noneMatch(w -> w.broadcastReceiver instanceof MealMainPage.ResponseReceiver));
	}

	@Test
	public void aPortionOfJustAPointKeepsTheFoodWithoutACrash() {
		// A portion typed as a lone "." must not throw.
		String s = d.play("start NewOrEditMealRecord\ntap btnFoodDatabase\ntype editview1 rice\nkey ENTER\ntap checkbox\ntype portion .\ntap btn_save\nscreen");
		// The dump holds no "! app:" line, which the test treats as a crash report.
		assertFalse(s, s.contains("! app:"));
		// The food stays in the meal with quantity 1.0.
		assertTrue(s, s.contains("tvFoodName TextView \"Cooked rice\"") && s.contains("tvQuantity TextView \"1.0\""));
	}

	@Test
	public void unfavouritingAFoodFoundInTheFavouritesTakesOutThatFood() {
		// Favourites skim milk from a search and the first dairy food from the plain list, then
		// searches "Skim" inside Favourites and deletes that result.
		String s = d.play("start NewOrEditMealRecord\ntap btnFoodDatabase\ntap btn_list\nitem wv_class 4\ntap btn_check\ntype editview1 Skim\nkey ENTER\n"
				+ "tap btn_favorite\ntap favorite\ntap btn_list\nitem wv_class 4\ntap btn_check\ntap btn_favorite\ntap favorite\n"
				+ "tap btn_list\nitem wv_class 1\ntap btn_check\ntype editview1 Skim\nkey ENTER\ntap btn_favorite\ntap favorite\ntap delete\nscreen");
		// Only the found food leaves the favourites; whole milk, favourited alongside it, stays as
		// the single item.
		assertTrue(s, s.contains("items=1") && s.contains("\"Whole milk\"") && !s.contains("\"Skim milk\""));
	}
}
