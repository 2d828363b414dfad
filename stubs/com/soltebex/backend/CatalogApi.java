/*
 * The backend replacement (a stand-in for the shop's server, which can't be had): the catalogue part.
 * Home page, version and update file, categories, search and its filter drawer, special topics,
 * product detail (plain, group buy, rush buy), product comments, group-buy and rush-buy lists,
 * all computed from the live state in ShopBackend.data().
 */
package com.soltebex.backend;

import static com.soltebex.backend.ShopBackend.data;
import static com.soltebex.backend.ShopBackend.fail;
import static com.soltebex.backend.ShopBackend.find;
import static com.soltebex.backend.ShopBackend.num;
import static com.soltebex.backend.ShopBackend.ok;
import static com.soltebex.backend.ShopBackend.page;
import static com.soltebex.backend.ShopBackend.pick;
import static com.soltebex.backend.ShopBackend.product;
import static com.soltebex.backend.ShopBackend.str;
import static com.soltebex.backend.ShopBackend.time;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

class CatalogApi {

	static void register(ShopBackend b) {
		b.route("/index/index", CatalogApi::index);
		b.route("/controlVersion/getVersion", r -> ok(list(data().getAsJsonObject("version"))));
		b.route("/login/controlVersion/getVersion", r -> ok(list(data().getAsJsonObject("version"))));
		b.route("/goodsClassify/getFirstClassify", r -> ok(map(arr("categories"), c -> pick(c, "id", "name"))));
		b.route("/goodsClassify/getChildClassify", CatalogApi::childClassify);
		b.route("/search/getGoodsList", CatalogApi::goodsList);
		b.route("/search/getScreenInfo", CatalogApi::screenInfo);
		b.route("/specialgoods/getgoodslist", CatalogApi::topicGoods);
		b.route("/goods/getGoodsDetails", CatalogApi::details);
		b.route("/goods/getJudgeList", CatalogApi::judgeList);
		b.route("/group/getGroupBuyList", CatalogApi::groupBuyList);
		b.route("/rob/rushingPurchase", CatalogApi::rushList);
	}

	/* ---------- endpoints ---------- */

	static JsonObject index(ShopBackend.Req r) {
		JsonObject d = new JsonObject();
		d.add("bannerList", map(arr("banners"), b -> b));
		d.add("hotList", map(arr("hot"), h -> h));
		d.add("groupList", map(filter(arr("groupbuys"), g -> groupState(g) == 1), CatalogApi::groupRow));
		d.add("limitList", map(filter(arr("rushbuys"), x -> rushState(x) == 0), CatalogApi::rushRow));
		d.add("specialList", map(arr("topics"), t -> pick(t, "id", "specialname", "speciallabel", "bewrite", "specialurl", "colorcode")));
		return ok(d);
	}

	static JsonObject childClassify(ShopBackend.Req r) {
		JsonObject first = find(arr("categories"), "id", r.params.get("id"));
		if (first == null) {
			return fail("分类不存在");
		}
		return ok(map(first.getAsJsonArray("children"), s -> {
			JsonObject o = pick(s, "id", "name");
			o.add("listThird", map(s.getAsJsonArray("children"), t -> pick(t, "id", "name", "path")));
			return o;
		}));
	}

	static JsonObject goodsList(ShopBackend.Req r) {
		List<JsonObject> list = filter(arr("products"), matcher(r));
		String type = r.params.getOrDefault("type", "0");
		boolean up = "0".equals(r.params.get("sort"));
		Comparator<JsonObject> c;
		if ("1".equals(type)) {
			c = Comparator.comparingInt(p -> -comments(p.get("id").getAsString()).size());
		} else if ("2".equals(type)) {
			c = Comparator.comparingInt(p -> (up ? 1 : -1) * p.get("sales").getAsInt());
		} else if ("3".equals(type)) {
			c = Comparator.comparingDouble(p -> (up ? 1 : -1) * minPrice(p));
		} else {
			c = Comparator.comparing((JsonObject p) -> str(p, "shelftime")).reversed();
		}
		list.sort(c);
		JsonArray page = page(list, r.params.get("begin"), CatalogApi::productRow);
		return ok(page, page.size() == 0 ? "暂无相关商品" : "成功");
	}

