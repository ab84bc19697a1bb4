/*
 * Answers the merchant app's routes from the JSON tables MerchantServer holds in memory, with no
 * SMS gateway or cloud service behind it. Tokens live only in s.tokens, so every login is lost
 * with the process. A handler refuses bad input by throwing Fail, which call turns into a status
 * and message. An unknown route answers 404, and on every route outside OPEN a missing or stale
 * token answers 100.
 */
package com.belrimex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The endpoints of the stand-in merchant server (see MerchantServer): each reads the params the
 * app sends, checks them against the in-memory tables and answers {status, message, data}.
 * Rows belong to a shop through o_shop_id; the token picks the shop.
 */
class MerchantApi {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    // 不需要 token 的接口
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("site/get-system-info", "site/upload",
            "v1shop/shop/login", "v1shop/shop/get-reg-sms-code", "v1shop/shop/get-change-pwd-sms-code",
            "v1shop/shop/register-apply", "v1shop/shop/reset-pwd", "v1shop/shop/get-user-info-by-uid"));

    private final MerchantServer s;
    private final Map<String, Function<Call, JsonObject>> routes = new HashMap<>();

    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    final class Call {
        final Map<String, String> p;
        final JsonObject shop;
        final Map<String, MerchantServer.Upload> files;

        Call(Map<String, String> p, JsonObject shop, Map<String, MerchantServer.Upload> files) {
            this.p = p;
            this.shop = shop;
            this.files = files;
        }

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        String need(String k) {
            String v = get(k);
            if (v.isEmpty()) throw new Fail(300, "缺少参数：" + k);
            return v;
        }

        String shopId() {
            return str(shop, "id");
        }
    }

    MerchantApi(MerchantServer server) {
        this.s = server;
        for (String t : s.db.keySet()) {
            if (s.db.get(t).isJsonArray()) for (JsonObject row : rows(t)) fill(row, t);
        }
        // site
        routes.put("site/get-system-info", c -> ok("", s.system().deepCopy()));
        routes.put("site/upload", this::upload);
        // shop
        routes.put("v1shop/shop/login", this::login);
        routes.put("v1shop/shop/get-shop-info", c -> ok("", shopOut(c.shop, c.get("token"))));
        routes.put("v1shop/shop/logout", c -> {
            s.tokens.remove(c.get("token"));
            return ok("退出成功", null);
        });
        routes.put("v1shop/shop/update-pwd", this::updatePwd);
        routes.put("v1shop/shop/get-reg-sms-code", c -> smsCode(c, false));
        routes.put("v1shop/shop/get-change-pwd-sms-code", c -> smsCode(c, true));
        routes.put("v1shop/shop/register-apply", this::register);
        routes.put("v1shop/shop/reset-pwd", this::resetPwd);
        routes.put("v1shop/shop/get-user-info-by-uid", this::userByUid);
        routes.put("v1shop/rongyun/get-token", c -> ok("", obj("rongyun_token", "rong:" + c.shopId())));
        // food
        routes.put("v1shop/food/list", this::foodList);
        routes.put("v1shop/food/item", c -> ok("", foodOut(mine("foods", c, "goods_food_id"))));
        routes.put("v1shop/food/add", this::foodAdd);
        routes.put("v1shop/food/sale", this::foodSale);
        routes.put("v1shop/food/delete", c -> {
            table("foods").remove(mine("foods", c, "goods_food_id"));
            return ok("删除成功", null);
        });
        routes.put("v1shop/food/update-price-and-num", this::foodPrice);
        routes.put("v1shop/food-type/childrens", c -> ok("", table("food_types").deepCopy()));
        routes.put("v1shop/unit/list", c -> ok("", table("units").deepCopy()));
        routes.put("v1shop/special-service/list", c -> ok("", table("special_services").deepCopy()));
        // garden
        routes.put("v1shop/garden/new-get-garden-list", this::gardenList);
        routes.put("v1shop/garden/get-garden-item", c -> ok("", gardenOut(mine("gardens", c, "goods_garden_id"))));
        routes.put("v1shop/garden/add", c -> gardenSave(c, null));
        routes.put("v1shop/garden/update", c -> gardenSave(c, mine("gardens", c, "goods_garden_id")));
        routes.put("v1shop/garden/sale", this::gardenSale);
        routes.put("v1shop/garden/delete", this::gardenDelete);
        routes.put("v1shop/garden/verify", this::gardenVerify);
        routes.put("v1shop/garden/get-garden-type-list", c -> ok("", table("garden_types").deepCopy()));
        routes.put("v1shop/plant-record/list", c -> {
            String og = c.need("order_garden_id");
            return ok("", page(newest(filter(mineRows("plant_records", c), r -> og.equals(str(r, "o_order_garden_id")))), c, JsonObject::deepCopy));
        });
        routes.put("v1shop/dev/get-video-url", this::videoUrl);
        // order
        routes.put("v1shop/order/new-list", this::orderList);
        routes.put("v1shop/order/send", this::orderSend);
        routes.put("v1shop/order/finish-prepare", this::orderPrepared);
        routes.put("v1shop/order/finish", this::orderFinish);
        routes.put("v1shop/order/get-logistic-company-list", c -> ok("", table("logistic_companies").deepCopy()));
        routes.put("v1shop/order/order-shop-refund-list", c -> ok("", page(newest(mineRows("refunds", c)), c, this::refundOut)));
        routes.put("v1shop/order/order-shop-refund-detail", this::refundDetail);
        routes.put("v1shop/order/order-shop-refund-verify", this::refundVerify);
        routes.put("v1shop/comment/detail", this::commentScores);
        routes.put("v1shop/comment/order-comment", this::orderComment);
        routes.put("v1shop/comment/get-comment-list-by-food", this::foodComments);
        routes.put("v1shop/shop-logistic/info", c -> ok("", c.shop.getAsJsonObject("logistic").deepCopy()));
        routes.put("v1shop/shop-logistic/set", this::logisticSet);
        // money
        routes.put("v1shop/money/log", this::moneyLog);
        routes.put("v1shop/shop-account-out/bank-list", c -> ok("", table("banks").deepCopy()));
        routes.put("v1shop/shop-account-out/presented-money", c -> ok("", obj("money", money(presented(c)))));
        routes.put("v1shop/shop-account-out/apply", this::withdrawApply);
        routes.put("v1shop/shop-account-out/list", c -> ok("", page(newest(mineRows("withdrawals", c)), c, JsonObject::deepCopy)));
        routes.put("v1shop/shop-account-out/write-invoice", this::writeInvoice);
        routes.put("v1shop/coupon/add", this::couponAdd);
        routes.put("v1shop/coupon/list", c -> {
            JsonArray a = new JsonArray();
            newest(mineRows("coupons", c)).forEach(a::add);
            return ok("", a.deepCopy());
        });
        routes.put("v1shop/statistic/get-statistic-info", this::statistic);
        // messages
        routes.put("v1shop/notice/list", c -> ok("", page(newest(mineRows("notices", c)), c, JsonObject::deepCopy)));
        routes.put("v1shop/notice/del", c -> {
            table("notices").remove(mine("notices", c, "id"));
            return ok("删除成功", null);
        });
        routes.put("v1shop/shop-notice/info", c -> ok("", obj("content", str(c.shop, "notice"))));
        routes.put("v1shop/shop-notice/index", c -> {
            c.shop.addProperty("notice", c.need("content"));
            return ok("发布成功", null);
        });
        routes.put("v1shop/feedback/create", c -> {
            String content = c.need("content");
            newRow("feedbacks", c).addProperty("content", content);
            return ok("提交成功，感谢您的反馈", null);
        });
    }

    JsonObject call(String route, Map<String, String> p, Map<String, MerchantServer.Upload> files) {
        Function<Call, JsonObject> h = routes.get(route);
        if (h == null) return res(404, "没有这个接口：" + route);
        JsonObject shop = null;
        if (!OPEN.contains(route)) {
            String id = s.tokens.get(p.getOrDefault("token", ""));
            shop = id == null ? null : byId("shops", id);
            if (shop == null) return res(100, "请重新登录");
        }
        try {
            return h.apply(new Call(p, shop, files));
        } catch (Fail f) {
            return res(f.status, f.getMessage());
        }
    }

    // ---------------- site / shop ----------------

    private JsonObject upload(Call c) {
        MerchantServer.Upload f = c.files.get("file");
        if (f == null || f.bytes.length == 0) throw new Fail(300, "没有收到文件");
        JsonObject r = res(200, "上传成功");
        r.addProperty("res_url", s.baseUrl() + "/files/" + s.store(f.name, f.bytes));
        return r;
    }

    private JsonObject login(Call c) {
        JsonObject shop = find("shops", "phone", c.need("phone"));
        if (shop == null || !c.need("password").equals(str(shop, "password"))) throw new Fail(300, "手机号或密码错误");
        if ("0".equals(str(shop, "verify_state"))) throw new Fail(399, "账号还未审核");
        if ("-1".equals(str(shop, "verify_state"))) throw new Fail(388, "账号审核未通过");
        shop.addProperty("reg_id", c.get("reg_id"));
        String token = UUID.randomUUID().toString().replace("-", "");
        s.tokens.put(token, str(shop, "id"));
        return ok("登录成功", shopOut(shop, token));
    }

    private JsonObject shopOut(JsonObject shop, String token) {
        JsonObject u = shop.deepCopy();
        for (String k : new String[]{"password", "reg_id", "money", "notice", "logistic"}) u.remove(k);
        u.addProperty("token", token);
        return u;
    }

    private JsonObject updatePwd(Call c) {
        String old = c.need("password"), pwd = c.need("new_password");
        if (!old.equals(str(c.shop, "password"))) throw new Fail(300, "原密码错误");
        if (pwd.length() < 6) throw new Fail(300, "新密码至少6位");
        c.shop.addProperty("password", pwd);
        return ok("密码修改成功", null);
    }

    private JsonObject smsCode(Call c, boolean mustExist) {
        String phone = c.need("phone");
        if (!phone.matches("1\\d{10}")) throw new Fail(300, "手机号格式不正确");
        boolean exists = find("shops", "phone", phone) != null;
        if (mustExist && !exists) throw new Fail(300, "该手机号未注册");
        if (!mustExist && exists) throw new Fail(300, "该手机号已注册");
        // No SMS is sent: the code, zero-padded by %06d (42 gives 000042), is kept in s.smsCodes
        // and printed to standard output, where a tester has to read it.
        String code = String.format("%06d", s.random.nextInt(1000000));
        s.smsCodes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return ok("验证码已发送", null);
    }

    private void checkCode(String phone, String code) {
        if (!code.equals(s.smsCodes.get(phone))) throw new Fail(300, "验证码错误");
    }

    private JsonObject register(Call c) {
        String phone = c.need("phone"), pwd = c.need("password");
        checkCode(phone, c.need("code"));
        if (find("shops", "phone", phone) != null) throw new Fail(300, "该手机号已注册");
        if (pwd.length() < 6) throw new Fail(300, "密码至少6位");
        String role = c.need("role");
        if (!role.matches("[0-4]")) throw new Fail(300, "身份不正确");
        c.need("name");
        JsonObject shop = newRow("shops", null);
        for (String k : new String[]{"phone", "password", "role", "name", "logo", "address", "lng", "lat", "realname", "id_num",
                "bank_card_no", "id_pic_a", "id_pic_b", "id_pic_c", "discription", "shop_type", "business_name", "business_no"}) {
            shop.addProperty(k, c.get(k));
        }
        shop.add("apply_pics", urls(c.get("pics"), "pic"));
        shop.addProperty("verify_state", "0");
        s.smsCodes.remove(phone);
        return ok("申请已提交，请等待审核", null);
    }

    private JsonObject resetPwd(Call c) {
        String phone = c.need("phone"), pwd = c.need("password");
        JsonObject shop = find("shops", "phone", phone);
        if (shop == null) throw new Fail(300, "该手机号未注册");
        checkCode(phone, c.need("code"));
        if (pwd.length() < 6) throw new Fail(300, "密码至少6位");
        shop.addProperty("password", pwd);
        s.smsCodes.remove(phone);
        s.tokens.values().removeIf(str(shop, "id")::equals);
        return ok("密码已重置，请重新登录", null);
    }

    private JsonObject userByUid(Call c) {
        JsonObject u = byId("users", c.need("uid").replaceFirst("^u_", ""));
        if (u == null) throw new Fail(300, "用户不存在");
        JsonObject d = obj("nickname", str(u, "nickname"));
        d.addProperty("logo", str(u, "logo"));
        return ok("", d);
    }

    // ---------------- food ----------------

    private JsonObject foodList(Call c) {
        List<JsonObject> all = mineRows("foods", c);
        String vs = c.get("verify_state"), sale = c.get("is_on_sale"), q = c.get("search");
        JsonObject d = new JsonObject();
        d.addProperty("sale_goods_num", count(all, f -> is(f, "verify_state", "1") && is(f, "is_on_sale", "1")) + "");
        d.addProperty("not_sale_goods_num", count(all, f -> is(f, "verify_state", "1") && is(f, "is_on_sale", "0")) + "");
        d.addProperty("verifing_goods_num", count(all, f -> is(f, "verify_state", "0")) + "");
        d.addProperty("verify_fail_goods_num", count(all, f -> is(f, "verify_state", "-1")) + "");
        List<JsonObject> hit = filter(all, f -> (vs.isEmpty() || is(f, "verify_state", vs))
                && (sale.isEmpty() || is(f, "is_on_sale", sale)) && str(f, "name").contains(q));
        d.add("goods_food_list", page(newest(hit), c, this::foodOut));
        return ok("", d);
    }

    private JsonObject foodOut(JsonObject f) {
        JsonObject o = f.deepCopy();
        List<JsonObject> cs = filter(rows("comments"), x -> is(x, "goods_food_id", str(f, "id")));
        o.addProperty("comment_num", cs.size() + "");
        o.addProperty("goods_score", avg(cs, "score"));
        return o;
    }

    private JsonObject foodAdd(Call c) {
        String treeId = c.need("tree_id"), foodName = c.need("food_name");
        if (foodType(treeId) == null) throw new Fail(300, "品类不存在");
        String garden = c.get("garden_id");
        if (!garden.isEmpty()) mineById("gardens", c, garden);
        JsonArray attrs = new JsonArray();
        attrs.add(kv("名字", foodName));
        if (!c.get("food_attr_json").isEmpty()) {
            try {
                for (JsonElement e : JsonParser.parseString(c.get("food_attr_json")).getAsJsonArray()) {
                    JsonObject a = e.getAsJsonObject();
                    attrs.add(kv(a.get("key").getAsString(), a.get("value").getAsString()));
                }
            } catch (RuntimeException e) {
                throw new Fail(300, "规格格式不正确");
            }
        }
        JsonObject f = new JsonObject();
        f.addProperty("tree_id", treeId);
        f.addProperty("name", c.need("goods_name"));
        f.addProperty("price", money(positive(c, "price")));
        f.addProperty("unit", c.need("unit"));
        f.addProperty("left_amount", amount(c, "left_amount"));
        for (String k : new String[]{"brand", "from_place", "is_local_food", "certificate", "discription", "heavy", "garden_id"}) {
            f.addProperty(k, c.get(k));
        }
        f.addProperty("from_place_lng", c.get("from_place_lng").equals("null") ? "" : c.get("from_place_lng"));
        f.addProperty("from_place_lat", c.get("from_place_lat").equals("null") ? "" : c.get("from_place_lat"));
        f.addProperty("special_service", c.get("special_services"));
        f.add("goods_food_attrs", attrs);
        f.add("goods_banners", urls(c.get("banners"), "url"));
        f.add("goods_pics", urls(c.get("pics"), "url"));
        String logo = c.get("logo");
        f.addProperty("pic", logo.isEmpty() && f.getAsJsonArray("goods_banners").size() > 0
                ? str(f.getAsJsonArray("goods_banners").get(0).getAsJsonObject(), "url") : logo);
        JsonObject row = newRow("foods", c);
        for (String k : f.keySet()) row.add(k, f.get(k));
        return ok("发布成功，请等待审核", null);
    }

    private JsonObject foodSale(Call c) {
        JsonObject f = mine("foods", c, "goods_food_id");
        String sale = c.need("is_on_sale");
        if (!sale.matches("[01]")) throw new Fail(300, "is_on_sale 只能是 0 或 1");
        if (!is(f, "verify_state", "1")) throw new Fail(300, "菜品还未通过审核");
        f.addProperty("is_on_sale", sale);
        return ok(sale.equals("1") ? "已恢复上架" : "已下架", null);
    }

    private JsonObject foodPrice(Call c) {
        JsonObject f = mine("foods", c, "goods_food_id");
        String price = money(positive(c, "price")), left = amount(c, "left_amount");
        f.addProperty("price", price);
        f.addProperty("left_amount", left);
        return ok("保存成功", null);
    }

    private JsonObject foodType(String id) {
        for (JsonObject t : rows("food_types"))
            for (JsonElement s1 : t.getAsJsonArray("sons"))
                for (JsonElement s2 : s1.getAsJsonObject().getAsJsonArray("sons"))
                    if (is(s2.getAsJsonObject(), "id", id)) return s2.getAsJsonObject();
        return null;
    }

    // ---------------- garden ----------------

    private JsonObject gardenList(Call c) {
        List<JsonObject> all = mineRows("gardens", c);
        String vs = c.get("verify_state"), state = c.get("state");
        JsonObject d = new JsonObject();
        d.addProperty("count_dcl", count(all, g -> is(g, "verify_state", "1") && is(g, "state", "2")) + "");
        List<JsonObject> hit = filter(all, g -> (vs.isEmpty() || is(g, "verify_state", vs)) && (state.isEmpty() || is(g, "state", state)));
        d.add("goodsGardens", page(newest(hit), c, g -> {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "o_goods_garden_type_id", "pic", "name", "area", "flow_fee", "help_fee",
                    "land_fee", "address", "state", "verify_state", "create_time"}) {
                o.addProperty(k, str(g, k));
            }
            return o;
        }));
        return ok("", d);
    }

    private JsonObject gardenOut(JsonObject g) {
        JsonObject o = g.deepCopy();
        JsonObject type = byId("garden_types", str(g, "o_goods_garden_type_id"));
        o.addProperty("goods_garden_type_name", str(type, "name"));
        JsonArray foods = new JsonArray();
        for (JsonObject f : rows("foods")) {
            if (is(f, "garden_id", str(g, "id")) && is(f, "o_shop_id", str(g, "o_shop_id")) && is(f, "verify_state", "1")) foods.add(foodOut(f));
        }
        o.add("goods_food_list", foods);
        JsonArray records = new JsonArray();
        String og = str(g, "o_order_garden_id");
        if (!og.isEmpty()) newest(filter(rows("plant_records"), r -> is(r, "o_order_garden_id", og))).stream().limit(3).forEach(records::add);
        o.add("plant_record", records.deepCopy());
        return o;
    }

    private JsonObject gardenSave(Call c, JsonObject g) {
        String name = c.need("name");
        for (String k : new String[]{"area", "flow_fee", "help_fee", "land_fee", "adoption_fee"}) {
            if (!c.get(k).isEmpty() && !isNum(c.get(k))) throw new Fail(300, k + " 必须是数字");
        }
        if (num(c.need("area")) <= 0) throw new Fail(300, "面积必须大于0");
        c.need("contact_person");
        c.need("contact_phone");
        c.need("address");
        String type = c.get("garden_type_id");
        if (!type.isEmpty() && byId("garden_types", type) == null) throw new Fail(300, "菜园类型不存在");
        boolean add = g == null;
        if (add) g = newRow("gardens", c);
        g.addProperty("name", name);
        for (String k : new String[]{"area", "flow_fee", "adoption_fee", "help_fee", "land_fee", "land_warrant", "purpose",
                "contact_person", "contact_phone", "address", "lng", "lat", "main_food", "discription", "video", "video_pic"}) {
            g.addProperty(k, c.get(k).isEmpty() && k.endsWith("_fee") ? "0" : c.get(k));
        }
        if (!type.isEmpty()) g.addProperty("o_goods_garden_type_id", type);
        g.add("banners", urls(c.get("banners"), "url"));
        g.add("pics", urls(c.get("pics"), "url"));
        g.addProperty("pic", c.get("logo"));
        if (add || is(g, "verify_state", "-1")) {
            g.addProperty("verify_state", "0");
            g.addProperty("verify_reason", "");
        }
        fill(g, "gardens");
        return ok(add ? "发布成功，请等待审核" : "保存成功", null);
    }

    private JsonObject gardenSale(Call c) {
        JsonObject g = mine("gardens", c, "goods_garden_id");
        String sale = c.need("is_on_sale");
        if (!is(g, "verify_state", "1")) throw new Fail(300, "菜园还未通过审核");
        if (sale.equals("1") && is(g, "state", "0")) g.addProperty("state", "1");
        else if (sale.equals("0") && is(g, "state", "1")) g.addProperty("state", "0");
        else throw new Fail(300, "菜园当前状态不能" + (sale.equals("1") ? "上架" : "下架"));
        return ok(sale.equals("1") ? "已恢复出租" : "已下架", null);
    }

    private JsonObject gardenDelete(Call c) {
        JsonObject g = mine("gardens", c, "goods_garden_id");
        if (is(g, "state", "2") || is(g, "state", "3")) throw new Fail(300, "菜园已有租户，不能删除");
        table("gardens").remove(g);
        return ok("删除成功", null);
    }

    private JsonObject gardenVerify(Call c) {
        JsonObject g = mine("gardens", c, "goods_garden_id");
        String pass = c.need("is_pass");
        if (!is(g, "state", "2") || !g.has("order_info")) throw new Fail(300, "没有待处理的租赁申请");
        if (pass.equals("1")) {
            g.addProperty("state", "3");
            g.getAsJsonObject("order_info").addProperty("verify_time", now());
        } else if (pass.equals("0")) {
            g.addProperty("state", "1");
            g.remove("order_info");
            g.addProperty("o_order_garden_id", "");
        } else {
            throw new Fail(300, "is_pass 只能是 0 或 1");
        }
        return ok(pass.equals("1") ? "已同意租赁申请" : "已拒绝租赁申请", null);
    }

    private JsonObject videoUrl(Call c) {
        JsonObject g = mine("gardens", c, "goods_garden_id");
        String id = c.need("id");
        for (JsonElement d : g.getAsJsonArray("dev_list")) {
            if (is(d.getAsJsonObject(), "id", id)) {
                // 接入摄像头平台的摄像头答它的平台地址，其余答 rtsp 流
                String platform = str(d.getAsJsonObject(), "platform_url");
                return ok("", obj("url", !platform.isEmpty() ? platform : s.baseUrl().replaceFirst("^http", "rtsp") + "/live/" + id));
            }
        }
        throw new Fail(300, "摄像头不存在");
    }

    // ---------------- order ----------------

    private static final List<List<String>> ORDER_TABS = Arrays.asList(null, Arrays.asList("1", "2"),
            Arrays.asList("3", "4", "5"), Arrays.asList("6"));

    private JsonObject orderList(Call c) {
        List<JsonObject> all = mineRows("orders", c);
        int tab = (int) num(c.get("state"));
        List<String> states = tab > 0 && tab < ORDER_TABS.size() ? ORDER_TABS.get(tab) : null;
        JsonObject d = new JsonObject();
        d.addProperty("count_dcl", count(all, o -> ORDER_TABS.get(1).contains(str(o, "state"))) + "");
        d.add("order_list", page(newest(filter(all, o -> states == null || states.contains(str(o, "state")))), c, JsonObject::deepCopy));
        return ok("", d);
    }

    private JsonObject orderSend(Call c) {
        JsonObject o = mine("orders", c, "order_shop_id");
        if (!is(o, "state", "1") && !is(o, "state", "2")) throw new Fail(300, "订单当前状态不能发货");
        String method = c.get("delivery_method");
        if (method.equals("1")) {
            o.addProperty("logistic_person", c.need("logistic_person"));
            o.addProperty("logistic_phone", c.need("logistic_phone"));
        } else {
            String code = method.isEmpty() ? str(o, "logistic_com_code") : c.need("logistic_com_code");
            JsonObject com = find("logistic_companies", "code", code);
            if (com == null) throw new Fail(300, "请选择物流公司");
            o.addProperty("logistic_com_code", code);
            o.addProperty("logistic_com_name", str(com, "name"));
            o.addProperty("logistic_no", code.equals("shunfeng") && c.get("logistic_no").isEmpty() ? "" : c.need("logistic_no"));
            method = "2";
        }
        o.addProperty("delivery_method", method);
        o.addProperty("state", "3");
        o.addProperty("update_time", now());
        return ok("发货成功", null);
    }

    private JsonObject orderPrepared(Call c) {
        JsonObject o = mine("orders", c, "order_shop_id");
        if (!is(o, "state", "1")) throw new Fail(300, "订单不在备货中");
        o.addProperty("state", "2");
        o.addProperty("delivery_method", "0");
        o.addProperty("update_time", now());
        return ok("备货完成，等待平台配送", null);
    }

    private JsonObject orderFinish(Call c) {
        JsonObject o = mine("orders", c, "order_shop_id");
        if (!is(o, "state", "3") && !is(o, "state", "4")) throw new Fail(300, "订单还未发货或已送达");
        o.addProperty("state", "5");
        o.addProperty("delivery_time", now());
        o.addProperty("update_time", now());
        moneyChange(c, "订单收入 " + str(o, "trade_no"), num(str(o, "price_payable")) + num(str(o, "price_gift_card_money")));
        return ok("订单已送达", null);
    }

    private JsonObject refundFood(JsonObject r) {
        JsonObject order = byId("orders", str(r, "o_order_shop_id"));
        if (order != null) {
            for (JsonElement e : order.getAsJsonArray("orderShopFoods")) {
                JsonObject f = e.getAsJsonObject();
                if (is(f, "o_goods_food_id", str(r, "o_goods_food_id"))) return f;
            }
        }
        return null;
    }

    private JsonObject refundOut(JsonObject r) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "trade_no", "state", "price_all", "create_time"}) o.addProperty(k, str(r, k));
        JsonArray foods = new JsonArray();
        JsonObject f = refundFood(r);
        if (f != null) {
            JsonObject x = new JsonObject();
            x.addProperty("id", str(f, "o_goods_food_id"));
            for (String k : new String[]{"goods_food_pic", "goods_food_name", "unit_price", "unit", "num", "total_price"}) x.addProperty(k, str(f, k));
            foods.add(x);
        }
        o.add("refund_food", foods);
        return o;
    }

    private JsonObject refundDetail(Call c) {
        JsonObject r = mine("refunds", c, "order_shop_refund_id");
        JsonObject d = new JsonObject();
        JsonObject ref = r.deepCopy();
        ref.remove("pics");
        d.add("order_shop_refund", ref);
        JsonObject order = byId("orders", str(r, "o_order_shop_id"));
        JsonObject os = new JsonObject();
        for (String k : new String[]{"trade_no", "price_all", "price_logistic", "price_discount", "price_gift_card_money",
                "price_payable", "contact_person", "contact_phone", "address"}) {
            os.addProperty(k, str(order, k));
        }
        d.add("orderShop", os);
        JsonArray pics = new JsonArray();
        int i = 1;
        for (JsonElement e : r.getAsJsonArray("pics")) {
            JsonObject p = obj("id", (i++) + "");
            p.addProperty("o_order_refund_id", str(r, "id"));
            p.addProperty("pic", e.getAsString());
            pics.add(p);
        }
        d.add("order_shop_refund_pics", pics);
        return ok("", d);
    }

    private JsonObject refundVerify(Call c) {
        JsonObject r = mine("refunds", c, "order_shop_refund_id");
        String pass = c.need("is_pass");
        if (!is(r, "state", "0")) throw new Fail(300, "该退款已处理");
        if (!pass.equals("1") && !pass.equals("2")) throw new Fail(300, "is_pass 只能是 1 或 2");
        String state = pass.equals("1") ? "2" : "3";
        r.addProperty("state", state);
        r.addProperty("reason", c.get("reason"));
        r.addProperty("update_time", now());
        JsonObject f = refundFood(r);
        if (f != null) f.addProperty("is_refund", state);
        if (pass.equals("1")) moneyChange(c, "退款 " + str(r, "trade_no"), -num(str(r, "price_all")));
        return ok(pass.equals("1") ? "已同意退款" : "已驳回退款", null);
    }

    // ---------------- comment ----------------

    private String avg(List<JsonObject> list, String key) {
        return list.isEmpty() ? "0" : money(list.stream().mapToDouble(x -> num(str(x, key))).average().orElse(0));
    }

    private JsonObject commentScores(Call c) {
        List<JsonObject> oc = mineRows("order_comments", c);
        JsonObject d = new JsonObject();
        d.addProperty("food_score", avg(mineRows("comments", c), "score"));
        for (String k : new String[]{"shop_score", "logistic_score", "rider_score"}) d.addProperty(k, avg(oc, k));
        return ok("", d);
    }

    private JsonObject orderComment(Call c) {
        JsonObject order = mine("orders", c, "order_shop_id");
        JsonObject oc = find("order_comments", "o_order_shop_id", str(order, "id"));
        if (oc == null) throw new Fail(300, "该订单还没有评价");
        JsonObject d = oc.deepCopy();
        JsonArray goods = new JsonArray();
        for (JsonObject cm : filter(rows("comments"), x -> is(x, "o_order_shop_id", str(order, "id")))) {
            JsonObject g = new JsonObject();
            for (String k : new String[]{"id", "score", "content", "create_time"}) g.addProperty(k, str(cm, k));
            JsonObject food = byId("foods", str(cm, "goods_food_id"));
            JsonObject gf = obj("id", str(cm, "goods_food_id"));
            gf.addProperty("name", str(food, "name"));
            gf.addProperty("pic", str(food, "pic"));
            g.add("goodsFood", gf);
            g.add("pics", picList(cm, "url"));
            goods.add(g);
        }
        d.add("commentGoods", goods);
        return ok("", d);
    }

    private static final double[][] TAB_SCORES = {{0, 99}, {4, 99}, {2, 4}, {0, 2}};

    private JsonObject foodComments(Call c) {
        JsonObject food = mine("foods", c, "goods_food_id");
        List<JsonObject> all = filter(rows("comments"), x -> is(x, "goods_food_id", str(food, "id")));
        int tab = (int) num(c.get("tab"));
        double[] range = TAB_SCORES[tab >= 0 && tab < 4 ? tab : 0];
        Function<double[], Predicate<JsonObject>> in = rg -> x -> num(str(x, "score")) >= rg[0] && num(str(x, "score")) < rg[1];
        JsonObject d = new JsonObject();
        d.addProperty("total_num", all.size() + "");
        d.addProperty("good_num", count(all, in.apply(TAB_SCORES[1])) + "");
        d.addProperty("middle_num", count(all, in.apply(TAB_SCORES[2])) + "");
        d.addProperty("bad_num", count(all, in.apply(TAB_SCORES[3])) + "");
        d.add("comment_list", page(newest(filter(all, in.apply(range))), c, cm -> {
            JsonObject o = new JsonObject();
            JsonObject u = byId("users", str(cm, "o_user_id"));
            o.addProperty("id", str(cm, "id"));
            o.addProperty("nickname", str(u, "nickname"));
            o.addProperty("logo", str(u, "logo"));
            for (String k : new String[]{"create_time", "score", "content"}) o.addProperty(k, str(cm, k));
            o.add("pics", picList(cm, "pic"));
            return o;
        }));
        return ok("", d);
    }

    private JsonObject logisticSet(Call c) {
        JsonObject l = c.shop.getAsJsonObject("logistic");
        for (String k : new String[]{"min_food_buy_price", "first_heavy", "first_fee", "extra_fee", "max_fee", "free_fee"}) {
            String v = amount(c, k);
            l.addProperty(k, k.equals("first_heavy") ? v : money(num(v)));
        }
        return ok("保存成功", null);
    }

    // ---------------- money ----------------

    private JsonObject moneyLog(Call c) {
        String from = c.get("start_time"), to = c.get("end_time");
        List<JsonObject> hit = filter(mineRows("money_logs", c), m -> (from.isEmpty() || str(m, "create_time").compareTo(from) >= 0)
                && (to.isEmpty() || str(m, "create_time").compareTo(to) <= 0));
        double in = 0, out = 0;
        for (JsonObject m : hit) {
            if (is(m, "is_in_out", "1")) in += num(str(m, "change_price"));
            else out += num(str(m, "change_price"));
        }
        JsonObject d = new JsonObject();
        d.addProperty("in_money", money(in));
        d.addProperty("out_money", money(out));
        d.addProperty("money", money(num(str(c.shop, "money"))));
        d.add("list", page(newest(hit), c, JsonObject::deepCopy));
        return ok("", d);
    }

    private void moneyChange(Call c, String remark, double amount) {
        JsonObject m = newRow("money_logs", c);
        m.addProperty("remark", remark);
        m.addProperty("is_in_out", amount >= 0 ? "1" : "0");
        m.addProperty("change_price", money(Math.abs(amount)));
        c.shop.addProperty("money", money(num(str(c.shop, "money")) + amount));
    }

    // 可提现：余额减去本月收入
    private double presented(Call c) {
        String month = LocalDate.now().withDayOfMonth(1).toString();
        double thisMonth = mineRows("money_logs", c).stream().filter(m -> is(m, "is_in_out", "1") && str(m, "create_time").compareTo(month) >= 0)
                .mapToDouble(m -> num(str(m, "change_price"))).sum();
        return Math.max(0, num(str(c.shop, "money")) - thisMonth);
    }

    private JsonObject withdrawApply(Call c) {
        String card = c.need("bank_number"), name = c.need("name");
        JsonObject bank = byId("banks", c.need("bank_code"));
        if (bank == null) throw new Fail(300, "请选择银行");
        double amount = positive(c, "money");
        if (amount > presented(c) + 1e-9) throw new Fail(300, "超出可提现金额");
        JsonObject w = newRow("withdrawals", c);
        w.addProperty("bank_card", card);
        w.addProperty("bank_code", str(bank, "id"));
        w.addProperty("bank_name", str(bank, "value"));
        w.addProperty("account_name", name);
        w.addProperty("money", money(amount));
        w.addProperty("state", "1");
        moneyChange(c, "提现申请 " + str(bank, "value"), -amount);
        return ok("提交成功", null);
    }

    private JsonObject writeInvoice(Call c) {
        JsonObject w = mine("withdrawals", c, "account_out_id");
        if (!is(w, "state", "3") && !(is(w, "state", "4") && is(w, "type", ""))) throw new Fail(300, "该提现不能寄送发票");
        String type = c.need("type");
        if (type.equals("1")) {
            w.addProperty("name", c.need("name"));
            w.addProperty("phone", c.need("phone"));
        } else if (type.equals("2")) {
            w.addProperty("logistic_no", c.need("logistic_no"));
            w.addProperty("logistic_company", c.need("logistic_company"));
        } else {
            throw new Fail(300, "type 只能是 1 或 2");
        }
        w.addProperty("type", type);
        return ok("提交成功", null);
    }

    private JsonObject couponAdd(Call c) {
        double full = positive(c, "full_money"), discount = positive(c, "discount_money");
        if (discount >= full) throw new Fail(300, "优惠金额必须小于满减金额");
        String end = c.need("end_data");
        try {
            if (LocalDateTime.parse(end, TIME).isBefore(LocalDateTime.now())) throw new Fail(300, "截止日期已过");
        } catch (java.time.format.DateTimeParseException e) {
            throw new Fail(300, "截止日期格式不正确");
        }
        String n = c.need("num");
        if (!n.matches("\\d+") || Integer.parseInt(n) <= 0) throw new Fail(300, "数量必须是正整数");
        JsonObject cp = newRow("coupons", c);
        cp.addProperty("full_money", money(full));
        cp.addProperty("discount_money", money(discount));
        cp.addProperty("end_data", end);
        cp.addProperty("num", n);
        return ok("发布成功", null);
    }

    private JsonObject statistic(Call c) {
        List<JsonObject> orders = filter(mineRows("orders", c), o -> !is(o, "state", "100"));
        String month = LocalDate.now().toString().substring(0, 7);
        JsonObject d = new JsonObject();
        d.addProperty("total_money", money(orders.stream().mapToDouble(o -> num(str(o, "price_payable"))).sum()));
        d.addProperty("this_month_order_num", count(orders, o -> str(o, "create_time").startsWith(month)) + "");
        d.addProperty("total_order_num", orders.size() + "");
        JsonArray days = new JsonArray();
        for (int i = 6; i >= 0; i--) {
            String day = LocalDate.now().minusDays(i).toString();
            List<JsonObject> of = filter(orders, o -> str(o, "create_time").startsWith(day));
            JsonObject x = obj("date", day);
            x.addProperty("money", money(of.stream().mapToDouble(o -> num(str(o, "price_payable"))).sum()));
            x.addProperty("num", of.size() + "");
            days.add(x);
        }
        d.add("newest_7_day_data", days);
        return ok("", d);
    }

    // ---------------- helpers ----------------

    private JsonArray table(String name) {
        return s.table(name);
    }

    private List<JsonObject> rows(String name) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : table(name)) l.add(e.getAsJsonObject());
        return l;
    }

    private List<JsonObject> mineRows(String name, Call c) {
        return filter(rows(name), r -> is(r, "o_shop_id", c.shopId()));
    }

    private JsonObject mineById(String name, Call c, String id) {
        JsonObject r = byId(name, id);
        if (r == null || !is(r, "o_shop_id", c.shopId())) throw new Fail(300, "记录不存在：" + id);
        return r;
    }

    private JsonObject mine(String name, Call c, String param) {
        return mineById(name, c, c.need(param));
    }

    private JsonObject byId(String name, String id) {
        return find(name, "id", id);
    }

    private JsonObject find(String name, String key, String value) {
        for (JsonObject r : rows(name)) if (is(r, key, value)) return r;
        return null;
    }

    private static List<JsonObject> filter(List<JsonObject> l, Predicate<JsonObject> p) {
        return l.stream().filter(p).collect(Collectors.toList());
    }

    private static int count(List<JsonObject> l, Predicate<JsonObject> p) {
        return (int) l.stream().filter(p).count();
    }

    private static List<JsonObject> newest(List<JsonObject> l) {
        l.sort(Comparator.comparing((JsonObject r) -> str(r, "create_time")).thenComparing(r -> num(str(r, "id"))).reversed());
        return l;
    }

    private static JsonArray page(List<JsonObject> l, Call c, Function<JsonObject, JsonObject> out) {
        int page = Math.max(1, (int) num(c.get("page"))), size = (int) num(c.get("page_size"));
        if (size <= 0) size = 10;
        JsonArray a = new JsonArray();
        long from = (long) (page - 1) * size;
        for (long i = from; i < Math.min(l.size(), from + size); i++) a.add(out.apply(l.get((int) i)));
        return a;
    }

    /** 新行：自增 id、所属商家、创建时间，其余字段先取 seed.json 的 defaults */
    private JsonObject newRow(String name, Call c) {
        int max = 0;
        for (JsonObject r : rows(name)) max = Math.max(max, (int) num(str(r, "id")));
        JsonObject r = obj("id", (max + 1) + "");
        if (c != null) r.addProperty("o_shop_id", c.shopId());
        r.addProperty("create_time", now());
        fill(r, name);
        table(name).add(r);
        return r;
    }

    // 缺的字段用 seed.json 的 defaults 补上
    private void fill(JsonObject row, String name) {
        JsonObject d = s.db.has("defaults") ? s.db.getAsJsonObject("defaults").getAsJsonObject(name) : null;
        if (d != null) for (String k : d.keySet()) if (!row.has(k)) row.add(k, d.get(k).deepCopy());
    }

    private static JsonArray urls(String commaList, String key) {
        JsonArray a = new JsonArray();
        for (String u : commaList.split(",")) if (!u.trim().isEmpty()) a.add(obj(key, u.trim()));
        return a;
    }

    private static JsonArray picList(JsonObject row, String key) {
        JsonArray a = new JsonArray();
        if (row.has("pics")) for (JsonElement e : row.getAsJsonArray("pics")) a.add(obj(key, e.getAsString()));
        return a;
    }

    private static JsonObject kv(String k, String v) {
        JsonObject o = obj("key", k);
        o.addProperty("value", v);
        return o;
    }

    private static JsonObject obj(String k, String v) {
        JsonObject o = new JsonObject();
        o.addProperty(k, v);
        return o;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean is(JsonObject o, String k, String v) {
        return str(o, k).equals(v);
    }

    private static boolean isNum(String v) {
        return v.matches("-?\\d+(\\.\\d+)?");
    }

    private static double num(String v) {
        return isNum(v.trim()) ? Double.parseDouble(v.trim()) : 0;
    }

    private static double positive(Call c, String k) {
        String v = c.need(k);
        if (!isNum(v) || Double.parseDouble(v) <= 0) throw new Fail(300, k + " 必须是大于0的数字");
        return Double.parseDouble(v);
    }

    private static String amount(Call c, String k) {
        String v = c.need(k);
        if (!isNum(v) || Double.parseDouble(v) < 0) throw new Fail(300, k + " 必须是不小于0的数字");
        return v;
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static JsonObject res(int status, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("message", message);
        return r;
    }

    private static JsonObject ok(String message, JsonElement data) {
        JsonObject r = res(200, message.isEmpty() ? "success" : message);
        if (data != null) r.add("data", data);
        return r;
    }
}
