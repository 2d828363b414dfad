/*
 * The backend replacement (a stand-in for the shop's server, which can't be had): accounts,
 * login, registration, passwords, my info, personal information, shipping addresses, regions
 * and favourites, over the users in ShopBackend.data(). Also holds the small helpers OrderApi
 * shares (params, ids, looking up users and SKUs).
 */
package com.soltebex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

import static com.soltebex.backend.ShopBackend.fail;
import static com.soltebex.backend.ShopBackend.find;
import static com.soltebex.backend.ShopBackend.num;
import static com.soltebex.backend.ShopBackend.ok;
import static com.soltebex.backend.ShopBackend.page;
import static com.soltebex.backend.ShopBackend.pick;
import static com.soltebex.backend.ShopBackend.product;
import static com.soltebex.backend.ShopBackend.str;

final class AccountApi {

	interface UserHandler {
		JsonObject handle(ShopBackend.Req r, JsonObject u) throws Exception;
	}

	/** Routes a path that needs a logged-in user (the token param). */
	static void auth(ShopBackend b, String path, final UserHandler h) {
		b.route(path, r -> {
			JsonObject u = ShopBackend.user(r);
			return u == null ? fail("请先登录") : h.handle(r, u);
		});
	}

	/** The named param, trimmed, or "" when it is missing, blank or "null". */
	static String p(ShopBackend.Req r, String name) {
		String v = r.params.get(name);
		return v == null || v.trim().isEmpty() || v.equals("null") ? "" : v.trim();
	}

	static JsonArray arr(JsonObject o, String key) {
		if (!o.has(key) || !o.get(key).isJsonArray()) {
			o.add(key, new JsonArray());
		}
		return o.getAsJsonArray(key);
	}

	static double dbl(JsonObject o, String key) {
		return num(str(o, key), 0.0);
	}

	/** One more than the largest numeric value of key in the arrays, at least base. */
	static int nextId(int base, String key, JsonArray... arrays) {
		int max = base - 1;
		for (JsonArray a : arrays) {
			for (JsonElement e : a) {
				max = Math.max(max, num(str(e.getAsJsonObject(), key), 0));
			}
		}
		return max + 1;
	}

	/** Puts the row first in owner's array (newest first). */
	static void prepend(JsonObject owner, String key, JsonObject row) {
		JsonArray moved = new JsonArray();
		moved.add(row);
		moved.addAll(arr(owner, key));
		owner.add(key, moved);
	}

	static JsonArray users() {
		return arr(ShopBackend.data(), "users");
	}

	static JsonObject sku(JsonObject product, String skuid) {
		return product == null ? null : find(arr(product, "skus"), "id", skuid);
	}

	private static JsonObject byPhone(String phone) {
		return find(users(), "cellphone", phone);
	}

	private static JsonObject region(JsonArray list, String id) {
		return find(list, "id", id);
	}

	private static JsonArray names(JsonArray list) {
		JsonArray out = new JsonArray();
		for (JsonElement e : list) {
			out.add(pick(e.getAsJsonObject(), "id", "name"));
		}
		return out;
	}

