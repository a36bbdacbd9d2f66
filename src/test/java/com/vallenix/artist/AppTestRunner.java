package com.vallenix.artist;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric as the phone the app was written for, which shipped the Apache HTTP client: the
 * few org.apache.http classes of Android 15's jar are older than the client's own (HTTPS fails
 * with them), so that package comes from httpclient 4.5 only.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Left out of Robolectric's instrumentation, org.apache.http loads from the test classpath
        // with httpclient 4.5, not from the Android jar.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