	static JsonObject screenInfo(ShopBackend.Req r) {
		Set<String> used = new HashSet<String>();
		for (JsonObject p : filter(arr("products"), matcher(r))) {
			used.add(str(p, "categoryid"));
		}
		JsonArray groups = new JsonArray();
		for (JsonObject first : objects(arr("categories"))) {
			for (JsonObject second : objects(first.getAsJsonArray("children"))) {
				JsonArray kids = map(filter(second.getAsJsonArray("children"), t -> used.contains(str(t, "id"))), t -> pick(t, "id", "name"));
				if (kids.size() > 0) {
					JsonObject g = pick(second, "id", "name");
					g.add("listTwo", kids);
					groups.add(g);
				}
			}
		}
		if (groups.size() == 0) {
			return ok(new JsonArray(), "暂无筛选条件");
		}
		JsonObject d = new JsonObject();
		d.add("categoryList", groups);
		return ok(d);
	}

	static JsonObject topicGoods(ShopBackend.Req r) {
		JsonObject t = find(arr("topics"), "id", r.params.get("specialid"));
		if (t == null) {
			return fail("专题不存在");
		}
		Function<JsonObject, JsonObject> row = p -> {
			JsonObject o = new JsonObject();
			o.addProperty("goodsid", str(p, "id"));
			o.addProperty("goodsshowname", str(p, "goodsname"));
			o.addProperty("goodssummary", str(p, "goodssummary"));
			o.addProperty("price", money(minPrice(p)));
			o.addProperty("saledcount", str(p, "sales"));
			o.addProperty("mainimage", str(p, "mainimage"));
			return o;
		};
		JsonObject d = new JsonObject();
		d.add("mainSpecialList", map(products(t.getAsJsonArray("main")), row));
		d.add("notMainSpecialList", map(products(t.getAsJsonArray("menu")), row));
		return ok(d);
	}

