package cn.com.elrotor.bbs4android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.elrotor.bbs.widget.CListViewAdapter;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What the screen tests do alike: run the paused main looper, log in, press dialogs, open tabs, read rows. */
final class Steps {

	private Steps() {
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper while background work posts to it, until the condition holds (5 s at most). */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		idle();
		assertTrue("condition not met in 5 s", condition.getAsBoolean());
	}

	/** The next activity started (5 s at most). */
	static Intent next() {
		Intent[] next = new Intent[1];
		waitFor(() -> next[0] != null
				|| (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Logs tester in through the API, keeping token and name as the login screen does. */
	static void login(MainApplication app) throws Exception {
		app.setAccessToken(app.getApi().login("tester", "secret123", 1).getData());
		app.setUsername("tester");
	}

	/** Presses a button of the dialog shown last (its click is handled on the main looper). */
	static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens the main screen and switches to tab n, as a tap on its button does. */
	static Activity tab(int n) {
		bbs4android main = Robolectric.buildActivity(bbs4android.class).setup().get();
		main.getTabHost().setCurrentTab(n);
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** A list's rows (behind a pull-to-refresh header, if any); null until loaded. */
	static CListViewAdapter rows(ListView list) {
		Adapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		return a instanceof CListViewAdapter ? (CListViewAdapter) a : null;
	}

	/** The pull as a finger does it: down at the top, far down, up. */
	static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 1000, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 1000, 0));
	}

	/** Whether a pull-to-refresh list's header still says it is refreshing. */
	static boolean refreshing(ListView list) {
		return RuntimeEnvironment.getApplication().getString(R.string.pull_to_refresh_refreshing_label)
				.equals(text(list, R.id.pull_to_refresh_text));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
