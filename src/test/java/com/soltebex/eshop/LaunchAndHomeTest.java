/*
 * Robolectric tests that start MainActivity against the data held by ShopBackend and check the tab
 * bar, the cart badge, the exit on a second back press, the home page content, its countdown, its
 * pull-to-refresh, its banner thread, the offline screen and the start-up version check with its
 * update download. Several tests change ShopBackend.data() before or during a run, and the
 * assertions compare what the screen shows with that same data. MainActivity.currentFragment and
 * Global.serverVersionCode are static and outlive a single activity, so they are reset before each
 * test and again inside any test that launches a second activity.
 */
package com.soltebex.eshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soltebex.backend.ShopBackend;
import com.soltebex.eshop.activity.MainActivity;
import com.soltebex.eshop.adapter.HomeGroupBuyResultAdapter;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.entity.Global;
import com.soltebex.eshop.entity.GroupBuy;
import com.soltebex.eshop.fragment.CartFragment;
import com.soltebex.eshop.fragment.ClassificationTwoFragment;
import com.soltebex.eshop.fragment.HomeFragment;
import com.soltebex.eshop.fragment.MineFragment;
import com.soltebex.eshop.service.UpdateService;
import com.soltebex.eshop.view.BadgeView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/** Issue 5: launch and tabs, the home page, the start-up version check. */
public class LaunchAndHomeTest extends ShopTestCase {

	@Before
	public void resetStatics() {
		// Statics keep their values between tests in the same JVM, so each test starts with no
		// current fragment and with the server version unknown (-1).
		MainActivity.currentFragment = null;
		Global.serverVersionCode = -1;
	}

	@Test
	public void launchSwitchesTabsShowsCartBadgeAndExitsOnSecondBack() {
		// The cart badge and demoUser() both need a logged-in user, so the login comes before the
		// activity is built.
		login();
		assertSame(RuntimeEnvironment.getApplication(), MyApplication.getInstance());
		ActivityController<MainActivity> launched = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = launched.get();
		assertTrue(shown(main, HomeFragment.class));

		// shown() treats a fragment that is added but hidden as not shown, so these pairs check
		// that a tab switch hides the previous page as well as showing the new one.
		main.findViewById(R.id.rbtn_classification).performClick();
		assertTrue(shown(main, ClassificationTwoFragment.class));
		assertFalse(shown(main, HomeFragment.class));

		main.findViewById(R.id.rbtn_cart).performClick();
		assertTrue(shown(main, CartFragment.class));
		// The expected badge is the sum of buycount over all cart lines, not the number of lines:
		// two lines with buycount 2 and 3 must show "5".
		int count = 0;
		for (JsonElement e : demoUser().getAsJsonArray("cart")) {
			count += e.getAsJsonObject().get("buycount").getAsInt();
		}
		String expected = String.valueOf(count);
		BadgeView badge = badge(main.findViewById(R.id.rbtn_cart));
		// The badge is filled in after the cart loads, so the test polls until it matches and then
		// asserts, which gives a readable failure if the wait runs out.
		waitFor(() -> badge.getVisibility() == View.VISIBLE && expected.equals(badge.getText().toString()));
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(expected, badge.getText().toString());

		main.findViewById(R.id.rbtn_mine).performClick();
		assertTrue(shown(main, MineFragment.class));
		assertFalse(shown(main, CartFragment.class));

		// The first back press only shows the exit toast and keeps the activity open; the second
		// one finishes it.
		main.onBackPressed();
		assertTrue(toastShown("再按一次退出程序"));
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		// Destroying the activity must also remove it from the application's list of open
		// activities.
		launched.destroy();
		assertFalse(MyApplication.getInstance().getActivities().contains(main));
	}

