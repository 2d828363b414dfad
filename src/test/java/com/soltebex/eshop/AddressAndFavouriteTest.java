/*
 * Drives the address list, address form, region picker, order-address chooser and favourite
 * screens under Robolectric. It checks both what each screen shows and what lands in the first
 * user of ShopBackend.data(). The helpers at the top read that user's addresses and favourites,
 * wait for list rows to settle and fake swipe gestures, so each test can act on a screen and then
 * compare it with the stored JSON. Pickers are activities started for a result, and their answers
 * are handed back by hand with shadowOf(...).receiveResult. Every test calls login() first and
 * relies on the seeded data: three addresses, the first one default, and twelve favourites.
 */
package com.soltebex.eshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltebex.backend.ShopBackend;
import com.soltebex.eshop.activity.AddAddressActivity;
import com.soltebex.eshop.activity.GroupBuyOrderConfirmActivity;
import com.soltebex.eshop.activity.GroupBuyProductDetailActivity;
import com.soltebex.eshop.activity.LoginActivity;
import com.soltebex.eshop.activity.OrderConfirmActivity;
import com.soltebex.eshop.activity.ProductDetailActivity;
import com.soltebex.eshop.activity.RushBuyProductDetailActivity;
import com.soltebex.eshop.activity.SettingActivity;
import com.soltebex.eshop.activity.list.AddressListActivity;
import com.soltebex.eshop.activity.list.FavouriteListActivity;
import com.soltebex.eshop.activity.list.ProSelectActivity;
import com.soltebex.eshop.activity.list.SelectAddressListActivity;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.entity.User;
import com.soltebex.eshop.view.slide.SlideItemLayout;
import com.soltebex.eshop.view.slide.SlideItemLayout.SlidingType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AddressAndFavouriteTest extends ShopTestCase {

	/**
	 * Gets the array stored under key for the first user of the backend data, so assertions can
	 * read what the screens' requests changed.
	 */
	private static JsonArray mine(String key) {
		return ShopBackend.data().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray(key);
	}

	/**
	 * Linear search by addressId, compared as strings; returns null when no address has that id,
	 * which the delete check relies on.
	 */
	private static JsonObject address(String addressId) {
		for (JsonElement e : mine("addresses")) {
			if (addressId.equals(e.getAsJsonObject().get("addressId").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * True when any favourite carries goodsId; an empty favourites array gives false.
	 */
	private static boolean favourite(String goodsId) {
		for (JsonElement e : mine("favourites")) {
			if (goodsId.equals(e.getAsJsonObject().get("goodsId").getAsString())) {
				return true;
			}
		}
		return false;
	}

	/** The address rows a list screen shows, once it shows count of them (between the loading header and footer). */
	private static ListView rows(Activity screen, int count) {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.address_listview)).getRefreshableView();
		// Also waiting for the layout pass to finish makes the children match the adapter before
		// callers use getChildAt.
		waitFor(() -> list.getCount() == count + 2 && !list.isLayoutRequested());
		assertEquals(count + 2, list.getCount());
		return list;
	}

	private static SlideItemLayout row(ListView list, String name) {
		// Starts at child 1 to skip child 0, the header while the list is at its top; only rows
		// currently laid out as children are searched.
		for (int i = 1; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(name)) {
				return (SlideItemLayout) list.getChildAt(i);
			}
		}
		// The message lists every visible text, so a failure shows what was there instead.
		throw new AssertionError("no row " + name + " in " + texts(list));
	}

	/** A finger dragged across the row from x0 to x1. */
	private static void drag(View row, float x0, float x1) {
		// All events share the down time t. Five moves 100 ms apart walk evenly from x0 to x1,
		// e.g. 300 to 60 in steps of 48 pixels, before the finger lifts at t + 600, always at y
		// 10.
		long t = android.os.SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 10, 0));
		for (int i = 1; i <= 5; i++) {
			row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, 10, 0));
		}
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x1, 10, 0));
	}

	@Test
	public void addressListSetsDefaultDeletesAndEdits() {
		login();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.rl_address).performClick();
		AddressListActivity screen = next(setting, AddressListActivity.class);
		// The seeded user has three addresses, and only the default one shows the iv_default mark.
		ListView list = rows(screen, 3);
		assertTrue(texts(list).contains("张三\n13800000000\n北京市北京市朝阳区建国路88号"));
		assertEquals(View.VISIBLE, row(list, "张三").findViewById(R.id.iv_default).getVisibility());
		assertEquals(View.GONE, row(list, "李四").findViewById(R.id.iv_default).getVisibility());

		SlideItemLayout li = row(list, "李四"), wang = row(list, "王五");
		// A right-to-left drag opens a row and reveals its set-default and delete buttons.
		drag(li, 300, 60);
		assertEquals(SlidingType.OPEN, li.getCurrentSate());
		assertTrue(texts(li).contains("设为默认\n删除"));
		// Opening another row closes the open one, so at most one row is open at a time; this is
		// checked in both directions.
		drag(wang, 300, 60);
		assertEquals(SlidingType.CLOSE, li.getCurrentSate());
		drag(li, 300, 60);
		assertEquals(SlidingType.CLOSE, wang.getCurrentSate());
		// Making address 2 the default must clear the flag on address 1 and move its row to the
		// top, child 1 under the header.
		li.findViewById(R.id.bt_default).performClick();
		waitFor(() -> "1".equals(address("2").get("defult").getAsString())
				&& texts(list.getChildAt(1)).contains("李四"));
		assertEquals("0", address("1").get("defult").getAsString());
		assertTrue(texts(list.getChildAt(1)).contains("李四"));
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_default).getVisibility());

		// Deleting address 3 leaves two rows and removes it from the backend too.
		row(list, "王五").findViewById(R.id.bt_delete).performClick();
		rows(screen, 2);
		assertNull(address("3"));
		assertFalse(texts(list).contains("王五"));

		// Tapping the content area rather than the buttons opens the form prefilled for editing.
		row(list, "张三").getContentView().performClick();
		AddAddressActivity edit = next(screen, AddAddressActivity.class);
		assertEquals("张三", ((EditText) edit.findViewById(R.id.addaddress_name)).getText().toString());
	}

	/** Picks province, city and county in ProSelectActivity and hands the result back to the address form. */
	private static void pickRegion(AddAddressActivity form, String... names) {
		form.findViewById(R.id.rl_area).performClick();
		ProSelectActivity pick = next(form, ProSelectActivity.class);
		ListView list = (ListView) pick.findViewById(R.id.address_list);
		// shown keeps the list's text after each pick. The next pick waits until that text
		// differs, because a name can repeat across levels (the same name is picked twice in a row
		// in the edit test), and otherwise a row of the old level would be tapped.
		String shown = "";
		for (String name : names) {
			String before = shown;
			waitFor(() -> !texts(list).equals(before) && texts(list).contains(name));
			shown = texts(list);
			for (int i = 0; i < list.getChildCount(); i++) {
				// Matches the whole row text, name plus newline, so a row whose name only contains
				// the wanted one is not hit.
				if (texts(list.getChildAt(i)).equals(name + "\n")) {
					list.performItemClick(list.getChildAt(i), i, i);
					break;
				}
			}
		}
		// The third pick finishes the picker.
		assertTrue(pick.isFinishing());
		// The picker's result is passed to the form by hand; the Intent's component ties it to the
		// request the form started.
		shadowOf(form).receiveResult(new Intent(form, ProSelectActivity.class), shadowOf(pick).getResultCode(),
				shadowOf(pick).getResultIntent());
	}

	@Test
	public void addAndEditAddress() {
		login();
		ActivityController<AddressListActivity> controller = Robolectric.buildActivity(AddressListActivity.class).setup();
		AddressListActivity screen = controller.get();
		ListView list = rows(screen, 3);
		screen.findViewById(R.id.addressmanager).performClick();
		AddAddressActivity add = next(screen, AddAddressActivity.class);
		// Saving checks name, then region, then street, and toasts for the first one missing.
		add.findViewById(R.id.addaddress_save).performClick();
		assertTrue(toastShown("请输入收货人姓名"));
		type(add, R.id.addaddress_name, "赵六");
		type(add, R.id.addaddress_tel, "13600003333");
		add.findViewById(R.id.addaddress_save).performClick();
		assertTrue(toastShown("请选择所在地区"));
		pickRegion(add, "广东省", "广州市", "天河区");
		assertEquals("广东省广州市天河区", ((TextView) add.findViewById(R.id.addaddress_area)).getText().toString());
		add.findViewById(R.id.addaddress_save).performClick();
		assertTrue(toastShown("请输入详细地址"));
		// A refused save changes nothing: the backend still holds three addresses.
		assertEquals(3, mine("addresses").size());
		type(add, R.id.addaddress_street, "天河路2号");
		add.findViewById(R.id.addaddress_save).performClick();
		waitFor(add::isFinishing);
		// The new address gets id 4, and its areaId holds one '|'-separated part per picked level.
		JsonObject added = address("4");
		assertEquals("赵六", added.get("memName").getAsString());
		assertEquals("440000|440100|440106", added.get("areaId").getAsString());
		// Pausing and resuming the list screen is what brings the fourth row in here.
		controller.pause().resume();
		rows(screen, 4);
		assertTrue(texts(list).contains("赵六\n13600003333\n广东省广州市天河区天河路2号"));

		row(list, "赵六").getContentView().performClick();
		AddAddressActivity edit = next(screen, AddAddressActivity.class);
		pickRegion(edit, "北京市", "北京市", "海淀区");
		type(edit, R.id.addaddress_street, "中关村大街1号");
		edit.findViewById(R.id.addaddress_save).performClick();
		waitFor(edit::isFinishing);
		// Editing keeps the count at four and the id at 4, and replaces areaId with the newly
		// picked levels.
		assertEquals(4, mine("addresses").size());
		assertEquals("110000|110100|110108", address("4").get("areaId").getAsString());
		controller.pause().resume();
		waitFor(() -> texts(list).contains("中关村大街1号"));
		assertTrue(texts(list).contains("赵六\n13600003333\n北京市海淀区中关村大街1号"));
	}

	@Test
	public void regionPickerShowsNoStaleRowsWhenTheNextLevelFails() {
		login();
		ProSelectActivity pick = Robolectric.buildActivity(ProSelectActivity.class).setup().get();
		ListView list = (ListView) pick.findViewById(R.id.address_list);
		// The picker opens on the province level.
		waitFor(() -> texts(list).contains("广东省"));
		// Within unreachable, tapping a province must end with an empty adapter; rows of the
		// previous level must not stay.
		unreachable(() -> {
			tapRow(list, "广东省");
			waitFor(() -> list.getAdapter().getCount() == 0);
		});
		assertEquals(0, list.getAdapter().getCount());
		// pro_tv takes the picker back to provinces, and the same check then runs one level
		// deeper, from city to county.
		pick.findViewById(R.id.pro_tv).performClick();
		waitFor(() -> texts(list).contains("广东省"));
		tapRow(list, "广东省");
		waitFor(() -> texts(list).contains("广州市"));
		unreachable(() -> {
			tapRow(list, "广州市");
			waitFor(() -> list.getAdapter().getCount() == 0);
		});
		assertEquals(0, list.getAdapter().getCount());
	}

	/**
	 * Clicks the row whose whole text is name plus newline; if none matches, it fails and lists
	 * what is shown.
	 */
	private static void tapRow(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).equals(name + "\n")) {
				list.performItemClick(list.getChildAt(i), i, i);
				return;
			}
		}
		throw new AssertionError("no row " + name + " in " + texts(list));
	}

	/** Changes the order screen's address to 李四's through SelectAddressListActivity. */
	private static void chooseAddress(Activity order) {
		// Waits for the order screen's address to load; the default address is preset.
		waitFor(() -> ((TextView) order.findViewById(R.id.receiver_member)).getText().length() > 0);
		assertEquals("张三", ((TextView) order.findViewById(R.id.receiver_member)).getText().toString());
		order.findViewById(R.id.changeaddress_rl).performClick();
		SelectAddressListActivity select = next(order, SelectAddressListActivity.class);
		ListView list = rows(select, 3);
		row(list, "李四").getContentView().performClick();
		// Choosing a row finishes the select screen at once, so its result is ready to hand over.
		assertTrue(select.isFinishing());
		shadowOf(order).receiveResult(new Intent(order, SelectAddressListActivity.class), shadowOf(select).getResultCode(),
				shadowOf(select).getResultIntent());
		// The address block must then show the chosen receiver, phone and full street.
		assertTrue(texts(order.findViewById(R.id.changeaddress_rl)).contains("李四\n13900001111\n收货地址：\n广东省深圳市南山区科技园路1号"));
	}

	@Test
	public void chooseOrderAddress() {
		login();
		// Extras naming goods 1, sku 101 and one unit; the group-buy screen below gets goods 5,
		// sku 501 and group 1 instead.
		Intent buy = new Intent().putExtra("confirmtype", "1").putExtra("goodsstatus", "1").putExtra("goodsid", "1")
				.putExtra("skuid", "101").putExtra("buycount", "1");
		chooseAddress(Robolectric.buildActivity(OrderConfirmActivity.class, buy).setup().get());
		Intent group = new Intent().putExtra("goodsstatus", "3").putExtra("robid", "").putExtra("groupid", "1")
				.putExtra("goodsid", "5").putExtra("skuid", "501").putExtra("buycount", "1");
		chooseAddress(Robolectric.buildActivity(GroupBuyOrderConfirmActivity.class, group).setup().get());

		// img_right on the select screen leads to the full address list.
		SelectAddressListActivity select = Robolectric.buildActivity(SelectAddressListActivity.class).setup().get();
		select.findViewById(R.id.img_right).performClick();
		next(select, AddressListActivity.class);
	}

	/** The star's picture: the pressed or the normal icon. */
	private static int star(Activity detail) {
		// getCompoundDrawables returns left, top, right and bottom, so index 1 is the icon above
		// the text; its shadow tells which resource it was made from.
		Drawable top = ((TextView) detail.findViewById(R.id.productdetail_collections)).getCompoundDrawables()[1];
		return shadowOf(top).getCreatedFromResId();
	}

	/** Opens a detail screen, waits for the product, taps the star and waits for the replacement to follow. */
	private static <T extends Activity> T toggle(Class<T> type, Intent intent, String name, boolean favourited) {
		T detail = Robolectric.buildActivity(type, intent).setup().get();
		// Waiting for the product name makes sure the detail and its favourite state have loaded
		// before the star is checked.
		waitFor(() -> texts(detail.getWindow().getDecorView()).contains(name));
		assertEquals(favourited ? R.drawable.icon_prodetail_collections_pressed : R.drawable.icon_prodetail_collections_normal,
				star(detail));
		String goodsId = intent.getStringExtra("goodsid");
		int after = favourited ? R.drawable.icon_prodetail_collections_normal : R.drawable.icon_prodetail_collections_pressed;
		detail.findViewById(R.id.productdetail_collections).performClick();
		// The icon swap is waited for, not assumed, before the toast and the stored favourites are
		// checked.
		waitFor(() -> star(detail) == after);
		assertEquals(after, star(detail));
		assertEquals(favourited ? "已取消收藏" : "收藏成功", toast());
		assertEquals(!favourited, favourite(goodsId));
		return detail;
	}

	@Test
	public void favouriteFromDetailScreens() {
		login();
		Intent nuts = new Intent().putExtra("goodsid", "13");
		// Goods 13 starts unfavourited while goods 10 and 5 start favourited; each pair of toggles
		// leaves the data as it was.
		toggle(ProductDetailActivity.class, nuts, "每日坚果礼盒", false);
		toggle(ProductDetailActivity.class, nuts, "每日坚果礼盒", true);
		Intent rush = new Intent().putExtra("goodsid", "10").putExtra("robid", "1");
		toggle(RushBuyProductDetailActivity.class, rush, "大容量充电宝", true);
		toggle(RushBuyProductDetailActivity.class, rush, "大容量充电宝", false);
		Intent group = new Intent().putExtra("goodsid", "5").putExtra("groupid", "1");
		toggle(GroupBuyProductDetailActivity.class, group, "轻便跑步鞋", true);
		toggle(GroupBuyProductDetailActivity.class, group, "轻便跑步鞋", false);

		// An empty User counts as logged out here, so the star leads to the login screen instead.
		MyApplication.getInstance().setUser(new User());
		ProductDetailActivity loggedOut = Robolectric.buildActivity(ProductDetailActivity.class, nuts).setup().get();
		loggedOut.findViewById(R.id.productdetail_collections).performClick();
		next(loggedOut, LoginActivity.class);
	}

	/** The list's first row (position 1, under the loading header), scrolled back into view after a pull. */
	private static View first(ListView list) {
		// Children are indexed from the first visible position. At the top, position 1 is child 1;
		// once setSelection makes it first visible, it is child 0.
		list.setSelection(1);
		waitFor(() -> !list.isLayoutRequested());
		return list.getChildAt(1 - list.getFirstVisiblePosition());
	}

	@Test
	public void favouriteListRemovesAndPages() {
		login();
		FavouriteListActivity screen = Robolectric.buildActivity(FavouriteListActivity.class).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.favourite_listview);
		ListView list = pull.getRefreshableView();
		waitFor(() -> list.getCount() == 12); // 10 rows between the loading header and footer
		assertTrue(texts(first(list)).contains("智能电饭煲\n￥599.00"));
		// Pulling up loads the next page, two more rows, so there are twelve favourites in all.
		pull(pull, true);
		waitFor(() -> list.getCount() == 14);
		assertEquals(14, list.getCount());

		// Cancelling the first favourite, goods 12, reloads from page one: 10 rows, then a second
		// page of one row, 11 in all.
		first(list).findViewById(R.id.favourite_cancel).performClick();
		assertTrue(toastShown("已取消收藏"));
		assertFalse(favourite("12"));
		waitFor(() -> list.getCount() == 12);
		assertTrue(texts(first(list)).contains("迷你充电宝"));
		pull(pull, true);
		waitFor(() -> list.getCount() == 13);
		assertEquals(13, list.getCount());

		// Position 1 is the first row under the header, which after the removal is goods 11.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals("11", shadowOf(screen).getNextStartedActivity().getStringExtra("goodsid"));
	}

	@Test
	public void favouriteRetryAfterAFailedPageLoadsFromTheStart() {
		login();
		FavouriteListActivity screen = Robolectric.buildActivity(FavouriteListActivity.class).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.favourite_listview);
		ListView list = pull.getRefreshableView();
		waitFor(() -> list.getCount() == 12);
		// The failing page load must leave an error view holding codeerror_login.
		unreachable(() -> {
			pull(pull, true);
			waitFor(() -> screen.findViewById(R.id.codeerror_login) != null);
		});
		// Retrying reloads page one rather than the failed second page, so the count is back to
		// 12, not 14.
		screen.findViewById(R.id.codeerror_login).performClick();
		waitFor(() -> list.getCount() == 12);
		assertEquals(12, list.getCount()); // 10 rows between the loading header and footer
	}
}
