package cn.com.elrotor.bbs4android;

import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import java.security.Permission;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import standin.StandIns;

/**
 * Runs the app as its host would: the stand-in servers of stubs/ answer on this machine, the real
 * TabHost, TabActivity and LocalActivityManager start the tabs as activities, Apache HttpClient
 * comes from its own jar, and a System.exit from the app throws SecurityException instead of
 * ending the test JVM.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		StandIns.start();
		installExitGuard();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("standin.")
				.build();
	}

	private static synchronized void installExitGuard() {
		if (System.getSecurityManager() != null) {
			return;
		}
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
					if (e.getClassName().startsWith("cn.com.elrotor.")
							&& !e.getClassName().startsWith(AppTestRunner.class.getName())) {
						throw new SecurityException("System.exit(" + status + ")");
					}
				}
			}
		});
	}

	/** Lets the real TabHost run in place of Robolectric's stock shadow. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/** Lets the real TabSpec run in place of Robolectric's stock shadow. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Lets the real TabActivity run in place of Robolectric's stock shadow. */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	/** No SDK sandbox on this host: LocalActivityManager's activities are ordinary ones. */
	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
