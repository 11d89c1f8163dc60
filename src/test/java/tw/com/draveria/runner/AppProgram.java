/*
 * Runs the app under Robolectric as one test method, passing each action line to AppDriver.play
 * and printing what it returns. The output stream is chosen first. The driver is opened in
 * try-with-resources, so it closes even when an action throws. The stream is flushed in every
 * case.
 */
package tw.com.draveria.runner;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app as a program: {@code ./run [ACTIONS-FILE]} runs {@code mvn test -Dtest=AppProgram -Dactions=FILE}.
 * Launches the app and plays the actions file (or, with none, prints the settled screen) to {@code runner.out}
 * (stdout when unset). Surefire's exclude of *Program classes keeps it out of the suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppDriver.WebLog.class)
public class AppProgram {
	@Test
	public void run() throws Exception {
		String actions = System.getProperty("actions", ""), file = System.getProperty("runner.out", "");
		// Autoflush is on, so output written before a failure has already reached the file.
		PrintStream out = file.isEmpty() ? System.out : new PrintStream(new FileOutputStream(file), true, "UTF-8");
		try (AppDriver d = AppDriver.launch()) {
			// Lines are played in file order on the same driver, so each action sees the app state
			// that earlier ones left.
			if (actions.isEmpty()) out.print(d.play("screen"));
			else for (String line : Files.readAllLines(Paths.get(actions), StandardCharsets.UTF_8)) out.print(d.play(line));
		} finally {
			out.flush();
		}
	}
}
