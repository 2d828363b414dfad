/*
 * Exercises the cart tab of MainActivity, EditCartActivity, the detail screen's sku popup,
 * OrderConfirmActivity and SelectPayTypeActivity under Robolectric. It checks the screens and also
 * the backend's demo() JSON: cart, orders, addresses and myscore. Helpers open the cart tab and
 * wait for its first load, build rows straight from adapters so any position can be clicked, and
 * drive the sku popup to a chosen property combination and count. Several tests keep a cart tab
 * open while other screens change the cart, and that tab must follow. The payment test flips
 * PayTask's test answer and resets it at the end.
 */
package com.soltebex.eshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltebex.eshop.activity.EditCartActivity;
import com.soltebex.eshop.activity.LoginActivity;
import com.soltebex.eshop.activity.MainActivity;
import com.soltebex.eshop.activity.OrderConfirmActivity;
import com.soltebex.eshop.activity.ProductDetailActivity;
import com.soltebex.eshop.activity.SelectPayTypeActivity;
import com.soltebex.eshop.activity.list.SelectAddressListActivity;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.entity.AlipayData;
import com.soltebex.eshop.view.BadgeView;
import com.soltebex.eshop.view.slide.SlideItemLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Cart, checkout and payment, through the real screens against the backend replacement. */
public class CartAndCheckoutTest extends ShopTestCase {

	/** An answer still on its way would be delivered during the next test's set-up: cancel them. */
	@After
	public void cancelRequests() {
		// The filter accepts every request, so the whole queue is cancelled.
		MyApplication.getAppContext().getRequestQueue().cancelAll(request -> true);
	}