	static JsonObject details(ShopBackend.Req r) {
		JsonObject group = find(arr("groupbuys"), "id", blankToNull(r.params.get("groupid")));
		JsonObject rob = find(arr("rushbuys"), "id", blankToNull(r.params.get("robid")));
		String goodsid = blankToNull(r.params.get("goodsid"));
		if (goodsid == null && group != null) {
			goodsid = str(group, "goodsid");
		}
		if (goodsid == null && rob != null) {
			goodsid = str(rob, "goodsid");
		}
		JsonObject p = product(goodsid);
		if (p == null) {
			return fail("商品不存在或已下架");
		}
		if (blankToNull(r.params.get("groupid")) != null && group == null || blankToNull(r.params.get("robid")) != null && rob == null) {
			return fail("活动不存在");
		}
		String id = str(p, "id");
		JsonObject d = new JsonObject();
		JsonArray images = new JsonArray();
		int n = 0;
		for (JsonElement e : p.getAsJsonArray("images")) {
			JsonObject o = new JsonObject();
			o.addProperty("id", ++n);
			o.addProperty("goodsid", p.get("id").getAsInt());
			o.addProperty("path", e.getAsString());
			o.addProperty("ismaster", n == 1 ? 1 : 0);
			images.add(o);
		}
		d.add("imageList", images);
		List<JsonObject> judges = comments(id);
		d.add("judgeList", map(judges.subList(0, Math.min(3, judges.size())), c -> c));
		JsonArray props = new JsonArray();
		for (JsonObject prop : objects(p.getAsJsonArray("properties"))) {
			JsonObject o = prop.deepCopy();
			o.addProperty("goodsid", p.get("id").getAsInt());
			props.add(o);
		}
		d.add("propertyList", props);
		d.add("skuList", map(p.getAsJsonArray("skus"), s -> {
			JsonObject o = s.deepCopy();
			o.addProperty("goodsid", p.get("id").getAsInt());
			o.addProperty("valuenames", str(s, "attrvaluenames"));
			return o;
		}));
		JsonObject fav = null;
		JsonObject user = ShopBackend.user(r);
		if (user != null && user.has("favourites")) {
			fav = find(user.getAsJsonArray("favourites"), "goodsId", id);
		}
		d.addProperty("collectFlag", fav == null ? "0" : "1");
		d.addProperty("collectid", fav == null ? "" : str(fav, "collectId"));
		for (String k : new String[] {"goodsname", "value1", "value2", "goodsdetailpath", "servicepath", "productpath", "mainimage", "price", "shopid"}) {
			d.add(k, p.get(k));
		}
		d.addProperty("judgeCount", judges.size());
		if (group != null) {
			JsonObject g = new JsonObject();
			g.add("stepPriceList", group.getAsJsonArray("steps"));
			g.add("groupcount", group.get("groupcount"));
			g.addProperty("price", stepPrice(group));
			g.add("robid", group.get("id"));
			g.add("limitcount", group.get("limitcount"));
			g.addProperty("endtimes", secondsTo(group, "endsInSeconds"));
			d.add("groupBuy", g);
		}
		if (rob != null) {
			JsonObject o = new JsonObject();
			o.add("limitcount", rob.get("limitcount"));
			o.addProperty("currentTimestamp", String.valueOf(secondsTo(rob, "endsInSeconds")));
			o.add("robid", rob.get("id"));
			o.add("count", rob.get("count"));
			o.addProperty("discountprice", str(rob, "discountprice"));
			d.add("limitTimeRob", o);
			d.addProperty("price", str(rob, "price"));
		}
		return ok(d);
	}

	static JsonObject judgeList(ShopBackend.Req r) {
		String goodsid = blankToNull(r.params.get("goodsid"));
		if (goodsid == null || product(goodsid) == null) {
			return fail("商品不存在");
		}
		List<JsonObject> all = comments(goodsid);
		String type = r.params.getOrDefault("type", "0");
		int[] counts = new int[4];
		List<JsonObject> shown = new ArrayList<JsonObject>();
		for (JsonObject c : all) {
			int tab = tab(c.get("score").getAsInt());
			counts[0]++;
			counts[tab]++;
			if ("0".equals(type) || String.valueOf(tab).equals(type)) {
				shown.add(c);
			}
		}
		JsonObject d = new JsonObject();
		JsonArray page = page(shown, r.params.get("begin"), c -> c);
		d.add("judgeList", page);
		d.addProperty("quanbu", counts[0]);
		d.addProperty("haoping", counts[1]);
		d.addProperty("zhongping", counts[2]);
		d.addProperty("chaping", counts[3]);
		return ok(d, page.size() == 0 ? "暂无评论" : "成功");
	}

	static JsonObject groupBuyList(ShopBackend.Req r) {
		String type = r.params.getOrDefault("typeFlg", "1");
		List<JsonObject> list = filter(arr("groupbuys"), g -> String.valueOf(groupState(g)).equals(type));
		JsonArray page = page(list, r.params.get("pageNo"), CatalogApi::groupRow);
		return ok(page, page.size() == 0 ? "暂无团购活动" : "成功");
	}

	static JsonObject rushList(ShopBackend.Req r) {
		String type = r.params.getOrDefault("type", "0");
		List<JsonObject> list = filter(arr("rushbuys"), x -> String.valueOf(rushState(x)).equals(type));
		JsonArray page = page(list, r.params.get("begin"), CatalogApi::rushRow);
		return ok(page, page.size() == 0 ? "暂无抢购活动" : "成功");
	}

	/* ---------- rows ---------- */

