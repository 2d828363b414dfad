package com.soltebex.eshop;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltebex.backend.ShopBackend;
import com.soltebex.eshop.activity.LoginActivity;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.entity.User;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Base of the job tests: the backend replacement, fresh for each test, and waiting on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {

	protected static final String DEMO_PHONE = "13800000000";

	@Before
	public void startBackend() {
		// Reset before every test so data changed by one test doesn't reach the next.
		ShopBackend.start();
		ShopBackend.reset();
		// An empty user, so no login carries over from an earlier test.
		MyApplication.getInstance().setUser(new User());
	}

	/** Logs the demo user in through the real login screen, as Mine and the other screens send one there. */
	protected static void login() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(DEMO_PHONE);
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_confirm).performClick();
		waitFor(login::isFinishing);
		// waitFor doesn't fail on timeout; the latest toast gives the reason.
		if (!login.isFinishing()) {
			throw new AssertionError("login failed: " + toast());
		}
	}

	/** Idles the main looper until done holds (answers come from Volley's threads), at most about ten seconds. */
	protected static void waitFor(BooleanSupplier done) {
		// At most 500 rounds of 20 ms, about ten seconds. Runs no round when done already holds.
		// It never fails by itself; callers assert afterwards.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One more idle runs whatever was posted after the last check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs step while the server can't be reached: the app's requests fail as with no network. */
	protected static void unreachable(Runnable step) {
		String port = System.getProperty("http.proxyPort");
		// With the proxy port set to 1, requests sent while step runs fail to connect. Step must
		// also wait for the failure, since the old port comes back right after it.
		System.setProperty("http.proxyPort", "1");
		try {
			step.run();
		} finally {
			// Restored even if step throws, so later steps reach the server.
			System.setProperty("http.proxyPort", port);
		}
	}

	/** Closes a detail screen and checks that its banner loop, the thread started since before that runs through it, ends with it. */
	protected static void closeStopsBannerThread(ActivityController<?> screen, Set<Thread> before) {
		Thread banner = null;
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			// Only threads started after before was taken are looked at. If several match, the
			// last one found is used.
			if (!before.contains(e.getKey()) && Arrays.toString(e.getValue()).contains("DetailActivity")) {
				banner = e.getKey();
			}
		}
		assertNotNull(banner);
		screen.pause().stop().destroy();
		Thread loop = banner;
		waitFor(() -> !loop.isAlive());
		assertFalse(loop.isAlive());
	}

	/** Drags a pull-to-refresh list with a finger: down, from its first row, reloads it; up, from its last row, asks for the next page. */
	protected static void pull(PullToRefreshListView view, boolean up) {
		ListView list = view.getRefreshableView();
		// Up selects the last order row, skipping the footer; down selects the first. The 100 ms
		// idle lets the list lay out before the drag.
		list.setSelection(up ? list.getCount() - 1 - list.getFooterViewsCount() : 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		touch(view, time, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 10; i++) {
			// Ten moves of 60 px each, the release at 600 px, all from the middle of the view.
			touch(view, time, MotionEvent.ACTION_MOVE, x, y + (up ? -60 : 60) * i);
		}
		touch(view, time, MotionEvent.ACTION_UP, x, y + (up ? -600 : 600));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static void touch(View view, long downTime, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		// Events come from a pool, so each one goes back after dispatch.
		event.recycle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a toast with the given text. */
	protected static boolean toastShown(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Returns instead of asserting, so callers wrap it in assertTrue.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** The screen that from started last, launched as the app would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		// Built from the same intent, so the extras the app passed arrive as they would.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Every text shown on the screen, joined by line breaks. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		// Only shown views, and empty texts are skipped. Each text ends with a line break, which
		// is why endsWith checks end in "\n".
		return sb.toString();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The demo user's record in the backend's data (the first user). */
	protected static JsonObject demo() {
		return ShopBackend.data().getAsJsonArray("users").get(0).getAsJsonObject();
	}

	/** The shown text view whose text is exactly text, or null. */
	protected static TextView find(View view, String text) {
		// A hidden view hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the first shown TextView with exactly this text, or the nearest clickable view holding it. */
	protected static void clickText(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" in\n" + texts(root));
		}
		// Walks up to the nearest view with a click listener; if none has one, the topmost view is
		// clicked.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