	/**
	 * Finds a cart line by shopcardid in the backend's cart; returns null once that line is
	 * deleted.
	 */
	private static JsonObject cartLine(String shopcardid) {
		for (JsonElement e : demo().getAsJsonArray("cart")) {
			if (e.getAsJsonObject().get("shopcardid").getAsString().equals(shopcardid)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * Reads index 0 of orders, which the tests treat as the order just placed.
	 */
	private static JsonObject newestOrder() {
		return demo().getAsJsonArray("orders").get(0).getAsJsonObject();
	}

	/** The row the list's adapter makes for position i (bound, with its listeners). */
	private static View row(AdapterView<?> list, int i) {
		// A fresh view is built on each call, with convertView null, so it does not depend on
		// which rows are laid out. Re-read it after a change instead of keeping an old one.
		return list.getAdapter().getView(i, null, list);
	}

	private static MainActivity cartTab() {
		// checkedId 2 opens the cart tab. The wait ends on either lines or the empty view, so it
		// also serves an empty cart.
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("checkedId", 2)).setup().get();
		waitFor(() -> cartCount(main) > 0 || main.findViewById(R.id.nodata_desc) != null);
		return main;
	}

	private static int cartCount(Activity a) {
		ListView list = a.findViewById(R.id.cart_listview);
		// Returns 0 while the list or its adapter is missing.
		return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** Opens the detail of goodsid, picks the given value in each property row and the count, and confirms. */
	private static ProductDetailActivity detailWithSku(String goodsid, int count, int... values) {
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent().putExtra("goodsid", goodsid)).setup().get();
		// Waiting for the name means the goods data has arrived before the popup opens.
		waitFor(() -> text(detail, R.id.productdetail_name).length() > 0);
		detail.findViewById(R.id.productdetail_selectgoods).performClick();
		// The popup is found through the application's shadow as the latest one shown.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View content = pop.getContentView();
		ListView props = content.findViewById(R.id.selectpro_type);
		// values[i] is the position picked in property row i, e.g. (0, 0) picks the first value of
		// both rows. The looper is idled after each pick so the popup settles before the next row
		// is built.
		for (int i = 0; i < values.length; i++) {
			GridView grid = row(props, i).findViewById(R.id.selectpro_subtype);
			row(grid, values[i]).findViewById(R.id.product_property_value).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The count starts at 1, so number_up is pressed count - 1 times; a count of 1 presses
		// nothing.
		for (int i = 1; i < count; i++) {
			content.findViewById(R.id.number_up).performClick();
		}
		content.findViewById(R.id.product_selected_confirm).performClick();
		return detail;
	}

	@Test
	public void addToCartFromDetail() {
		login();
		MainActivity main = cartTab();
		// The seeded cart has two lines.
		assertEquals(2, cartCount(main));
		// 红色 of goods 9 is sku 901, already in the cart once
		ProductDetailActivity detail = detailWithSku("9", 2, 0);
		// Adding an sku already in the cart raises that line's count, 1 + 2 = 3, instead of adding
		// a line.
		detail.findViewById(R.id.productdetail_addcart).performClick();
		assertTrue(toastShown("已加入购物车"));
		assertEquals(3, cartLine("1").get("buycount").getAsInt());
		assertEquals(2, demo().getAsJsonArray("cart").size());
		// the badge (getCarCount) and the Cart tab reload through cartreceiver
		ListView list = main.findViewById(R.id.cart_listview);
		waitFor(() -> "3".equals(text(row(list, 0), R.id.number_selected)));
		assertEquals("3", text(row(list, 0), R.id.number_selected));
		// The badge totals the units over all lines: 3 + 2 = 5.
		TextView badge = findBadge(main.getWindow().getDecorView());
		waitFor(() -> badge != null && "5".equals(badge.getText().toString()));
		assertNotNull(badge);
		assertEquals("5", badge.getText().toString());
	}

	/**
	 * Depth-first search that returns the first BadgeView found, or null if the tree holds none.
	 */
	private static TextView findBadge(View v) {
		if (v instanceof BadgeView) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = findBadge(((ViewGroup) v).getChildAt(i));
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	@Test
	public void cartTabLinesTotalsAndRefresh() {
		login();
		MainActivity main = cartTab();
		ListView list = main.findViewById(R.id.cart_listview);
		assertEquals(2, cartCount(main));
		// Line one is 1 × 69.00 and line two is 2 × 139.00.
		View first = row(list, 0);
		assertEquals("有线入耳式耳机", text(first, R.id.product_title));
		assertEquals("红色", text(first, R.id.product_namevalues));
		assertEquals("￥69.00", text(first, R.id.product_originalprice));
		assertEquals("1", text(first, R.id.number_selected));
		assertEquals("2", text(row(list, 1), R.id.number_selected));

		// Only ticked lines count toward the total and toward the unit count on the pay button.
		first.findViewById(R.id.product_select).performClick();
		assertEquals("69.00", text(main, R.id.total_value));
		assertEquals("结算(1)", text(main, R.id.total_pay));
		CheckBox all = main.findViewById(R.id.cart_selectall);
		// Select-all ticks both lines: 69 + 278 = 347.00 over 3 units.
		all.performClick();
		assertEquals("347.00", text(main, R.id.total_value));
		assertEquals("结算(3)", text(main, R.id.total_pay));
		// Raising line two to 3 adds 139, giving 486.00 over 4 units; lowering it again returns
		// 347.00.
		row(list, 1).findViewById(R.id.number_up).performClick();
		assertEquals("486.00", text(main, R.id.total_value));
		assertEquals("结算(4)", text(main, R.id.total_pay));
		assertEquals("3", text(row(list, 1), R.id.number_selected));
		row(list, 1).findViewById(R.id.number_down).performClick();
		assertEquals("347.00", text(main, R.id.total_value));

		// pull down: the lines come back unticked, and so must the totals and select-all
		pullDown(main.findViewById(R.id.refresh_view));
		// Idling two seconds lets the pull's refresh run out before the lines are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> !((CheckBox) row(list, 0).findViewById(R.id.product_select)).isChecked());
		assertFalse(((CheckBox) row(list, 0).findViewById(R.id.product_select)).isChecked());
		assertEquals("0", text(main, R.id.total_value));
		assertEquals("结算(0)", text(main, R.id.total_pay));
		assertFalse(all.isChecked());
	}

	@Test
	public void closedCartTabNoLongerHearsCartChanges() {
		login();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("checkedId", 2)).setup();
		waitFor(() -> cartCount(controller.get()) > 0);
		// Destroying the tab must leave no receiver for the cart action, and sending it afterwards
		// must not reach the destroyed screen.
		controller.pause().stop().destroy();
		Intent changed = new Intent("com.soltebex.eshop.cartreceiver");
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(changed).isEmpty());
		RuntimeEnvironment.getApplication().sendBroadcast(changed);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pullDown(View ptrl) {
		long t = SystemClock.uptimeMillis();
		// A straight downward drag at x 100 from y 10 to y 500, with moves 20 ms apart.
		int[] ys = {10, 60, 200, 500};
		ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		}
		ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
	}

	@Test
	public void cartTabLoggedOutAndEmpty() {
		MainActivity out = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Starts made during set-up are cleared, so only the one caused by the tab click is seen.
		shadowOf(out).clearNextStartedActivities();
		((RadioButton) out.findViewById(R.id.rbtn_cart)).performClick();
		waitFor(() -> shadowOf(out).peekNextStartedActivity() != null);
		Intent next = shadowOf(out).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		login();
		// Removing index 0 twice empties the two-line cart.
		demo().getAsJsonArray("cart").remove(0);
		demo().getAsJsonArray("cart").remove(0);
		MainActivity main = cartTab();
		assertEquals("购物车还是空的，去逛逛吧", text(main, R.id.nodata_desc));
		// With no lines, paying is refused with a toast.
		main.findViewById(R.id.total_pay).performClick();
		assertEquals("请选择购物车商品", toast());
	}

	@Test
	public void editCartDeletesTickedLines() {
		login();
		MainActivity main = cartTab();
		main.findViewById(R.id.img_right).performClick();
		EditCartActivity edit = next(main, EditCartActivity.class);
		waitFor(() -> cartCount(edit) == 2);
		// Deleting with nothing ticked is refused with a toast.
		edit.findViewById(R.id.cart_delete).performClick();
		assertEquals("请选择购物车商品", toast());

		ListView list = edit.findViewById(R.id.cart_listview);
		// Ticking line one and deleting removes only shopcardid 1; the edit screen and the cart
		// tab both drop to one line.
		row(list, 0).findViewById(R.id.product_select).performClick();
		edit.findViewById(R.id.cart_delete).performClick();
		assertTrue(toastShown("删除成功"));
		assertNull(cartLine("1"));
		assertNotNull(cartLine("2"));
		waitFor(() -> cartCount(edit) == 1 && cartCount(main) == 1);
		assertEquals(1, cartCount(edit));
		assertEquals(1, cartCount(main));
		assertEquals("商务长袖衬衫", text(row(list, 0), R.id.product_title));

		((CheckBox) edit.findViewById(R.id.cart_selectall)).performClick();
		// Recorded toasts are cleared so that the second success toast is not matched by the
		// first.
		ShadowToast.reset();
		edit.findViewById(R.id.cart_delete).performClick();
		assertTrue(toastShown("删除成功"));
		assertEquals(0, demo().getAsJsonArray("cart").size());
		waitFor(() -> edit.findViewById(R.id.nodata_desc) != null && main.findViewById(R.id.nodata_desc) != null);
		assertEquals("购物车还是空的，去逛逛吧", text(edit, R.id.nodata_desc));
		assertEquals("购物车还是空的，去逛逛吧", text(main, R.id.nodata_desc));
		// only the empty view: the old lines are gone
		assertEquals(View.GONE, main.findViewById(R.id.cart_listview).getVisibility());
		assertEquals(0, cartCount(main));
		assertEquals("结算(0)", text(main, R.id.total_pay));
	}

	@Test
	public void checkoutFromCart() {
		login();
		MainActivity main = cartTab();
		((CheckBox) main.findViewById(R.id.cart_selectall)).performClick();
		main.findViewById(R.id.total_pay).performClick();
		OrderConfirmActivity confirm = next(main, OrderConfirmActivity.class);
		waitFor(() -> text(confirm, R.id.receiver_member).length() > 0 && text(confirm, R.id.order_totalpay).length() > 0);
		assertEquals("张三", text(confirm, R.id.receiver_member));
		assertEquals("北京市北京市朝阳区建国路88号", text(confirm, R.id.receiver_address));
		ListView goods = confirm.findViewById(R.id.order_listview);
		assertEquals(2, goods.getAdapter().getCount());
		assertTrue(texts(row(goods, 1)).contains("商务长袖衬衫"));
		assertEquals("520", text(confirm, R.id.order_mycredit));
		// 520 points: 5 yuan off the 347
		CheckBox points = confirm.findViewById(R.id.integral_isuse);
		assertTrue(points.isChecked());
		assertEquals("342.00", text(confirm, R.id.order_totalpay));
		assertEquals("抵扣5元", text(confirm, R.id.integral_isuse_price));
		points.performClick();
		assertEquals("347.00", text(confirm, R.id.order_totalpay));
		points.performClick();
		assertEquals("342.00", text(confirm, R.id.order_totalpay));

		// another address through the address list
		confirm.findViewById(R.id.changeaddress_rl).performClick();
		// The request intent is read with peek, which leaves it in place for next(), and is used
		// by receiveResult below.
		Intent request = shadowOf(confirm).peekNextStartedActivityForResult().intent;
		SelectAddressListActivity select = next(confirm, SelectAddressListActivity.class);
		ListView addresses = ((PullToRefreshListView) select
				.findViewById(R.id.address_listview)).getRefreshableView();
		waitFor(() -> addresses.getAdapter().getCount() > 3);
		((SlideItemLayout) row(addresses, 2)).getContentView().performClick();
		shadowOf(confirm).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("李四", text(confirm, R.id.receiver_member));

		// Submitting places the order in state 1 for 342, empties the cart, spends the points and
		// opens the payment screen; the open cart tab turns empty.
		confirm.findViewById(R.id.order_submit).performClick();
		waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		SelectPayTypeActivity pay = next(confirm, SelectPayTypeActivity.class);
		assertEquals("￥342.00", text(pay, R.id.machine_paytotal));
		JsonObject order = newestOrder();
		assertEquals("1", order.get("orderstate").getAsString());
		assertEquals(342.0, order.get("total").getAsDouble(), 0.001);
		assertEquals("李四", order.get("receiver").getAsString());
		assertEquals(2, order.getAsJsonArray("items").size());
		assertEquals(0, demo().getAsJsonArray("cart").size());
		assertEquals(20, demo().get("myscore").getAsInt());
		waitFor(() -> main.findViewById(R.id.nodata_desc) != null);
		assertNotNull(main.findViewById(R.id.nodata_desc));

		// the same lines again, gone from the cart now: the server's message, and the screen closes
		OrderConfirmActivity again = Robolectric.buildActivity(OrderConfirmActivity.class, confirm.getIntent()).setup().get();
		assertTrue(toastShown("购物车商品不存在"));
		assertTrue(again.isFinishing());
	}

	@Test
	public void buyNowFromDetail() {
		login();
		// 红色 | M of goods 1 is sku 101 at 59.00
		ProductDetailActivity detail = detailWithSku("1", 1, 0, 0);
		detail.findViewById(R.id.productdetail_buy).performClick();
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		OrderConfirmActivity confirm = next(detail, OrderConfirmActivity.class);
		waitFor(() -> text(confirm, R.id.receiver_member).length() > 0 && text(confirm, R.id.order_totalpay).length() > 0);
		ListView goods = confirm.findViewById(R.id.order_listview);
		assertEquals(1, goods.getAdapter().getCount());
		assertTrue(texts(row(goods, 0)).contains("纯棉圆领T恤"));
		// 59.00 less the same 5 from points gives 54.00.
		assertEquals("54.00", text(confirm, R.id.order_totalpay));
		// Buying now leaves the cart's two lines untouched, both before and after the order.
		assertEquals(2, demo().getAsJsonArray("cart").size());
		int orders = demo().getAsJsonArray("orders").size();

		confirm.findViewById(R.id.order_submit).performClick();
		waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		SelectPayTypeActivity pay = next(confirm, SelectPayTypeActivity.class);
		assertEquals("￥54.00", text(pay, R.id.machine_paytotal));
		assertEquals(orders + 1, demo().getAsJsonArray("orders").size());
		JsonObject order = newestOrder();
		assertEquals("1", order.get("orderstate").getAsString());
		assertEquals("101", order.getAsJsonArray("items").get(0).getAsJsonObject().get("skuid").getAsString());
		assertEquals(54.0, order.get("total").getAsDouble(), 0.001);
		assertEquals(2, demo().getAsJsonArray("cart").size());
	}

	@Test
	public void submitWithoutAddressIsRefused() {
		login();
		// Replaces the user's addresses with an empty array, so the screen has none to preset.
		demo().add("addresses", new JsonArray());
		OrderConfirmActivity confirm = Robolectric.buildActivity(OrderConfirmActivity.class, new Intent()
				.putExtra("confirmtype", "1").putExtra("goodsstatus", "1").putExtra("robid", "").putExtra("groupid", "")
				.putExtra("goodsid", "1").putExtra("skuid", "101").putExtra("buycount", "1")).setup().get();
		waitFor(() -> text(confirm, R.id.order_totalpay).length() > 0);
		int orders = demo().getAsJsonArray("orders").size();
		confirm.findViewById(R.id.order_submit).performClick();
		assertEquals("请选择收货地址", toast());
		// Idles the looper so that any request sent would be answered before the order count is
		// compared.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(orders, demo().getAsJsonArray("orders").size());
	}

	@Test
	public void payWithAlipay() {
		// The test switch decides whether the next payment reports success; it starts at false.
		PayTask.answerPaidForTest(false);
		login();
		// One unpaid order of 118.0 is stored in the application for the payment screen to pay.
		List<AlipayData> unpaid = new ArrayList<>();
		AlipayData d = new AlipayData();
		d.orderNumber = "E202612011001";
		d.ordertotal = 118.0;
		d.goodsstatus = 1;
		unpaid.add(d);
		MyApplication.getInstance().setAlipayData(unpaid);
		SelectPayTypeActivity pay = Robolectric.buildActivity(SelectPayTypeActivity.class,
				new Intent().putExtra("totalallprice", "118.0")).setup().get();
		ListView list = pay.findViewById(R.id.paytype_listview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.spinneritem_ll).getVisibility());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.spinneritem_ll).getVisibility());
		assertEquals("￥118.00", text(pay, R.id.machine_paytotal));

		// A failed payment toasts and leaves the order's state at 1.
		list.performItemClick(row(list, 0), 0, 0);
		assertTrue(toastShown("支付失败"));
		assertEquals("1", demo().getAsJsonArray("orders").get(0).getAsJsonObject().get("orderstate").getAsString());

		PayTask.answerPaidForTest(true);
		// The finally block puts the switch back, so a failing assertion cannot leave later tests
		// paying successfully.
		try {
			list.performItemClick(row(list, 0), 0, 0);
			assertTrue(toastShown("支付成功"));
		} finally {
			PayTask.answerPaidForTest(false);
		}
		// Success starts MainActivity with checkedId 3 and finishes the payment screen.
		Intent main = shadowOf(pay).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(3, main.getIntExtra("checkedId", 0));
		assertTrue(pay.isFinishing());
	}
}