	@Test
	public void homePageShowsTheShopCountsDownAndReloadsOnPullDown() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View home = fragment(main, HomeFragment.class).getView();
		JsonObject data = ShopBackend.data();
		// The first topic's name serves as the sign that the home data has arrived; every later
		// check reads one snapshot of the screen text.
		String topic = data.getAsJsonArray("topics").get(0).getAsJsonObject().get("specialname").getAsString();
		waitFor(() -> texts(home).contains(topic));
		String shown = texts(home);
		for (JsonElement e : data.getAsJsonArray("hot")) {
			assertTrue(shown.contains(e.getAsJsonObject().get("goodslabel").getAsString()));
		}
		for (JsonElement e : data.getAsJsonArray("topics")) {
			assertTrue(shown.contains(e.getAsJsonObject().get("specialname").getAsString()));
		}
		// group buys and rush buys running now show, the coming and the ended ones don't
		for (String key : new String[] { "groupbuys:grouptitle", "rushbuys:robtitle" }) {
			String[] k = key.split(":");
			for (JsonElement e : data.getAsJsonArray(k[0])) {
				JsonObject o = e.getAsJsonObject();
				// An item runs now when it started in the past and ends in the future:
				// startsInSeconds -60 with endsInSeconds 300 must be on screen, while
				// startsInSeconds 60 must not. The title doubles as the assertion message.
				boolean now = o.get("startsInSeconds").getAsLong() < 0 && o.get("endsInSeconds").getAsLong() > 0;
				assertEquals(o.get(k[1]).getAsString(), now, shown.contains(o.get(k[1]).getAsString()));
			}
		}
		// The banner pager must hold exactly one page per banner in the data.
		assertEquals(data.getAsJsonArray("banners").size(), ((ViewPager) home.findViewById(R.id.home_viewpager)).getAdapter().getCount());
		LinearLayout gallery = (LinearLayout) home.findViewById(R.id.galleryLinearLayout);
		int hot = data.getAsJsonArray("hot").size();
		assertEquals(hot - 2, gallery.getChildCount());

		TextView countdown = (TextView) home.findViewById(R.id.home_groupbuy_countdown);
		String before = countdown.getText().toString();
		// The countdown text is a fixed prefix followed by a two-digit HH:MM:SS time.
		assertTrue(before, before.matches("仅剩\\d\\d:\\d\\d:\\d\\d"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// idleFor moves the main looper's clock 3 seconds ahead. Because the text has a fixed
		// width, a plain string comparison orders the times: "…00:10:02" sorts below "…00:10:05".
		assertTrue(before + " → " + countdown.getText(), countdown.getText().toString().compareTo(before) < 0);

		// the replacement's third hot item changes; pulling down reloads it, and only once
		data.getAsJsonArray("hot").get(2).getAsJsonObject().addProperty("goodslabel", "快充充电宝");
		pullDown(home.findViewById(R.id.refresh_view), home.findViewById(R.id.home_viewpager));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> gallery.getChildCount() > 0);
		// The same child count after the reload shows the gallery was rebuilt rather than appended
		// to.
		assertEquals(hot - 2, gallery.getChildCount());
		assertEquals("快充充电宝", ((TextView) gallery.getChildAt(0).findViewById(R.id.hot_name)).getText().toString());
	}