	static JsonObject productRow(JsonObject p) {
		JsonObject o = new JsonObject();
		o.addProperty("id", str(p, "id"));
		o.addProperty("goodsname", str(p, "goodsname"));
		o.addProperty("mainimage", str(p, "mainimage"));
		o.addProperty("price", money(minPrice(p)));
		o.addProperty("goodstotalsales", str(p, "sales"));
		o.addProperty("goodsstock", String.valueOf(stock(p)));
		o.addProperty("judgeNum", String.valueOf(comments(str(p, "id")).size()));
		return o;
	}

	/** A group buy as GroupBuy reads it: terminalTime counts to the start while coming, to the end while running. */
	static JsonObject groupRow(JsonObject g) {
		JsonObject p = product(str(g, "goodsid"));
		JsonObject o = pick(g, "id", "goodsid", "grouptitle", "groupimg", "price", "gcnt", "groupcount", "limitcount", "ordercount");
		o.addProperty("goodsName", str(p, "goodsname"));
		o.addProperty("goodsUrl", str(p, "mainimage"));
		o.addProperty("mainimage", str(p, "mainimage"));
		o.add("finishPerson", g.get("gcnt"));
		o.add("limitPerson", g.get("gcnt"));
		o.add("stepCost", g.getAsJsonArray("steps"));
		o.addProperty("groupprice", stepPrice(g));
		long toEnd = secondsTo(g, "endsInSeconds");
		o.addProperty("endtimes", toEnd);
		o.addProperty("terminalTime", groupState(g) == 2 ? secondsTo(g, "startsInSeconds") : toEnd);
		o.addProperty("endtime", String.valueOf(at(g, "endsInSeconds")));
		return o;
	}

	/** A rush buy as RushBuy reads it: currentTimestamp is seconds to the end, waitTimestamp milliseconds to the start. */
	static JsonObject rushRow(JsonObject x) {
		JsonObject p = product(str(x, "goodsid"));
		JsonObject o = pick(x, "id", "goodsid", "robtitle", "robimg", "brandname", "goodssummary", "price", "discountprice", "count", "saledcount");
		o.add("robid", x.get("id"));
		o.addProperty("goodsname", str(p, "goodsname"));
		o.addProperty("mainimage", str(p, "mainimage"));
		o.addProperty("limitcount", str(x, "limitcount"));
		o.addProperty("stock", x.get("count").getAsInt());
		o.addProperty("stockcount", x.get("count").getAsInt() + x.get("saledcount").getAsInt());
		o.addProperty("totalsales", p.get("sales").getAsInt());
		o.addProperty("starttime", time(at(x, "startsInSeconds")));
		o.addProperty("endtime", time(at(x, "endsInSeconds")));
		o.addProperty("currentTimestamp", secondsTo(x, "endsInSeconds"));
		o.addProperty("waitTimestamp", Math.max(0, at(x, "startsInSeconds") - System.currentTimeMillis()));
		return o;
	}

	/* ---------- helpers ---------- */

	static JsonArray arr(String key) {
		return data().getAsJsonArray(key);
	}

