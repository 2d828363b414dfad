/*
 * These Robolectric tests build real activities and drive account flows against ShopBackend,
 * reading and editing its JSON data and request log directly. Inherited helpers such as type,
 * text, next, waitFor, toast, toastShown and login carry out most steps. Async screens are awaited
 * with waitFor on visible text, finishing state or toasts. Tests that need a logged-in user call
 * login() first, and user() checks what the backend stored.
 */
package com.soltebex.eshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soltebex.backend.ShopBackend;
import com.soltebex.eshop.activity.AboutUsActivity;
import com.soltebex.eshop.activity.ChangePwdActivity;
import com.soltebex.eshop.activity.ForgetPwdActivity;
import com.soltebex.eshop.activity.ForgetPwdTwoActivity;
import com.soltebex.eshop.activity.InfoDetailActivity;
import com.soltebex.eshop.activity.LoginActivity;
import com.soltebex.eshop.activity.MainActivity;
import com.soltebex.eshop.activity.MyOrderActivity;
import com.soltebex.eshop.activity.PersonInfoActivity;
import com.soltebex.eshop.activity.RegisterThreeActivity;
import com.soltebex.eshop.activity.RegisterTwoActivity;
import com.soltebex.eshop.activity.SettingActivity;
import com.soltebex.eshop.activity.UserNotesActivity;
import com.soltebex.eshop.activity.list.AddressListActivity;
import com.soltebex.eshop.activity.list.FavouriteListActivity;
import com.soltebex.eshop.activity.list.MyCommentListActivity;
import com.soltebex.eshop.activity.list.MyGroupListActivity;
import com.soltebex.eshop.activity.list.ReturnGoodsListActivity;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.entity.User;
import com.soltebex.eshop.utils.PreferencesUtils;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Login, register, forgotten password, Mine, personal info, change password, settings and the update check. */
public class AccountTest extends ShopTestCase {

