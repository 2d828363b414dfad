/*
 * The backend replacement (a stand-in for the shop's server, which can't be had): cart, buy now,
 * order confirm and submit, payment, my orders and their actions, logistics, reviews, my
 * comments, after-sales and group-buy orders, over the users in ShopBackend.data().
 */
package com.soltebex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.soltebex.backend.AccountApi.arr;
import static com.soltebex.backend.AccountApi.auth;
import static com.soltebex.backend.AccountApi.dbl;
import static com.soltebex.backend.AccountApi.nextId;
import static com.soltebex.backend.AccountApi.p;
import static com.soltebex.backend.AccountApi.sku;
import static com.soltebex.backend.ShopBackend.fail;
import static com.soltebex.backend.ShopBackend.find;
import static com.soltebex.backend.ShopBackend.num;
import static com.soltebex.backend.ShopBackend.ok;
import static com.soltebex.backend.ShopBackend.page;
import static com.soltebex.backend.ShopBackend.pick;
import static com.soltebex.backend.ShopBackend.product;
import static com.soltebex.backend.ShopBackend.str;
import static com.soltebex.backend.ShopBackend.time;

final class OrderApi {

	/** A bad request, answered as fail(message). */
	static final class Bad extends Exception {
		private static final long serialVersionUID = 1L;

		Bad(String message) {
			super(message);
		}
	}

	interface Work {
		JsonObject handle(ShopBackend.Req r, JsonObject u) throws Exception;
	}

	/** Like AccountApi.auth, and a Bad thrown by the work is answered as fail(message). */
	private static void route(ShopBackend b, String path, final Work w) {
		auth(b, path, (r, u) -> {
			try {
				return w.handle(r, u);
			} catch (Bad e) {
				return fail(e.getMessage());
			}
		});
	}

	private static double round(double d) {
		return Math.round(d * 100) / 100.0;
	}

	private static int count(String s) throws Bad {
		int n = num(s, 0);
		if (n < 1) {
			throw new Bad("请选择购买数量");
		}
		return n;
	}

	private static JsonObject prod(String goodsid) throws Bad {
		JsonObject p = product(goodsid);
		if (p == null) {
			throw new Bad("商品不存在");
		}
		return p;
	}

	private static JsonObject skuOf(JsonObject prod, String skuid) throws Bad {
		JsonObject s = sku(prod, skuid);
		if (s == null) {
			throw new Bad("请选择商品规格");
		}
		return s;
	}

	private static void stock(JsonObject sku, int n) throws Bad {
		if (n > num(str(sku, "stock"), 0)) {
			throw new Bad("库存不足");
		}
	}

	/** One goods line as OrderConfirmGoods/Cart read it. */
	private static JsonObject line(JsonObject u, JsonObject prod, JsonObject sku, int n, double price) {
		JsonObject g = new JsonObject();
		g.addProperty("skuid", num(str(sku, "id"), 0));
		g.addProperty("goodsid", num(str(prod, "id"), 0));
		g.addProperty("memid", num(str(u, "id"), 0));
		g.addProperty("goodsname", str(prod, "goodsname"));
		g.addProperty("shopid", num(str(prod, "shopid"), 1));
		g.addProperty("buycount", n);
		g.addProperty("marketprice", price);
		g.addProperty("total", round(price * n));
		g.addProperty("mainimage", str(prod, "mainimage"));
		g.addProperty("attrvaluenames", str(sku, "attrvaluenames"));
		return g;
	}

