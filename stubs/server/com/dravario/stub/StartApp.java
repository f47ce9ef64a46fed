// Part of the stand-in for the app's API server (test sources only): the start command.
package com.dravario.stub;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric as a launcher would: the API stand-in's routing and seed go in,
 * the manifest's launcher activity (MainActivity) starts (Robolectric creates MainApp from the
 * manifest first), its first requests are answered, and the window is drawn to
 * target/screens/start.png while the texts it shows are printed. Its name is not one surefire
 * picks up by default, so the test suite does not run it; README's "Start" section runs it:
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		StubHarness.setUp();
		StubHarness.backgroundLoops(true);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// the tabs refresh 1 s after they open, and each refresh waits 1 s more
		StubHarness.drain(1000);
		StubHarness.drain(1000);
		String texts = StubHarness.screenshot(activity, "start");
		System.out.println("Started " + launcher.getName() + "; window drawn to "
				+ new java.io.File(System.getProperty("screens.dir", "target/screens"), "start.png") + "; texts on screen:");
		System.out.println(texts);
	}
}
