/*
 * Starts the stand-in for the payment and configuration server once per test JVM, before any
 * Robolectric sandbox exists: once Robolectric has made Conscrypt the first security provider, the
 * JDK's own TLS server no longer starts in that JVM. Surefire registers it as a RunListener.
 */
package standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StandInListener extends RunListener {
	@Override
	public void testRunStarted(Description description) throws Exception {
		StandInServer.start();
	}
}
