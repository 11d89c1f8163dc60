/*
 * Plays the cheering-group pages through AppDriver scripts, each step one line of text, and checks
 * the screen dump that play or screenText returns, the server the driver runs and the local
 * DatabaseHelper tables. Before each test a fresh launch creates two staff accounts, and close
 * tears the driver down afterwards. The helpers groups and walkers hold the shared setup. The
 * first login uses the launch screen, and any later login as the other member must pass switching
 * as true.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zendarel.dao.DatabaseHelper;

import tw.com.draveria.runner.AppDriver;

/** The cheering-group jobs, played through the app as the runner plays them. */
@RunWith(RobolectricTestRunner.class)
public class CheeringJobsTest {
	/**
	 * Set anew by launch before every test and closed by close after it, so no state carries from
	 * one test to the next.
	 */
	private AppDriver d;

	@Before
	public void launch() {
		d = AppDriver.launch();
		// Only creates the accounts; nobody is logged in yet, which is why the first groups call
		// passes switching as false.
		d.play("staff account username=ann password=secret1 email=ann@example.com\n"
				+ "staff account username=bob password=secret2 email=bob@example.com");
	}

	@After
	public void close() {
		d.close();
	}

	/** Logs in on the launch screen, or as another member on a new one (confirming the switch), and opens the group page. */
	private String groups(String user, String pwd, boolean switching) {
		// With switching true the script restarts the login page and adds "tap OK" after tvLogin,
		// e.g. groups("bob", "secret2", true) plays start login, type bob, type secret2, tap
		// tvLogin, tap OK, then start UrgeSettingPage; every caller ends on the group page.
		return d.play((switching ? "start tw.com.lanritro.login\n" : "") + "type etUserName " + user + "\ntype etPwd " + pwd + "\ntap tvLogin\n"
				+ (switching ? "tap OK\n" : "") + "start tw.com.lanritro.UrgeSettingPage");
	}

	/** ann sets up Walkers (group 10001, password 8985, the server's first); bob joins it. */
	private void walkers() {
		groups("ann", "secret1", false);
		// The trailing "tap OK" closes the creation message so the next login script starts from a
		// plain screen.
		d.play("type etUrgeName Walkers\ntap Create\ntap OK");
		groups("bob", "secret2", true);
		// bt_right brings up the code and password fields that the join steps type into.
		d.play("tap bt_right\ntype etUrgeCode 10001\ntype etUrgePwd 8985\ntap Join\ntap OK");
	}

	@Test
	public void createAndJoinAGroupWithItsPassword() {
		groups("ann", "secret1", false);
		assertTrue(d.play("type etUrgeName Walkers\ntap Create\nscreen").contains("You created the group “Walkers”. Group ID: 10001, password: 8985."));
		// The lower-case "walkers" is still refused, so the duplicate check does not depend on
		// letter case.
		d.play("tap OK\ntype etUrgeName walkers\ntap Create");
		assertTrue(d.screenText().contains("A group with this name already exists."));
		groups("bob", "secret2", true);
		assertTrue(d.play("tap bt_right\ntype etUrgeCode 10001\ntype etUrgePwd 1234\ntap Join\nscreen")
				.contains("Could not join the group. Please check the group ID and password."));
		assertTrue(d.play("tap OK\ntype etUrgeCode 10001\ntype etUrgePwd 8985\ntap Join\nscreen").contains("You are now a member of “Walkers”."));
		String s = d.play("tap OK\nscreen");
		// "(2)" counts the creator and the member who joined.
		assertTrue(s.contains("tvName TextView \"Walkers\"") && s.contains("tvCount TextView \"(2)\""));
	}

