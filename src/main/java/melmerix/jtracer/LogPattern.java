package melmerix.jtracer;

import org.aspectj.lang.JoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogPattern {

	private static final Logger LOG = LoggerFactory.getLogger(LogPattern.class);

	/**
	 * Writes the label as given, one space, then the join point as AspectJ prints it.
	 */
	public static void logDebug(JoinPoint.StaticPart staticPart, String label) {
		LOG.debug("{} {}", label, staticPart);
	}

}
