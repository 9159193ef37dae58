package com.calrania.sanguoage;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric's class set-up for these runs (a plugin, named in META-INF/services): the app's org.apache.http
 * client, httpclient 4.5, is loaded whole from the class path, not mixed with the few legacy org.apache.http
 * classes of android-all, whose https socket factory does not fit it.
 */
public class HttpClientConfigurer extends AndroidConfigurer {

	public HttpClientConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		// Keeps Robolectric's usual set-up and changes only the one package.
		super.configure(builder, interceptors);
		// The package is left to the ordinary class loader, so the class path's httpclient classes
		// are used.
		builder.doNotAcquirePackage("org.apache.http");
	}
}