	@Test
	public void membersSeeEachOthersMessagesCheersAndReplies() {
		walkers();
		// bob opens the group's board and posts through the btnTitle button, the message field and
		// btnTitle again.
		d.play("item lvGroupAdded 0\ntap btnTitle\ntype etMessage Joined today\ntap btnTitle");
		groups("ann", "secret1", true);
		String s = d.play("item lvGroupAdded 0\nscreen");
		assertTrue(s.contains("tvName TextView \"bob\"") && s.contains("tvContent TextView \"Joined today\""));
		s = d.play("tap ivGood\nscreen");
		// A cheer raises the good count and the reply count to 1 each, because it is listed as the
		// reply "Cheered you on!".
		assertTrue(s.contains("tvGoodCount TextView \"1\"") && s.contains("tvReplyCount TextView \"1\""));
		s = d.play("tap ivReply\ntap btnTitle\ntype etMessage Welcome!\ntap btnTitle\nscreen");
		assertTrue(s.contains("UrgeMessageReplyPage") && s.contains("tvContent TextView \"Cheered you on!\"")
				&& s.contains("tvContent TextView \"Welcome!\"") && s.contains("tvName TextView \"ann says：\""));
		// a member cheers a message once: back on the board the thumb no longer counts
		s = d.play("back\ntap ivGood\nscreen");
		// The reply count 2 is the cheer plus "Welcome!"; the good count stays 1.
		assertTrue(s.contains("tvGoodCount TextView \"1\"") && s.contains("tvReplyCount TextView \"2\""));
	}

	@Test
	public void leaderboardRanksTheMembersStepsOfTheLastWeek() {
		// Thirty days back falls outside the last week, so bob's 50000 steps must not count; if
		// they did, bob would rank first.
		String monthAgo = new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() - 30 * 86400000L));
		d.play("staff steps username=ann steps=4200\nstaff steps username=bob steps=3000\nstaff steps username=bob date=" + monthAgo + " steps=50000");
		walkers();
		String s = d.play("item lvGroupAdded 0\ntap Leaderboard\nscreen");
		// Ranked by steps, highest first: 4200 above 3000.
		assertTrue(s.contains("#0 text1 TextView \"1. ann: 4200 steps\"") && s.contains("#1 text1 TextView \"2. bob: 3000 steps\""));
	}

	@Test
	public void leaveAGroupFromItsBoardAndTheCurrentOneFromTheGroupPage() {
		groups("ann", "secret1", false);
		// Two groups are created, and Walkers is the one at index 0 of lvGroupAdded.
		d.play("type etUrgeName Walkers\ntap Create\ntap OK\ntype etUrgeName Runners\ntap Create\ntap OK");
		assertTrue(d.play("item lvGroupAdded 0\ntap bt_right\ntap btnTitle\ntap OK\nscreen").contains("You have left the group."));
		String s = d.play("tap OK\nscreen");
		assertTrue(s.contains("UrgeSettingPage") && s.contains("\"Runners\"") && !s.contains("\"Walkers\""));
		// Runners is now the current group, and leaving it empties the local group list and sets
		// ann's has-group flag to "N".
		d.play("tap Leave my current group\ntap OK");
		assertTrue(new DatabaseHelper(d.activity()).getUrgeGroupInfos().isEmpty());
		assertEquals("N", new DatabaseHelper(d.activity()).getHasGroup("ann"));
	}

	@Test
	public void leavingWhileTheServerCannotBeReachedSaysSoAndKeepsTheGroup() {
		groups("ann", "secret1", false);
		d.play("type etUrgeName Walkers\ntap Create\ntap OK\nitem lvGroupAdded 0\ntap bt_right");
		// With the server down, each of the three leave paths below must fail.
		d.server().stop();
		String s = d.play("tap btnTitle\ntap OK\nscreen");
		assertTrue(s, s.contains("Network error."));
		s = d.play("tap OK\nstart tw.com.lanritro.UrgePartnerListPage\ntap btnTitle\nscreen");
		assertTrue(s, s.contains("Network error."));
		s = d.play("tap OK\nstart tw.com.lanritro.UrgeSettingPage\ntap Leave my current group\nscreen");
		assertTrue(s, s.contains("Network error."));
		// The flag stays "Y" because none of the leaves went through.
		assertEquals("Y", new DatabaseHelper(d.activity()).getHasGroup("ann"));
	}

	@Test
	public void olderMessagePageListsTheCurrentGroupsMessages() {
		groups("ann", "secret1", false);
		d.play("type etUrgeName Walkers\ntap Create\ntap OK\nstart tw.com.lanritro.UrgeMainPage\n"
				+ "tap btnTitle\ntype etMessage Morning walk done\ntap btnTitle");
		String s = d.play("start tw.com.lanritro.UrgeMainPage\nscreen");
		assertTrue(s.contains("tvContent TextView \"Morning walk done\""));
		assertTrue(s, s.contains("tvMinutesAgo TextView \"(0 minutes ago)\""));
		// No "Processing" text remains once the message list has loaded.
		assertFalse(s.contains("Processing"));
	}
}
