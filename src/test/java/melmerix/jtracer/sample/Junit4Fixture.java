/*
 * Gives JUnit 4 one test with class-level, per-test and rule hooks around a call to plain; the
 * hooks are empty so only their entry and exit are traced.
 */
package melmerix.jtracer.sample;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

public class Junit4Fixture {

	@Rule
	public ExternalResource resource = new ExternalResource() {
		@Override
		protected void before() {
		}

		@Override
		protected void after() {
		}
	};

	@BeforeClass
	public static void setUpAll() {
	}

	@Before
	public void setUp() {
	}

	@Test
	public void test() {
		plain();
	}

	void plain() {
	}

	@After
	public void tearDown() {
	}

	@AfterClass
	public static void tearDownAll() {
	}

}
