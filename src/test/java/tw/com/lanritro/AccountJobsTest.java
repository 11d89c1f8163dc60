/*
 * Drives the account screens through AppDriver scripts, where each line types, taps or waits and a
 * screen line adds the current screen dump to the returned text. Every test starts from a freshly
 * launched app and seeds accounts on the driver's server with staff. It then checks three things
 * together: what the screen shows, which user the local database holds as logged in, and which
 * server operations or mails the app caused.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zendarel.dao.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.draveria.runner.AppDriver;

/** The account jobs, played through the app as the runner plays them. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Created anew before each test and closed after it, so no app state carries over between
	 * tests.
	 */
	private AppDriver d;

	@Before
	public void launch() {
		d = AppDriver.launch();
	}

	@After
	public void close() {
		d.close();
	}

	/**
	 * Reads the login user straight from the app's database rather than from the screen, so it
	 * also shows an empty name after logout.
	 */
	private String loggedIn() {
		return new DatabaseHelper(d.activity()).getLoginUserInfo().getUserName();
	}

	private String logIn(String user, String password) {
		return d.play("type etUserName " + user + "\ntype etPwd " + password + "\ntap tvLogin\nscreen");
	}

	/**
	 * The account is typed as given; the tests show a capitalised account stored and logged in
	 * lower case.
	 */
	private String register(String account) {
		return d.play("tap tvRegister\ntype etAccount " + account + "\ntype etPassword pw1234\ntype etPasswordAgain pw1234\n"
				+ "type etName Bob Chen\ntype etNickname Bobby\ntype etBirthday 1990/05/17\ntap rbMale\n"
				+ "type etEmail bob@example.com\ntap cbAgree\ntap btnRegister\nscreen");
	}

	@Test
	public void startShowsWelcomeThenLogin() {
		assertEquals(login.class, d.activity().getClass());
		assertTrue(d.screenText().contains("tvLogin TextView \"Log in\""));
	}

	@Test
	public void registerLogsTheNewMemberIn() {
		register("Bob");
		// MyMainPage sends a member without a plan on to the plan screen
		assertEquals(NewOrEditMemberPlan.class, d.activity().getClass());
		assertEquals("bob", loggedIn());
		assertTrue(d.server().operations().contains("MemberRegister/CreateUserNoVerification"));
	}

	@Test
	public void registerRefusesATakenNameAndAnEmptyField() {
		d.server().staff("account", java.util.Map.of("username", "ann", "password", "secret1"));
		assertTrue(register("Ann").contains("This account already exists."));
		assertEquals(MemberRegister.class, d.activity().getClass());
		// The name is retyped blank, and the form answers with its empty-field message while
		// staying on the register screen.
		String empty = d.play("tap OK\ntype etName  \ntap btnRegister\nscreen");
		assertTrue(empty.contains("Please enter your name."));
	}

	@Test
	public void logInChecksPasswordAccountAndEmptyFields() {
		d.server().staff("account", java.util.Map.of("username", "ann", "password", "secret1"));
		// Tapping log in with both fields empty gives a toast, not a dialog.
		assertTrue(d.play("tap tvLogin\nscreen").contains("toast \"Please enter your account and password.\""));
		String wrong = logIn("ann", "nope");
		// A wrong password also clears the password field.
		assertTrue(wrong.contains("The password is wrong.") && wrong.contains("etPwd EditText \"\""));
		d.play("tap OK");
		assertTrue(logIn("nobody", "x").contains("This account does not exist."));
		d.play("tap OK");
		// A capitalised name logs into the account staffed in lower case, so the name is matched
		// without regard to case.
		logIn("Ann", "secret1");
		assertEquals("ann", loggedIn());
		// After a successful login the app fetches the plan, the starting and target data and the
		// current group.
		assertTrue(d.server().operations().containsAll(java.util.List.of("Plan/GetMemberPlan",
				"Measurement/GetBeginingData", "Measurement/GetTargetData", "Cheering/GetCurrentGroup")));
	}

	@Test
	public void notActivatedAccountCanResendTheMail() {
		d.server().staff("account", java.util.Map.of("username", "carl", "password", "pw", "email", "carl@example.com",
				"activated", "false"));
		assertTrue(logIn("carl", "pw").contains("Account not activated"));
		assertTrue(d.play("tap Resend the activation mail\nscreen").contains("The activation mail has been sent again."));
		// Element 0 of the first sent mail is its recipient; the next test searches element 2 for
		// the password.
		assertEquals("carl@example.com", d.server().sentMails().get(0)[0]);
	}

	@Test
	public void forgottenPasswordIsMailedToARegisteredAddress() {
		d.server().staff("account", java.util.Map.of("username", "ann", "password", "secret1", "email", "ann@example.com"));
		d.play("tap tvGetAcdAndPwd");
		// An address without a domain, an unregistered address and a registered one are tried in
		// turn, and only the last sends a mail.
		assertTrue(d.play("type etEmail ann@\ntap tvQuery\nscreen").contains("Please enter a valid e-mail address."));
		assertTrue(d.play("type etEmail who@example.com\ntap tvQuery\nscreen").contains("This e-mail address is not registered."));
		assertTrue(d.play("type etEmail ann@example.com\ntap tvQuery\nscreen").contains("have been sent to your e-mail"));
		assertTrue(d.server().sentMails().get(0)[2].contains("secret1"));
	}

	@Test
	public void logOutReturnsToLoginWithTheName() {
		// WITH_PLAN brings a member who has a plan to the main page.
		d.play(PlanSettingsJobsTest.WITH_PLAN);
		assertEquals(MyMainPage.class, d.activity().getClass());
		String ask = d.play("tap btnTitle\nscreen");
		// The dump shows the message's line break as a backslash followed by n.
		assertTrue(ask, ask.contains("dialog\n  tvMessage TextView \"Log out of\\nDraveria Health?\"\n  button1 Button"));
		String out = d.play("tap OK\nscreen");
		assertEquals(login.class, d.activity().getClass());
		assertTrue(out.contains("etUserName EditText \"ann\""));
		// Logging out keeps the user name in the login field but leaves no login user in the
		// database, and deletes the push token on the server.
		assertEquals("", loggedIn());
		assertTrue(d.server().operations().contains("AndroidDeviceToken/DeleteToken"));
	}

	@Test
	public void pushTokenIsUploadedAfterLogIn() {
		d.server().staff("account", java.util.Map.of("username", "ann", "password", "secret1"));
		String out = logIn("ann", "secret1");
		// The server tokens command's reply must begin with the user and the GCM channel, and the
		// login screen dump must not mention IntentService.
		assertTrue(d.play("server tokens").startsWith("ann channel=GCM, token="));
		assertTrue(out, !out.contains("IntentService["));
	}
}
