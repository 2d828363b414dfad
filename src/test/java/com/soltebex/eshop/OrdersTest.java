/*
 * Robolectric tests of the my-orders screen and the screens it opens: order detail, the cancel,
 * confirm-receipt and delete actions with their confirm dialogs, logistics, reviews, my comments
 * and after-sales requests. Each test seeds or edits the backend replacement's JSON
 * (ShopBackend.data()) directly, drives the app through its views, then reads the same JSON back
 * to check what the app's requests changed. myOrders opens MyOrderActivity on one pager page, and
 * tab waits for that page's first answer. row, waitRow and confirm then find rows by their visible
 * text and answer dialogs. Each wait goes through waitFor, which idles the main looper while the
 * network answers come in on other threads.
 */
package com.soltebex.eshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltebex.backend.ShopBackend;
import com.soltebex.eshop.activity.CommentMyJudegOrderActivity;
import com.soltebex.eshop.activity.MainActivity;
import com.soltebex.eshop.activity.MyOrderActivity;
import com.soltebex.eshop.activity.OrderDetailActivity;
import com.soltebex.eshop.activity.ProductDetailActivity;
import com.soltebex.eshop.activity.ReturnGoodsConfirmActivity;
import com.soltebex.eshop.activity.SelectPayTypeActivity;
import com.soltebex.eshop.activity.list.CommentListActivity;
import com.soltebex.eshop.activity.list.MyCommentListActivity;
import com.soltebex.eshop.activity.list.ReturnGoodsListActivity;
import com.soltebex.eshop.activity.list.SelectLogiticsActivity;
import com.soltebex.eshop.entity.Order;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** My orders and what hangs off them: detail, actions, logistics, reviews, my comments, after-sales. */
@Config(qualifiers = "w400dp-h2400dp")
public class OrdersTest extends ShopTestCase {

	/**
	 * Page positions in the pager, in title order 全部, 待付款, 待收货, 已完成; passed as the "tabposition"
	 * extra and to getItem.
	 */
	private static final int ALL = 0, PAY = 1, RECEIVE = 2, COMPLETE = 3;

	/**
	 * The first user in the backend data, the one login() signs in. The array is the live one, so
	 * adding or removing here changes what the next request returns.
	 */
	private static JsonArray orders() {
		return ShopBackend.data().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("orders");
	}

