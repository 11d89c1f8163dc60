/*
 * Runs the plan editor, settings, the Me page, news, about, the shop and push notifications
 * through AppDriver scripts. NEW_MEMBER creates an account and logs in, landing on the plan
 * screen. WITH_PLAN continues from there and saves a plan of 170 cm, 65 kg start and 60 kg target,
 * landing on the hub, so most tests start from it. Checks read screen dumps, the activity in
 * front, DatabaseHelper rows, preferences and cookies. Some tests clear local data first, so the
 * value they check can only have come from the server.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.webkit.CookieManager;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.MealLimit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.com.draveria.runner.AppDriver;

/** The plan, settings, "Me", news, about, shop and push jobs, played through the app as the runner plays them. */
@RunWith(RobolectricTestRunner.class)
public class PlanSettingsJobsTest {
	/** A new member logs in and is sent to the plan screen, which says a plan is needed first. */
	private static final String NEW_MEMBER = "staff account username=ann password=secret1 email=ann@example.com\n"
			+ "type etUserName ann\ntype etPwd secret1\ntap tvLogin\n";
	/** ... and saves a plan at a healthy weight (no overweight warning), landing on the hub. */
	static final String WITH_PLAN = NEW_MEMBER + "tap OK\ntype etHeight 170\ntype etInitWeight 65\ntype etTargetWeight 60\n"
			+ "tap btnSavePlan\ntap OK\n";
	private AppDriver d;
	/**
	 * Built along with the test instance, over the same application the app writes to.
	 */
	private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

	@Before
	public void launch() {
		d = AppDriver.launch();
	}

	@After
	public void close() {
		d.close();
	}

	@Test
	public void planIsComputedSavedAndReadBackOnTheNextLogin() {
		String s = d.play(NEW_MEMBER + "screen");
		assertEquals(NewOrEditMemberPlan.class, d.activity().getClass());
		assertTrue(s.contains("Please set up your weight-loss plan first."));
		// a weight out of the screen's bounds is cleared, so the form is incomplete
		s = d.play("tap OK\ntype etHeight 170\ntype etInitWeight 350\ntap btnSavePlan\nscreen");
		assertTrue(s.contains("Please fill in every field marked with *."));
		s = d.play("tap OK\ntype etInitWeight 80\ntype etTargetWeight 70\ntap bt_center\ntype etLunchStart 12:00\ntype etLunchEnd 13:30\n"
				+ "tap etdayreducekal1\nitem wv_class 3\ntap Confirm\nscreen");
		assertTrue(s.contains("tvBMIdescr1 TextView \"BMI:27.7, obese\""));
		assertTrue(s.contains("tvBMIdescr2 TextView \"BMI:24.2, overweight\""));
		assertTrue(s.contains("tvdayneedkal2 TextView \"2400\""));
		assertTrue(s.contains("tvdayneedkal4 TextView \"2100\""));
		// The first save warns about the start weight; after OK it confirms the plan and moves on
		// to the hub.
		s = d.play("tap btnSavePlan\nscreen\ntap OK\nscreen");
		assertTrue(s.contains("Your start weight is above the healthy range."));
		assertTrue(s.contains("Your plan has been saved."));
		assertEquals(MyMainPage.class, d.activity().getClass());
		// logged out and in again, the plan comes back from the server
		d.play("tap OK\ntap Log out\ntap OK\ntype etPwd secret1\ntap tvLogin");
		assertEquals(MyMainPage.class, d.activity().getClass());
		assertEquals("70.0", db.getTargetWeight("ann"));
		MealLimit lunch = db.getAllMealLimit().get(3);
		assertEquals("2 12:00 13:29", lunch.getMealType() + " " + lunch.getBeginTime() + " " + lunch.getEndTime());
		s = d.play("tap Settings\ntap btnMemberPlan\nscreen");
		assertTrue(s.contains("etInitWeight EditText \"80.0\""));
		assertTrue(s.contains("etdayreducekal1 TextView \"300\""));
	}

	@Test
	public void firstPlanOfAManStoresHisGenderAndLeavesNoStaleNotice() {
		String s = d.play("staff account username=ann password=secret1 isMale=true\n" + WITH_PLAN + "screen");
		// the notice shown at login, when he had no plan, is long gone
		assertFalse(s.contains("You have no plan yet."));
		// the weight screen's page of what the values mean reads it to mark the men's rows
		assertEquals("1", db.getGenderInUserTable("ann"));
	}

