/*
 * Drives the catalogue screens under Robolectric against the data held by ShopBackend: each test
 * builds an activity from an Intent, waits for its asynchronous loads to fill the views, then
 * clicks, types or pulls and checks the names, counts or texts shown. Screens hand over through
 * started intents, and next(...) is used to reach the activity the previous one started, so a test
 * can walk from the Categories tab or a search box into ProductFilterListActivity, or from a
 * detail screen into CommentListActivity. Product and comment rows are read from the
 * pull-to-refresh list's wrapped adapter, not from laid-out views. Static fragment fields on
 * MainActivity and ClassificationTwoFragment keep their values between tests and are cleared
 * before each one.
 */
package com.soltebex.eshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltebex.backend.ShopBackend;
import com.soltebex.eshop.activity.MainActivity;
import com.soltebex.eshop.activity.ProductDetailActivity;
import com.soltebex.eshop.activity.SearchHistoryActivity;
import com.soltebex.eshop.activity.list.CommentListActivity;
import com.soltebex.eshop.activity.list.ProductFilterListActivity;
import com.soltebex.eshop.activity.list.ZhuanTiListActivity;
import com.soltebex.eshop.entity.Comment;
import com.soltebex.eshop.entity.Product;
import com.soltebex.eshop.entity.ProductChild;
import com.soltebex.eshop.entity.ProductThirdType;
import com.soltebex.eshop.fragment.ClassificationTwoFragment;
import com.soltebex.eshop.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Categories, keyword search, product lists with sort and filter, special topics, product detail and its comments. */
public class CatalogueTest extends ShopTestCase {

	@Before
	public void resetStatics() {
		// Both currentFragment fields are static, so they keep whatever an earlier test left in
		// them; setting them to null gives each MainActivity built here no fragment carried over
		// from another test.
		MainActivity.currentFragment = null;
		ClassificationTwoFragment.currentFragment = null;
	}

	@Test
	public void categoriesTabShowsLevelsAndOpensThirdLevelProducts() {
		// The checkedId extra of 1 opens MainActivity on the Categories tab rather than on home,
		// which the later tools clicks and goods_search lookups rely on.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("checkedId", 1)).setup().get();
		View root = main.getWindow().getDecorView();
		// texts(root) joins the texts of the views with line breaks, so the assertions below match
		// runs of names that appear one after another on screen.
		waitFor(() -> texts(root).contains("衬衫"));
		// The first-level category names appear as one consecutive run.
		assertTrue(texts(root).contains("数码家电\n食品生鲜"));
		// For the first category chosen by default, second-level names are followed by their
		// third-level names in order, e.g. "男装" then "T恤" and "衬衫".
		assertTrue(texts(root).contains("男装\nT恤\n衬衫\n女鞋\n运动鞋\n凉鞋"));
		((ViewGroup) main.findViewById(R.id.tools)).getChildAt(1).performClick();
		// Tapping the second entry of the tools column loads that category's levels; waiting on
		// "充电宝" ensures the new levels are drawn before they are checked.
		waitFor(() -> texts(root).contains("充电宝"));
		assertTrue(texts(root).contains("手机配件\n耳机\n充电宝\n小家电\n电饭煲"));
		// The new category's levels replace the old ones instead of being added below them, so a
		// name from the first category must be gone.
		assertFalse(texts(root).contains("衬衫"));
		((View) find(root, "充电宝").getParent()).findViewById(R.id.typeicon).performClick();
		// The product list is opened from the third-level icon sitting next to the "充电宝" label,
		// found through the label's parent.
		ProductFilterListActivity list = next(main, ProductFilterListActivity.class);
		waitFor(() -> names(list).size() > 0);
		// Both sides are sorted, so only the set of products is checked, not the order the backend
		// returns them in.
		assertEquals(sorted(Arrays.asList("大容量充电宝", "迷你充电宝")), sorted(names(list)));
	}