	/** The rush buy for robid, on now, with the user's earlier buys counted against its limit. */
	private static JsonObject rush(JsonObject u, String robid, int n) throws Bad {
		JsonObject rb = find(arr(ShopBackend.data(), "rushbuys"), "id", robid);
		if (rb == null) {
			throw new Bad("抢购活动不存在");
		}
		if (CatalogApi.rushState(rb) != 0) {
			throw new Bad(CatalogApi.rushState(rb) == 1 ? "抢购尚未开始" : "抢购已结束");
		}
		int bought = 0;
		for (JsonElement e : arr(u, "orders")) {
			JsonObject o = e.getAsJsonObject();
			if (robid.equals(str(o, "robid")) && !str(o, "orderstate").equals("5")) {
				bought += num(str(orderRow(o), "buycount"), 0);
			}
		}
		if (bought + n > num(str(rb, "limitcount"), 1)) {
			throw new Bad("每人限购" + str(rb, "limitcount") + "件");
		}
		if (n > num(str(rb, "count"), 0)) {
			throw new Bad("库存不足");
		}
		return rb;
	}

	private static JsonObject group(String groupid) throws Bad {
		JsonObject g = find(arr(ShopBackend.data(), "groupbuys"), "id", groupid);
		if (g == null) {
			throw new Bad("拼团活动不存在");
		}
		if (CatalogApi.groupState(g) != 1) {
			throw new Bad(CatalogApi.groupState(g) == 2 ? "拼团尚未开始" : "拼团已结束");
		}
		return g;
	}

	private static double groupPrice(JsonObject g) {
		return Double.parseDouble(CatalogApi.stepPrice(g));
	}

	/** The goods line of a buy-now (1), rush (2) or group (3) purchase; checks, changes nothing. */
	private static JsonObject buyLine(JsonObject u, String status, String goodsid, String skuid, String buycount,
			String robid, String groupid) throws Bad {
		int n = count(buycount);
		JsonObject prod = prod(goodsid), sku = skuOf(prod, skuid);
		stock(sku, n);
		double price = dbl(sku, "marketprice");
		if (status.equals("2")) {
			price = dbl(rush(u, robid, n), "discountprice");
		} else if (status.equals("3")) {
			price = groupPrice(group(groupid));
		}
		return line(u, prod, sku, n, price);
	}

	/** goodsList with the points offer: 100 points make 1 yuan, up to a tenth of the total. */
	private static JsonObject confirm(JsonObject u, JsonArray goods, boolean points) {
		double total = 0;
		for (JsonElement e : goods) {
			total += dbl(e.getAsJsonObject(), "total");
		}
		int score = num(str(u, "myscore"), 0), limit = points ? Math.min(score / 100, (int) (total / 10)) : 0;
		JsonObject d = new JsonObject();
		d.add("goodsList", goods);
		d.addProperty("myintegral", String.valueOf(score));
		d.addProperty("integral", String.valueOf(limit * 100));
		d.addProperty("ordertotal", String.valueOf(round(total)));
		d.addProperty("isuse", limit > 0 ? 1 : 0);
		d.addProperty("limit", limit);
		return d;
	}

	private static JsonObject cartLine(JsonObject u, JsonObject c) {
		JsonObject prod = product(str(c, "goodsid")), sku = sku(prod, str(c, "skuid"));
		JsonObject g = line(u, prod, sku, num(str(c, "buycount"), 1), dbl(sku, "marketprice"));
		g.addProperty("shopcardid", str(c, "shopcardid"));
		return g;
	}

	private static JsonObject order(JsonObject u, String orderid) throws Bad {
		JsonObject o = find(arr(u, "orders"), "orderid", orderid);
		if (o == null) {
			throw new Bad("订单不存在");
		}
		return o;
	}

	/** Moves the order from one of the states to another. */
	private static JsonObject move(JsonObject o, String from, String to, String refused, String done) {
		if (str(o, "orderstate").isEmpty() || !from.contains(str(o, "orderstate"))) {
			return fail(refused);
		}
		o.addProperty("orderstate", to);
		return ok(null, done);
	}

	/** 0 while a complete order has an item not yet reviewed, else 1. */
	private static int judged(JsonObject o) {
		if (!str(o, "orderstate").equals("4")) {
			return 1;
		}
		for (JsonElement e : arr(o, "items")) {
			if (!str(e.getAsJsonObject(), "judgestatus").equals("1")) {
				return 0;
			}
		}
		return 1;
	}