	/** "provId|cityId|countyId" → the three names joined, or "" when one is unknown. */
	static String areaName(String areaId) {
		String[] ids = areaId.split("\\|");
		JsonArray list = arr(ShopBackend.data(), "regions");
		String[] kids = {"cities", "counties", ""};
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ids.length && i < 3; i++) {
			JsonObject r = region(list, ids[i]);
			if (r == null) {
				return "";
			}
			sb.append(str(r, "name"));
			list = i < 2 ? arr(r, kids[i]) : null;
		}
		return ids.length == 3 ? sb.toString() : "";
	}

	static JsonObject defaultAddress(JsonObject u) {
		for (JsonElement e : arr(u, "addresses")) {
			if ("1".equals(str(e.getAsJsonObject(), "defult"))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject checkCode(String phone, String code) {
		if (phone.isEmpty()) {
			return fail("请输入手机号");
		}
		if (code.isEmpty()) {
			return fail("请输入验证码");
		}
		if (!code.equals(ShopBackend.lastCode(phone))) {
			return fail("验证码错误");
		}
		return null;
	}

	private static JsonObject checkPassword(String password) {
		if (password.isEmpty()) {
			return fail("请输入密码");
		}
		return password.length() < 6 ? fail("密码不能少于6位") : null;
	}

	static void register(ShopBackend b) {
		b.route("/login/applogin", r -> {
			String phone = p(r, "cellPhone"), password = p(r, "password");
			if (phone.isEmpty() || password.isEmpty()) {
				return fail(phone.isEmpty() ? "请输入手机号" : "请输入密码");
			}
			JsonObject u = byPhone(phone);
			if (u == null) {
				return fail("该手机号尚未注册");
			}
			if (!password.equals(str(u, "password"))) {
				return fail("密码错误");
			}
			u.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
			return ok(pick(u, "id", "token", "cellphone"), "登录成功");
		});
		b.route("/register/appRegister", r -> {
			String phone = p(r, "cellPhone");
			if (!phone.matches("1\\d{10}")) {
				return fail(phone.isEmpty() ? "请输入手机号" : "手机号格式不正确");
			}
			if (byPhone(phone) != null) {
				return fail("该手机号已注册");
			}
			ShopBackend.newCode(phone);
			return ok(null, "验证码已发送");
		});
		b.route("/register/appRegisterSubmit", r -> {
			String phone = p(r, "cellPhone"), password = p(r, "password");
			JsonObject bad = checkCode(phone, p(r, "identifying"));
			if (bad == null) {
				bad = byPhone(phone) != null ? fail("该手机号已注册") : checkPassword(password);
			}
			if (bad != null) {
				return bad;
			}
			JsonObject u = new JsonObject();
			u.addProperty("id", String.valueOf(nextId(1, "id", users())));
			u.addProperty("cellphone", phone);
			u.addProperty("password", password);
			u.addProperty("nickname", "用户" + phone.substring(phone.length() - 4));
			u.addProperty("memberImage", "");
			u.addProperty("myscore", 0);
			users().add(u);
			return ok(pick(u, "id", "cellphone", "nickname"), "注册成功");
		});
		b.route("/findPassword/appfindPassword", r -> {
			String phone = p(r, "cellPhone");
			if (phone.isEmpty()) {
				return fail("请输入手机号");
			}
			if (byPhone(phone) == null) {
				return fail("该手机号尚未注册");
			}
			ShopBackend.newCode(phone);
			return ok(null, "验证码已发送");
		});
		b.route("/findPassword/findPasswordSubmit", r -> {
			String phone = p(r, "cellPhone"), password = p(r, "password");
			JsonObject bad = checkCode(phone, p(r, "identifying"));
			JsonObject u = byPhone(phone);
			if (bad == null) {
				bad = u == null ? fail("该手机号尚未注册") : checkPassword(password);
			}
			if (bad != null) {
				return bad;
			}
			u.addProperty("password", password);
			return ok(null, "密码已重置，请登录");
		});
		auth(b, "/change/password/updPassword", (r, u) -> {
			String old = p(r, "oldpassword");
			String neu = p(r, "newpassword");
			if (old.isEmpty()) {
				return fail("请输入原密码");
			}
			if (!old.equals(str(u, "password"))) {
				return fail("原密码错误");
			}
			JsonObject bad = checkPassword(neu);
			if (bad != null) {
				return bad;
			}
			u.addProperty("password", neu);
			return ok(null, "密码修改成功");
		});
		auth(b, "/myInfo/getMyInfo", (r, u) -> {
			int unpaid = 0, shipped = 0;
			for (JsonElement e : arr(u, "orders")) {
				String s = str(e.getAsJsonObject(), "orderstate");
				unpaid += s.equals("1") ? 1 : 0;
				shipped += s.equals("2") || s.equals("3") ? 1 : 0;
			}
			JsonObject d = new JsonObject();
			d.addProperty("memberImage", str(u, "memberImage"));
			d.addProperty("memName", str(u, "nickname"));
			d.addProperty("myscore", str(u, "myscore"));
			d.addProperty("collectNum", String.valueOf(arr(u, "favourites").size()));
			d.addProperty("judgeNum", String.valueOf(arr(u, "comments").size()));
			d.addProperty("dfkNum", String.valueOf(unpaid));
			d.addProperty("dshNum", String.valueOf(shipped));
			return ok(d);
		});
		auth(b, "/information/information", (r, u) -> {
			JsonObject d = pick(u, "cellphone");
			d.addProperty("member_name", str(u, "nickname"));
			return ok(d);
		});
		auth(b, "/information/editInformation", (r, u) -> {
			String name = p(r, "member_name");
			if (name.isEmpty()) {
				return fail("昵称不能为空");
			}
			u.addProperty("nickname", name);
			return ok(null, "修改成功");
		});
		auth(b, "/shippingAddress/getMyAddress", (r, u) -> {
			JsonArray out = new JsonArray();
			JsonObject d = defaultAddress(u);
			if (d != null) {
				out.add(d);
			}
			for (JsonElement e : arr(u, "addresses")) {
				if (e != d) {
					out.add(e);
				}
			}
			return ok(out, out.size() == 0 ? "暂无收货地址" : "成功");
		});
		auth(b, "/shippingAddress/changeDefult", (r, u) -> {
			JsonObject a = find(arr(u, "addresses"), "addressId", p(r, "addressId"));
			if (a == null) {
				return fail("地址不存在");
			}
			for (JsonElement e : arr(u, "addresses")) {
				e.getAsJsonObject().addProperty("defult", e == a ? "1" : "0");
			}
			return ok(null, "已设为默认地址");
		});
		auth(b, "/shippingAddress/deleteAddress", (r, u) -> {
			JsonObject a = find(arr(u, "addresses"), "addressId", p(r, "addressId"));
			if (a == null) {
				return fail("地址不存在");
			}
			arr(u, "addresses").remove(a);
			return ok(null, "删除成功");
		});
		auth(b, "/shippingAddress/editAddress", (r, u) -> {
			String name = p(r, "memName"), mobile = p(r, "mobile"), areaId = p(r, "areaId");
			String address = p(r, "address"), id = p(r, "addressId");
			if (name.isEmpty() || mobile.isEmpty() || areaId.isEmpty() || address.isEmpty()) {
				return fail(name.isEmpty() ? "请输入收货人" : mobile.isEmpty() ? "请输入联系电话"
						: areaId.isEmpty() ? "请选择所在地区" : "请输入详细地址");
			}
			String area = areaName(areaId);
			if (area.isEmpty()) {
				return fail("所在地区不正确");
			}
			JsonArray list = arr(u, "addresses");
			JsonObject a = id.isEmpty() ? new JsonObject() : find(list, "addressId", id);
			if (a == null) {
				return fail("地址不存在");
			}
			if (id.isEmpty()) {
				a.addProperty("addressId", String.valueOf(nextId(1, "addressId", list)));
				a.addProperty("memid", str(u, "id"));
				a.addProperty("idcard", "");
				a.addProperty("idmainimage", "");
				a.addProperty("idsideimage", "");
				a.addProperty("defult", "0");
				list.add(a);
			}
			a.addProperty("memName", name);
			a.addProperty("mobile", mobile);
			a.addProperty("areaId", areaId);
			// the region as the form showed it (ProSelectActivity names a city like its province once)
			a.addProperty("areaName", p(r, "areaName").isEmpty() ? area : p(r, "areaName"));
			a.addProperty("address", address);
			if (p(r, "defult").equals("1") || defaultAddress(u) == null) {
				for (JsonElement e : list) {
					e.getAsJsonObject().addProperty("defult", e == a ? "1" : "0");
				}
			}
			return ok(a, id.isEmpty() ? "添加成功" : "修改成功");
		});
		auth(b, "/mesAdd/loadProvince", (r, u) -> ok(names(arr(ShopBackend.data(), "regions"))));
		auth(b, "/mesAdd/loadCity", (r, u) -> {
			JsonObject prov = region(arr(ShopBackend.data(), "regions"), p(r, "id"));
			return prov == null ? fail("没有这个省份") : ok(names(arr(prov, "cities")));
		});
		auth(b, "/mesAdd/loadCounty", (r, u) -> {
			for (JsonElement prov : arr(ShopBackend.data(), "regions")) {
				JsonObject city = region(arr(prov.getAsJsonObject(), "cities"), p(r, "id"));
				if (city != null) {
					return ok(names(arr(city, "counties")));
				}
			}
			return fail("没有这个城市");
		});
		auth(b, "/myGoods/insertMyGoods", (r, u) -> {
			String goodsId = p(r, "goodsId");
			if (product(goodsId) == null) {
				return fail("商品不存在");
			}
			JsonArray favs = arr(u, "favourites");
			JsonObject f = find(favs, "goodsId", goodsId);
			if (f == null) {
				f = new JsonObject();
				f.addProperty("collectId", String.valueOf(nextId(1, "collectId", favs)));
				f.addProperty("goodsId", goodsId);
				prepend(u, "favourites", f);
			}
			JsonObject d = new JsonObject();
			d.addProperty("collectid", str(f, "collectId"));
			return ok(d, "收藏成功");
		});
		auth(b, "/myGoods/delMyGoods", (r, u) -> {
			JsonObject f = find(arr(u, "favourites"), "collectId", p(r, "collectId"));
			if (f == null) {
				return fail("收藏不存在");
			}
			arr(u, "favourites").remove(f);
			return ok(null, "已取消收藏");
		});
		auth(b, "/myGoods/getMyGoods", (r, u) -> {
			JsonArray out = page(arr(u, "favourites").asList(), p(r, "pageId"), e -> {
				JsonObject f = e.getAsJsonObject(), prod = product(str(f, "goodsId"));
				JsonObject row = pick(f, "goodsId", "collectId");
				row.addProperty("goodsname", str(prod, "goodsname"));
				row.addProperty("goodssummary", str(prod, "goodssummary"));
				row.addProperty("mainimage", str(prod, "mainimage"));
				row.addProperty("sellprice", str(prod, "price"));
				return row;
			});
			return ok(out, out.size() == 0 ? "您还没有收藏商品" : "成功");
		});
	}
}
