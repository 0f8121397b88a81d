/*
 * An AspectJ aspect that traces a test run by logging a labelled debug entry before and after each
 * join point it matches. Named pointcuts select JUnit 4 and JUnit 5 lifecycle methods, test
 * methods, ExternalResource rule hooks, static initializers and every other method execution
 * outside the tracer. Each advice pair passes the join point's static part and a fixed label to
 * LogPattern.logDebug. The single aspect instance is built in the static initializer, and aspectOf
 * and hasAspect hand it out.
 */
package melmerix.jtracer;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class Interceptor {

	/**
	 * Matches all code in the melmerix.jtracer package, so the other pointcuts can exclude the
	 * tracer's own methods and initializers.
	 */
	@Pointcut("within(melmerix.jtracer.*)")
	void jtracerInternal() {
	}

	/**
	 * Each lifecycle pointcut joins a JUnit 4 annotation with its JUnit 5 counterpart, so methods
	 * from either framework get the same label.
	 */
	@Pointcut("(execution(@(org.junit.BeforeClass) * *(..)) || execution(@(org.junit.jupiter.api.BeforeAll) * *(..)))")
	void setUpAll() {
	}

	@Pointcut("(execution(@(org.junit.Before) * *(..)) || execution(@(org.junit.jupiter.api.BeforeEach) * *(..)))")
	void setUpOnce() {
	}

	@Pointcut("(execution(@(org.junit.Test) * *(..)) || execution(@(org.junit.jupiter.api.Test) * *(..)))")
	void running() {
	}

	@Pointcut("(execution(@(org.junit.After) * *(..)) || execution(@(org.junit.jupiter.api.AfterEach) * *(..)))")
	void tearDownOnce() {
	}

	@Pointcut("(execution(@(org.junit.AfterClass) * *(..)) || execution(@(org.junit.jupiter.api.AfterAll) * *(..)))")
	void tearDownAll() {
	}

	/**
	 * Lifecycle methods, rule hooks and the methods of this aspect and its logger are excluded so
	 * each is logged only under its own label. Without the jtracerInternal exclusion the advice
	 * would match its own execution and recurse.
	 */
	@Pointcut("(execution(* *(..)) && (!jtracerInternal() && (!within(org.junit.rules.TestRule+) && (!within(org.junit.rules.MethodRule+) && (!setUpOnce() && (!setUpAll() && (!running() && (!tearDownOnce() && (!tearDownAll() && (!ruleSetup() && !ruleTearDown()))))))))))")
	void traceMethods() {
	}

	/**
	 * ExternalResource+ also covers subclasses, so a rule that overrides before is matched at its
	 * override.
	 */
	@Pointcut("execution(* org.junit.rules.ExternalResource+.before(..))")
	void ruleSetup() {
	}

	@Pointcut("execution(* org.junit.rules.ExternalResource+.after(..))")
	void ruleTearDown() {
	}

	/**
	 * Leaving out jtracerInternal keeps this aspect's own static initializer, which creates the
	 * instance, out of its own advice.
	 */
	@Pointcut("(staticinitialization(*) && !jtracerInternal())")
	void staticInit() {
	}

	/**
	 * The static part carries only the signature and source location, which is all the logger
	 * receives. No arguments or target object are passed.
	 */
	@Before("traceMethods()")
	public void beforeTraceMethods(JoinPoint.StaticPart thisJoinPointStaticPart) {
		LogPattern.logDebug(thisJoinPointStaticPart, "METHOD-START");
	}

	@After("traceMethods()")
	public void afterTraceMethods(JoinPoint.StaticPart thisJoinPointStaticPart) {
		LogPattern.logDebug(thisJoinPointStaticPart, "METHOD-FINISH");
	}

	/**
	 * BeforeClass and BeforeAll methods run once per test class, which is why their labels end in
	 * ALL.
	 */
	@Before("setUpAll()")
	public void beforeSetUpAll(JoinPoint.StaticPart thisJoinPointStaticPart) {
		LogPattern.logDebug(thisJoinPointStaticPart, "SETUP-START-ALL");
	}

	@After("setUpAll()")
	public void afterSetUpAll(JoinPoint.StaticPart thisJoinPointStaticPart) {
		LogPattern.logDebug(thisJoinPointStaticPart, "SETUP-FINISH-ALL");
	}

	@Before("setUpOnce()")
	public void beforeSetUpOnce(JoinPoint.StaticPart thisJoinPointStaticPart) {
		LogPattern.logDebug(thisJoinPointStaticPart, "SETUP-START-ONE");
	}

	@After("setUpOnce()")
	public void afterSetUpOnce(JoinPoint.StaticPart thisJoinPointStaticPart) {
		LogPattern.logDebug(thisJoinPointStaticPart, "SETUP-FINISH-ONE");
	}

	@Before("running()")
	public void beforeRunning(JoinPoint.StaticPart thisJoinPointStaticPart) {
		LogPattern.logDebug(thisJoinPointStaticPart, "TEST-METHOD-START");
	}

	@After("running()")
	public void afterRunning(JoinPoint.StaticPart thisJoinPointStaticPart) {
		LogPattern.logDebug(thisJoinPointStaticPart, "TEST-METHOD-FINISH");
	}

	@Before("tearDownOnce()")
	public void beforeTearDownOnce(JoinPoint.StaticPart thisJoinPointStaticPart) {
		LogPattern.logDebug(thisJoinPointStaticPart, "TEARDOWN-START-ONE");
	}

	@After("tearDownOnce()")
	public void afterTearDownOnce(JoinPoint.StaticPart thisJoinPointStaticPart) {
		LogPattern.logDebug(thisJoinPointStaticPart, "TEARDOWN-FINISH-ONE");
	}

	@Before("tearDownAll()")
	public void beforeTearDownAll(JoinPoint.StaticPart thisJoinPointStaticPart) {
		LogPattern.logDebug(thisJoinPointStaticPart, "TEARDOWN-ALL-START");
	}

	@After("tearDownAll()")
	public void afterTearDownAll(JoinPoint.StaticPart thisJoinPointStaticPart) {
		LogPattern.logDebug(thisJoinPointStaticPart, "TEARDOWN-ALL-FINISH");
	}

	@Before("ruleSetup()")
	public void beforeRuleSetup(JoinPoint.StaticPart thisJoinPointStaticPart) {
		LogPattern.logDebug(thisJoinPointStaticPart, "RULE-SETUP-START");
	}

	@After("ruleSetup()")
	public void afterRuleSetup(JoinPoint.StaticPart thisJoinPointStaticPart) {
		LogPattern.logDebug(thisJoinPointStaticPart, "RULE-SETUP-FINISH");
	}

	@Before("ruleTearDown()")
	public void beforeRuleTearDown(JoinPoint.StaticPart thisJoinPointStaticPart) {
		LogPattern.logDebug(thisJoinPointStaticPart, "RULE-TEARDOWN-START");
	}

	@After("ruleTearDown()")
	public void afterRuleTearDown(JoinPoint.StaticPart thisJoinPointStaticPart) {
		LogPattern.logDebug(thisJoinPointStaticPart, "RULE-TEARDOWN-FINISH ");
	}

	@Before("staticInit()")
	public void beforeStaticInit(JoinPoint.StaticPart thisJoinPointStaticPart) {
		LogPattern.logDebug(thisJoinPointStaticPart, "STATIC-INIT-START");
	}

	@After("staticInit()")
	public void afterStaticInit(JoinPoint.StaticPart thisJoinPointStaticPart) {
		LogPattern.logDebug(thisJoinPointStaticPart, "STATIC-INIT-FINISH ");
	}

	/**
	 * Returns the one instance. If the static initializer failed, it throws NoAspectBoundException
	 * carrying the stored cause.
	 */
	public static Interceptor aspectOf() {
		if (perSingletonInstance == null) {
			throw new NoAspectBoundException("melmerix_jtracer_Interceptor", initFailureCause);
		}
		return perSingletonInstance;
	}

	/**
	 * Lets a caller check for the instance first instead of catching the exception from aspectOf.
	 */
	public static boolean hasAspect() {
		return perSingletonInstance != null;
	}


	/**
	 * Set only when instance creation throws, and null otherwise.
	 */
	private static Throwable initFailureCause;

	/**
	 * Assigned once in postClinit and left null if construction failed.
	 */
	public static Interceptor perSingletonInstance;


	// Creates the singleton aspect; a failure is kept and reported by aspectOf().
	static {
		try {
			postClinit();
		} catch (Throwable t) {
			initFailureCause = t;
		}
	}

	/**
	 * Keeping construction in its own method places it inside the static block's try, so a failure
	 * is recorded and does not escape class initialization.
	 */
	private static void postClinit() {
		perSingletonInstance = new Interceptor();
	}

}
