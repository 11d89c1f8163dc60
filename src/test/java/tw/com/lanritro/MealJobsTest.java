package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import tw.com.draveria.runner.AppDriver;

/** The meal jobs, played through the app as the runner plays them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppDriver.WebLog.class)
public class MealJobsTest {
	private AppDriver d;

	@Before
	public void launch() {
		d = AppDriver.launch();
		d.play("staff account username=ann password=secret1 email=ann@example.com\ntype etUserName ann\ntype etPwd secret1\ntap tvLogin");
	}

	@After
	public void close() {
		d.close();
	}

	@Test
	public void debugComment() {
		String out = d.play("start NewOrEditMealRecord\ntap tvMealType\ntap Lunch\ntype etMemo soup\ntap btnSave\n"
				+ "staff comment username=ann name=Lee text=Nice\nstart ViewMealRecord NewOrEdit=true\nscreen");
		System.out.println(out);
		System.out.println(d.server().operations());
	}
}