	/**
	 * This phone is expected to be absent from the seeded users, so registering it can succeed.
	 */
	private static final String NEW_PHONE = "13912345678";

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * The lookup matches on cellphone and returns the backend's own JSON object, so the password
	 * and token checks see stored values. It returns null when no user matches.
	 */
	private static JsonObject user(String phone) {
		for (JsonElement e : ShopBackend.data().getAsJsonArray("users")) {
			if (phone.equals(e.getAsJsonObject().get("cellphone").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static MainActivity mine() {
		// checkedId 3 selects the tab whose views these tests use. Waiting for the getMyInfo
		// request means the tab has started loading before any assertion.
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("checkedId", 3);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		waitFor(() -> ShopBackend.log().stream().anyMatch(l -> l.contains("/myInfo/getMyInfo")));
		return main;
	}

	/** Fills the login screen and presses 登录; true when it logged in (the screen finished). */
	private static boolean logIn(LoginActivity login, String phone, String password) {
		type(login, R.id.login_username, phone);
		type(login, R.id.login_password, password);
		// Toasts are cleared first so a toast from an earlier attempt cannot end the wait below.
		ShadowToast.reset();
		click(login, R.id.login_confirm);
		// Success finishes the screen and a refusal shows a toast; whichever comes first ends the
		// wait.
		waitFor(() -> login.isFinishing() || toast() != null);
		return login.isFinishing();
	}

	private static LoginActivity loginScreen() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Presses the button of the last CustomerDialog (bt_confirm / bt_cancel). */
	private static void pressDialog(int id) {
		// This uses the most recently shown dialog, so it must follow the click that opened it.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	@Test
	public void loginFromMineShowsTheUser() {
		MainActivity main = mine();
		assertEquals("未登录", text(main, R.id.user_name));
		click(main, R.id.settings);
		LoginActivity login = next(main, LoginActivity.class);
		assertTrue(logIn(login, DEMO_PHONE, "123456"));
		// Mine refreshes after login returns, so the name is awaited before the other fields are
		// checked.
		waitFor(() -> "小明".equals(text(main, R.id.user_name)));
		assertEquals("小明", text(main, R.id.user_name));
		assertEquals("当前积分：520", text(main, R.id.user_integral));
		assertEquals("12", text(main, R.id.my_collection));
		assertEquals("1", text(main, R.id.my_comment));
		// badges: one unpaid order, two shipped ones (seed orders in states 1, 2, 3)
		String shown = texts(main.getWindow().getDecorView());
		// The expected text puts each order label directly before its badge count, so it checks
		// both the order and the values.
		assertTrue(shown, shown.contains("待付款\n1\n待收货\n2\n"));
		// The token must equal the seeded user's, both in memory and in saved preferences.
		assertEquals(user(DEMO_PHONE).get("token").getAsString(), MyApplication.getInstance().getCurrentUser().token);
		assertEquals(MyApplication.getInstance().getCurrentUser().token, PreferencesUtils.getString(main, "token"));
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() {
		LoginActivity login = loginScreen();
		// Each refusal is checked right after its own attempt, so a toast from one case cannot
		// satisfy the next.
		assertFalse(logIn(login, "", "123456"));
		assertEquals("请输入手机号", toast());
		assertFalse(logIn(login, DEMO_PHONE, ""));
		assertEquals("请输入登录密码", toast());
		assertFalse(logIn(login, DEMO_PHONE, "654321"));
		assertTrue(toastShown("密码错误"));
		assertNull(MyApplication.getInstance().getCurrentUser().token);
	}

	@Test
	public void registerWithTheCodeThenLogIn() {
		LoginActivity login = loginScreen();
		type(login, R.id.login_username, NEW_PHONE);
		click(login, R.id.login_register);
		RegisterTwoActivity two = next(login, RegisterTwoActivity.class);
		click(two, R.id.getverificaioncode_bt);
		assertTrue(toastShown("验证码已发送"));
		String left = text(two, R.id.getverificaioncode_bt);
		// 60 or 59 allows for one countdown tick before the text is read.
		assertTrue(left, left.matches("剩余(60|59)秒"));
		assertFalse(two.findViewById(R.id.getverificaioncode_bt).isClickable());
		// Advancing the main looper clock by 20 seconds drives the countdown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		// The replace keeps whichever start value was seen: 剩余59秒 is expected to become 剩余39秒.
		assertEquals(left.replace("60", "40").replace("59", "39"), text(two, R.id.getverificaioncode_bt));
		// 41 more seconds makes 61 in total, past the end of the countdown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
		assertEquals("重新获取", text(two, R.id.getverificaioncode_bt));
		// lastCode returns the code the backend issued for this phone.
		type(two, R.id.register_verificationcode_edit, ShopBackend.lastCode(NEW_PHONE));
		click(two, R.id.register_two_next);
		RegisterThreeActivity three = next(two, RegisterThreeActivity.class);
		click(three, R.id.register_usernotes);
		next(three, UserNotesActivity.class);
		type(three, R.id.register_password, "abc123");
		type(three, R.id.register_password_confirm, "abc123");
		click(three, R.id.register_three_confirm);
		assertTrue(toastShown("注册成功，请登录"));
		LoginActivity again = next(three, LoginActivity.class);
		assertEquals("abc123", user(NEW_PHONE).get("password").getAsString());
		assertTrue(logIn(again, NEW_PHONE, "abc123"));
		assertEquals(3, shadowOf(again).getNextStartedActivity().getIntExtra("checkedId", 0));
	}

	@Test
	public void registerRefusesAnEmptyOrWrongCodeAndAKnownPhone() {
		Intent intent = new Intent().putExtra("tel", NEW_PHONE);
		RegisterTwoActivity two = Robolectric.buildActivity(RegisterTwoActivity.class, intent).setup().get();
		click(two, R.id.register_two_next);
		assertEquals("请输入验证码", toast());
		click(two, R.id.getverificaioncode_bt);
		assertTrue(toastShown("验证码已发送"));
		// This picks a code that must differ from the one issued: if the issued code is 000000,
		// 111111 is typed.
		String wrong = ShopBackend.lastCode(NEW_PHONE).equals("000000") ? "111111" : "000000";
		type(two, R.id.register_verificationcode_edit, wrong);
		click(two, R.id.register_two_next);
		// The wrong code is accepted on this screen; it is rejected only at the final confirm, and
		// no user is created.
		RegisterThreeActivity three = next(two, RegisterThreeActivity.class);
		type(three, R.id.register_password, "abc123");
		type(three, R.id.register_password_confirm, "abc123");
		click(three, R.id.register_three_confirm);
		assertTrue(toastShown("验证码错误"));
		assertNull(user(NEW_PHONE));
		RegisterTwoActivity known = Robolectric.buildActivity(RegisterTwoActivity.class,
				new Intent().putExtra("tel", DEMO_PHONE)).setup().get();
		click(known, R.id.getverificaioncode_bt);
		assertTrue(toastShown("该手机号已注册"));
	}

	@Test
	public void forgottenPasswordIsReplaced() {
		LoginActivity login = loginScreen();
		click(login, R.id.login_forgetpwd);
		ForgetPwdActivity one = next(login, ForgetPwdActivity.class);
		type(one, R.id.register_username, DEMO_PHONE);
		click(one, R.id.getverificaioncode_bt);
		assertTrue(toastShown("验证码已发送"));
		type(one, R.id.findpwd_verificationcode_edit, ShopBackend.lastCode(DEMO_PHONE));
		click(one, R.id.forgetpwd_next);
		ForgetPwdTwoActivity two = next(one, ForgetPwdTwoActivity.class);
		type(two, R.id.user_login_password, "654321");
		click(two, R.id.forgetpwd_confirm);
		assertTrue(toastShown("密码已重置，请登录"));
		LoginActivity again = next(two, LoginActivity.class);
		assertFalse(logIn(again, DEMO_PHONE, "123456"));
		assertTrue(toastShown("密码错误"));
		assertTrue(logIn(again, DEMO_PHONE, "654321"));
	}

	@Test
	public void forgottenPasswordWithWrongCodeStaysOnItsScreen() {
		// This screen is built directly with extras, and no code is requested in this test, so
		// 000000 is expected to be refused.
		Intent intent = new Intent().putExtra("tel", DEMO_PHONE).putExtra("identifying", "000000");
		ForgetPwdTwoActivity two = Robolectric.buildActivity(ForgetPwdTwoActivity.class, intent).setup().get();
		type(two, R.id.user_login_password, "654321");
		click(two, R.id.forgetpwd_confirm);
		assertTrue(toastShown("验证码错误"));
		assertNull(shadowOf(two).getNextStartedActivity());
	}

	@Test
	public void forgottenPasswordEmptyFieldsGiveTheirToasts() {
		ForgetPwdActivity one = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		click(one, R.id.forgetpwd_next);
		assertEquals("请输入手机号", toast());
		type(one, R.id.register_username, DEMO_PHONE);
		click(one, R.id.forgetpwd_next);
		assertEquals("请输入验证码", toast());
		// The extras are valid but the new password is left empty.
		Intent intent = new Intent().putExtra("tel", DEMO_PHONE).putExtra("identifying", "123456");
		ForgetPwdTwoActivity two = Robolectric.buildActivity(ForgetPwdTwoActivity.class, intent).setup().get();
		click(two, R.id.forgetpwd_confirm);
		assertEquals("请输入登录密码", toast());
		assertNull(shadowOf(two).getNextStartedActivity());
	}

	@Test
	public void mineRowsOpenTheirScreensOrLogin() {
		login();
		MainActivity main = mine();
		// rows and screens are parallel arrays. The first three rows must also pass tabposition 0,
		// 1 and 2.
		int[] rows = {R.id.allorder, R.id.payments_behalf, R.id.payments_receive, R.id.payments_return,
				R.id.group_purchase, R.id.address_tv, R.id.settings, R.id.my_collection_ll, R.id.my_comment_ll,
				R.id.user_head, R.id.right_btn};
		Class<?>[] screens = {MyOrderActivity.class, MyOrderActivity.class, MyOrderActivity.class,
				ReturnGoodsListActivity.class, MyGroupListActivity.class, AddressListActivity.class,
				SettingActivity.class, FavouriteListActivity.class, MyCommentListActivity.class,
				PersonInfoActivity.class, PersonInfoActivity.class};
		for (int i = 0; i < rows.length; i++) {
			click(main, rows[i]);
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			if (i < 3) {
				assertEquals(i, intent.getIntExtra("tabposition", -1));
			}
		}
		// With a fresh User in place of the logged-in one, each row must open LoginActivity
		// instead.
		MyApplication.getInstance().setUser(new User());
		for (int row : rows) {
			click(main, row);
			assertEquals(LoginActivity.class.getName(),
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void nicknameChangeShowsInProfileAndMine() {
		login();
		MainActivity main = mine();
		waitFor(() -> "小明".equals(text(main, R.id.user_name)));
		PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		waitFor(() -> "小明".equals(text(info, R.id.personinfo_name)));
		assertEquals(DEMO_PHONE, text(info, R.id.personinfo_tel));
		click(info, R.id.rl_name);
		// The intent is peeked, not taken, so next() can still open the detail screen; it is kept
		// to deliver the result below.
		Intent request = shadowOf(info).peekNextStartedActivityForResult().intent;
		InfoDetailActivity detail = next(info, InfoDetailActivity.class);
		assertEquals("小明", text(detail, R.id.edit));
		type(detail, R.id.edit, "小红");
		click(detail, R.id.img_right);
		waitFor(detail::isFinishing);
		assertTrue(toastShown("修改成功"));
		assertEquals(4, shadowOf(detail).getResultCode());
		// The finished detail screen's result is handed to info by hand, with the same code 4 it
		// set.
		shadowOf(info).receiveResult(request, 4, null);
		waitFor(() -> "小红".equals(text(info, R.id.personinfo_name)));
		assertEquals("小红", text(info, R.id.personinfo_name));
		// Mine was built earlier and must show the new name without being recreated.
		waitFor(() -> "小红".equals(text(main, R.id.user_name)));
		assertEquals("小红", text(main, R.id.user_name));
	}

	@Test
	public void changePasswordNeedsTheRightOldOne() {
		login();
		ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
		// The wrong old password goes first; after that, only the old field is corrected and
		// submitted again.
		type(change, R.id.changepwd_old, "000000");
		type(change, R.id.changepwd_new, "abcdef");
		type(change, R.id.changepwd_confirm, "abcdef");
		click(change, R.id.changepwd_submit);
		assertTrue(toastShown("原密码错误"));
		assertFalse(change.isFinishing());
		type(change, R.id.changepwd_old, "123456");
		click(change, R.id.changepwd_submit);
		assertTrue(toastShown("密码修改成功"));
		assertTrue(change.isFinishing());
		assertEquals("abcdef", user(DEMO_PHONE).get("password").getAsString());
	}

	@Test
	public void settingsClearCachePushLogoutAndAbout() throws Exception {
		// Push is resumed before the screen opens, which the first checkbox assertion relies on.
		JPushInterface.resumePush(null);
		login();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The cache and files directories are both filled before a new screen is built, so its
		// size label counts them.
		File cached = new File(setting.getCacheDir(), "img/a.bin");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[4096]);
		Files.write(new File(setting.getFilesDir(), "b.bin").toPath(), new byte[2048]);
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertFalse(text(setting, R.id.cache_tv).equals("0KB"));
		click(setting, R.id.rl_cache);
		pressDialog(R.id.bt_confirm);
		assertEquals("0KB", text(setting, R.id.cache_tv));
		assertFalse(cached.exists());
		// Clearing also empties the files directory, not only the cache.
		assertEquals(0, setting.getFilesDir().listFiles().length);

		CheckBox push = setting.findViewById(R.id.check);
		assertTrue(push.isChecked());
		push.performClick();
		// Unchecking stops push. A newly built screen must then show the switch unchecked.
		assertTrue(JPushInterface.isPushStopped(setting));
		SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
		CheckBox push2 = reopened.findViewById(R.id.check);
		assertFalse(push2.isChecked());
		push2.performClick();
		// Checking the switch again resumes push; here it is read through the first screen's
		// context.
		assertFalse(JPushInterface.isPushStopped(setting));

		click(reopened, R.id.rl_about);
		next(reopened, AboutUsActivity.class);

		click(reopened, R.id.exit_confirm);
		pressDialog(R.id.bt_confirm);
		next(reopened, LoginActivity.class);
		assertTrue(reopened.isFinishing());
		assertNull(MyApplication.getInstance().getCurrentUser().token);
		// Either null or empty counts as cleared.
		assertTrue(PreferencesUtils.getString(reopened, "token") == null
				|| PreferencesUtils.getString(reopened, "token").isEmpty());
		MainActivity main = mine();
		assertEquals("未登录", text(main, R.id.user_name));
	}

	@Test
	public void updateCheckFromAboutUs() throws Exception {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertEquals("当前版本：V1.0", text(about, R.id.aboutus_version));
		click(about, R.id.aboutus_version);
		assertTrue(toastShown("已是最新版本，无需更新"));

		// Raising the backend's version record makes the next check find an update.
		ShopBackend.data().getAsJsonObject("version").addProperty("version", "2");
		ShopBackend.data().getAsJsonObject("version").addProperty("versionName", "2.0");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File apk = new File(Environment.getExternalStorageDirectory(), "download/eshop.apk");
		click(about, R.id.aboutus_version);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(notice).getMessage().toString().contains("最新版本：2.0"));
		// In both dialogs the negative button is the one that carries the download forward.
		notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper lets the next dialog appear before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// the host's network is mobile data: confirm downloading over it
		AlertDialog mobile = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("当前不是WiFi网络，下载将使用移动数据流量，是否继续？", shadowOf(mobile).getMessage().toString());
		mobile.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
		Intent install = shadowOf(about).getNextStartedActivity();
		assertNotNull(install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		// The install intent must point at the saved file, and the file must hold the fixed update
		// text.
		assertEquals("PK-eshop-update", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}
}
