/*
 * For each test method, ITelephony is left to the parent class loader, uninstrumented.
 */
package phone;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Stand-in for the phone: Robolectric, with the telephony service interface taken from the
 * project (stubs/java), where it still declares endCall() as the phones the app was written for
 * do. The SDK's own interface has no endCall.
 */
public class PhoneRunner extends RobolectricTestRunner {
	public PhoneRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass("com.android.internal.telephony.ITelephony").build();
	}
}
