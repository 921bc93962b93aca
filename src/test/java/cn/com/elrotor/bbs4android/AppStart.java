/*
 * Walks the app's launch path on screen: it starts SplashScreen, then builds each activity that
 * screen starts, up to five screens in all. For every screen, show() lays out the window at
 * 480×800, prints the class name and the visible non-empty texts through texts(), and writes a PNG
 * into the output directory. Between steps, next() and settle() pump the main looper with short
 * real sleeps so background work can finish.
 */
package cn.com.elrotor.bbs4android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.elrotor.bbs.utils.GuideActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import unnamed.AppConfig;

/**
 * The start (README): runs the launcher SplashScreen as the host does, follows each started
 * activity to the main tab screen, prints each screen's class and visible texts and writes a PNG
 * of it into target/start. Kept out of the plain test run (profile "start").
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Set before SplashScreen is built, so the app sees this local address from its first
		// read.
		AppConfig.backupServiceUrl2 = "http://127.0.0.1:9098/servicedata.do?";
		// The system property start.out overrides the output directory.
		File out = new File(System.getProperty("start.out", "target/start"));
		out.mkdirs();
		Activity activity = Robolectric.buildActivity(SplashScreen.class).setup().get();
		show(activity, out, 1);
		// n counts screens: the splash is screen 1, so at most four more follow.
		for (int n = 2; n < 6; n++) {
			Intent next = next(activity);
			if (next == null) {
				break;
			}
			// Class.forName fails on an unknown name and asSubclass fails on a class that is not
			// an activity; either ends the run with an exception.
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			activity = Robolectric.buildActivity(cls, next).setup().get();
			// About 3 s of looper pumping (60 rounds of 50 ms) before the screenshot is taken.
			settle(3000);
			show(activity, out, n);
			if (activity instanceof GuideActivity) {
				// The guide starts the next screen only when its button is tapped.
				activity.findViewById(R.id.btn_guide).performClick();
			}
		}
	}

	private static Intent next(Activity activity) throws InterruptedException {
		// Gives up after 100 rounds of about 50 ms and returns null, which ends the walk in
		// start().
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(50);
		}
		return null;
	}

	private static void settle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static void show(Activity activity, File out, int n) throws Exception {
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		System.out.println("== screen " + n + ": " + activity.getClass().getName());
		texts(decor, "  ");
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File(out, n + "-" + activity.getClass().getSimpleName() + ".png");
		FileOutputStream os = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		System.out.println("  [" + png + "]");
	}

	private static void texts(View view, String indent) {
		// A hidden or gone view skips its whole subtree, children included.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), indent);
			}
		}
	}
}
