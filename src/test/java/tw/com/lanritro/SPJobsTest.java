/*
 * Plays the service-provider pages. Before each test one member account and one provider with spid
 * 7 are created, and the member logs in. Tests open SPNewMainPage with PageNumber 1, which shows
 * the provider grid gvSPMain, or PageNumber 0, which shows the advice list. They then apply and
 * cancel, read advice and answer its questionnaire, or ask a nurse, checking the screen dump and
 * the operations the driver's server received.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.draveria.runner.AppDriver;

/** The SP programme's jobs, played through the app as the runner plays them. */
@RunWith(RobolectricTestRunner.class)
public class SPJobsTest {
	private AppDriver d;

	@Before
	public void launch() {
		d = AppDriver.launch();
		// The staff comment lines in later tests refer to this provider by spid 7.
		d.play("staff account username=ann password=secret1 email=ann@example.com\n"
				+ "staff provider spid=7 name=Slim Team level=Dietitians and nurses phone=02-2345-6789\n"
				+ "type etUserName ann\ntype etPwd secret1\ntap tvLogin");
	}

	@After
	public void close() {
		d.close();
	}

	@Test
	public void applyForAProviderThenCancel() {
		String s = d.play("start tw.com.lanritro.SPNewMainPage PageNumber=1\nscreen");
		// Before applying, the provider page offers no "Ask a nurse" button.
		assertTrue(s.contains("tvSPName TextView \"Slim Team\"") && !s.contains("btnTitle Button \"Ask a nurse\""));
		s = d.play("item gvSPMain 0\ntap btnTitle\ntap OK\nscreen");
		assertTrue(s.contains("“Slim Team”: its professional team will be your best helper!"));
		// Once applied, the same btnTitle cancels, and "Yes" confirms the cancellation.
		s = d.play("tap OK\nitem gvSPMain 0\ntap btnTitle\ntap Yes\nscreen");
		assertTrue(s.contains("You have cancelled the online guidance service of “Slim Team”."));
		assertTrue(d.play("tap OK\nitem gvSPMain 0\nscreen").contains("btnTitle Button \"Apply\""));
	}

	@Test
	public void readTheWeeksAdviceAndAnswerItsQuestionnaire() {
		// Advice dated ten days back is not listed, so the list holds only the newer item.
		String old = new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() - 10 * 86400000L));
		String s = d.play("staff comment username=ann spid=7 abstract=Old advice date=" + old + "\n"
				+ "staff comment username=ann spid=7 abstract=More vegetables comment=<p>Add vegetables to lunch.</p> needfeed=1\n"
				+ "start tw.com.lanritro.SPNewMainPage PageNumber=0\nscreen");
		assertTrue(s.contains("listview_sp_list ListView items=1") && s.contains("tvContent TextView \"More vegetables\""));
		s = d.play("item listview_sp_list 0\nscreen");
		assertTrue(s, s.contains("SPSuggestion") && s.contains("wvComment WebView") && s.contains("tvPhone TextView \"02-2345-6789\""));
		// bt_right3 opens the questionnaire; the test picks entry 2 of the choice list, confirms
		// it and sends it with btnTitle.
		s = d.play("back\ntap bt_right3\nitem select_dialog_listview 2\ntap 確定\ntap btnTitle\nscreen");
		assertTrue(s.startsWith("activity tw.com.lanritro.SPNewMainPage"));
		assertTrue(d.server().operations().contains("SP/SendGratification"));
	}

	@Test
	public void askANurseButNotAnEmptyQuestion() {
		d.play("start tw.com.lanritro.SPNewMainPage PageNumber=1\nitem gvSPMain 0\ntap btnTitle\ntap OK\ntap OK");
		// The first btnTitle opens the question page; the second, with nothing typed, leaves it
		// open and sends nothing.
		assertTrue(d.play("tap btnTitle\ntap btnTitle\nscreen").startsWith("activity tw.com.lanritro.SPQuestion"));
		assertFalse(d.server().operations().contains("NurseService/SendQuestion"));
		// A typed question is sent, and the app returns to SPNewMainPage.
		assertTrue(d.play("type etcontent Can I swap rice for sweet potato?\ntap btnTitle\nscreen").startsWith("activity tw.com.lanritro.SPNewMainPage"));
		assertTrue(d.server().operations().contains("NurseService/SendQuestion"));
	}

	@Test
	public void olderAdvicePageListsTheAdvice() {
		// Seeds one piece of advice and opens the older-advice page directly.
		String s = d.play("staff comment username=ann spid=7 abstract=Walk after dinner\nstart tw.com.lanritro.SPViewSuggestionPage\nscreen");
		assertTrue(s.contains("tvContent TextView \"Walk after dinner\""));
	}
}