	@Test
	public void keywordSearchFromHomeCategoriesAndListBoxes() {
		// Home's search box, through the search history
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Home's search view does not search by itself; it opens SearchHistoryActivity, where the
		// keyword is typed.
		home.findViewById(R.id.search).performClick();
		SearchHistoryActivity history = next(home, SearchHistoryActivity.class);
		EditText box = history.findViewById(R.id.search_edit);
		// A keyword of spaces only must start nothing, which getNextStartedActivity returning null
		// confirms.
		box.setText("  ");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertNull(shadowOf(history).getNextStartedActivity());
		box.setText("T恤");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ProductFilterListActivity list = next(history, ProductFilterListActivity.class);
		waitFor(() -> names(list).size() > 0);
		assertEquals(sorted(Arrays.asList("纯棉圆领T恤", "条纹短袖T恤")), sorted(names(list)));
		// A fresh history screen reads the keyword saved by the search above, so it has exactly
		// one row.
		SearchHistoryActivity again = Robolectric.buildActivity(SearchHistoryActivity.class).setup().get();
		ListView rows = again.findViewById(R.id.search_history_listview);
		assertEquals(1, rows.getAdapter().getCount());
		// Tapping the stored row searches again and puts the keyword into the list screen's own
		// box.
		rows.performItemClick(null, 0, 0);
		assertEquals("T恤", next(again, ProductFilterListActivity.class).<EditText>findViewById(R.id.goods_search).getText().toString());

		// the Categories tab's box sends category 0: every category
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("checkedId", 1)).setup().get();
		// The Categories tab has its own box, a TextView here, that starts the list directly
		// without the history screen.
		TextView classBox = main.findViewById(R.id.goods_search);
		// An empty keyword is refused in the same way as the blank one above.
		classBox.setText("");
		classBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertNull(shadowOf(main).getNextStartedActivity());
		classBox.setText("耳机");
		classBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ProductFilterListActivity list2 = next(main, ProductFilterListActivity.class);
		waitFor(() -> names(list2).size() > 0);
		// A search from this box covers every category, so earphones are found even though the
		// Categories tab opens on another category.
		assertEquals(sorted(Arrays.asList("蓝牙无线耳机", "有线入耳式耳机")), sorted(names(list2)));

		// the list screen's own box
		EditText listBox = list2.findViewById(R.id.product_filter_head).findViewById(R.id.goods_search);
		// The fragment shown before the blank search is kept, so assertSame can prove the blank
		// keyword did not replace it.
		Object shownList = list2.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		listBox.setText(" ");
		listBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertSame(shownList, list2.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
		listBox.setText("充电宝");
		listBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// waitFor checks for a power bank rather than a non-empty list, because the earphones from
		// the previous search stay in the list until the new results arrive.
		waitFor(() -> names(list2).contains("迷你充电宝"));
		assertEquals(sorted(Arrays.asList("大容量充电宝", "迷你充电宝")), sorted(names(list2)));
	}

