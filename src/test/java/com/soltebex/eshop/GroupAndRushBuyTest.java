/*
 * Tests group buying and rush buying under Robolectric: the list screens and their countdown rows,
 * the detail screens with their SKU pop-up and per-person limits, group-buy order confirmation,
 * and the user's own group orders with deposit and balance payments. Countdowns are moved forward
 * by idling the main looper for a set Duration, and the row adapters are also driven directly with
 * hand-built GroupBuy and RushBuy entities to check a row bound more than once. Several tests edit
 * ShopBackend.data() or demo() before building an activity, because the screens read that data
 * when they load. Orders the screens create are checked by reading the same JSON arrays back
 * afterwards.
 */
package com.soltebex.eshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltebex.backend.ShopBackend;
import com.soltebex.eshop.activity.AboutGroupBuyActivity;
import com.soltebex.eshop.activity.GroupBuyOrderConfirmActivity;
import com.soltebex.eshop.activity.GroupBuyProductDetailActivity;
import com.soltebex.eshop.activity.MainActivity;
import com.soltebex.eshop.activity.OrderConfirmActivity;
import com.soltebex.eshop.activity.RushBuyProductDetailActivity;
import com.soltebex.eshop.activity.SelectPayTypeActivity;
import com.soltebex.eshop.activity.list.GroupBuyListActivity;
import com.soltebex.eshop.activity.list.MyGroupBuyListActivity;
import com.soltebex.eshop.activity.list.MyGroupListActivity;
import com.soltebex.eshop.activity.list.RushBuyListActivity;
import com.soltebex.eshop.activity.list.SelectAddressListActivity;
import com.soltebex.eshop.adapter.GroupedBuyListViewAdapter;
import com.soltebex.eshop.adapter.GroupingBuyListViewAdapter;
import com.soltebex.eshop.adapter.RushingBuyListViewAdapter;
import com.soltebex.eshop.adapter.SuperAdapter;
import com.soltebex.eshop.adapter.ToGroupBuyListViewAdapter;
import com.soltebex.eshop.entity.GroupBuy;
import com.soltebex.eshop.entity.GroupStepCost;
import com.soltebex.eshop.entity.RushBuy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupAndRushBuyTest extends ShopTestCase {

	@Test
	public void groupBuyListsTickAndOpenDetail() {
		// The list activity keeps its fragment in a static field, which is cleared so the screen
		// starts on its first tab.
		GroupBuyListActivity.currentFragment = null;
		GroupBuyListActivity list = Robolectric.buildActivity(GroupBuyListActivity.class).setup().get();
		View content = list.findViewById(R.id.groupbuy_content);
		waitFor(() -> texts(content).contains("智能电饭煲"));
		// The going-on tab shows the shoe with its remaining time starting at "01:5", i.e. between
		// 1:50 and 1:59 left.
		assertTrue(texts(content).contains("轻便跑步鞋\n剩余时间：\n01:5"));
		TextView countdown = (TextView) content.findViewById(R.id.groupbuy_countdown);
		// seconds() turns the HH:MM:SS text into a count of seconds.
		long before = seconds(countdown);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// After 3 seconds of virtual time the countdown must have fallen by 3, allowing 1 second
		// either way for when a tick lands.
		assertEquals(before - 3, seconds(countdown), 1);
		// The join button starts the group detail with the product id and the group id as string
		// extras.
		clickText(content, "去参团");
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(GroupBuyProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("5", detail.getStringExtra("goodsid"));
		assertEquals("1", detail.getStringExtra("groupid"));

		// The middle title switches to the coming groups, shown with a start countdown.
		list.findViewById(R.id.top_titlemiddle).performClick();
		waitFor(() -> texts(content).contains("商务长袖衬衫"));
		assertTrue(texts(content).contains("商务长袖衬衫\n开始倒计时：\n00:5"));
		// The right title switches to the ended groups, which show an end time instead of a
		// countdown.
		list.findViewById(R.id.top_titleright).performClick();
		waitFor(() -> texts(content).contains("结束时间："));
		assertTrue(texts(content).contains("夏季平底凉鞋\n结束时间："));
	}

	@Test
	public void groupBuyRowsBoundAgainCountAtTheClock() {
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		// going and coming have 120 seconds left and one step price; ended has 0 seconds and no
		// step prices, so a row can be bound to a group without step prices.
		GroupBuy going = groupBuy(120, 1), coming = groupBuy(120, 1), ended = groupBuy(0, 0);
		// One adapter of each kind, all using the same row layout.
		List<SuperAdapter<GroupBuy>> adapters = Arrays.asList(
				new GroupingBuyListViewAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(going, ended), R.layout.fragment_listview_groupingbuy_item),
				new ToGroupBuyListViewAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(coming, ended), R.layout.fragment_listview_groupingbuy_item),
				new GroupedBuyListViewAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(ended, ended), R.layout.fragment_listview_groupingbuy_item));
		List<View> rows = new ArrayList<>();
		for (SuperAdapter<GroupBuy> adapter : adapters) {
			// a row bound twice, as scrolling and notifyDataSetChanged do, and a group without step prices
			rows.add(adapter.getView(0, adapter.getView(0, null, parent), parent));
			// Position 1 binds an entity with an empty stepCost list, and its title must still be
			// filled.
			assertEquals("轻便跑步鞋", text(adapter.getView(1, null, parent), R.id.groupbuy_title));
		}
		// 3 seconds of virtual time pass for all three adapters.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// 120 - 3 = 117: the entity loses one second per second even though its row was bound
		// twice.
		assertEquals(117, going.terminalTime);
		// The row shows the same 117 seconds as 00:01:57.
		assertEquals("00:01:57", text(rows.get(0), R.id.groupbuy_countdown));
		assertEquals(117, coming.terminalTime);
		assertEquals("00:01:57", text(rows.get(1), R.id.groupbuy_countdown));
	}

	private static GroupBuy groupBuy(long seconds, int steps) {
		// The id and goodsid match group 1 of product 5, used elsewhere in this class.
		GroupBuy group = new GroupBuy();
		group.id = "1";
		group.goodsid = "5";
		group.goodsName = "轻便跑步鞋";
		group.terminalTime = seconds;
		group.endtime = "0";
		// Each step gets a price of 299.00; with steps at 0 the list stays empty.
		group.stepCost = new ArrayList<>();
		for (int i = 0; i < steps; i++) {
			GroupStepCost step = new GroupStepCost();
			step.stepCost = "299.00";
			group.stepCost.add(step);
		}
		return group;
	}

	@Test
	public void groupBuyDetailJoins() {
		// Joining needs a logged-in user, which login() provides before the screen is built.
		login();
		GroupBuyProductDetailActivity detail = Robolectric.buildActivity(GroupBuyProductDetailActivity.class,
				groupDetail()).setup().get();
		// "参团人数3" appears once the group data is loaded, so the checks below read a filled screen.
		waitFor(() -> texts(detail.getWindow().getDecorView()).contains("参团人数3"));
		String shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("￥299.00") && shown.contains("原价￥399.00"));
		// The step prices are listed by group size, cheaper the more people join: 0-5 at 299.00,
		// 6-10 at 269.00, 11-20 at 239.00.
		assertTrue(shown, shown.contains("0-5人\n￥299.00\n6-10人\n￥269.00\n11-20人\n￥239.00"));
		// choose(...) opens the pop-up and taps a colour and a size, picking a SKU.
		View popup = choose(detail, "红色", "M");
		// The quantity is typed straight into the field, so the limit is checked only when
		// confirming.
		setQuantity(popup, "26");
		popup.findViewById(R.id.product_selected_confirm).performClick();
		// 26 is above the per-person limit, so the confirm is refused.
		assertEquals("超过单人限额个数", toast());
		setQuantity(popup, "2");
		popup.findViewById(R.id.product_selected_confirm).performClick();
		detail.findViewById(R.id.productdetail_buy).performClick();
		// The order screen starts after an asynchronous step, so the test waits for the started
		// intent before reading it.
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent order = shadowOf(detail).getNextStartedActivity();
		assertEquals(GroupBuyOrderConfirmActivity.class.getName(), order.getComponent().getClassName());
		// The chosen red M is SKU 501, handed on as a string with the count and the group.
		assertEquals("501", order.getStringExtra("skuid"));
		assertEquals("2", order.getStringExtra("buycount"));
		assertEquals("1", order.getStringExtra("groupid"));
	}

	@Test
	public void groupBuyDetailConfirmedWithoutAChoiceStillAsksForOneAndLeavingStopsTheBanner() {
		// Threads are recorded before the screen starts, as in the catalogue test of the same
		// kind.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		ActivityController<GroupBuyProductDetailActivity> controller = Robolectric.buildActivity(
				GroupBuyProductDetailActivity.class, groupDetail()).setup();
		GroupBuyProductDetailActivity detail = controller.get();
		waitFor(() -> texts(detail.getWindow().getDecorView()).contains("参团人数3"));
		// choose with no values only opens the pop-up; confirming it chooses nothing.
		choose(detail).findViewById(R.id.product_selected_confirm).performClick();
		detail.findViewById(R.id.productdetail_buy).performClick();
		assertTrue(toastShown("请先选择商品属性"));
		closeStopsBannerThread(controller, before);
	}

	@Test
	public void groupBuyDetailWithoutSkusStillFillsItsPopup() {
		// The fifth product entry gets an empty skus array, so the group detail's pop-up has no
		// SKU to list.
		ShopBackend.data().getAsJsonArray("products").get(4).getAsJsonObject().add("skus", new JsonArray());
		GroupBuyProductDetailActivity detail = Robolectric.buildActivity(GroupBuyProductDetailActivity.class,
				groupDetail()).setup().get();
		waitFor(() -> texts(detail.getWindow().getDecorView()).contains("参团人数3"));
		// The pop-up still fills its selection text, showing "无".
		assertEquals("无", text(choose(detail), R.id.product_selected));
	}

	@Test
	public void groupBuyOrderSubmitsDeposit() {
		login();
		GroupBuyOrderConfirmActivity confirm = Robolectric.buildActivity(GroupBuyOrderConfirmActivity.class,
				groupOrder("2")).setup().get();
		View root = confirm.getWindow().getDecorView();
		// Both the product and the default address must be drawn before the screen is checked.
		waitFor(() -> texts(root).contains("轻便跑步鞋") && texts(root).contains("张三"));
		String shown = texts(root);
		assertTrue(shown, shown.contains("x2") && shown.contains("红色|M") && shown.contains("成团人数：3"));
		// The total is the deposit for two items, 100.00; one item gives 50.00, as the next test
		// shows.
		assertEquals("100.00", text(confirm, R.id.order_totalpay));

		confirm.findViewById(R.id.changeaddress_rl).performClick();
		// The address change is started for a result; the intent is kept so the result can be sent
		// back for it.
		Intent asked = shadowOf(confirm).getNextStartedActivity();
		// SelectAddressListActivity is built from that very intent, so it runs in the mode the
		// confirm screen asked for.
		SelectAddressListActivity select = Robolectric.buildActivity(SelectAddressListActivity.class, asked).setup().get();
		waitFor(() -> texts(select.getWindow().getDecorView()).contains("李四"));
		clickText(select.getWindow().getDecorView(), "李四");
		// receiveResult hands the picker's result intent to the confirm screen as if the picker
		// had finished.
		shadowOf(confirm).receiveResult(asked, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		assertEquals("李四", text(confirm, R.id.receiver_member));

		confirm.findViewById(R.id.order_submit).performClick();
		// Submitting saves the order before the payment screen starts, so the test waits for the
		// started intent.
		waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		SelectPayTypeActivity pay = next(confirm, SelectPayTypeActivity.class);
		assertEquals("100.00", pay.getIntent().getStringExtra("totalallprice"));
		// The order read back from the group order data carries the group, the count of 2, status
		// 1 and the address picked above.
		JsonObject made = groupOrders().get(0).getAsJsonObject();
		assertEquals("1", made.get("groupid").getAsString());
		assertEquals(2, made.get("goodscount").getAsInt());
		assertEquals("1", made.get("status").getAsString());
		assertEquals("李四", made.getAsJsonObject("address").get("receiver").getAsString());
	}

	@Test
	public void groupBuyOrderWithoutAddressIsRefused() {
		login();
		// An empty addresses array leaves the user with no address to deliver to.
		demo().add("addresses", new JsonArray());
		GroupBuyOrderConfirmActivity confirm = Robolectric.buildActivity(GroupBuyOrderConfirmActivity.class,
				groupOrder("1")).setup().get();
		// The total for one item, 50.00, shows the screen has loaded before submitting.
		waitFor(() -> text(confirm, R.id.order_totalpay).equals("50.00"));
		confirm.findViewById(R.id.order_submit).performClick();
		assertEquals("请选择收货地址", toast());
		// The group order data still holds one entry, so the refused submit added nothing.
		assertEquals(1, groupOrders().size());
	}

	@Test
	@Config(qualifiers = "h1200dp")
	public void myGroupBuysPayDepositAndBalance() {
		login();
		// An order of 2 items at 100.00 deposit with status 1 in group 2, and one of 1 item at
		// 20.00 with status 3 in group 5, join the entry already in the data.
		groupOrders().add(myOrder("G202612062", "2", "12", "100.00", "1", 2));
		groupOrders().add(myOrder("G202612063", "5", "7", "20.00", "3", 1));
		MyGroupListActivity mine = Robolectric.buildActivity(MyGroupListActivity.class).setup().get();
		View root = mine.getWindow().getDecorView();
		waitFor(() -> texts(root).contains("余额支付"));
		// Two seconds of idling let the countdowns draw their first ticks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		String shown = texts(root);
		// The order already in the data shows its code and a group-end countdown below two hours.
		assertTrue(shown, shown.contains("订单号：G202612051") && shown.contains("结团倒计时：01:5"));
		assertTrue(shown, shown.contains("待支付预付款") && shown.contains("已成团，余额支付"));

		clickText(root, "预付款支付");
		// two at a 100.00 deposit
		assertEquals("200.0", next(mine, SelectPayTypeActivity.class).getIntent().getStringExtra("totalallprice"));
		clickText(root, "余额支付");
		// group 5 ended with 6 joined: the 99.00 step, less the 20.00 deposit paid
		assertEquals("79.0", next(mine, SelectPayTypeActivity.class).getIntent().getStringExtra("totalallprice"));
		// The right image of the title opens the page about group buying.
		mine.findViewById(R.id.img_right).performClick();
		next(mine, AboutGroupBuyActivity.class);
	}

	@Test
	@Config(qualifiers = "h1200dp")
	public void myGroupBuyCountdownsKeepTheirOwnTime() {
		login();
		// A second order in group 2 with status 2, next to the existing order in group 1.
		groupOrders().add(myOrder("G202612064", "2", "12", "100.00", "2", 1));
		ActivityController<MyGroupListActivity> screen = Robolectric.buildActivity(MyGroupListActivity.class).setup();
		// rush_listview is the id of this screen's pull-to-refresh list.
		PullToRefreshListView list = (PullToRefreshListView) screen.get().findViewById(R.id.rush_listview);
		waitFor(() -> texts(list).contains("订单号：G202612064"));
		// One second of idling lets both rows show a countdown to read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// states holds the order_state views of the rows laid out, in the list's order, so index 0
		// is group 1 and index 1 is group 2.
		List<TextView> states = states(list);
		long first = secondsLeft(states.get(0)), second = secondsLeft(states.get(1));
		// group 2 ends eight hours after group 1
		assertEquals(8 * 3600, second - first, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Each row counts down by its own clock: both lose 3 seconds in 3 seconds, within 1
		// second.
		assertEquals(first - 3, secondsLeft(states.get(0)), 1);
		assertEquals(second - 3, secondsLeft(states.get(1)), 1);

		// group 1 has formed; the reloaded row keeps its new state
		groupOrders().get(0).getAsJsonObject().addProperty("status", "4");
		// pull(..., false) reloads from the top.
		pull(list, false);
		waitFor(() -> texts(list).contains("已成团"));
		// Two more seconds of idling would let a countdown left running on that row write over the
		// new state; the row must still read "已成团".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("已成团", states(list).get(0).getText().toString());

		// closing the screen stops its countdowns
		TextView running = states(list).get(1);
		// The activity is paused, stopped and destroyed in order, as when the user leaves it.
		screen.pause().stop().destroy();
		String closed = running.getText().toString();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The text of the still-counting row does not change after the screen is gone.
		assertEquals(closed, running.getText().toString());
	}

	private static List<TextView> states(PullToRefreshListView list) {
		List<TextView> states = new ArrayList<>();
		// Only child views are read, so rows not laid out are skipped.
		ListView rows = list.getRefreshableView();
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView state = (TextView) rows.getChildAt(i).findViewById(R.id.order_state);
			// The loading header and footer have no order_state view and are left out.
			if (state != null) {
				states.add(state);
			}
		}
		return states;
	}

	private static long secondsLeft(TextView state) {
		// The label is stripped before parsing; a row showing a state such as "已成团" instead of a
		// countdown would throw NumberFormatException.
		String[] hms = state.getText().toString().replace("结团倒计时：", "").split(":");
		return Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
	}

	@Test
	public void myGroupBuysRetryShowsTheFirstPageOnce() {
		login();
		MyGroupListActivity mine = Robolectric.buildActivity(MyGroupListActivity.class).setup().get();
		PullToRefreshListView pull = mine.findViewById(R.id.rush_listview);
		ListView list = pull.getRefreshableView();
		// The list's count includes the loading header and footer, so 3 means one order row.
		waitFor(() -> list.getCount() == 3); // the one group order between the loading header and footer
		// The failed pull for page two swaps the list for the error view with its codeerror_login
		// button.
		unreachable(() -> {
			pull(pull, true);
			waitFor(() -> mine.findViewById(R.id.codeerror_login) != null);
		});
		mine.findViewById(R.id.codeerror_login).performClick();
		// The list is hidden while the error view is up; waiting for it to be visible again marks
		// the retry as done.
		waitFor(() -> pull.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, pull.getVisibility());
		// Still 3 after the retry: the first page is shown once, not added again.
		assertEquals(3, list.getCount());
	}

	@Test
	public void myGroupBuyListShowsItsEmptyViewAndPaysADeposit() {
		login();
		// Removing the one entry leaves the user with no group order, which brings up the empty
		// view.
		groupOrders().remove(0);
		MyGroupBuyListActivity empty = Robolectric.buildActivity(MyGroupBuyListActivity.class).setup().get();
		waitFor(() -> texts(empty.getWindow().getDecorView()).contains("您还没有参加拼团"));
		assertTrue(texts(empty.getWindow().getDecorView()).contains("您还没有参加拼团"));

		// A deposit-due order for two items is added before a second screen is built, since each
		// screen reads the data when it starts.
		groupOrders().add(myOrder("G202612062", "2", "12", "100.00", "1", 2));
		MyGroupBuyListActivity mine = Robolectric.buildActivity(MyGroupBuyListActivity.class).setup().get();
		View root = mine.getWindow().getDecorView();
		waitFor(() -> texts(root).contains("预付款支付"));
		clickText(root, "预付款支付");
		// Paying the deposit here reopens the order confirmation with the order's count of 2.
		assertEquals("2", next(mine, GroupBuyOrderConfirmActivity.class).getIntent().getStringExtra("buycount"));
	}

	@Test
	public void rushBuyListsTickAndOpenDetail() {
		// The static fragment field is cleared so the screen starts on its first tab.
		RushBuyListActivity.currentFragment = null;
		RushBuyListActivity list = Robolectric.buildActivity(RushBuyListActivity.class).setup().get();
		View content = list.findViewById(R.id.rushbuy_content);
		waitFor(() -> texts(content).contains("手撕面包饼干"));
		String shown = texts(content);
		// The going-on tab shows the power bank with its stock and its rush price.
		assertTrue(shown, shown.contains("大容量充电宝") && shown.contains("剩余30件") && shown.contains("￥99.00"));
		TextView countdown = (TextView) content.findViewById(R.id.rushbuy_countdown);
		long before = seconds(countdown);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// As for groups, 3 seconds of virtual time take 3 seconds off the countdown, within 1
		// second.
		assertEquals(before - 3, seconds(countdown), 1);
		// rushbuy_buy is found in the first row, the power bank, product 10.
		content.findViewById(R.id.rushbuy_buy).performClick();
		RushBuyProductDetailActivity detail = next(list, RushBuyProductDetailActivity.class);
		assertEquals("10", detail.getIntent().getStringExtra("goodsid"));
		waitFor(() -> texts(detail.getWindow().getDecorView()).contains("大容量充电宝"));

		// top_titletwo switches to the coming rush buys, which show their start time.
		list.findViewById(R.id.top_titletwo).performClick();
		waitFor(() -> texts(content).contains("运动鞋"));
		shown = texts(content);
		// The coming rush buy starts 1800 seconds, 30 minutes, after the backend data was loaded;
		// the expected text is formatted with the default time zone, minutes included.
		String start = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ShopBackend.loadedAt() + 1800 * 1000L));
		assertTrue(shown, shown.contains(start));
	}

	@Test
	public void rushBuyRowsBoundAgainCountAtTheClock() {
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		RushBuy going = new RushBuy(), other = new RushBuy();
		// currentTimestamp holds the seconds left: 120 for the first item, 600 for the second.
		going.currentTimestamp = 120;
		other.currentTimestamp = 600;
		RushingBuyListViewAdapter adapter = new RushingBuyListViewAdapter(RuntimeEnvironment.getApplication(),
				Arrays.asList(going, other), R.layout.fragment_listview_rushbuying_item);
		// bound twice, as scrolling and notifyDataSetChanged do, then recycled for the other item
		View row = adapter.getView(0, adapter.getView(0, null, parent), parent);
		// 3 seconds after the double bind, the first item has lost exactly 3 seconds: 117, shown
		// as 00:01:57.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(117, going.currentTimestamp);
		assertEquals("00:01:57", text(row, R.id.rushbuy_countdown));
		// Half a second more places the rebind between two ticks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The same row is recycled for the second item.
		adapter.getView(1, row, parent);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2700));
		// 2.7 seconds after the rebind hold two whole seconds, so the row shows 600 - 2 = 598
		// seconds, 00:09:58, of the second item.
		assertEquals("00:09:58", text(row, R.id.rushbuy_countdown));
	}

	@Test
	public void rushBuyDetailLimitAndOrder() {
		login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RushBuyProductDetailActivity.class);
		intent.putExtra("goodsid", "10");
		intent.putExtra("robid", "1");
		// Product 10 in rush buy 1, the same pair the home screen opens below.
		RushBuyProductDetailActivity detail = Robolectric.buildActivity(RushBuyProductDetailActivity.class, intent).setup().get();
		View root = detail.getWindow().getDecorView();
		// Stock 30 in the text marks the loaded detail screen.
		waitFor(() -> texts(root).contains("剩余库存：30"));
		// Two seconds of idling let the end countdown draw before the text is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		String shown = texts(root);
		// The rush price 99.00, the list price 199.00 and the limit of 2 per person all appear.
		assertTrue(shown, shown.contains("￥99.00") && shown.contains("￥199.00") && shown.contains("该商品每人限购2件"));
		assertTrue(shown, shown.contains("距结束 01:5"));
		View popup = choose(detail, "红色");
		// 3 is one above the limit of 2, so the confirm is refused.
		setQuantity(popup, "3");
		popup.findViewById(R.id.product_selected_confirm).performClick();
		assertEquals("超过单人限额个数", toast());
		setQuantity(popup, "2");
		popup.findViewById(R.id.product_selected_confirm).performClick();
		detail.findViewById(R.id.productdetail_buy).performClick();
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		// The rush order goes through the common OrderConfirmActivity, told apart by a confirmtype
		// of "3".
		OrderConfirmActivity confirm = next(detail, OrderConfirmActivity.class);
		assertEquals("3", confirm.getIntent().getStringExtra("confirmtype"));
		waitFor(() -> texts(confirm.getWindow().getDecorView()).contains("张三")
				&& text(confirm, R.id.order_totalpay).contains("198"));
		confirm.findViewById(R.id.order_submit).performClick();
		waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		next(confirm, SelectPayTypeActivity.class);
		// With 2 bought already, a further buy hits the limit of 2.
		detail.findViewById(R.id.productdetail_buy).performClick();
		assertTrue(toastShown("每人限购2件"));
		// The order the submit saved is read back from demo data: rush buy 1, total 198.0 and 2
		// items.
		JsonObject order = demo().getAsJsonArray("orders").get(0).getAsJsonObject();
		assertEquals("1", order.get("robid").getAsString());
		assertEquals(198.0, order.get("total").getAsDouble(), 0.001);
		assertEquals("2", order.getAsJsonArray("items").get(0).getAsJsonObject().get("buycount").getAsString());
	}

	@Test
	public void rushBuyDetailConfirmedWithoutAChoiceStillAsksForOneAndLeavingStopsTheBanner() {
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RushBuyProductDetailActivity.class);
		intent.putExtra("goodsid", "10");
		intent.putExtra("robid", "1");
		ActivityController<RushBuyProductDetailActivity> controller = Robolectric.buildActivity(
				RushBuyProductDetailActivity.class, intent).setup();
		RushBuyProductDetailActivity detail = controller.get();
		waitFor(() -> texts(detail.getWindow().getDecorView()).contains("剩余库存：30"));
		choose(detail).findViewById(R.id.product_selected_confirm).performClick();
		detail.findViewById(R.id.productdetail_buy).performClick();
		assertTrue(toastShown("请先选择商品属性"));
		closeStopsBannerThread(controller, before);
		// nor does its countdown tick on
		String left = text(detail, R.id.productdetail_endtime);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// No tick changes it in 2 more seconds.
		assertEquals(left, text(detail, R.id.productdetail_endtime));
	}

	@Test
	public void homeSectionsOpenTheDetails() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View root = main.getWindow().getDecorView();
		// The home screen's group section shows "[3人团]" once loaded.
		waitFor(() -> texts(root).contains("[3人团]"));
		clickText(root, "[3人团]");
		Intent group = shadowOf(main).getNextStartedActivity();
		assertEquals(GroupBuyProductDetailActivity.class.getName(), group.getComponent().getClassName());
		assertEquals("5", group.getStringExtra("goodsid"));
		assertEquals("1", group.getStringExtra("groupid"));
		GridView rush = (GridView) main.findViewById(R.id.home_rushbuy_gridview);
		// The first cell of the home rush grid is passed as the clicked view.
		rush.performItemClick(rush.getChildAt(0), 0, 0);
		RushBuyProductDetailActivity detail = next(main, RushBuyProductDetailActivity.class);
		assertEquals("10", detail.getIntent().getStringExtra("goodsid"));
		assertEquals("1", detail.getIntent().getStringExtra("robid"));
		waitFor(() -> texts(detail.getWindow().getDecorView()).contains("剩余库存：30"));
		// The section headers open the full lists.
		main.findViewById(R.id.home_groupbuy_rl).performClick();
		assertEquals(GroupBuyListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.home_rushbuy_rl).performClick();
		assertEquals(RushBuyListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void buyingOutsideTheWindowIsRefused() {
		login();
		Intent coming = new Intent(RuntimeEnvironment.getApplication(), RushBuyProductDetailActivity.class);
		// Rush buy 3 of product 6 has not started yet.
		coming.putExtra("goodsid", "6");
		coming.putExtra("robid", "3");
		RushBuyProductDetailActivity rush = Robolectric.buildActivity(RushBuyProductDetailActivity.class, coming).setup().get();
		waitFor(() -> texts(rush.getWindow().getDecorView()).contains("剩余库存：20"));
		// A colour is chosen first so the refusal comes from the rush buy's time window, not from
		// a missing choice.
		choose(rush, "红色").findViewById(R.id.product_selected_confirm).performClick();
		rush.findViewById(R.id.productdetail_buy).performClick();
		assertTrue(toastShown("抢购尚未开始"));
		Intent ended = new Intent(RuntimeEnvironment.getApplication(), GroupBuyProductDetailActivity.class);
		// Group 5 of product 7 has ended with 6 joined, the group whose balance is worked out
		// above.
		ended.putExtra("goodsid", "7");
		ended.putExtra("groupid", "5");
		GroupBuyProductDetailActivity group = Robolectric.buildActivity(GroupBuyProductDetailActivity.class, ended).setup().get();
		waitFor(() -> texts(group.getWindow().getDecorView()).contains("参团人数6"));
		choose(group, "蓝色").findViewById(R.id.product_selected_confirm).performClick();
		group.findViewById(R.id.productdetail_buy).performClick();
		assertTrue(toastShown("拼团已结束"));
	}

	/* ---------- helpers ---------- */

	private static Intent groupDetail() {
		// Group 1 of product 5, as used by the group detail tests.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupBuyProductDetailActivity.class);
		intent.putExtra("goodsid", "5");
		intent.putExtra("groupid", "1");
		return intent;
	}

	private static Intent groupOrder(String buycount) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupBuyOrderConfirmActivity.class);
		// These extras are what the group order confirmation reads; shopid is an int while the
		// other ids are strings.
		intent.putExtra("goodsstatus", "3");
		intent.putExtra("robid", "");
		intent.putExtra("groupid", "1");
		intent.putExtra("goodsid", "5");
		intent.putExtra("shopid", 1);
		intent.putExtra("skuid", "501");
		intent.putExtra("buycount", buycount);
		return intent;
	}

	private static JsonArray groupOrders() {
		// The array is edited in place, so screens built afterwards see additions, removals and
		// status changes.
		return demo().getAsJsonArray("groupOrders");
	}

	private static JsonObject myOrder(String code, String groupid, String goodsid, String prepay, String status, int n) {
		JsonObject go = new JsonObject();
		// The order id is the last character of the order code.
		go.addProperty("orderid", code.substring(code.length() - 1));
		go.addProperty("groupordercode", code);
		go.addProperty("groupid", groupid);
		go.addProperty("goodsid", goodsid);
		go.addProperty("skuid", "");
		// goodscount is stored as a number while the other fields are strings.
		go.addProperty("goodscount", n);
		go.addProperty("prepay", prepay);
		go.addProperty("status", status);
		go.addProperty("ordertime", "2026-12-06 12:00:00");
		return go;
	}

	/** Opens the SKU pop-up of a detail screen and taps the given values; returns the pop-up. */
	private static View choose(Activity detail, String... values) {
		// The pop-up opens from the detail screen's select row; with no values given, it is
		// returned unchanged.
		detail.findViewById(R.id.productdetail_selectgoods).performClick();
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View popup = window.getContentView();
		for (String value : values) {
			// The looper is idled before each tap so the property values are drawn, and after it
			// so the tap's follow-up work has run.
			shadowOf(Looper.getMainLooper()).idle();
			clickText(popup, value);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return popup;
	}

	private static void setQuantity(View popup, String n) {
		((TextView) popup.findViewById(R.id.number_selected)).setText(n);
	}

	private static long seconds(TextView countdown) {
		// Expects a HH:MM:SS text; anything with fewer than three parts throws.
		String[] hms = countdown.getText().toString().split(":");
		return Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
	}
}
