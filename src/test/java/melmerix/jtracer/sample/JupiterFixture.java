/*
 * Gives Jupiter one test with class-level and per-test hooks; the test calls fails, which throws,
 * so tracing is checked on a failing run.
 */
package melmerix.jtracer.sample;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class JupiterFixture {

	@BeforeAll
	static void setUpAll() {
	}

	@BeforeEach
	void setUp() {
	}

	@Test
	void test() {
		fails();
	}

	void fails() {
		throw new IllegalStateException();
	}

	@AfterEach
	void tearDown() {
	}

	@AfterAll
	static void tearDownAll() {
	}

}