	@Test
	public void categoriesTabSearchKeepsToTheChosenCategory() {
		// Categories tab again, as in the first test.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("checkedId", 1)).setup().get();
		// Waiting for a first-level name ensures the tools column is filled before one of its
		// entries is tapped.
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("食品生鲜"));
		((ViewGroup) main.findViewById(R.id.tools)).getChildAt(2).performClick();
		// The search is typed after the third entry of the tools column is chosen, so the results
		// depend on that choice.
		TextView box = main.findViewById(R.id.goods_search);
		box.setText("面");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ProductFilterListActivity list = next(main, ProductFilterListActivity.class);
		waitFor(() -> names(list).size() > 0);
		// A single product comes back, and assertEquals checks its exact name in a one-element
		// list.
		assertEquals(Arrays.asList("手撕面包饼干"), names(list));
	}

	@Test
	public void productListPagesReloadsAndShowsEmptyMessage() {
		// Category 111 holds the two T-shirts, as the sort test below also relies on.
		ProductFilterListActivity list = openCategory(111);
		waitFor(() -> names(list).size() == 2);
		// the drawer's price range alone, with no child chosen, lists every category
		list.findViewById(R.id.pro_slide).performClick();
		list.<EditText>findViewById(R.id.pro_price_start).setText("0");
		list.<EditText>findViewById(R.id.pro_price_end).setText("10000");
		list.findViewById(R.id.slide_submit).performClick();
		// A range of 0 to 10000 with no child chosen loads the first page of all products, which
		// holds 10.
		waitFor(() -> names(list).size() == 10);
		assertEquals(10, names(list).size());
		// pull(..., true) asks for the next page, which is added below the first: 10 shown become
		// 14.
		pull(pullToRefresh(list), true);
		waitFor(() -> names(list).size() == 14);
		// Putting the 14 names into a HashSet shows the second page does not repeat any product of
		// the first.
		assertEquals(14, new HashSet<String>(names(list)).size());
		// pull(..., false) reloads from the top, so the list falls back to one page of 10.
		pull(pullToRefresh(list), false);
		waitFor(() -> names(list).size() == 10);
		assertEquals(10, names(list).size());

		// The list screen's own box inside product_filter_head, as in the search test.
		EditText box = list.findViewById(R.id.product_filter_head).findViewById(R.id.goods_search);
		box.setText("不存在的商品");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The empty message is looked for inside fragment_container, where the list fragment shows
		// it.
		waitFor(() -> texts(list.findViewById(R.id.fragment_container)).contains("暂无相关商品"));
		assertTrue(texts(list.findViewById(R.id.fragment_container)).contains("暂无相关商品"));
		// names() returns an empty list whenever the pull-to-refresh list is hidden, so 0 here
		// also means the list gave way to the empty message.
		assertEquals(0, names(list).size());
	}

	@Test
	public void productListRetryAfterAFailedPageStartsFromTheTop() {
		// A searchflag of 1 with data 0 and an empty keyword makes the list screen search across
		// every category, as the Categories tab's box does.
		PreferencesUtils.putInt(RuntimeEnvironment.getApplication(), "searchflag", 1);
		ProductFilterListActivity list = Robolectric.buildActivity(ProductFilterListActivity.class,
				new Intent().putExtra("data", 0).putExtra("keyword", "")).setup().get();
		waitFor(() -> names(list).size() == 10);
		// The first page is kept so the retry can be compared with it name by name.
		List<String> firstPage = names(list);
		// While the backend cannot be reached, the pull for page two fails and the screen shows
		// its error view with the codeerror_login button.
		unreachable(() -> {
			pull(pullToRefresh(list), true);
			waitFor(() -> list.findViewById(R.id.codeerror_login) != null);
		});
		list.findViewById(R.id.codeerror_login).performClick();
		// Waiting for 10, not 20, and then comparing with firstPage shows the retry reloads page
		// one instead of adding page two to it.
		waitFor(() -> names(list).size() == 10);
		assertEquals(firstPage, names(list));
	}

	@Test
	public void sortAndFilterReorderAndNarrowTheList() {
		// sort: T恤 (product 1: sales 320, from 59, 13 comments, older; product 2: 150, from 49, 3 comments, newer)
		ProductFilterListActivity list = openCategory(111);
		// oneFirst puts product 1 first and twoFirst puts product 2 first; every sort below is
		// expected to give one of these two orders.
		List<String> oneFirst = Arrays.asList("纯棉圆领T恤", "条纹短袖T恤"), twoFirst = Arrays.asList("条纹短袖T恤", "纯棉圆领T恤");
		waitFor(() -> names(list).size() == 2);
		// Sales is the default: 320 beats 150, so product 1 leads.
		assertEquals(oneFirst, names(list)); // sales, the default
		list.findViewById(R.id.pro_price).performClick();
		// The first tap on pro_price sorts by price rising: 49 before 59, so product 2 leads.
		waitFor(() -> names(list).equals(twoFirst)); // price up
		assertEquals(twoFirst, names(list));
		// A second tap on the same button turns the order round: 59 before 49.
		list.findViewById(R.id.pro_price).performClick();
		waitFor(() -> names(list).equals(oneFirst)); // price down
		assertEquals(oneFirst, names(list));
		list.findViewById(R.id.pro_complex).performClick();
		// pro_complex shows a PopupWindow, reached through the application shadow's latest pop-up.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView choices = popup.getContentView().findViewById(R.id.popup_complex_listview);
		// Choice 0 of the pop-up list is newest first, so the newer product 2 leads.
		choices.performItemClick(null, 0, 0);
		waitFor(() -> names(list).equals(twoFirst)); // newest
		assertEquals(twoFirst, names(list));
		// Choice 1 is most reviewed: 13 comments against 3, so product 1 leads.
		choices.performItemClick(null, 1, 1);
		waitFor(() -> names(list).equals(oneFirst)); // most reviewed
		assertEquals(oneFirst, names(list));
		// Back to sales, which brings back the default order.
		list.findViewById(R.id.pro_sales).performClick();
		waitFor(() -> names(list).equals(oneFirst));
		assertEquals(oneFirst, names(list));

		// filter: 鞋 from the Categories tab's box lists 轻便跑步鞋 259, 网面休闲运动鞋 189 (运动鞋) and 夏季平底凉鞋 79 (凉鞋)
		PreferencesUtils.putInt(list, "searchflag", 1);
		ProductFilterListActivity shoes = Robolectric.buildActivity(ProductFilterListActivity.class,
				new Intent().putExtra("data", 0).putExtra("keyword", "鞋")).setup().get();
		ExpandableListView drawer = shoes.findViewById(R.id.expandableListView);
		// The drawer shows one group holding the child categories of the results, here 运动鞋 and 凉鞋;
		// both conditions are waited on because the list and the drawer may fill at different
		// times.
		waitFor(() -> names(shoes).size() == 3 && drawer.getExpandableListAdapter().getGroupCount() == 1);
		// the panel fills the 280dp drawer
		ViewGroup drawerContent = shoes.findViewById(R.id.drawer_content);
		// The drawer's 280dp are turned into pixels with the screen density, and the width is
		// allowed to differ by 1 pixel for rounding.
		assertEquals(280 * shoes.getResources().getDisplayMetrics().density, drawerContent.getChildAt(0).getWidth(), 1);
		// childName reads group 0, the only group here.
		assertEquals("运动鞋", childName(drawer, 0));
		assertEquals("凉鞋", childName(drawer, 1));
		// performItemClick counts flat positions: the group header is 0, its first child 1 and its
		// second child 2, so position 2 is 凉鞋.
		drawer.performItemClick(null, 2, 0); // 凉鞋
		shoes.findViewById(R.id.slide_submit).performClick();
		// Only the one sandal belongs to the chosen child.
		waitFor(() -> names(shoes).size() == 1);
		assertEquals(Arrays.asList("夏季平底凉鞋"), names(shoes));
		// proslide_clear drops the chosen child before the price range is tried on its own.
		shoes.findViewById(R.id.proslide_clear).performClick();
		shoes.<EditText>findViewById(R.id.pro_price_start).setText("100");
		shoes.<EditText>findViewById(R.id.pro_price_end).setText("200");
		shoes.findViewById(R.id.slide_submit).performClick();
		// Of 259, 189 and 79, only 189 lies between 100 and 200, so a single shoe is left.
		waitFor(() -> names(shoes).equals(Arrays.asList("网面休闲运动鞋")));
		assertEquals(Arrays.asList("网面休闲运动鞋"), names(shoes));
		shoes.findViewById(R.id.proslide_clear).performClick();
		shoes.findViewById(R.id.slide_submit).performClick();
		// Clearing and submitting with nothing chosen brings back all three results.
		waitFor(() -> names(shoes).size() == 3);
		assertEquals(3, names(shoes).size());
		// a child chosen after a clear counts again (the clearflag mend)
		drawer.performItemClick(null, 1, 0); // 运动鞋
		shoes.findViewById(R.id.slide_submit).performClick();
		waitFor(() -> names(shoes).size() == 2);
		// Both running shoes belong to 运动鞋; the sandal is left out.
		assertEquals(sorted(Arrays.asList("轻便跑步鞋", "网面休闲运动鞋")), sorted(names(shoes)));
	}

	@Test
	public void specialTopicShowsItsGridsAndOpensProducts() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View root = main.getWindow().getDecorView();
		// The topic cell appears on the home screen once its title is drawn.
		waitFor(() -> texts(root).contains("数码狂欢节"));
		View cell = (View) find(root, "数码狂欢节").getParent();
		// The title's view tree is climbed until an ancestor contains zhuanti_img, the image that
		// opens the topic; how deep it sits does not matter to this loop.
		while (cell.findViewById(R.id.zhuanti_img) == null) {
			cell = (View) cell.getParent();
		}
		cell.findViewById(R.id.zhuanti_img).performClick();
		ZhuanTiListActivity topic = next(main, ZhuanTiListActivity.class);
		View page = topic.getWindow().getDecorView();
		// The topic page loads its goods asynchronously; waiting for a product name ensures both
		// grids are filled before texts(page) is read.
		waitFor(() -> texts(page).contains("迷你充电宝"));
		String shown = texts(page);
		// shown is passed as the message, so a failing check prints the whole page text.
		assertTrue(shown, shown.contains("数码狂欢节"));
		// The page background comes from the topic's colour, read back from the ColorDrawable of
		// zhuanti_goodslist_bg.
		assertEquals(Color.parseColor("#E3F2FD"), ((ColorDrawable) topic.findViewById(R.id.zhuanti_goodslist_bg).getBackground()).getColor());
		// The indexOf comparisons check that the main grid keeps the order the topic lists its
		// products in.
		assertTrue(shown, shown.indexOf("蓝牙无线耳机") < shown.indexOf("大容量充电宝")
				&& shown.indexOf("大容量充电宝") < shown.indexOf("有线入耳式耳机"));
		assertTrue(shown, shown.contains("迷你充电宝") && shown.contains("智能电饭煲") && shown.contains("已售120件"));
		((View) find(page, "蓝牙无线耳机").getParent().getParent()).findViewById(R.id.pro_common_buy).performClick();
		// Buying an item of the topic grid sends the product id as the goodsid string extra, 8
		// here.
		assertEquals("8", shadowOf(topic).getNextStartedActivity().getStringExtra("goodsid"));
		// Item 1 of the menu grid opens ProductDetailActivity for product 12.
		topic.<GridView>findViewById(R.id.pro_list_menu).performItemClick(null, 1, 1);
		assertEquals("12", next(topic, ProductDetailActivity.class).getIntent().getStringExtra("goodsid"));
	}

	@Test
	public void specialTopicRowReusedBelowTheTopThreeShowsNoBadge() {
		// Product 11 is added to the main list of the first topic, giving it a fourth row so that
		// a row lying beyond the top three can be bound.
		ShopBackend.data().getAsJsonArray("topics").get(0).getAsJsonObject().getAsJsonArray("main").add(11);
		ZhuanTiListActivity topic = Robolectric.buildActivity(ZhuanTiListActivity.class,
				new Intent().putExtra("specialid", "1")).setup().get();
		GridView list = topic.findViewById(R.id.pro_list_common);
		waitFor(() -> list.getAdapter().getCount() == 4);
		// Row 0 is one of the top three and is created fresh with no convertView.
		View row = list.getAdapter().getView(0, null, list);
		ImageView badge = row.findViewById(R.id.pro_common_title_img);
		// Rows of the top three carry a badge drawable.
		assertNotNull(badge.getDrawable());
		// Passing row as convertView for position 3 must return the same view, so the badge
		// checked next is the one set for position 0.
		assertSame(row, list.getAdapter().getView(3, row, list));
		// Once the reused row is bound to position 3, its badge drawable is cleared.
		assertNull(badge.getDrawable());
	}

	@Test
	public void productDetailShowsTheProductAndChoosesASku() {
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent().putExtra("goodsid", "1")).setup().get();
		// Waiting for a non-empty name ensures the detail response has been applied before any
		// field is read.
		waitFor(() -> text(detail, R.id.productdetail_name).length() > 0);
		assertEquals("纯棉圆领T恤", text(detail, R.id.productdetail_name));
		// With no SKU chosen, the price shows the range of the SKU prices, from 59.0 to 89.0.
		assertEquals("￥59.0-￥89.0", text(detail, R.id.productarea_price));
		assertEquals("快递：免运费", text(detail, R.id.productdetail_express));
		// The comment count appears in brackets.
		assertEquals("(13)", text(detail, R.id.productdetail_comment));
		// Three comments are shown on the detail screen, though the product has 13.
		assertEquals(3, detail.<ListView>findViewById(R.id.product_comment_listview).getAdapter().getCount());
		assertEquals(3, detail.<ListView>findViewById(R.id.product_intro_listview).getAdapter().getCount());
		assertEquals(2, detail.<ViewPager>findViewById(R.id.home_viewpager).getAdapter().getCount());

		// Buying before any SKU is chosen only shows a toast.
		detail.findViewById(R.id.productdetail_buy).performClick();
		assertTrue(toastShown("请先选择商品属性"));
		detail.findViewById(R.id.productdetail_selectgoods).performClick();
		// The SKU picker is a PopupWindow, reached through the application shadow.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View sku = popup.getContentView();
		// Property values are filled in after the pop-up opens; waiting for "L" ensures both
		// properties are there.
		waitFor(() -> find(sku, "L") != null);
		find(sku, "蓝色").performClick();
		find(sku, "L").performClick();
		// Choosing both values picks the SKU: price 89.00 and stock 1.
		waitFor(() -> text(sku, R.id.product_price).equals("￥89.00"));
		assertEquals("￥89.00", text(sku, R.id.product_price));
		assertEquals("1", text(sku, R.id.product_stock));
		// The chosen values are joined with a bar in the order of the properties.
		assertEquals("蓝色|L", text(sku, R.id.product_selected));
		sku.findViewById(R.id.number_down).performClick();
		// The quantity cannot go below 1: a tap on minus at 1 leaves it at 1.
		assertEquals("1", text(sku, R.id.number_selected));
		sku.findViewById(R.id.number_up).performClick();
		sku.findViewById(R.id.product_selected_confirm).performClick();
		// Plus raises the quantity to 2, beyond the stock of 1, so confirming is refused with a
		// toast.
		assertTrue(toastShown("库存数量不足"));
		sku.findViewById(R.id.number_down).performClick();
		// Back at 1 the confirm is accepted and copies the choice and its price onto the detail
		// screen.
		sku.findViewById(R.id.product_selected_confirm).performClick();
		assertEquals("已选商品属性：蓝色|L", text(detail, R.id.productdetail_selectgoods));
		assertEquals("￥89.00", text(detail, R.id.productdetail_price));
	}

	@Test
	public void eachPropertyOfTheSkuPickerKeepsItsOwnSelection() {
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent().putExtra("goodsid", "1")).setup().get();
		waitFor(() -> text(detail, R.id.productdetail_name).length() > 0);
		detail.findViewById(R.id.productdetail_selectgoods).performClick();
		View sku = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		waitFor(() -> find(sku, "L") != null);
		find(sku, "蓝色").performClick();
		// One value chosen in the colour property is shown as selected.
		assertEquals(Arrays.asList("蓝色"), selectedValues(sku));
		find(sku, "M").performClick();
		// Choosing a size keeps the colour chosen, so each property holds its own selection.
		assertEquals(Arrays.asList("蓝色", "M"), selectedValues(sku));
		// closed and opened again, the picker starts with nothing selected
		detail.findViewById(R.id.productdetail_selectgoods).performClick();
		detail.findViewById(R.id.productdetail_selectgoods).performClick();
		// Idling the main looper runs the work the reopening posts before the cells are read.
		shadowOf(detail.getMainLooper()).idle();
		// The reopened picker has nothing selected.
		assertEquals(Collections.emptyList(), selectedValues(sku));
	}

	/** The values the picker's grids draw as selected when they bind their cells again. */
	private static List<String> selectedValues(View sku) {
		// Each grid cell is bound afresh by its adapter with no convertView, so the result
		// reflects the adapter's selection state, not what a stale cell last drew.
		List<String> values = new ArrayList<>();
		// Only rows of selectpro_type that exist as child views are read, one per property shown.
		ListView rows = sku.findViewById(R.id.selectpro_type);
		for (int i = 0; i < rows.getChildCount(); i++) {
			GridView grid = rows.getChildAt(i).findViewById(R.id.selectpro_subtype);
			for (int j = 0; j < grid.getAdapter().getCount(); j++) {
				TextView cell = grid.getAdapter().getView(j, null, grid).findViewById(R.id.product_property_value);
				// Selected values are drawn in white; any other colour counts as not selected.
				if (cell.getCurrentTextColor() == Color.WHITE) {
					values.add(cell.getText().toString());
				}
			}
		}
		return values;
	}

	@Test
	public void productDetailConfirmedWithoutAChoiceStillAsksForOneAndLeavingStopsTheBanner() {
		// Threads alive before the screen exists are recorded, so that a thread started by this
		// screen's banner can be told apart from them once the screen closes.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		ActivityController<ProductDetailActivity> controller = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent().putExtra("goodsid", "1")).setup();
		ProductDetailActivity detail = controller.get();
		waitFor(() -> text(detail, R.id.productdetail_name).length() > 0);
		detail.findViewById(R.id.productdetail_selectgoods).performClick();
		// Confirming in the picker with nothing chosen must not count as a choice.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.product_selected_confirm).performClick();
		// Add-to-cart is tapped too, but only the buy button's toast is asserted.
		detail.findViewById(R.id.productdetail_addcart).performClick();
		detail.findViewById(R.id.productdetail_buy).performClick();
		assertTrue(toastShown("请先选择商品属性"));
		closeStopsBannerThread(controller, before);
	}

	@Test
	public void productDetailWithoutSkusStillFillsItsPopup() {
		// The first product entry of the backend data gets an empty skus array before the detail
		// loads, so the picker has no SKU to list.
		ShopBackend.data().getAsJsonArray("products").get(0).getAsJsonObject().add("skus", new JsonArray());
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent().putExtra("goodsid", "1")).setup().get();
		waitFor(() -> text(detail, R.id.productdetail_name).length() > 0);
		detail.findViewById(R.id.productdetail_selectgoods).performClick();
		View sku = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// With no SKUs, the picker still fills its selection text, showing "无".
		assertEquals("无", text(sku, R.id.product_selected));
	}

	@Test
	public void allCommentsTabsCountAndPage() {
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent().putExtra("goodsid", "1")).setup().get();
		// Tapping the comment area of the detail screen opens the comment list for the same
		// product.
		detail.findViewById(R.id.productdetail_comment_rl).performClick();
		CommentListActivity comments = next(detail, CommentListActivity.class);
		waitFor(() -> comments(comments).size() > 0);
		// All four tab counts are joined into one string: 13 in all, made of 8 good, 2 middle and
		// 3 bad.
		assertEquals("13 8 2 3", text(comments, R.id.allcomment_value) + " " + text(comments, R.id.goodcomment_value)
				+ " " + text(comments, R.id.middlecomment_value) + " " + text(comments, R.id.badcomment_value));
		// The first page holds 10 comments of the 13.
		assertEquals(10, comments(comments).size());
		// Pulling up loads the remaining 3, making 13.
		pull(comments.<PullToRefreshListView>findViewById(R.id.comment_listview), true);
		waitFor(() -> comments(comments).size() == 13);
		assertEquals(13, comments(comments).size());
		// Each row holds a tab's view id, the number of comments it should show, and the lowest
		// and highest score allowed in it; for the good tab, 8 comments scored 4 to 5.
		int[][] tabs = {{R.id.goodcomment_ll, 8, 4, 5}, {R.id.middlecomment_ll, 2, 3, 3}, {R.id.badcomment_ll, 3, 1, 2}};
		for (int[] tab : tabs) {
			comments.findViewById(tab[0]).performClick();
			waitFor(() -> comments(comments).size() == tab[1]);
			assertEquals(tab[1], comments(comments).size());
			for (Comment c : comments(comments)) {
				// Every comment shown must belong to product 1 and have a score inside the tab's
				// range.
				assertTrue(c.goodsid == 1 && c.score >= tab[2] && c.score <= tab[3]);
			}
		}
		// a tab change pages from the start again
		pull(comments.<PullToRefreshListView>findViewById(R.id.comment_listview), true);
		// waitFor keys on type=3 so that the line read is the request made after the bad tab, the
		// last one clicked in the loop, not an earlier request.
		waitFor(() -> ShopBackend.log().get(ShopBackend.log().size() - 1).contains("type=3"));
		assertTrue(ShopBackend.log().get(ShopBackend.log().size() - 1).contains("begin=10"));
	}

	@Test
	public void commentsRetryAfterAFailedPageLoadsFromTheStart() {
		// The comment list is opened directly with the goodsid extra, without going through the
		// detail screen.
		CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class,
				new Intent().putExtra("goodsid", "1")).setup().get();
		waitFor(() -> comments(comments).size() == 10);
		// The failed pull for the next page swaps the list for the error view with its
		// codeerror_login button.
		unreachable(() -> {
			pull(comments.<PullToRefreshListView>findViewById(R.id.comment_listview), true);
			waitFor(() -> comments.findViewById(R.id.codeerror_login) != null);
		});
		comments.findViewById(R.id.codeerror_login).performClick();
		// After the retry, 10 comments are shown, one page, not the first page added to what was
		// shown before.
		waitFor(() -> comments(comments).size() == 10);
		assertEquals(10, comments(comments).size());
	}

	@Test
	public void unknownProductAndProductWithoutCommentsAnswerTheirMessages() {
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent().putExtra("goodsid", "999")).setup().get();
		// The missing product is announced in a dialog, so the test waits for the latest dialog
		// instead of a view of the activity.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("商品不存在或已下架", text(dialog, R.id.tv_message));
		dialog.findViewById(R.id.bt_confirm).performClick();
		// The dialog's confirm button closes the detail screen.
		assertTrue(detail.isFinishing());

		CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class,
				new Intent().putExtra("goodsid", "5")).setup().get();
		View page = comments.getWindow().getDecorView();
		waitFor(() -> texts(page).contains("暂无评论"));
		assertTrue(texts(page).contains("暂无评论"));
		assertEquals("0", text(comments, R.id.allcomment_value));
	}

	/* ---------- helpers ---------- */

	/** Opens the product list as a third-level icon of the Categories tab does. */
	private static ProductFilterListActivity openCategory(int id) {
		// Only the id of the ProductThirdType is set; the list screen is given the whole object as
		// its data extra, as a third-level icon passes it.
		ProductThirdType type = new ProductThirdType();
		type.id = id;
		// Both preferences are set to 2 before the activity is built, as the list screen reads
		// them when it starts; the search paths above use searchflag 1 with an int data of 0
		// instead.
		PreferencesUtils.putInt(RuntimeEnvironment.getApplication(), "searchflag", 2);
		PreferencesUtils.putInt(RuntimeEnvironment.getApplication(), "classflag", 2);
		return Robolectric.buildActivity(ProductFilterListActivity.class, new Intent().putExtra("data", type)).setup().get();
	}

	private static PullToRefreshListView pullToRefresh(Activity a) {
		// The product list screens use the product_listview id for their pull-to-refresh list.
		return a.findViewById(R.id.product_listview);
	}

	/** The list's own rows, without the loading header and footer that the pull-to-refresh list adds. */
	private static ListAdapter rows(PullToRefreshListView list) {
		// getRefreshableView gives the inner ListView, whose adapter may still be null before the
		// first load.
		ListAdapter adapter = list.getRefreshableView().getAdapter();
		// The inner ListView wraps the list's own adapter in a HeaderViewListAdapter because of
		// its loading header and footer, so unwrapping it leaves product rows only.
		return adapter == null ? null : ((HeaderViewListAdapter) adapter).getWrappedAdapter();
	}

	/** The products the list screen shows, in order. */
	private static List<String> names(Activity a) {
		List<String> out = new ArrayList<String>();
		PullToRefreshListView list = pullToRefresh(a);
		// A missing or hidden list counts as empty, which lets the empty-message case give 0
		// names.
		if (list == null || list.getVisibility() != View.VISIBLE) {
			return out;
		}
		ListAdapter adapter = rows(list);
		// The adapter != null check in the loop condition also covers a list that has not loaded
		// yet.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			out.add(((Product) adapter.getItem(i)).goodsname);
		}
		return out;
	}

	private static List<Comment> comments(Activity a) {
		List<Comment> out = new ArrayList<Comment>();
		// Unlike names(), a hidden comment list is still read, as long as its adapter exists.
		ListAdapter adapter = rows(a.<PullToRefreshListView>findViewById(R.id.comment_listview));
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			out.add((Comment) adapter.getItem(i));
		}
		return out;
	}

	private static String childName(ExpandableListView drawer, int child) {
		// The child is always read from group 0, the only group the shoe search shows, and
		// String.valueOf turns a null name into "null" rather than failing.
		return String.valueOf(((ProductChild) drawer.getExpandableListAdapter().getChild(0, child)).name);
	}

	private static List<String> sorted(List<String> list) {
		// The list is copied before sorting, so the caller's list, possibly from Arrays.asList,
		// keeps its order.
		List<String> out = new ArrayList<String>(list);
		Collections.sort(out);
		return out;
	}
}