	private static JsonObject orderRow(JsonObject o) {
		JsonObject row = pick(o, "orderid", "ordercode", "total", "gift", "orderstate", "ordertime", "items");
		int n = 0;
		for (JsonElement e : arr(o, "items")) {
			n += num(str(e.getAsJsonObject(), "buycount"), 0);
		}
		row.addProperty("buycount", String.valueOf(n));
		row.addProperty("judgestatus", judged(o));
		return row;
	}

	private static JsonObject address(String receiver, String mobile, JsonObject a) {
		JsonObject d = new JsonObject();
		String[] ids = (str(a, "areaId") + "||").split("\\|", -1);
		d.addProperty("receiver", receiver);
		d.addProperty("mobile", mobile);
		d.addProperty("address", str(a, "areaName") + str(a, "address"));
		d.addProperty("provincecode", ids[0]);
		d.addProperty("citycode", ids[1]);
		d.addProperty("districtcode", ids[2]);
		return d;
	}

	private static JsonObject item(JsonObject u, String orderItemid) throws Bad {
		for (JsonElement e : arr(u, "orders")) {
			JsonObject it = find(arr(e.getAsJsonObject(), "items"), "orderItemid", orderItemid);
			if (it != null) {
				return it;
			}
		}
		throw new Bad("订单商品不存在");
	}

	private static String code(String prefix, int id) {
		return prefix + new SimpleDateFormat("yyyyMMdd").format(new Date()) + id;
	}

	private static JsonObject groupRow(JsonObject go) {
		JsonObject g = find(arr(ShopBackend.data(), "groupbuys"), "id", str(go, "groupid"));
		JsonObject prod = product(str(go, "goodsid"));
		int n = num(str(go, "goodscount"), 1);
		double price = g == null ? 0 : groupPrice(g), prepay = dbl(go, "prepay") * n;
		JsonObject row = pick(go, "groupordercode", "status", "ordertime");
		row.addProperty("id", num(str(go, "groupid"), 0));
		row.addProperty("goodsid", num(str(go, "goodsid"), 0));
		row.addProperty("skuid", num(str(go, "skuid"), 0));
		row.addProperty("shopid", num(str(prod, "shopid"), 1));
		row.addProperty("goodscount", n);
		row.addProperty("goodsname", str(prod, "goodsname"));
		row.addProperty("goodsUrl", str(prod, "mainimage"));
		row.addProperty("price", String.valueOf(round(price)));
		row.addProperty("prepay", String.valueOf(round(prepay)));
		row.addProperty("preprice", String.valueOf(str(go, "status").equals("1") ? 0 : round(prepay)));
		row.addProperty("sum", String.valueOf(round(price * n)));
		if (g != null) {
			row.addProperty("limitcount", str(g, "limitcount"));
			row.addProperty("begintime", time(CatalogApi.at(g, "startsInSeconds")));
			row.addProperty("endtime", time(CatalogApi.at(g, "endsInSeconds")));
			row.addProperty("ordercount", str(g, "ordercount"));
			row.addProperty("secondTime", CatalogApi.secondsTo(g, "endsInSeconds"));
		}
		return row;
	}