	static List<JsonObject> products(JsonArray ids) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : ids) {
			JsonObject p = product(e.getAsString());
			if (p != null) {
				out.add(p);
			}
		}
		return out;
	}

	/** The product's comments, newest first. */
	static List<JsonObject> comments(String goodsid) {
		List<JsonObject> list = filter(arr("comments"), c -> str(c, "goodsid").equals(goodsid));
		list.sort(Comparator.comparing((JsonObject c) -> str(c, "showCreatetime")).reversed());
		return list;
	}

	/** Score tab: 1 good (4-5), 2 medium (3), 3 bad (1-2). */
	static int tab(int score) {
		return score >= 4 ? 1 : score == 3 ? 2 : 3;
	}

	static double minPrice(JsonObject p) {
		double min = Double.MAX_VALUE;
		for (JsonObject s : objects(p.getAsJsonArray("skus"))) {
			min = Math.min(min, Double.parseDouble(str(s, "marketprice")));
		}
		return min;
	}

	static int stock(JsonObject p) {
		int n = 0;
		for (JsonObject s : objects(p.getAsJsonArray("skus"))) {
			n += s.get("stock").getAsInt();
		}
		return n;
	}

	/** The current price of a group buy: the first step whose head count is not yet passed, else the last. */
	static String stepPrice(JsonObject g) {
		JsonArray steps = g.getAsJsonArray("steps");
		int count = g.get("groupcount").getAsInt();
		for (JsonObject s : objects(steps)) {
			if (count <= Integer.parseInt(str(s, "stepPersoon"))) {
				return str(s, "stepCost");
			}
		}
		return str(steps.get(steps.size() - 1).getAsJsonObject(), "stepCost");
	}

	/** Products matching categoryid (a first or second level id takes its descendants; empty or 0 is all), keyword and price range. */
	static Predicate<JsonObject> matcher(ShopBackend.Req r) {
		String cat = blankToNull(r.params.get("categoryid"));
		Set<String> cats = "0".equals(cat) || cat == null ? null : thirdIds(cat);
		String kw = blankToNull(r.params.get("keyword"));
		double from = num(r.params.get("fromprice"), Double.NEGATIVE_INFINITY), to = num(r.params.get("toprice"), Double.POSITIVE_INFINITY);
		return p -> (cats == null || cats.contains(str(p, "categoryid")))
				&& (kw == null || str(p, "goodsname").contains(kw.trim()))
				&& minPrice(p) >= from && minPrice(p) <= to;
	}

	static Set<String> thirdIds(String id) {
		Set<String> out = new HashSet<String>();
		for (JsonObject first : objects(arr("categories"))) {
			for (JsonObject second : objects(first.getAsJsonArray("children"))) {
				for (JsonObject third : objects(second.getAsJsonArray("children"))) {
					if (id.equals(str(first, "id")) || id.equals(str(second, "id")) || id.equals(str(third, "id"))) {
						out.add(str(third, "id"));
					}
				}
			}
		}
		return out;
	}

	/** 1 running, 2 coming, 3 finished. */
	static int groupState(JsonObject g) {
		long now = System.currentTimeMillis();
		return now < at(g, "startsInSeconds") ? 2 : now < at(g, "endsInSeconds") ? 1 : 3;
	}

	/** 0 current, 1 coming, 2 over. */
	static int rushState(JsonObject x) {
		long now = System.currentTimeMillis();
		return now < at(x, "startsInSeconds") ? 1 : now < at(x, "endsInSeconds") ? 0 : 2;
	}

	/** The absolute time (ms) of a seed offset in seconds from the moment the seed was loaded. */
	static long at(JsonObject o, String offsetKey) {
		return ShopBackend.loadedAt() + o.get(offsetKey).getAsLong() * 1000L;
	}

	static long secondsTo(JsonObject o, String offsetKey) {
		return Math.max(0, (at(o, offsetKey) - System.currentTimeMillis()) / 1000L);
	}

	static String money(double d) {
		return String.format("%.2f", d);
	}

	static String blankToNull(String s) {
		return s == null || s.trim().isEmpty() || "null".equals(s) ? null : s.trim();
	}

	static JsonArray list(JsonElement one) {
		JsonArray a = new JsonArray();
		a.add(one);
		return a;
	}

	static List<JsonObject> objects(JsonArray a) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		if (a != null) {
			for (JsonElement e : a) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	static List<JsonObject> filter(JsonArray a, Predicate<JsonObject> keep) {
		List<JsonObject> out = objects(a);
		out.removeIf(keep.negate());
		return out;
	}

	static JsonArray map(JsonArray a, Function<JsonObject, JsonObject> f) {
		return map(objects(a), f);
	}

	static JsonArray map(List<JsonObject> list, Function<JsonObject, JsonObject> f) {
		JsonArray out = new JsonArray();
		for (JsonObject o : list) {
			out.add(f.apply(o));
		}
		return out;
	}
}
