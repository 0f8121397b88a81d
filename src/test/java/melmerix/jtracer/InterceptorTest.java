/*
 * Runs each sample fixture through its JUnit engine while standard error is captured, then asserts
 * that the LogPattern entries written there match an exact ordered list. expected builds that list
 * from short steps in AspectJ's join point text, and trace collects the actual entries.
 */
package melmerix.jtracer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import melmerix.jtracer.sample.Junit4Fixture;
import melmerix.jtracer.sample.JupiterFixture;
import org.junit.jupiter.api.Test;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.runner.JUnitCore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;

public class InterceptorTest {

	@Test
	public void tracesJunit4() {
		// The anonymous rule class shows as 1; its static initializer and its before and after
		// must fall between the class-level and per-test steps.
		assertEquals(expected("Junit4Fixture", "STATIC-INIT-START <clinit>", "STATIC-INIT-FINISH  <clinit>",
				"SETUP-START-ALL setUpAll", "SETUP-FINISH-ALL setUpAll", "STATIC-INIT-START 1.<clinit>",
				"STATIC-INIT-FINISH  1.<clinit>", "RULE-SETUP-START 1.before", "RULE-SETUP-FINISH 1.before",
				"SETUP-START-ONE setUp", "SETUP-FINISH-ONE setUp",
				"TEST-METHOD-START test", "METHOD-START plain", "METHOD-FINISH plain", "TEST-METHOD-FINISH test",
				"TEARDOWN-START-ONE tearDown", "TEARDOWN-FINISH-ONE tearDown", "RULE-TEARDOWN-START 1.after",
				"RULE-TEARDOWN-FINISH  1.after", "TEARDOWN-ALL-START tearDownAll", "TEARDOWN-ALL-FINISH tearDownAll"),
				trace(() -> JUnitCore.runClasses(Junit4Fixture.class)));
	}

	@Test
	public void tracesJupiter() {
		// The test method throws, but the launcher records this as a failure rather than
		// rethrowing, and the trace still expects the finish step of fails.
		assertEquals(expected("JupiterFixture", "STATIC-INIT-START <clinit>", "STATIC-INIT-FINISH  <clinit>",
				"SETUP-START-ALL setUpAll", "SETUP-FINISH-ALL setUpAll",
				"SETUP-START-ONE setUp", "SETUP-FINISH-ONE setUp", "TEST-METHOD-START test", "METHOD-START fails",
				"METHOD-FINISH fails", "TEST-METHOD-FINISH test", "TEARDOWN-START-ONE tearDown",
				"TEARDOWN-FINISH-ONE tearDown", "TEARDOWN-ALL-START tearDownAll", "TEARDOWN-ALL-FINISH tearDownAll"),
				trace(() -> LauncherFactory.create().execute(
						LauncherDiscoveryRequestBuilder.request().selectors(selectClass(JupiterFixture.class)).build())));
	}

	// Each step is a label and a method of the fixture, as in "METHOD-START plain", or <clinit>.
	private static List<String> expected(String fixture, String... steps) {
		String type = "melmerix.jtracer.sample." + fixture + ".";
		// Only the last space and word are replaced, so a step with two spaces keeps one before
		// the join point; for example "METHOD-START plain" in Junit4Fixture becomes "METHOD-START
		// execution(void melmerix.jtracer.sample.Junit4Fixture.plain())".
		return Arrays.stream(steps).map(s -> s.replaceFirst(" (\\S+)$", s.endsWith("<clinit>")
				? " staticinitialization(" + type + "$1)" : " execution(void " + type + "$1())")).toList();
	}

	// Runs the fixture and returns what LogPattern wrote, one entry a line, logger prefix cut off.
	private static List<String> trace(Runnable run) {
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try {
			run.run();
		} finally {
			// Restored in finally so a failing run cannot leave standard error redirected for
			// later tests.
			System.setErr(err);
		}
		String prefix = "LogPattern - ";
		return out.toString().lines().filter(l -> l.contains(prefix))
				.map(l -> l.substring(l.indexOf(prefix) + prefix.length())).toList();
	}

}