	static void register(ShopBackend b) {
		route(b, "/shopcard/getCarCount", (r, u) -> {
			int n = 0;
			for (JsonElement e : arr(u, "cart")) {
				n += num(str(e.getAsJsonObject(), "buycount"), 0);
			}
			return ok(new JsonPrimitive(n));
		});
		route(b, "/goods/saveGoodsInfo", (r, u) -> {
			int n = count(p(r, "buycount"));
			JsonObject prod = prod(p(r, "goodsid")), sku = skuOf(prod, p(r, "skuid"));
			JsonArray cart = arr(u, "cart");
			JsonObject c = find(cart, "skuid", str(sku, "id"));
			stock(sku, n + (c == null ? 0 : num(str(c, "buycount"), 0)));
			if (c == null) {
				c = new JsonObject();
				c.addProperty("shopcardid", String.valueOf(nextId(1, "shopcardid", cart)));
				c.addProperty("goodsid", str(prod, "id"));
				c.addProperty("skuid", str(sku, "id"));
				c.addProperty("buycount", 0);
				cart.add(c);
			}
			c.addProperty("buycount", num(str(c, "buycount"), 0) + n);
			return ok(null, "已加入购物车");
		});
		route(b, "/shopcard/loadingBuyCar", (r, u) -> {
			JsonArray list = page(arr(u, "cart").asList(), p(r, "begin"), e -> cartLine(u, e.getAsJsonObject()));
			if (list.size() == 0) {
				return ok(new JsonArray(), "购物车还是空的，去逛逛吧");
			}
			JsonObject d = new JsonObject();
			d.add("list", list);
			return ok(d);
		});
		route(b, "/shopcard/deleteGoods", (r, u) -> {
			JsonArray sent = arr(r.json, "shopcarList"), cart = arr(u, "cart");
			if (sent.size() == 0) {
				return fail("请选择要删除的商品");
			}
			for (JsonElement e : sent) {
				JsonObject c = find(cart, "shopcardid", str(e.getAsJsonObject(), "shopcardid"));
				if (c != null) {
					cart.remove(c);
				}
			}
			return ok(null, "删除成功");
		});
		route(b, "/shopcard/submitOrdersForCar", (r, u) -> {
			JsonArray sent = arr(r.json, "ascdList"), goods = new JsonArray(), ids = new JsonArray();
			if (sent.size() == 0) {
				return fail("请选择购物车商品");
			}
			for (JsonElement e : sent) {
				JsonObject c = find(arr(u, "cart"), "shopcardid", str(e.getAsJsonObject(), "shopcardid"));
				if (c == null) {
					return fail("购物车商品不存在");
				}
				int n = count(str(e.getAsJsonObject(), "buycount"));
				stock(skuOf(prod(str(c, "goodsid")), str(c, "skuid")), n);
				c.addProperty("buycount", n);
				JsonObject g = cartLine(u, c);
				g.remove("shopcardid");
				goods.add(g);
				ids.add(str(c, "shopcardid"));
			}
			u.add("checkout", ids);
			return ok(confirm(u, goods, true));
		});
		route(b, "/goods/goToBuy", (r, u) -> {
			String status = p(r, "goodsstatus");
			JsonArray goods = new JsonArray();
			goods.add(buyLine(u, status, p(r, "goodsid"), p(r, "skuid"), p(r, "buycount"), p(r, "robid"), p(r, "groupid")));
			JsonArray d = new JsonArray();
			d.add(confirm(u, goods, status.equals("1")));
			return ok(d);
		});
		route(b, "/submitOrders/loadConfimOrders", (r, u) -> {
			JsonObject a = AccountApi.defaultAddress(u);
			return a == null ? ok(null, "请添加收货地址") : ok(address(str(a, "memName"), str(a, "mobile"), a));
		});
		route(b, "/submitOrders/submitOrders", (r, u) -> {
			JsonObject in = r.json;
			String status = p(r, "goodsstatus").isEmpty() ? "1" : p(r, "goodsstatus");
			if (p(r, "receiver").isEmpty() || p(r, "address").isEmpty()) {
				return fail("请选择收货地址");
			}
			JsonArray sent = arr(in, "goodsList"), items = new JsonArray(), goods = new JsonArray();
			if (sent.size() == 0) {
				return fail("没有要购买的商品");
			}
			int orderid = nextId(1001, "orderid", allOrders()), itemid = nextId(1, "orderItemid", allItems());
			for (JsonElement e : sent) {
				JsonObject g = e.getAsJsonObject();
				JsonObject l = buyLine(u, status, str(g, "goodsid"), str(g, "skuid"), str(g, "buycount"), p(r, "robid"), p(r, "groupid"));
				goods.add(l);
				JsonObject it = new JsonObject();
				it.addProperty("orderItemid", String.valueOf(itemid++));
				it.addProperty("goodsid", str(l, "goodsid"));
				it.addProperty("skuid", str(l, "skuid"));
				it.addProperty("goodsname", str(l, "goodsname"));
				it.addProperty("mainimage", str(l, "mainimage"));
				it.addProperty("valuenames", str(l, "attrvaluenames"));
				it.addProperty("attrvaluenames", str(l, "attrvaluenames"));
				it.addProperty("buycount", str(l, "buycount"));
				it.addProperty("discountprice", dbl(l, "marketprice"));
				it.addProperty("total", dbl(l, "total"));
				it.addProperty("judgestatus", "0");
				it.addProperty("status", 0);
				items.add(it);
			}
			JsonObject offer = confirm(u, goods, status.equals("1"));
			int limit = p(r, "isuse").equals("1") ? num(str(offer, "limit"), 0) : 0;
			double total = round(dbl(offer, "ordertotal") - limit);
			JsonObject o = new JsonObject();
			o.addProperty("orderid", String.valueOf(orderid));
			o.addProperty("ordercode", code("E", orderid));
			o.addProperty("memid", str(u, "id"));
			o.addProperty("orderstate", "1");
			o.addProperty("ordertime", time(System.currentTimeMillis()));
			o.addProperty("goodsstatus", status);
			o.addProperty("robid", p(r, "robid"));
			o.addProperty("groupid", p(r, "groupid"));
			for (String k : new String[] {"receiver", "receivercellphone", "provincecode", "citycode", "districtcode", "address"}) {
				o.addProperty(k, p(r, k));
			}
			o.addProperty("total", total);
			o.addProperty("pointCash", limit);
			o.addProperty("gift", String.valueOf((int) total));
			o.add("items", items);
			AccountApi.prepend(u, "orders", o);
			u.addProperty("myscore", num(str(u, "myscore"), 0) - limit * 100);
			JsonArray cart = arr(u, "cart");
			for (JsonElement id : arr(u, "checkout")) {
				JsonObject c = find(cart, "shopcardid", id.getAsString());
				if (c != null && find(goods, "skuid", str(c, "skuid")) != null) {
					cart.remove(c);
				}
			}
			u.remove("checkout");
			JsonObject d = new JsonObject();
			d.addProperty("orderNumber", str(o, "ordercode"));
			d.addProperty("ordertotal", total);
			d.addProperty("goodsstatus", num(status, 1));
			JsonArray out = new JsonArray();
			out.add(d);
			return ok(out, "下单成功");
		});
		route(b, "/pay/getPaymentInit", (r, u) -> {
			JsonObject pay = ShopBackend.data().getAsJsonObject("payment");
			JsonObject d = new JsonObject();
			d.addProperty("alipay_flag", str(pay, "alipay_flag").isEmpty() ? "0" : str(pay, "alipay_flag"));
			d.addProperty("mdmpay_flag", str(pay, "mdmpay_flag").isEmpty() ? "0" : str(pay, "mdmpay_flag"));
			return ok(d);
		});
		route(b, "/pay/payByAlipay", (r, u) -> {
			JsonArray list;
			try {
				list = JsonParser.parseString(p(r, "orderList")).getAsJsonArray();
			} catch (Exception e) {
				list = new JsonArray();
			}
			if (list.size() == 0) {
				return fail("没有要支付的订单");
			}
			StringBuilder nos = new StringBuilder();
			double total = 0;
			for (JsonElement e : list) {
				JsonObject a = e.getAsJsonObject();
				String no = str(a, "orderNumber");
				if (find(arr(u, "orders"), "ordercode", no) == null && find(arr(u, "orders"), "orderid", no) == null
						&& find(arr(u, "groupOrders"), "groupordercode", no) == null
						&& find(arr(u, "groupOrders"), "orderid", no) == null) {
					return fail("订单不存在：" + no);
				}
				nos.append(nos.length() == 0 ? "" : ",").append(no);
				total += dbl(a, "ordertotal");
			}
			String pay = "partner=\"eshop\"&out_trade_no=\"" + nos + "\"&subject=\"订单支付\"&total_fee=\""
					+ String.format("%.2f", total) + "\"&goodsstatus=\"" + str(list.get(0).getAsJsonObject(), "goodsstatus") + "\"";
			return ok(new JsonPrimitive(pay));
		});
		route(b, "/myInfo/getMyOrders", (r, u) -> {
			String want = p(r, "orderstate");
			String states = want.equals("1") ? "1" : want.equals("2") ? "23" : want.equals("4") ? "45" : "12345";
			JsonArray all = new JsonArray();
			for (JsonElement e : arr(u, "orders")) {
				if (states.contains(str(e.getAsJsonObject(), "orderstate"))) {
					all.add(orderRow(e.getAsJsonObject()));
				}
			}
			JsonArray out = page(all.asList(), p(r, "begin"), e -> e);
			return ok(out, out.size() == 0 ? "您还没有相关订单" : "成功");
		});
		route(b, "/myInfo/getOrderDetail", (r, u) -> {
			JsonObject o = order(u, p(r, "orderid"));
			JsonObject d = pick(o, "orderid", "ordercode", "receiver", "receivercellphone", "address", "orderstate", "items", "gift");
			d.addProperty("payCash", str(o, "total"));
			d.addProperty("pointCash", str(o, "pointCash").isEmpty() ? "0" : str(o, "pointCash"));
			d.addProperty("ordertimestr", str(o, "ordertime"));
			d.addProperty("judgestatus", String.valueOf(judged(o)));
			return ok(d);
		});
		route(b, "/myInfo/cancelMyOrder", (r, u) -> {
			JsonObject o = order(u, p(r, "orderid"));
			JsonObject out = move(o, "1", "5", "该订单不能取消", "订单已取消");
			if ("0".equals(str(out, "errorCode"))) {
				u.addProperty("myscore", num(str(u, "myscore"), 0) + num(str(o, "pointCash"), 0) * 100);
			}
			return out;
		});
		route(b, "/myInfo/receiptConfirmation", (r, u) -> move(order(u, p(r, "orderid")), "23", "4", "该订单不能确认收货", "已确认收货"));
		route(b, "/myInfo/deleteMyOrder", (r, u) -> {
			JsonObject o = order(u, p(r, "orderid"));
			if (!"45".contains(str(o, "orderstate"))) {
				return fail("该订单不能删除");
			}
			arr(u, "orders").remove(o);
			return ok(null, "订单已删除");
		});
		route(b, "/getExpressInfo/get", (r, u) -> {
			JsonObject o = order(u, p(r, "id"));
			return o.has("express") ? ok(o.get("express")) : ok(null, "暂无物流信息");
		});
		route(b, "/myInfo/saveGoodsJudgeInfo", (r, u) -> {
			JsonObject o = order(u, p(r, "orderId"));
			JsonArray list = arr(r.json, "orderlist");
			if (!str(o, "orderstate").equals("4")) {
				return fail("订单完成后才能评价");
			}
			if (judged(o) == 1) {
				return fail("该订单已评价");
			}
			if (list.size() == 0) {
				return fail("请先评价");
			}
			for (JsonElement e : list) {
				int score = num(str(e.getAsJsonObject(), "score"), 0);
				if (score < 1 || score > 5) {
					return fail("请先评价");
				}
			}
			JsonArray all = arr(ShopBackend.data(), "comments");
			for (JsonElement e : list) {
				JsonObject s = e.getAsJsonObject();
				JsonObject it = find(arr(o, "items"), "skuid", str(s, "skuid"));
				if (it == null || str(it, "judgestatus").equals("1")) {
					continue;
				}
				it.addProperty("judgestatus", "1");
				JsonObject c = new JsonObject();
				c.addProperty("id", nextId(1, "id", all, arr(u, "comments")));
				c.addProperty("memid", num(str(u, "id"), 0));
				c.addProperty("goodsid", num(str(it, "goodsid"), 0));
				c.addProperty("skuid", num(str(it, "skuid"), 0));
				c.addProperty("cellphone", str(u, "cellphone"));
				c.addProperty("memberimage", str(u, "memberImage"));
				c.addProperty("score", num(str(s, "score"), 5));
				c.addProperty("content", "");
				c.addProperty("showCreatetime", time(System.currentTimeMillis()));
				c.addProperty("orderid", str(o, "orderid"));
				all.add(c);
				arr(u, "comments").add(c.deepCopy());
			}
			u.addProperty("myscore", num(str(u, "myscore"), 0) + num(str(o, "gift"), 0));
			return ok(null, "评价成功");
		});
		route(b, "/Judge/getJudgeList", (r, u) -> {
			JsonArray out = page(arr(u, "comments").asList(), p(r, "pageNo"), e -> {
				JsonObject c = e.getAsJsonObject().deepCopy(), prod = product(str(c, "goodsid"));
				c.addProperty("goodsname", str(prod, "goodsname"));
				c.addProperty("mainimage", str(prod, "mainimage"));
				return c;
			});
			return ok(out, out.size() == 0 ? "" : "成功");
		});
		route(b, "/refund/getGoodsReturnList", (r, u) -> {
			JsonArray all = new JsonArray();
			for (JsonElement e : arr(u, "orders")) {
				JsonObject o = e.getAsJsonObject();
				if (!str(o, "orderstate").equals("4")) {
					continue;
				}
				JsonObject row = pick(o, "orderid", "ordercode", "ordertime");
				JsonArray items = new JsonArray();
				for (JsonElement i : arr(o, "items")) {
					JsonObject it = i.getAsJsonObject(), s = pick(it, "goodsname", "mainimage", "valuenames", "attrvaluenames");
					s.addProperty("id", num(str(it, "orderItemid"), 0));
					s.addProperty("orderid", num(str(o, "orderid"), 0));
					s.addProperty("goodsid", num(str(it, "goodsid"), 0));
					s.addProperty("skuid", num(str(it, "skuid"), 0));
					s.addProperty("buycount", num(str(it, "buycount"), 0));
					s.addProperty("total", str(it, "total"));
					s.addProperty("status", num(str(it, "status"), 0));
					items.add(s);
				}
				row.add("items", items);
				all.add(row);
			}
			JsonArray out = page(all.asList(), p(r, "begin"), e -> e);
			return ok(out, out.size() == 0 ? "暂无可申请售后的订单" : "成功");
		});
		route(b, "/refund/applyAfterSales", (r, u) -> {
			JsonObject o = order(u, p(r, "orderid")), it = find(arr(o, "items"), "orderItemid", p(r, "orderitemid"));
			if (it == null) {
				return fail("订单商品不存在");
			}
			JsonObject d = pick(o, "ordercode", "receiver", "receivercellphone", "address");
			d.addProperty("orderstate", num(str(it, "status"), 0));
			d.addProperty("goodsname", str(it, "goodsname"));
			d.addProperty("buycount", num(str(it, "buycount"), 0));
			d.addProperty("attrvaluenames", str(it, "attrvaluenames"));
			d.addProperty("total", str(it, "total"));
			d.addProperty("mainimage", str(it, "mainimage"));
			return ok(d);
		});
		route(b, "/refund/doGoodsReturn", (r, u) -> {
			JsonObject it = item(u, p(r, "orderItemid"));
			if (p(r, "reason").isEmpty()) {
				return fail("请填写退货原因");
			}
			if (num(str(it, "status"), 0) != 0) {
				return fail("该商品已申请过售后");
			}
			it.addProperty("status", 1);
			it.addProperty("desc", p(r, "reason"));
			it.addProperty("applytime", time(System.currentTimeMillis()));
			return ok(null, "退货申请已提交");
		});
		route(b, "/groupBuyOrder/InitGroupBuyOrder", (r, u) -> {
			JsonObject g = group(p(r, "groupid")), a = AccountApi.defaultAddress(u);
			JsonObject d = new JsonObject();
			d.add("memberAddressEntity", a == null ? new JsonObject() : address(str(a, "memName"), str(a, "mobile"), a));
			d.addProperty("ordercount", num(str(g, "ordercount"), 0));
			d.addProperty("prepay", str(g, "prepay"));
			d.addProperty("limitcount", num(str(g, "limitcount"), 0));
			d.addProperty("begintime", time(CatalogApi.at(g, "startsInSeconds")));
			d.addProperty("endtime", time(CatalogApi.at(g, "endsInSeconds")));
			d.add("steppriceList", arr(g, "steps"));
			return ok(d);
		});
		route(b, "/groupBuyOrder/submitGroupOrders", (r, u) -> {
			JsonObject a = r.json.has("memberAddressEntity") ? r.json.getAsJsonObject("memberAddressEntity") : new JsonObject();
			if (str(a, "receiver").isEmpty() || str(a, "address").isEmpty()) {
				return fail("请选择收货地址");
			}
			JsonObject g = group(p(r, "groupid"));
			int n = count(p(r, "count"));
			JsonObject prod = prod(str(g, "goodsid"));
			JsonObject sku = p(r, "skuid").isEmpty() ? null : skuOf(prod, p(r, "skuid"));
			if (n > num(str(g, "limitcount"), Integer.MAX_VALUE)) {
				return fail("每人限购" + str(g, "limitcount") + "件");
			}
			int id = nextId(1, "orderid", allGroupOrders());
			JsonObject go = new JsonObject();
			go.addProperty("orderid", String.valueOf(id));
			go.addProperty("groupordercode", code("G", id));
			go.addProperty("groupid", str(g, "id"));
			go.addProperty("goodsid", str(g, "goodsid"));
			go.addProperty("skuid", sku == null ? "" : str(sku, "id"));
			go.addProperty("goodscount", n);
			go.addProperty("prepay", str(g, "prepay"));
			go.addProperty("status", "1");
			go.addProperty("ordertime", time(System.currentTimeMillis()));
			go.add("address", a);
			AccountApi.prepend(u, "groupOrders", go);
			JsonObject d = new JsonObject();
			d.addProperty("orderid", str(go, "groupordercode"));
			d.addProperty("ordertotal", String.valueOf(round(dbl(g, "prepay") * n)));
			d.addProperty("goodsstatus", "3");
			return ok(d, "下单成功");
		});
		route(b, "/group/getMyGroupBuyList", (r, u) -> {
			JsonArray out = page(arr(u, "groupOrders").asList(), p(r, "pageNo"), e -> groupRow(e.getAsJsonObject()));
			return ok(out, out.size() == 0 ? "您还没有参加拼团" : "成功");
		});
	}

	private static JsonArray every(String key) {
		JsonArray out = new JsonArray();
		for (JsonElement u : AccountApi.users()) {
			out.addAll(arr(u.getAsJsonObject(), key));
		}
		return out;
	}

	private static JsonArray allOrders() {
		return every("orders");
	}

	private static JsonArray allGroupOrders() {
		return every("groupOrders");
	}

	private static JsonArray allItems() {
		JsonArray out = new JsonArray();
		for (JsonElement o : allOrders()) {
			out.addAll(arr(o.getAsJsonObject(), "items"));
		}
		return out;
	}
}