	@Test
	public void homeGroupBuyWithoutStepPricesStillShows() {
		// A group buy with an empty stepCost list must still bind its price and group size in the
		// home adapter.
		GroupBuy group = new GroupBuy();
		group.refreshGroupBuyid = 1;
		group.price = "399.00";
		group.gcnt = 3;
		group.groupcount = 0;
		group.stepCost = new ArrayList<>();
		HomeGroupBuyResultAdapter adapter = new HomeGroupBuyResultAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(group));
		// bound in the home grid, then refreshed by a countdown tick
		RecyclerView grid = new RecyclerView(RuntimeEnvironment.getApplication(), null);
		grid.setAdapter(adapter);
		// onChanged stands in for a countdown tick that refreshes the bound item.
		adapter.onChanged(group);
		String shown = texts(grid);
		// The price is expected with a currency prefix, and the group size tag is built from gcnt
		// (3).
		assertTrue(shown, shown.contains("￥399.00") && shown.contains("[3人团]"));
	}

	@Test
	public void homeKeepsOneBannerThreadAndClosedLetsGoOfItAndTheCountdown() {
		// Counting against a baseline keeps the test independent of banner threads that already
		// exist when it starts.
		int before = bannerThreads();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		View home = fragment(controller.get(), HomeFragment.class).getView();
		LinearLayout gallery = (LinearLayout) home.findViewById(R.id.galleryLinearLayout);
		waitFor(() -> gallery.getChildCount() > 0 && bannerThreads() > before);
		// Loading the home page must add exactly one banner thread.
		assertEquals(before + 1, bannerThreads());
		pullDown(home.findViewById(R.id.refresh_view), home.findViewById(R.id.home_viewpager));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> gallery.getChildCount() > 0);
		// A pull-down refresh must reuse the running banner thread, not start a second one.
		assertEquals(before + 1, bannerThreads());
		// Running the full lifecycle to destroy must make the banner thread end.
		controller.pause().stop().destroy();
		waitFor(() -> bannerThreads() == before);
		assertEquals(before, bannerThreads());
		// the group-buy countdown ticks on without reaching the closed screen
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Threads other than this one that are running the home banner's auto-advance. */
	private static int bannerThreads() {
		int n = 0;
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement e : t.getValue()) {
				// A thread counts once, through the break, if any of its frames belongs to
				// HomeFragment or one of its nested or anonymous classes, since their names start
				// with the outer class name.
				if (t.getKey() != Thread.currentThread() && e.getClassName().startsWith(HomeFragment.class.getName())) {
					n++;
					break;
				}
			}
		}
		return n;
	}

	@Test
	public void homeWithoutNetworkShowsNoNetworkAndRetryLoads() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadow reports a disconnected Wi-Fi network, so the home page must take its offline
		// path at creation.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View home = fragment(main, HomeFragment.class).getView();
		assertTrue(texts(home).contains("请检查当前网络"));
		// The scrolling content is hidden while the no-network notice shows.
		assertEquals(View.GONE, home.findViewById(R.id.prodetail_scroll).getVisibility());

		// The network comes back before the retry click, so the retry must reload and replace the
		// notice with content.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		home.findViewById(R.id.nodata_see).performClick();
		String hot = ShopBackend.data().getAsJsonArray("hot").get(0).getAsJsonObject().get("goodslabel").getAsString();
		waitFor(() -> texts(home).contains(hot));
		assertTrue(texts(home).contains(hot));
		assertFalse(texts(home).contains("请检查当前网络"));
	}

	@Test
	public void newerVersionOffersUpdateAndDownloadsTheFile() {
		JsonObject version = ShopBackend.data().getAsJsonObject("version");
		version.addProperty("version", "2");
		version.addProperty("versionName", "2.0");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		String message = shadowOf(dialog).getMessage().toString();
		// The message must carry the new version name, the file size and the prompt, all taken
		// from the backend's version entry.
		assertTrue(message, message.contains("最新版本：2.0") && message.contains("2,048KB") && message.contains("是否立即更新？"));

		// The update action sits on the negative button in this dialog.
		assertEquals("立即更新", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling runs what the click posted: the dialog closes and the service start is recorded.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		Application app = RuntimeEnvironment.getApplication();
		// getNextStartedService consumes the recorded start, so a later call would see the next
		// one.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		// The recorded intent is handed to a built UpdateService, and startCommand with flags 0
		// and startId 1 starts the download.
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		// peek waits without consuming; the get on the next line then takes the install intent.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		// The last toast goes into the failure message so a failed download explains itself.
		assertNotNull("nothing installed: " + toast(), install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		File apk = new File(install.getData().getPath());
		assertEquals("eshop.apk", apk.getName());
		assertTrue(apk.isFile() && apk.length() > 0);
	}

	@Test
	public void forcedUpdateCannotBeDismissedAndSameVersionShowsNothing() {
		JsonObject version = ShopBackend.data().getAsJsonObject("version");
		version.addProperty("version", "3");
		// forceUpdate "1" turns the offer into a dialog that can only exit.
		version.addProperty("forceUpdate", "1");
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(forced).getMessage().toString().contains("当前版本已停用，请更新后使用。"));
		assertEquals("退出", forced.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertFalse(shadowOf(forced).isCancelable());
		// The forced dialog is closed by hand; it cannot be cancelled and would otherwise stay as
		// the latest dialog.
		forced.dismiss();

		version.addProperty("version", "1");
		// The same resets as resetStatics, because this second launch runs within the same test.
		Global.serverVersionCode = -1;
		MainActivity.currentFragment = null;
		Robolectric.buildActivity(MainActivity.class).setup();
		// serverVersionCode becoming 1 shows the version check finished, so the missing dialog is
		// not a timing accident.
		waitFor(() -> Global.serverVersionCode == 1);
		assertEquals(1, Global.serverVersionCode);
		shadowOf(Looper.getMainLooper()).idle();
		// The latest dialog is still the forced one, so the same version raised no new dialog.
		assertSame(forced, ShadowAlertDialog.getLatestAlertDialog());
	}

	private static Fragment fragment(MainActivity main, Class<? extends Fragment> type) {
		// MainActivity tags each fragment with its class's full name; an unadded fragment gives
		// null.
		return main.getSupportFragmentManager().findFragmentByTag(type.getName());
	}

	private static boolean shown(MainActivity main, Class<? extends Fragment> type) {
		Fragment f = fragment(main, type);
		return f != null && f.isAdded() && !f.isHidden();
	}

	private static BadgeView badge(View target) {
		// The badge is expected as a sibling of the tab button in the same parent, and the first
		// BadgeView found is used.
		ViewGroup parent = (ViewGroup) target.getParent();
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (parent.getChildAt(i) instanceof BadgeView) {
				return (BadgeView) parent.getChildAt(i);
			}
		}
		throw new AssertionError("no badge on " + target);
	}

	private static JsonObject demoUser() {
		String token = MyApplication.getInstance().getCurrentUser().token;
		for (JsonElement e : ShopBackend.data().getAsJsonArray("users")) {
			// The user is matched by the current token against the backend's users list.
			if (token.equals(ShopBackend.str(e.getAsJsonObject(), "token"))) {
				return e.getAsJsonObject();
			}
		}
		throw new AssertionError("not logged in");
	}

	/**
	 * A finger pulls the view down well past the refresh threshold and lets go. It starts below the
	 * banner, which keeps a touch to itself while its auto-advance is still settling.
	 */
	private static void pullDown(View view, View banner) {
		// One step is 100dp in pixels; at density 1.5 that is 150px.
		float step = 100 * view.getResources().getDisplayMetrics().density;
		int[] at = new int[2];
		int[] bannerAt = new int[2];
		view.getLocationInWindow(at);
		banner.getLocationInWindow(bannerAt);
		// y is in the refresh view's own coordinates, just below the banner: view at window y 100,
		// banner at 160 and 300px tall gives 160 - 100 + 300 + 5 = 365.
		float y = bannerAt[1] - at[1] + banner.getHeight() + 5;
		long t = SystemClock.uptimeMillis();
		// Down at y, moves to one and then three steps below, and up where the last move ended,
		// for a 300dp pull in total.
		float[] ys = { y, y + step, y + 3 * step, y + 3 * step };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			// All events share downTime t, come 50ms apart and keep x at 50.
			MotionEvent ev = MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0);
			view.dispatchTouchEvent(ev);
			// Each event is recycled once dispatched, returning it to MotionEvent's pool.
			ev.recycle();
		}
	}
}
