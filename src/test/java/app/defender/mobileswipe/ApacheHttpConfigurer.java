package app.defender.mobileswipe;

import javax.inject.Inject;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * android-all holds a few org.apache.http classes that clash with httpclient 4.5 inside the
 * sandbox; this leaves the whole package to httpclient's own jar. The stand-in's classes are left
 * to the loader that started it, so a test reaches the running server.
 */
public class ApacheHttpConfigurer extends AndroidConfigurer {
	@Inject
	public ApacheHttpConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		super.configure(builder, interceptors);
		builder.doNotAcquirePackage("org.apache.http.");
		builder.doNotAcquirePackage("standin.");
	}
}