	@Test
	public void settingsSaveTheProfileWithTheOldPasswordAndTheMeasureCounts() {
		String s = d.play(WITH_PLAN + "tap Settings\ntype etNickname Annie\ntype etOldPassword wrong\ntap btnSaveProfile\nscreen");
		assertTrue(s.contains("the current password is wrong"));
		s = d.play("tap OK\ntype etOldPassword secret1\ntype etNewPassword secret2\ntap btnSaveProfile\nscreen");
		assertTrue(s.contains("Your profile has been saved."));
		assertEquals("secret2", db.getLoginUserInfo().getUserPwd());
		// 120 is outside 0 to 99 and is refused. The counts 3 and 2 are then saved, with reminder
		// row "0" holding the blood-pressure count.
		s = d.play("tap OK\ntype etBpTimes 120\ntap btnSaveMeasureTimes\nscreen");
		assertTrue(s.contains("Please enter whole numbers from 0 to 99."));
		d.play("tap OK\ntype etBpTimes 3\ntype etBgTimes 2\ntap btnSaveMeasureTimes");
		assertEquals(3, db.getReminderSetting("0"));
		// the counts and the profile come back from the server
		db.addorUpdateReminderSetting("0", 0, 0);
		s = d.play("back\ntap Settings\nscreen");
		assertTrue(s.contains("etNickname EditText \"Annie\""));
		assertTrue(s.contains("etBpTimes EditText \"3\""));
		assertTrue(s.contains("etBgTimes EditText \"2\""));
	}

	@Test
	public void meShowsTheServersHomePageAndLinksToTrophiesAndNews() {
		String s = d.play(WITH_PLAN + "tap Me\nscreen");
		assertTrue(s.contains("Hello, ann Plan: from 65.0 kg to 60.0 kg"));
		assertTrue(db.GetHtmlData("ann", "ol_MeHtml").contains("Trophies: 1 of 4"));
		s = d.play("link Trophies: 1 of 4\nscreen");
		assertEquals(me_trophy.class, d.activity().getClass());
		assertTrue(s.contains("Plan maker: earned Target reached: not yet"));
		d.play("link What the trophies mean");
		assertEquals(me_instruction.class, d.activity().getClass());
		s = d.play("back\nback\nlink News: 0 items\nscreen");
		assertEquals(NewsActivity.class, d.activity().getClass());
		assertTrue(s.contains("There is no news right now."));
	}

	@Test
	public void newsFromStaffAreListedAndOpened() {
		String s = d.play("staff news title=Walk more subtitle=Ten minutes a day\nstaff news title=Low-salt recipes subtitle=Five dinners\n"
				+ WITH_PLAN + "tap News\nscreen\nitem listView 1\nscreen");
		assertTrue(s.contains("listView ListView items=2"));
		assertTrue(s.contains("tvTitle TextView \"Walk more\""));
		assertEquals(App_news_content.class, d.activity().getClass());
		assertTrue(s.contains("wvnews_content WebView url=" + d.server().baseUrl() + "/News/2"));
		assertTrue(s.contains("text \"Low-salt recipes Five dinners"));
	}

	@Test
	public void aboutOpensFromTheHubAndTheShopSignsInWithTwoCookies() {
		String s = d.play(WITH_PLAN + "tap About us\nscreen\nback\nstart ShopActivity\nscreen");
		assertTrue(s.contains("url=http://www.company-site.example/about.html"));
		String shop = d.server().baseUrl() + "/Portal/";
		assertTrue(s.contains("wvnews_content WebView url=" + shop));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(d.activity()).getString("Cookie_DOTNETNUKE", "").startsWith("DOTNETNUKE="));
		String cookies = CookieManager.getInstance().getCookie(shop);
		assertTrue(cookies.contains(".ASPXANONYMOUS=") && cookies.contains("DOTNETNUKE="));
	}

	@Test
	public void pushMessagesFollowTheNotificationSettings() {
		String s = d.play(WITH_PLAN + "tap Settings\ntap btnPushMessageSetting\ntap tvNotificationOnOff\npush collapse_key=0/ msg=Time to weigh\nscreen");
		assertTrue(s.contains("tvNotificationOnOff TextView \"Off\""));
		assertFalse(s.contains("notification \""));
		s = d.play("tap tvNotificationOnOff\ntap tvRingtoneTitle\nitem select_dialog_listview 3\ntap OK\npush collapse_key=0/ msg=Time to weigh\nscreen");
		assertTrue(s.contains("tvRingtoneTitle TextView \"Bell\""));
		assertTrue(s.contains("notification \"Draveria Health\" \"Time to weigh\" sound=content://media/internal/audio/media/2"));
		d.play("notification");
		assertEquals(me_main.class, d.activity().getClass());
	}
}