	/**
	 * Linear search by orderid string; gives null when no order matches, which the delete test
	 * relies on.
	 */
	private static JsonObject order(String orderid) {
		for (JsonElement e : orders()) {
			if (orderid.equals(e.getAsJsonObject().get("orderid").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Adds n copies of order 1006 in the given state, as further orders of the demo user. */
	private static void addOrders(int n, String state, int firstId) {
		for (int i = 0; i < n; i++) {
			// deepCopy keeps edits to the copy off order 1006 itself. For example, addOrders(10,
			// "5", 2001) adds orderids 2001..2010 with codes E2001..E2010, all in state 5.
			JsonObject o = order("1006").deepCopy();
			o.addProperty("orderid", String.valueOf(firstId + i));
			o.addProperty("ordercode", "E" + (firstId + i));
			o.addProperty("orderstate", state);
			orders().add(o);
		}
	}

	private static MyOrderActivity myOrders(int tab) {
		// Logs in before building the screen, so the orders requested are the demo user's.
		login();
		return Robolectric.buildActivity(MyOrderActivity.class, new Intent().putExtra("tabposition", tab)).setup().get();
	}

	/** The pull-to-refresh list of one tab, once its first answer is in. */
	private static PullToRefreshListView tab(MyOrderActivity a, int tab) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		View root = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
		// Lets posted pager and fragment work run before the view lookups in the wait below.
		shadowOf(Looper.getMainLooper()).idle();
		// Ends when the list has rows or the page shows the empty view's 去逛逛, so an empty tab also
		// stops the wait. The lookup repeats on each poll because the list view may not exist yet.
		waitFor(() -> root.findViewById(R.id.allorder_listview) != null && (rows((PullToRefreshListView) root.findViewById(R.id.allorder_listview)) > 0
				|| texts(root).contains("去逛逛")));
		return (PullToRefreshListView) root.findViewById(R.id.allorder_listview);
	}

	private static int rows(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		// Counts only order rows. For example, an adapter count of 12 with one header and one
		// footer gives 10.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The shown row that holds the text, or null. */
	private static View rowOrNull(PullToRefreshListView list, String text) {
		ListView lv = list.getRefreshableView();
		// Looks only at attached children, so a row scrolled out of view is not found; pageActPage
		// scrolls back to the top for this reason.
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (texts(lv.getChildAt(i)).contains(text)) {
				return lv.getChildAt(i);
			}
		}
		return null;
	}

	private static View row(PullToRefreshListView list, String text) {
		View row = rowOrNull(list, text);
		assertNotNull("no row with " + text + " in\n" + texts(list), row);
		return row;
	}

	/** Waits until the row of the order ends with the words. */
	private static void waitRow(PullToRefreshListView list, String code, String end) {
		// The list reloads asynchronously after an action, so the row text is polled until its
		// button part matches.
		waitFor(() -> rowOrNull(list, code) != null && texts(rowOrNull(list, code)).endsWith(end));
		assertTrue(texts(row(list, code)), texts(row(list, code)).endsWith(end));
	}

	/** Presses the confirm button of the dialog now showing, checking its words. */
	private static void confirm(String message) {
		Dialog d = ShadowDialog.getLatestDialog();
		View root = d.getWindow().getDecorView();
		assertTrue(d.isShowing());
		// Checks the message before pressing, so a dialog left over from an earlier step fails the
		// test instead of being confirmed.
		assertTrue(texts(root), texts(root).startsWith(message));
		root.findViewById(R.id.bt_confirm).performClick();
	}

	@Test
	public void myOrdersTabsPageAndShowEmpty() {
		// With the 6 seeded orders this gives 16. The first page shows 10, pulling up appends the
		// remaining 6, and pulling down reloads the first 10.
		addOrders(10, "5", 2001);
		MyOrderActivity a = myOrders(ALL);
		PullToRefreshListView all = tab(a, ALL);
		assertEquals(10, rows(all));
		String shown = texts(row(all, "E202612011001"));
		assertTrue(shown, shown.contains("等待买家付款") && shown.contains("纯棉圆领T恤 x2") && shown.contains("共2件商品") && shown.contains("￥118.00"));
		// Each order state gets its own button set, checked at the row's end.
		assertTrue(texts(row(all, "E202612011001")).endsWith("取消订单\n立即付款\n"));
		assertTrue(texts(row(all, "E202612011003")).endsWith("查看物流\n确认收货\n"));
		assertTrue(texts(row(all, "E202612011004")).endsWith("查看物流\n立即评价\n删除订单\n"));
		assertTrue(texts(row(all, "E202612011005")).endsWith("查看物流\n删除订单\n"));
		assertTrue(texts(row(all, "E202612011006")).endsWith("交易关闭\n迷你充电宝 x1\n红色\n￥59.00\n共1件商品   实付：\n￥59.00\n删除订单\n"));
		pull(all, true);
		waitFor(() -> rows(all) == 16);
		assertEquals(16, rows(all));
		pull(all, false);
		waitFor(() -> rows(all) == 10);
		assertEquals(10, rows(all));

		// Tapping a title moves the pager, as the stub TabLayout's listener sets the current item.
		clickText(a.findViewById(R.id.sliding_tabs), "待付款");
		assertEquals(PAY, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		PullToRefreshListView pay = tab(a, PAY);
		assertEquals(1, rows(pay));
		assertTrue(texts(pay).contains("E202612011001"));
		PullToRefreshListView receive = tab(a, RECEIVE);
		assertEquals(2, rows(receive));
		assertTrue(texts(receive).contains("E202612011002") && texts(receive).contains("E202612011003"));
		PullToRefreshListView complete = tab(a, COMPLETE);
		// The complete tab holds more orders than one page, so only 10 show. Its buttons are in a
		// different order from the All tab (161).
		assertEquals(10, rows(complete));
		assertTrue(texts(row(complete, "E202612011004")).endsWith("立即评价\n查看物流\n删除订单\n"));
		assertTrue(texts(row(complete, "E202612011005")).endsWith("查看物流\n删除订单\n"));

		// Removed straight from the backend data. PAY is still the current page, so tapping its
		// title again is a reselection, which reloads it and now shows the empty view.
		orders().remove(order("1001"));
		clickText(a.findViewById(R.id.sliding_tabs), "待付款");
		View empty = ((FragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.pager)).getAdapter()).getItem(PAY).getView();
		waitFor(() -> texts(empty).contains("去逛逛"));
		assertTrue(texts(empty), texts(empty).contains("您还没有相关订单\n去逛逛"));
		clickText(empty, "去逛逛");
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** Does the step while the app's requests go to a closed port, as without network, till the error view shows; then its 重新加载 shows the orders again. */
	private static void failThenRetry(PullToRefreshListView list, String code, Runnable step) {
		// The error view with 重新加载 is shown in the list's parent page, not in the list.
		View page = (View) list.getParent();
		// Only the step runs with the proxy port closed. The retry click below runs after the port
		// is restored, so it succeeds.
		unreachable(() -> {
			step.run();
			waitFor(() -> texts(page).contains("重新加载"));
		});
		clickText(page, "重新加载");
		waitFor(() -> texts(page).contains(code));
		assertTrue(texts(page), texts(page).contains(code) && !texts(page).contains("重新加载"));
	}

	/** Presses the row's button and confirms its dialog. */
	private static Runnable act(PullToRefreshListView list, String code, String button, String message) {
		// Returned unrun, so failThenRetry can run it inside unreachable.
		return () -> {
			clickText(row(list, code), button);
			confirm(message);
		};
	}

	/** A tab's load, and each step on an order, failing: 重新加载 on the error view loads the orders again. */
	@Test
	public void failedLoadsAndStepsReloadOnRetry() {
		MyOrderActivity a = myOrders(ALL);
		View tabs = a.findViewById(R.id.sliding_tabs);
		PullToRefreshListView all = tab(a, ALL), pay = tab(a, PAY), receive = tab(a, RECEIVE), complete = tab(a, COMPLETE);
		// The first four steps reload a tab by tapping its title: ALL is reselected, the others
		// are selected.
		failThenRetry(all, "E202612011006", () -> clickText(tabs, "全部"));
		failThenRetry(pay, "E202612011001", () -> clickText(tabs, "待付款"));
		failThenRetry(receive, "E202612011003", () -> clickText(tabs, "待收货"));
		failThenRetry(complete, "E202612011006", () -> clickText(tabs, "已完成"));
		// A failed action leaves the backend order unchanged, so the same order is still listed
		// after the retry and can be acted on again in a later step.
		failThenRetry(complete, "E202612011006", act(complete, "E202612011006", "删除订单", "是否删除订单？"));
		failThenRetry(receive, "E202612011003", act(receive, "E202612011003", "确认收货", "是否确认收货？"));
		failThenRetry(pay, "E202612011001", act(pay, "E202612011001", "取消订单", "是否取消订单？"));
		failThenRetry(all, "E202612011006", act(all, "E202612011006", "删除订单", "是否删除订单？"));
		failThenRetry(all, "E202612011003", act(all, "E202612011003", "确认收货", "是否确认收货？"));
		failThenRetry(all, "E202612011001", act(all, "E202612011001", "取消订单", "是否取消订单？"));
	}

	/** A list still coasting from a fling when its tab reloads (its title tapped) scrolls on over the emptied list. */
	@Test
	public void tabReloadsWhileItsListCoasts() {
		// 10 more orders in each of states 1, 2 and 5 put more than one page of orders on every
		// tab, so each list has rows to fling over.
		addOrders(10, "1", 2001);
		addOrders(10, "2", 3001);
		addOrders(10, "5", 4001);
		MyOrderActivity a = myOrders(ALL);
		String[] titles = {"全部", "待付款", "待收货", "已完成"};
		for (int t = ALL; t <= COMPLETE; t++) {
			PullToRefreshListView list = tab(a, t);
			synchronized (ShopBackend.class) { // the backend replacement answers under this lock: the reload waits
				// Starts the list coasting just before the title tap clears it for a reload.
				list.getRefreshableView().fling(5000);
				clickText(a.findViewById(R.id.sliding_tabs), titles[t]);
				// Runs 500 ms of main-looper time while the reload's answer is held back by the
				// lock, so the fling plays over the emptied list.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			}
			// Once the lock is released the answer arrives and the tab shows its first page of 10.
			waitFor(() -> rows(list) == 10);
			assertEquals(10, rows(list));
		}
	}

	@Test
	public void reusedOrderRowsShowTheirOwnStateAndButtons() {
		MyOrderActivity a = myOrders(ALL);
		ListView all = tab(a, ALL).getRefreshableView(), complete = tab(a, COMPLETE).getRefreshableView();
		// a closed row reused for a complete order shows what a new row for it shows
		assertEquals("E202612011004", ((Order) complete.getAdapter().getItem(1)).ordercode);
		// Position 1 is the first order, since position 0 is the list header. The fresh row is
		// built without a convertView; the reused one is built first for position 3 and then
		// passed back as the convertView for position 1.
		String fresh = texts(complete.getAdapter().getView(1, null, complete));
		View reused = complete.getAdapter().getView(1, complete.getAdapter().getView(3, null, complete), complete);
		assertEquals(fresh, texts(reused));
		assertTrue(reused.findViewById(R.id.order_right_btn).getBackground() instanceof ColorDrawable);
		// an order to pay, then cancelled (state 0): its reused row offers nothing to press
		View row = all.getAdapter().getView(1, null, all);
		((Order) all.getAdapter().getItem(1)).orderstate = "0";
		// The state is changed only on the adapter's Order object, not in the backend, and the
		// same row view is bound again.
		all.getAdapter().getView(1, row, all);
		assertEquals("已取消", text(row, R.id.order_state));
		assertEquals(View.GONE, row.findViewById(R.id.btn_ll).getVisibility());
	}

	@Test
	public void orderDetailShowsTheOrder() {
		MyOrderActivity a = myOrders(RECEIVE);
		PullToRefreshListView receive = tab(a, RECEIVE);
		// Tapping a product line of the row, not a button, opens the order detail.
		clickText(row(receive, "E202612011003"), "手撕面包饼干 x2");
		OrderDetailActivity detail = next(a, OrderDetailActivity.class);
		View content = detail.findViewById(R.id.ordercode).getRootView();
		// 下单时间： is awaited as the sign that the detail request has answered.
		waitFor(() -> texts(content).contains("下单时间："));
		String shown = texts(content);
		assertTrue(shown, shown.contains("等待买家收货\n订单号：E202612011003\n"));
		assertTrue(shown, shown.contains("每日坚果礼盒 x1\n小份\n￥128.00\n手撕面包饼干 x2\n小份\n￥25.90"));
		assertTrue(shown, shown.contains("收货人：\n张三\n13800000000\n收货地址：\n北京市北京市朝阳区建国路88号"));
		// The amount paid matches the items: 128.00 + 2 × 25.90 = 179.80.
		assertTrue(shown, shown.contains("实付款：\n￥179.80\n积分抵扣：\n￥0.00\n下单时间：2026-12-07 09:30:00"));
		assertTrue(shown, shown.endsWith("查看物流\n确认收货\n"));
	}

	@Test
	public void orderActionsGoThroughTheirDialogs() {
		MyOrderActivity a = myOrders(ALL);
		PullToRefreshListView all = tab(a, ALL);
		clickText(row(all, "E202612011001"), "立即付款");
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectPayTypeActivity.class.getName(), pay.getComponent().getClassName());
		// The extra carries the order total as a string, 2 × 59.00 = 118, written as "118.0".
		assertEquals("118.0", pay.getStringExtra("totalallprice"));

		clickText(row(all, "E202612011001"), "取消订单");
		Dialog asked = ShadowDialog.getLatestDialog();
		// Dismissing with cancel sends nothing, so the backend still holds state "1".
		asked.findViewById(R.id.bt_cancel).performClick();
		assertFalse(asked.isShowing());
		assertEquals("1", order("1001").get("orderstate").getAsString());
		clickText(row(all, "E202612011001"), "取消订单");
		confirm("是否取消订单？");
		assertTrue(toastShown("订单已取消"));
		// A cancelled order turns to state "5" and its row takes the closed layout, which offers
		// only 删除订单.
		assertEquals("5", order("1001").get("orderstate").getAsString());
		waitRow(all, "E202612011001", "交易关闭\n纯棉圆领T恤 x2\n红色|M\n￥59.00\n共2件商品   实付：\n￥118.00\n删除订单\n");

		clickText(row(all, "E202612011002"), "确认收货");
		confirm("是否确认收货？");
		assertTrue(toastShown("已确认收货"));
		assertEquals("4", order("1002").get("orderstate").getAsString());
		waitRow(all, "E202612011002", "查看物流\n立即评价\n删除订单\n");

		clickText(row(all, "E202612011006"), "删除订单");
		confirm("是否删除订单？");
		assertTrue(toastShown("订单已删除"));
		assertEquals(null, order("1006"));
		// The 6 seeded orders, less the deleted one.
		waitFor(() -> rows(all) == 5);
		assertFalse(texts(all).contains("E202612011006"));

		// the same from the detail of a shipped order
		clickText(row(all, "E202612011003"), "每日坚果礼盒 x1");
		OrderDetailActivity detail = next(a, OrderDetailActivity.class);
		View content = detail.findViewById(R.id.ordercode).getRootView();
		waitFor(() -> texts(content).contains("下单时间："));
		clickText(content, "确认收货");
		confirm("是否确认收货？");
		assertTrue(toastShown("已确认收货"));
		assertEquals("4", order("1003").get("orderstate").getAsString());
	}

	/** The codes of the demo user's orders in the states, at most two pages of them. */
	private static List<String> twoPages(String states) {
		List<String> codes = new ArrayList<>();
		for (JsonElement e : orders()) {
			// Keeps backend order and matches each one-character state against the string, so "45"
			// takes states 4 and 5. The cap of 20 is two pages of the 10 rows a page holds in
			// these tests.
			if (states.contains(e.getAsJsonObject().get("orderstate").getAsString()) && codes.size() < 20) {
				codes.add(e.getAsJsonObject().get("ordercode").getAsString());
			}
		}
		return codes;
	}

	private static List<String> shown(PullToRefreshListView list) {
		List<String> codes = new ArrayList<>();
		for (int i = 0; i < rows(list); i++) {
			// Adapter position i + 1 skips the header at position 0.
			codes.add(((Order) list.getRefreshableView().getAdapter().getItem(i + 1)).ordercode);
		}
		return codes;
	}

	/** Pages once, acts on a row through its dialog, then pages again: the second page follows the first. */
	private static void pageActPage(PullToRefreshListView list, String states, String code, String button, String message) {
		// Loads the second page first, so the action happens on a list that has already paged.
		pull(list, true);
		waitFor(() -> rows(list) == twoPages(states).size());
		// Scrolls back to the top so the target row is attached and rowOrNull can find it.
		list.getRefreshableView().setSelection(0);
		waitFor(() -> rowOrNull(list, code) != null);
		clickText(row(list, code), button);
		confirm(message);
		// Back to 10 rows means the action made the list reload from its first page.
		waitFor(() -> rows(list) == 10);
		pull(list, true);
		waitFor(() -> rows(list) > 10);
		// The two pages shown must be exactly the first 20 matching orders in the backend's
		// current data. For PAY, 13 orders are pending; cancelling E2001 leaves 12, so after the
		// reload and the second pull the list must hold those 12 in order.
		assertEquals(twoPages(states), shown(list));
	}

	@Test
	public void reloadAfterCancelOrDeletePagesFromTheStart() {
		// 12 extra orders per state make the ALL, PAY and COMPLETE tabs each longer than one page.
		addOrders(12, "1", 2001);
		addOrders(12, "5", 3001);
		MyOrderActivity a = myOrders(ALL);
		PullToRefreshListView all = tab(a, ALL), pay = tab(a, PAY), complete = tab(a, COMPLETE);
		pageActPage(all, "12345", "E202612011001", "取消订单", "是否取消订单？");
		pageActPage(pay, "1", "E2001", "取消订单", "是否取消订单？");
		pageActPage(complete, "45", "E202612011006", "删除订单", "是否删除订单？");
	}

	@Test
	public void logisticsShowTheTimeline() {
		MyOrderActivity a = myOrders(RECEIVE);
		clickText(row(tab(a, RECEIVE), "E202612011003"), "查看物流");
		SelectLogiticsActivity track = next(a, SelectLogiticsActivity.class);
		View content = track.findViewById(R.id.logitics_state).getRootView();
		waitFor(() -> texts(content).contains("SF1000000003"));
		assertTrue(texts(content), texts(content).contains("物流状态：\n在途中\n承运公司：\n顺丰速运\n运单编号：\nSF1000000003\n"
				+ "【北京市】快件已到达 北京朝阳集散中心\n2026-12-08 20:10:00\n【广州市】快件已从 广州转运中心 发出\n2026-12-08 06:00:00\n"
				+ "【广州市】顺丰速运 已收取快件\n2026-12-07 17:00:00"));
	}

	@Test
	public void reviewACompleteOrder() {
		// The review is reached twice: from the order's detail, where only the points text is
		// checked, and from the list row, where it is submitted.
		MyOrderActivity a = myOrders(COMPLETE);
		PullToRefreshListView complete = tab(a, COMPLETE);
		// from the order's detail: its points too
		clickText(row(complete, "E202612011004"), "轻便跑步鞋 x1");
		OrderDetailActivity detail = next(a, OrderDetailActivity.class);
		View page = detail.findViewById(R.id.ordercode).getRootView();
		waitFor(() -> texts(page).contains("下单时间："));
		clickText(page, "立即评价");
		View fromDetail = next(detail, CommentMyJudegOrderActivity.class).findViewById(R.id.judge).getRootView();
		assertTrue(texts(fromDetail), texts(fromDetail).contains("评论后可获得254积分"));

		clickText(row(complete, "E202612011004"), "立即评价");
		CommentMyJudegOrderActivity review = next(a, CommentMyJudegOrderActivity.class);
		View content = review.findViewById(R.id.judge).getRootView();
		assertTrue(texts(content), texts(content).contains("轻便跑步鞋\n2026-12-01 11:00:00\n评论后可获得254积分"));
		// No rating yet, so submitting only shows a toast and the screen stays open.
		clickText(content, "提交评价");
		assertTrue(toastShown("请先评价"));
		assertFalse(review.isFinishing());
		RatingBar bar = (RatingBar) content.findViewById(R.id.ratingbar);
		assertEquals(0f, bar.getRating(), 0f);
		bar.setRating(5);
		clickText(content, "提交评价");
		assertTrue(toastShown("评价成功"));
		assertTrue(review.isFinishing());
		// A successful review marks the first item's judgestatus as "1" in the backend.
		assertEquals("1", order("1004").getAsJsonArray("items").get(0).getAsJsonObject().get("judgestatus").getAsString());

		// 已完成 is already the current page, so tapping its title reloads it, and the reviewed
		// order's row loses 立即评价.
		clickText(a.findViewById(R.id.sliding_tabs), "已完成");
		waitRow(complete, "E202612011004", "￥254.00\n查看物流\n删除订单\n");
		// tab is called before the title tap, so the All page's list exists when the reload is
		// awaited.
		PullToRefreshListView all = tab(a, ALL);
		clickText(a.findViewById(R.id.sliding_tabs), "全部");
		waitRow(all, "E202612011004", "￥254.00\n查看物流\n删除订单\n");

		CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class, new Intent().putExtra("goodsid", "5")).setup().get();
		// The new comment is listed under the demo phone with its last four digits hidden:
		// 13800000000 shows as 1380000****.
		waitFor(() -> texts(comments.getWindow().getDecorView()).contains("1380000****"));
		assertTrue(texts(comments.getWindow().getDecorView()).contains("1380000****"));
		MyCommentListActivity mine = Robolectric.buildActivity(MyCommentListActivity.class).setup().get();
		waitFor(() -> texts(mine.getWindow().getDecorView()).contains("轻便跑步鞋"));
		assertTrue(texts(mine.getWindow().getDecorView()).contains("轻便跑步鞋"));
	}

	@Test
	public void myCommentsOpenTheirProduct() {
		login();
		MyCommentListActivity mine = Robolectric.buildActivity(MyCommentListActivity.class).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) mine.findViewById(R.id.mycomment_listview);
		waitFor(() -> rows(list) > 0);
		assertEquals(1, rows(list));
		assertTrue(texts(list), texts(list).contains("条纹短袖T恤"));
		ListView lv = list.getRefreshableView();
		// Child and position 1 are the first comment, after the list header.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent product = shadowOf(mine).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("2", product.getStringExtra("goodsid"));
	}

	@Test
	public void myCommentsRetryAfterAFailedPageLoadsFromTheStart() {
		login();
		MyCommentListActivity mine = Robolectric.buildActivity(MyCommentListActivity.class).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) mine.findViewById(R.id.mycomment_listview);
		waitFor(() -> rows(list) > 0);
		unreachable(() -> {
			// Asks for the next page while offline; the failure replaces the list with a view
			// holding codeerror_login.
			pull(list, true);
			waitFor(() -> mine.findViewById(R.id.codeerror_login) != null);
		});
		mine.findViewById(R.id.codeerror_login).performClick();
		// Tapping the error view loads the comments again from the first page, so the earlier
		// comment is back.
		waitFor(() -> rows(list) > 0);
		assertTrue(texts(list), texts(list).contains("条纹短袖T恤"));
	}

	@Test
	public void applyForAfterSales() {
		login();
		ReturnGoodsListActivity list = Robolectric.buildActivity(ReturnGoodsListActivity.class).setup().get();
		PullToRefreshListView orders = (PullToRefreshListView) list.findViewById(R.id.returngoods_listview);
		waitFor(() -> rows(orders) > 0);
		assertEquals(2, rows(orders));
		View row = row(orders, "轻便跑步鞋");
		assertTrue(texts(row), texts(row).contains("可申请售后\n申请售后"));
		clickText(row, "申请售后");
		ReturnGoodsConfirmActivity apply = next(list, ReturnGoodsConfirmActivity.class);
		View content = apply.findViewById(R.id.goods_submit).getRootView();
		waitFor(() -> texts(content).contains("E202612011004"));
		assertTrue(texts(content), texts(content).contains("订单号：E202612011004\n可申请售后\n张三\n13800000000\n北京市北京市朝阳区建国路88号"));
		assertTrue(texts(content), texts(content).contains("轻便跑步鞋"));
		clickText(content, "提交申请");
		// An empty reason stops the submit before any request, so the item's status stays 0.
		assertTrue(toastShown("请填写退款理由"));
		assertEquals(0, order("1004").getAsJsonArray("items").get(0).getAsJsonObject().get("status").getAsInt());
		((EditText) apply.findViewById(R.id.goods_reason_edit)).setText("尺码不合适");
		clickText(content, "提交申请");
		assertTrue(toastShown("退货申请已提交"));
		assertTrue(apply.isFinishing());
		JsonObject item = order("1004").getAsJsonArray("items").get(0).getAsJsonObject();
		// The submit stores status 1 and the reason text on the first item of order 1004.
		assertEquals(1, item.get("status").getAsInt());
		assertEquals("尺码不合适", item.get("desc").getAsString());
		waitFor(() -> texts(orders).contains("申请已提交"));
		// Once submitted, the row no longer offers 申请售后.
		assertFalse(texts(row(orders, "轻便跑步鞋")).contains("申请售后\n"));
	}

	@Test
	public void afterSalesRetryRepeatsWhatFailedWithoutNetwork() {
		login();
		// Built without setup, so that the screen's first load can run inside unreachable and
		// fail.
		ActivityController<ReturnGoodsConfirmActivity> screen = Robolectric.buildActivity(ReturnGoodsConfirmActivity.class,
				new Intent().putExtra("orderid", "1004").putExtra("orderitemid", "5"));
		ReturnGoodsConfirmActivity apply = screen.get();
		unreachable(() -> {
			screen.setup();
			waitFor(() -> texts(apply.getWindow().getDecorView()).contains("系统繁忙，请稍后再试"));
		});
		View content = apply.findViewById(R.id.goods_submit).getRootView();
		// With the port restored, 重新加载 repeats the failed load of the order.
		clickText(content, "重新加载");
		waitFor(() -> texts(content).contains("E202612011004"));
		assertFalse(texts(content).contains("系统繁忙，请稍后再试"));
		((EditText) apply.findViewById(R.id.goods_reason_edit)).setText("尺码不合适");
		unreachable(() -> {
			// This time the submit request is the one that fails, which shows the same error text.
			clickText(content, "提交申请");
			waitFor(() -> texts(content).contains("系统繁忙，请稍后再试"));
		});
		// 重新加载 now repeats the failed submit, not the load, as the toast and the stored status 1
		// show.
		clickText(content, "重新加载");
		assertTrue(toastShown("退货申请已提交"));
		assertEquals(1, order("1004").getAsJsonArray("items").get(0).getAsJsonObject().get("status").getAsInt());
	}
}
