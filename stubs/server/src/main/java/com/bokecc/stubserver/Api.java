package com.bokecc.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The API: api.php?mod=..&ac=.. answered through the route table stubserver/routes.txt (one line per
 * endpoint: "mod/ac op [collection] [key=value ...]"), where generic operations (list, get, add,
 * update, del, link, unlink, linked, config, log) cover most endpoints and named operations the rest.
 * Answers use the app's BaseModel envelope: code (0 ok, 1 refused, 2 login expired), msg, datas,
 * pagesize, endid.
 */
final class Api {

    static final int OK = 0;
    static final int REFUSED = 1;
    static final int LOGIN_EXPIRED = 2;

    private final Store store;
    private final Media media;
    private final Sockets sockets;
    private final Map<String, Route> routes = new HashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Random random = new Random();

    Api(Store store, Media media, Sockets sockets) {
        this.store = store;
        this.media = media;
        this.sockets = sockets;
        loadRoutes();
    }

    // ---------------------------------------------------------------- routing

    /** One route: an operation, an optional collection and options. */
    static final class Route {
        String op;
        String coll;
        final Map<String, String> opt = new LinkedHashMap<>();

        String o(String k) {
            return opt.get(k);
        }

        boolean has(String k) {
            return opt.containsKey(k);
        }
    }

    private void loadRoutes() {
        try (InputStream in = Api.class.getResourceAsStream("/stubserver/routes.txt")) {
            for (String line : new String(StubServer.readAll(in), StandardCharsets.UTF_8).split("\n")) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] t = line.split("\\s+");
                Route r = new Route();
                r.op = t[1];
                for (int i = 2; i < t.length; i++) {
                    int eq = t[i].indexOf('=');
                    if (eq < 0 && i == 2 && !isFlag(t[i])) {
                        r.coll = t[i];
                    } else if (eq < 0) {
                        r.opt.put(t[i], "");
                    } else {
                        r.opt.put(t[i].substring(0, eq), t[i].substring(eq + 1));
                    }
                }
                routes.put(t[0], r);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isFlag(String s) {
        return java.util.Arrays.asList("auth", "one", "nopage", "map", "any", "self", "reverse", "all", "daren",
                "plain", "banner", "need_mobile", "post").contains(s);
    }

    StubServer.Res route(StubServer.Req req) throws IOException {
        String base = "http://" + hostOf(req) + "/";
        String path = req.path;
        if (path.startsWith("/files/")) {
            return media.serve(req, base);
        }
        if (path.startsWith("/web/")) {
            return media.page(path.substring(5), base);
        }
        if (path.equals("/upload") || path.equals("/upload/")
                || path.equals("/") && req.p("mod").isEmpty() && !req.p("token").isEmpty()) { // Qiniu form upload
            return upload(req, base);
        }
        if (path.endsWith("/log.php") || path.equals("/log/offline")) {
            return StubServer.Res.json(gson.toJson(logPhp(req)));
        }
        if (path.startsWith("/test/")) {
            return StubServer.Res.json(gson.toJson(testControl(req)));
        }
        String mod = req.p("mod");
        String ac = req.p("ac");
        if (mod.isEmpty()) {
            return StubServer.Res.of(404, "text/plain", ("no such page " + path).getBytes(StandardCharsets.UTF_8));
        }
        Route r = routes.get(mod + "/" + ac);
        if (r != null && r.has("post") && !"POST".equals(req.method)) {
            r = null; // "post": the route answers posts only; a read with the same ac goes to mod/*
        }
        if (r == null) {
            r = routes.get(mod + "/*");
        }
        JsonObject out;
        if (r == null) {
            out = fail(REFUSED, "no such endpoint " + mod + "/" + ac);
        } else {
            Call c = new Call(req, r, base);
            if (r.has("auth") && c.uid == null) {
                out = fail(LOGIN_EXPIRED, "登录已过期，请重新登录");
            } else {
                out = dispatch(c);
            }
        }
        return StubServer.Res.json(gson.toJson(out));
    }

    private static String hostOf(StubServer.Req req) {
        String h = req.header("Host");
        return h == null ? "127.0.0.1" : h;
    }

    /** A request being answered: the request, its route, the caller (uid or null) and the base URL. */
    final class Call {
        final StubServer.Req req;
        final Route r;
        final String uid;
        final String base;

        Call(StubServer.Req req, Route r, String base) {
            this.req = req;
            this.r = r;
            this.base = base;
            String token = req.p("token");
            if (token.isEmpty()) {
                token = req.header("token");
            }
            this.uid = store.sessionUser(token);
        }

        String p(String n) {
            return req.p(n);
        }

        JsonObject me() {
            return uid == null ? null : store.byId("users", uid);
        }
    }

    private JsonObject dispatch(Call c) {
        switch (c.r.op) {
            case "log": return log(c);
            case "list": return list(c);
            case "get": return get(c);
            case "add": return add(c);
            case "update": return update(c);
            case "del": return del(c);
            case "link": return link(c, true);
            case "unlink": return link(c, false);
            case "linked": return linked(c);
            case "config": return config(c);
            // accounts
            case "sms": return sms(c);
            case "login": return login(c);
            case "register": return register(c);
            case "isreg": return isreg(c);
            case "setpwd": return setpwd(c);
            case "cancel_account": return cancelAccount(c);
            case "bind_mobile": return bindMobile(c);
            case "user": return user(c);
            case "daren_info": return darenInfo(c);
            case "daren_list": return darenList(c);
            case "mynums": return mynums(c);
            case "set_me": return setMe(c);
            case "follow": return follow(c);
            case "fans": return fans(c);
            case "msg_count": return msgCount(c);
            case "red_count": return redCount(c);
            case "messages": return messages(c);
            // videos
            case "feed": return feed(c);
            case "play": return play(c);
            case "play_hd": return playHd(c);
            case "download": return download(c);
            case "comment": return comment(c);
            case "comment_del": return commentDel(c);
            case "search": return search(c);
            case "suggest": return suggest(c);
            case "search_users": return searchUsers(c);
            case "recommend_users": return recommendUsers(c);
            case "followed_darens": return followedDarens(c);
            case "top_songs": return topSongs(c);
            case "tag_videos": return tagVideos(c);
            // flowers, gifts, pay
            case "flower_config": return flowerConfig(c);
            case "flower_video": return flowerSend(c, true);
            case "flower_user": return flowerSend(c, false);
            case "flower_rank": return flowerRank(c);
            case "flower_my": return flowerMy(c);
            case "balance": return balance(c);
            case "order": return order(c);
            case "order_state": return orderState(c);
            case "goods": return goods(c);
            // uploads
            case "policy": return policy(c);
            case "file_add": return fileAdd(c);
            case "video_add": return videoAdd(c);
            // live
            case "live_info": return liveInfo(c);
            case "live_gift": return liveGift(c);
            case "live_event": return liveEvent(c);
            case "live_stop": return liveStop(c);
            case "live_family": return liveFamily(c);
            case "red_package_list": return redPackageList(c);
            case "red_package_rob": return redPackageRob(c);
            case "rtc_status": return rtcStatus(c);
            case "rtc_list": return rtcList(c);
            case "team_ranking": return teamRanking(c);
            case "team_messages": return teamMessages(c);
            case "team_message": return teamMessage(c);
            case "time": return time(c);
            case "is_fav": return isFav(c);
            case "vote_send": return voteSend(c);
            case "vote_point": return votePoint(c);
            case "vote_result": return voteResult(c);
            case "vote_close": return voteClose(c);
            // fitness
            case "fit_record": return fitRecord(c);
            case "fit_records": return fitRecords(c);
            case "fit_videos": return fitVideos(c);
            case "teach_info": return teachInfo(c);
            case "reward_config": return rewardConfig(c);
            case "video_gift": return videoGift(c);
            // accounts (s9)
            case "bind_status": return bindStatus(c);
            case "space_pic": return spacePic(c);
            case "other_login": return otherLogin(c);
            case "youzan_token": return youzanToken(c);
            case "relieve_bind": return relieveBind(c);
            case "clash_show": return clashShow(c);
            case "clash_bind": return clashBind(c);
            case "down_vids": return downVids(c);
            case "video_headers": return videoHeaders(c);
            case "active_template": return activeTemplate(c);
            default: return fail(REFUSED, "no operation " + c.r.op);
        }
    }

    // ---------------------------------------------------------------- envelope

    static JsonObject ok(JsonElement datas) {
        JsonObject o = new JsonObject();
        o.addProperty("code", OK);
        o.addProperty("msg", "");
        o.add("datas", datas == null ? JsonNull.INSTANCE : datas);
        return o;
    }

    static JsonObject okMsg(String msg) {
        JsonObject o = ok(null);
        o.addProperty("msg", msg);
        return o;
    }

    static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("datas", JsonNull.INSTANCE);
        return o;
    }

    /** Pages {@code all} by page/pagesize/endid and wraps it; pagesize and endid go into the envelope. */
    JsonObject paged(Call c, List<JsonObject> all) {
        int size = c.req.i("pagesize", c.req.i("page_size", c.req.i("limit", 10)));
        if (c.r.has("size")) {
            size = Integer.parseInt(c.r.o("size"));
        }
        if (size <= 0) {
            size = 10;
        }
        int from = 0;
        String endid = c.p("endid");
        String idf = c.r.coll == null ? "id" : store.idField(c.r.coll);
        if (!endid.isEmpty() && !endid.equals("0")) {
            for (int i = 0; i < all.size(); i++) {
                if (endid.equals(Store.str(all.get(i), idf))) {
                    from = i + 1;
                }
            }
        } else {
            int page = c.req.i("page", 1);
            from = (Math.max(page, 1) - 1) * size;
        }
        List<JsonObject> part = c.r.has("nopage") ? all
                : all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
        JsonArray arr = new JsonArray();
        for (JsonObject o : part) {
            arr.add(view(c, o));
        }
        JsonElement datas = arr;
        if (c.r.has("one")) {
            datas = arr.size() == 0 ? JsonNull.INSTANCE : arr.get(0);
        } else if (c.r.has("map")) {
            JsonObject m = new JsonObject();
            for (JsonElement e : arr) {
                m.add(Store.str(e.getAsJsonObject(), idf), e);
            }
            datas = m;
        } else if (c.r.has("wrap")) {
            JsonObject w = new JsonObject();
            w.add(c.r.o("wrap"), arr);
            if (c.r.has("count")) {
                w.addProperty(c.r.o("count"), String.valueOf(all.size()));
            }
            datas = w;
        }
        JsonObject out = ok(datas);
        out.addProperty("pagesize", size);
        out.addProperty("endid", part.isEmpty() ? "" : Store.str(part.get(part.size() - 1), idf));
        return out;
    }

    /** A record as sent: copied, without secrets, media paths made absolute, per-caller flags added. */
    JsonObject view(Call c, JsonObject o) {
        JsonObject v = o.deepCopy();
        v.remove("pwd");
        v.remove("openid");
        for (Map.Entry<String, JsonElement> e : new ArrayList<>(v.entrySet())) {
            JsonElement val = e.getValue();
            if (val.isJsonPrimitive() && val.getAsString().startsWith("/files/")) {
                v.addProperty(e.getKey(), c.base + val.getAsString().substring(1));
            } else if (val.isJsonPrimitive() && val.getAsString().startsWith("/web/")) {
                v.addProperty(e.getKey(), c.base + val.getAsString().substring(1));
            }
        }
        if ("videos".equals(c.r.coll) || v.has("vid") && v.has("videourl")) {
            String vid = Store.str(o, "vid");
            if (c.uid != null) {
                v.addProperty("is_good", store.linked("good", c.uid, vid) ? "1" : "0");
                v.addProperty("is_newfav", store.linked("fav", c.uid, vid) ? "1" : "0");
                v.addProperty("isfollow", store.linked("follow", c.uid, Store.str(o, "uid")) ? "1" : "0");
            }
        }
        if (v.has("cid") && v.has("content") && c.uid != null) {
            v.addProperty("is_praise", store.linked("praise", c.uid, Store.str(o, "cid")) ? "1" : "0");
        }
        return v;
    }

    // ---------------------------------------------------------------- generic operations

    private JsonObject log(Call c) {
        JsonObject e = new JsonObject();
        for (Map.Entry<String, String> p : c.req.params.entrySet()) {
            e.addProperty(p.getKey(), p.getValue());
        }
        if (c.uid != null) {
            e.addProperty("log_uid", c.uid);
        }
        store.insert("logs", e);
        return ok(null);
    }

    /** Records of the route's collection matching where/eq/q/mine options, sorted, then paged. */
    List<JsonObject> select(Call c) {
        List<JsonObject> out = new ArrayList<>();
        Map<String, String> where = pairs(c.r.o("where"));
        Map<String, String> eq = pairs(c.r.o("eq"));
        String mine = c.r.o("mine");
        String[] q = c.r.has("q") ? c.r.o("q").split(":", 2) : null;
        String kw = q == null ? "" : c.p(q[0]).trim().toLowerCase();
        List<String> in = c.r.has("in") && !c.p(c.r.o("in")).isEmpty()
                ? java.util.Arrays.asList(c.p(c.r.o("in")).split(",")) : null;
        if (c.r.has("of")) { // of=coll.field: the ids listed in that field of the coll record the in param names
            String[] cf = c.r.o("of").split("\\.");
            in = java.util.Arrays.asList(Store.str(store.byId(cf[0], c.p(c.r.o("in"))), cf[1]).split(","));
        }
        String idf = store.idField(c.r.coll);
        for (JsonObject o : store.all(c.r.coll)) {
            boolean keep = in == null || in.contains(Store.str(o, idf));
            for (Map.Entry<String, String> w : where.entrySet()) {
                String v = c.p(w.getValue());
                if (!v.isEmpty() && !v.equals(Store.str(o, w.getKey()))) {
                    keep = false;
                }
            }
            for (Map.Entry<String, String> w : eq.entrySet()) {
                if (!w.getValue().equals(Store.str(o, w.getKey()))) {
                    keep = false;
                }
            }
            if (mine != null && !(c.uid != null && c.uid.equals(Store.str(o, mine)))) {
                keep = false;
            }
            if (q != null && !kw.isEmpty()) {
                boolean hit = false;
                for (String f : q[1].split("\\|")) {
                    hit |= Store.str(o, f).toLowerCase().contains(kw);
                }
                keep &= hit;
            }
            if (keep) {
                out.add(o);
            }
        }
        sort(out, c.r.o("sort"));
        return out;
    }

    static void sort(List<JsonObject> list, String spec) {
        if (spec == null) {
            return;
        }
        boolean desc = spec.startsWith("-");
        String f = desc ? spec.substring(1) : spec;
        Comparator<JsonObject> cmp = Comparator.comparingDouble(o -> Store.num(o, f));
        list.sort(desc ? cmp.reversed() : cmp);
    }

    /** "a:b,c" -> {a: b, c: c} */
    static Map<String, String> pairs(String spec) {
        Map<String, String> m = new LinkedHashMap<>();
        if (spec == null || spec.isEmpty()) {
            return m;
        }
        for (String s : spec.split(",")) {
            String[] kv = s.split(":", 2);
            m.put(kv[0], kv.length > 1 ? kv[1] : kv[0]);
        }
        return m;
    }

    private JsonObject list(Call c) {
        return paged(c, select(c));
    }

    /** key=param[:field] (default: the collection's id field, read from the param of the same name). */
    private JsonObject keyed(Call c) {
        String idf = store.idField(c.r.coll);
        String[] k = (c.r.has("key") ? c.r.o("key") : idf).split(":", 2);
        String field = k.length > 1 ? k[1] : (c.r.has("key") ? idf : k[0]);
        String v = c.p(k[0]);
        if (v.isEmpty() && c.r.has("self") && c.uid != null) {
            v = c.uid;
        }
        return store.find(c.r.coll, field, v);
    }

    private JsonObject get(Call c) {
        JsonObject o = keyed(c);
        if (o == null) {
            return fail(REFUSED, "内容不存在");
        }
        return ok(view(c, o));
    }

    private JsonObject add(Call c) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> s : pairs(c.r.o("set")).entrySet()) {
            o.addProperty(s.getKey(), c.p(s.getValue()));
        }
        for (Map.Entry<String, String> s : pairs(c.r.o("fix")).entrySet()) {
            o.addProperty(s.getKey(), s.getValue());
        }
        if (c.uid != null) {
            JsonObject me = c.me();
            o.addProperty("uid", c.uid);
            if (!o.has("name")) { // a record named by the request (a team, an activity) keeps its name
                o.addProperty("name", Store.str(me, "name"));
            }
            o.addProperty("avatar", Store.str(me, "avatar"));
        }
        o.addProperty("createtime", String.valueOf(System.currentTimeMillis() / 1000));
        if (c.r.has("need") && c.p(c.r.o("need")).trim().isEmpty()) {
            return fail(REFUSED, "内容不能为空");
        }
        store.insert(c.r.coll, o);
        return ok(view(c, o));
    }

    private JsonObject update(Call c) {
        JsonObject o = keyed(c);
        if (o == null) {
            return fail(REFUSED, "内容不存在");
        }
        if (c.r.has("owner") && !Store.str(o, c.r.o("owner")).equals(c.uid)) {
            return fail(REFUSED, "没有权限");
        }
        for (Map.Entry<String, String> s : pairs(c.r.o("set")).entrySet()) {
            if (c.req.params.containsKey(s.getValue())) {
                o.addProperty(s.getKey(), c.p(s.getValue()));
            }
        }
        for (Map.Entry<String, String> s : pairs(c.r.o("fix")).entrySet()) {
            o.addProperty(s.getKey(), s.getValue());
        }
        return ok(view(c, o));
    }

    private JsonObject del(Call c) {
        JsonObject o = keyed(c);
        if (o == null) {
            return fail(REFUSED, "内容不存在");
        }
        if (c.r.has("owner") && !Store.str(o, c.r.o("owner")).equals(c.uid)) {
            return fail(REFUSED, "没有权限");
        }
        store.remove(c.r.coll, Store.str(o, store.idField(c.r.coll)));
        return ok(null);
    }

    /** rel=name target=param [count=coll.field] : links/unlinks the caller to the target and keeps the counter. */
    private JsonObject link(Call c, boolean on) {
        String rel = c.r.o("rel");
        String target = c.p(c.r.o("target"));
        if (target.isEmpty()) {
            return fail(REFUSED, "参数错误");
        }
        boolean changed = on ? store.link(rel, c.uid, target) : store.unlink(rel, c.uid, target);
        JsonObject rec = null;
        if (c.r.has("count")) {
            String[] cf = c.r.o("count").split("\\.");
            rec = store.byId(cf[0], target);
            if (rec != null && changed) {
                Store.add(rec, cf[1], on ? 1 : -1);
                if (on && c.r.has("notify")) {
                    notifyUser(Store.str(rec, "uid"), c.r.o("notify"), aboutMe(c, ""));
                }
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("status", on ? 1 : 0);
        if (rec != null) {
            String[] cf = c.r.o("count").split("\\.");
            d.addProperty(cf[1], Store.str(rec, cf[1]));
            d.addProperty("num", Store.str(rec, cf[1]));
        }
        return ok(d);
    }

    /** rel=name [who=param] [reverse] : records of the collection linked from (or, reversed, to) someone. */
    private JsonObject linked(Call c) {
        String who = c.r.has("who") ? c.p(c.r.o("who")) : "";
        if (who.isEmpty()) {
            who = c.uid;
        }
        if (who == null) {
            return fail(LOGIN_EXPIRED, "登录已过期，请重新登录");
        }
        List<JsonObject> out = new ArrayList<>();
        for (String id : store.links(c.r.o("rel"), who, c.r.has("reverse"))) {
            JsonObject o = store.byId(c.r.coll, id);
            if (o != null) {
                out.add(o);
            }
        }
        return paged(c, out);
    }

    private JsonObject config(Call c) {
        JsonElement e = store.config(c.r.o("name"));
        return e == null ? fail(REFUSED, "没有配置") : ok(absolute(c, e));
    }

    private JsonElement absolute(Call c, JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject v = view(c, e.getAsJsonObject());
            for (Map.Entry<String, JsonElement> x : new ArrayList<>(v.entrySet())) {
                if (!x.getValue().isJsonPrimitive()) { // nested lists of a config (e.g. props_tabs' categories)
                    v.add(x.getKey(), absolute(c, x.getValue()));
                }
            }
            return v;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(absolute(c, x));
            }
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsString().startsWith("/files/")) {
            return new com.google.gson.JsonPrimitive(c.base + e.getAsString().substring(1));
        }
        return e;
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject sms(Call c) {
        String mobile = c.p("mobile").trim();
        if (!mobile.matches("\\d{5,15}")) {
            return fail(REFUSED, "手机号码格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        store.putSmsCode(mobile, code);
        StubServer.LOG.info("SMS code for +" + (c.p("zone").isEmpty() ? "86" : c.p("zone")) + " " + mobile + ": " + code);
        return okMsg("验证码已发送");
    }

    JsonObject account(Call c, JsonObject user) {
        JsonObject a = view(c, user);
        String openid = Store.str(user, "openid"); // "type:openid": the bound WeChat (1) or QQ (2) account
        if (openid.startsWith("1:") || openid.startsWith("2:")) {
            a.addProperty(openid.startsWith("1:") ? "weixin" : "qq", openid.substring(2));
        }
        String id = Store.str(user, "id");
        String token = c.p("token");
        a.addProperty("token", id.equals(c.uid) && !token.isEmpty() ? token : store.newSession(id));
        a.addProperty("follow_num", String.valueOf(store.links("follow", id, false).size()));
        return ok(a);
    }

    private JsonObject login(Call c) {
        String type = c.p("type");
        if (type.equals("3") || type.isEmpty()) {
            String mobile = c.p("mobile").isEmpty() ? c.p("name") : c.p("mobile");
            JsonObject u = store.find("users", "mobile", mobile);
            if (!c.p("code").isEmpty()) {
                if (!store.takeSmsCode(mobile, c.p("code"))) {
                    return fail(REFUSED, "验证码错误");
                }
                if (u == null) {
                    u = newUser(mobile, c.p("zone"), "");
                }
                return account(c, u);
            }
            if (u == null) {
                return fail(REFUSED, "该手机号未注册");
            }
            if (c.p("pwd").isEmpty() || !c.p("pwd").equals(Store.str(u, "pwd"))) {
                return fail(REFUSED, "密码错误");
            }
            return account(c, u);
        }
        // third-party sign-in: the openid names the account; a new openid makes a new account
        String openid = c.p("openid");
        if (openid.isEmpty()) {
            return fail(REFUSED, "参数错误");
        }
        JsonObject u = store.find("users", "openid", type + ":" + openid);
        if (u == null) {
            u = newUser("", "", c.p("name"));
            u.addProperty("openid", type + ":" + openid);
            if (!c.p("avatar").isEmpty()) {
                u.addProperty("avatar", c.p("avatar"));
            }
        }
        return account(c, u);
    }

    private JsonObject newUser(String mobile, String zone, String name) {
        JsonObject u = new JsonObject();
        u.addProperty("mobile", mobile);
        u.addProperty("zone", zone.isEmpty() ? "86" : zone);
        u.addProperty("avatar", "/files/img/avatar_new.png");
        u.addProperty("level", "1");
        u.addProperty("fans_num", "0");
        u.addProperty("flower", 10);
        u.addProperty("gold", 0);
        u.addProperty("isreg", "1");
        store.insert("users", u);
        u.addProperty("name", name.isEmpty() ? "用户" + Store.str(u, "id") : name);
        return u;
    }

    private JsonObject register(Call c) {
        String mobile = c.p("mobile");
        if (store.find("users", "mobile", mobile) != null) {
            return fail(REFUSED, "该手机号已注册");
        }
        if (c.p("pwd").length() < 6) {
            return fail(REFUSED, "密码至少6位");
        }
        if (!store.takeSmsCode(mobile, c.p("code"))) {
            return fail(REFUSED, "验证码错误");
        }
        JsonObject u = newUser(mobile, c.p("zone"), "");
        u.addProperty("pwd", c.p("pwd"));
        return account(c, u);
    }

    private JsonObject isreg(Call c) {
        JsonObject d = new JsonObject();
        d.addProperty("isreg", store.find("users", "mobile", c.p("mobile")) != null ? "1" : "0");
        return ok(d);
    }

    private JsonObject setpwd(Call c) {
        JsonObject u = store.find("users", "mobile", c.p("mobile"));
        if (u == null) {
            return fail(REFUSED, "该手机号未注册");
        }
        if (!store.takeSmsCode(c.p("mobile"), c.p("code"))) {
            return fail(REFUSED, "验证码错误");
        }
        if (c.p("pwd").length() < 6) {
            return fail(REFUSED, "密码至少6位");
        }
        u.addProperty("pwd", c.p("pwd"));
        store.endSessions(Store.str(u, "id"));
        return account(c, u);
    }

    private JsonObject cancelAccount(Call c) {
        JsonObject me = c.me();
        if (!store.takeSmsCode(Store.str(me, "mobile"), c.p("code"))) {
            return fail(REFUSED, "验证码错误");
        }
        store.endSessions(c.uid);
        store.remove("users", c.uid);
        return ok(null);
    }

    private JsonObject bindMobile(Call c) {
        String mobile = c.p("mobile");
        if (!store.takeSmsCode(mobile, c.p("code"))) {
            return fail(REFUSED, "验证码错误");
        }
        JsonObject other = store.find("users", "mobile", mobile);
        if (other != null && !Store.str(other, "id").equals(c.uid)) {
            return fail(REFUSED, "该手机号已绑定其他账号");
        }
        c.me().addProperty("mobile", mobile);
        return ok(null);
    }

    /**
     * Whether a phone (type 3) or a WeChat/QQ openid (type 1/2) may be bound to the caller: held by another
     * account answers code 10001 with that account's uid (the bind pages offer the conflict page).
     */
    private JsonObject bindStatus(Call c) {
        String type = c.p("type");
        JsonObject other = type.equals("3") ? store.find("users", "mobile", c.p("mobile"))
                : store.find("users", "openid", type + ":" + c.p("openid"));
        if (other != null && !Store.str(other, "id").equals(c.uid)) {
            JsonObject o = fail(10001, type.equals("3") ? "该手机号已绑定其他账号" : "该账号已绑定其他账号");
            JsonObject d = new JsonObject();
            d.addProperty("uid", Store.str(other, "id"));
            o.add("datas", d);
            return o;
        }
        return ok(null);
    }

    /** The caller's space cover: an uploaded picture becomes it (datas.pic); default=1 goes back to the default one. */
    private JsonObject spacePic(Call c) {
        JsonObject me = c.me();
        JsonObject d = new JsonObject();
        if ("1".equals(c.p("default"))) {
            me.remove("space_pic");
            d.addProperty("pic", "");
            return ok(d);
        }
        for (StubServer.Upload f : c.req.files.values()) {
            String key = md5(System.nanoTime() + f.fileName);
            media.putUpload(key, f.data);
            me.addProperty("space_pic", "/files/up/" + key);
            d.addProperty("pic", c.base + "files/up/" + key);
            return ok(d);
        }
        return fail(REFUSED, "没有文件");
    }

    /**
     * Sign-in with a WeChat (type 1) or QQ (type 2) openid, as a list of accounts: alone it opens (or makes) the
     * openid's account; with a phone and its code it binds the two, or, when the phone already has another
     * account, answers both (type 1/2 and type 3) for the user to pick. Type 3 with the phone and code opens the
     * phone's account (the pick).
     */
    private JsonObject otherLogin(Call c) {
        String type = c.p("type");
        String mobile = c.p("mobile");
        JsonObject byPhone = mobile.isEmpty() ? null : store.find("users", "mobile", mobile);
        if (!mobile.isEmpty() && !c.p("code").equals(store.smsCode(mobile))) {
            return fail(REFUSED, "验证码错误");
        }
        JsonArray out = new JsonArray();
        if (type.equals("3")) {
            if (byPhone == null || !store.takeSmsCode(mobile, c.p("code"))) {
                return fail(REFUSED, "该手机号未注册");
            }
            out.add(account(c, byPhone).get("datas"));
            return ok(out);
        }
        if (c.p("openid").isEmpty()) {
            return fail(REFUSED, "参数错误");
        }
        String openid = type + ":" + c.p("openid");
        JsonObject byOpenid = store.find("users", "openid", openid);
        if (byOpenid != null && byPhone != null && byOpenid != byPhone) {
            out.add(thirdAccount(c, byOpenid, type));
            JsonObject phoneAccount = account(c, byPhone).getAsJsonObject("datas");
            phoneAccount.addProperty("type", "3");
            out.add(phoneAccount);
            return ok(out);
        }
        JsonObject u = byPhone != null ? byPhone : byOpenid;
        if (u == null) {
            u = newUser(mobile, c.p("zone"), c.p("name"));
        }
        u.addProperty("openid", openid);
        if (!mobile.isEmpty()) {
            store.takeSmsCode(mobile, c.p("code"));
            u.addProperty("mobile", mobile);
        }
        out.add(thirdAccount(c, u, type));
        return ok(out);
    }

    private JsonObject thirdAccount(Call c, JsonObject u, String type) {
        JsonObject a = account(c, u).getAsJsonObject("datas");
        a.addProperty("type", type);
        return a;
    }

    /** Unbinds the caller's WeChat (type 1) or QQ (type 2) account. */
    private JsonObject relieveBind(Call c) {
        JsonObject me = c.me();
        if (!Store.str(me, "openid").startsWith(c.p("type") + ":")) {
            return fail(REFUSED, "未绑定该账号");
        }
        me.remove("openid");
        return ok(null);
    }

    /** The shop session the app hands to the shop SDK: the signed-in user's (login), or a guest's (init). */
    private JsonObject youzanToken(Call c) {
        String who = c.uid != null && c.p("ac").equals("login") ? c.uid : "guest";
        JsonObject d = new JsonObject();
        d.addProperty("access_token", md5("youzan:" + who));
        d.addProperty("cookie_key", "open_cookie_" + md5("shop").substring(0, 8));
        d.addProperty("cookie_value", "YZ" + who);
        return ok(d);
    }

    /** The two accounts of a bind conflict: the caller's and the one holding the phone/openid (bind_uid). */
    private JsonObject clashShow(Call c) {
        JsonObject other = store.byId("users", c.p("bind_uid"));
        if (other == null || c.p("bind_uid").equals(c.uid)) {
            return fail(REFUSED, "账号不存在");
        }
        JsonArray list = new JsonArray();
        for (JsonObject u : new JsonObject[]{c.me(), other}) {
            JsonObject v = userView(c, u);
            JsonObject e = new JsonObject();
            e.addProperty("uid", Store.str(u, "id"));
            e.addProperty("type", c.p("bind_type"));
            e.addProperty("name", Store.str(v, "name"));
            e.addProperty("avatar", Store.str(v, "avatar"));
            e.addProperty("video_num", Store.str(v, "video_num"));
            e.addProperty("sign", "1");
            list.add(e);
        }
        JsonObject d = new JsonObject();
        d.add("user_list", list);
        return ok(d);
    }

    /**
     * Resolves a bind conflict: check_uid is kept and takes the other account's phone (bind_type 3) or openid;
     * the other account (one of the caller's and bind_uid) is deleted and its sessions end.
     */
    private JsonObject clashBind(Call c) {
        String keepId = c.p("check_uid");
        String dropId = keepId.equals(c.uid) ? c.p("bind_uid") : c.uid;
        JsonObject keep = store.byId("users", keepId);
        JsonObject drop = store.byId("users", dropId);
        if (keep == null || drop == null || keepId.equals(dropId)
                || !(keepId.equals(c.uid) || keepId.equals(c.p("bind_uid")))) {
            return fail(REFUSED, "参数错误");
        }
        String field = c.p("bind_type").equals("3") ? "mobile" : "openid";
        if (!Store.str(drop, field).isEmpty() && Store.str(keep, field).isEmpty() || keepId.equals(c.uid)) {
            keep.addProperty(field, Store.str(drop, field));
        }
        store.endSessions(dropId);
        store.remove("users", dropId);
        return ok(null);
    }

    /** A user's public record with live counts and whether the caller follows them. */
    JsonObject userView(Call c, JsonObject u) {
        JsonObject v = view(c, u);
        String id = Store.str(u, "id");
        if (!id.equals(c.uid)) {
            v.remove("mobile");
            v.remove("gold");
            v.remove("flower");
            v.remove("jinzhu");
        }
        v.addProperty("fans_num", String.valueOf(store.links("follow", id, true).size()));
        v.addProperty("follow_num", String.valueOf(store.links("follow", id, false).size()));
        int videos = 0;
        for (JsonObject o : store.all("videos")) {
            if (id.equals(Store.str(o, "uid"))) {
                videos++;
            }
        }
        v.addProperty("video_num", String.valueOf(videos));
        String f = c.uid != null && store.linked("follow", c.uid, id) ? "1" : "0";
        v.addProperty("is_follow", f);
        v.addProperty("isfollow", f);
        return v;
    }

    private JsonObject user(Call c) {
        String suid = c.p("suid").isEmpty() ? c.p("uid") : c.p("suid");
        if (suid.isEmpty() && c.uid != null) {
            suid = c.uid;
        }
        JsonObject u = store.byId("users", suid);
        return u == null ? fail(REFUSED, "用户不存在") : ok(userView(c, u));
    }

    /** The caller's expert info (ExpertInfoModel) from their own record. */
    private JsonObject darenInfo(Call c) {
        JsonObject u = userView(c, c.me());
        JsonObject d = new JsonObject();
        d.addProperty("is_daren", "1".equals(Store.str(u, "daren")) ? 1 : 0);
        d.addProperty("level", Store.str(u, "daren_level"));
        d.addProperty("now_force", Store.str(u, "daren_force"));
        for (String f : new String[]{"name", "avatar", "fans_num", "video_num"}) {
            d.addProperty(f, Store.str(u, f));
        }
        return ok(d);
    }

    /** The experts (DaRenVideoModel) as userView gives them (video_num, receive_flower_num): level is the expert level, video their videos newest first, hit_num their plays. */
    private JsonObject darenList(Call c) {
        JsonObject res = paged(c, select(c));
        JsonArray arr = new JsonArray();
        for (JsonElement e : res.getAsJsonArray("datas")) {
            JsonObject u = store.byId("users", Store.str(e.getAsJsonObject(), "id"));
            JsonObject v = userView(c, u);
            v.addProperty("uid", Store.str(u, "id"));
            v.addProperty("level", Store.str(u, "daren_level"));
            List<JsonObject> mine = new ArrayList<>();
            long hits = 0;
            for (JsonObject o : store.all("videos")) {
                if (Store.str(u, "id").equals(Store.str(o, "uid"))) {
                    mine.add(o);
                    hits += Store.num(o, "hits_total");
                }
            }
            sort(mine, "-createtime");
            JsonArray videos = new JsonArray();
            for (JsonObject o : mine) {
                videos.add(view(c, o));
            }
            v.add("video", videos);
            v.addProperty("hit_num", hits);
            arr.add(v);
        }
        res.add("datas", arr);
        return res;
    }

    private JsonObject mynums(Call c) {
        JsonObject v = userView(c, c.me());
        JsonObject d = new JsonObject();
        for (String f : new String[]{"video_num", "fans_num", "follow_num", "daren_level"}) {
            d.addProperty(f, Store.str(v, f));
        }
        d.addProperty("fav_num", String.valueOf(store.links("fav", c.uid, false).size()));
        d.addProperty("head_url", Store.str(v, "avatar"));
        return ok(d);
    }

    /** set=field:param,... on the caller's own record. */
    private JsonObject setMe(Call c) {
        JsonObject me = c.me();
        Map<String, String> set = pairs(c.r.o("set"));
        boolean any = false;
        for (Map.Entry<String, String> s : set.entrySet()) {
            if (c.req.params.containsKey(s.getValue())) {
                String v = c.p(s.getValue());
                if (s.getKey().equals("name") && v.trim().isEmpty()) {
                    return fail(REFUSED, "昵称不能为空");
                }
                me.addProperty(s.getKey(), v);
                any = true;
            }
        }
        if (c.r.has("any")) {
            for (Map.Entry<String, String> p : c.req.params.entrySet()) {
                if (p.getKey().matches("name|signature|avatar|gender|birthdate|age_range|dance_role|dance_level"
                        + "|user_role|city|province|space_pic")) {
                    me.addProperty(p.getKey(), p.getValue());
                    any = true;
                }
            }
        }
        return any ? account(c, me) : fail(REFUSED, "参数错误");
    }

    /** Follow/unfollow: ac names the direction when the route gives none (dir=on|off). */
    private JsonObject follow(Call c) {
        String targets = c.p("reuid").isEmpty() ? c.p("suid") : c.p("reuid");
        for (String target : targets.split(",")) { // the register page follows several users at once
            if (store.byId("users", target) == null) {
                return fail(REFUSED, "用户不存在");
            }
            if (target.equals(c.uid)) {
                return fail(REFUSED, "不能关注自己");
            }
        }
        String dir = c.r.has("dir") ? c.r.o("dir") : (c.p("ac").contains("unfollow") ? "off" : "on");
        for (String target : targets.split(",")) {
            if (dir.equals("on")) {
                if (store.link("follow", c.uid, target)) {
                    notifyUser(target, "fans", aboutMe(c, ""));
                }
            } else {
                store.unlink("follow", c.uid, target);
            }
        }
        return ok(null);
    }

    /** Fans (reverse=true) or followed users of suid (default the caller). */
    private JsonObject fans(Call c) {
        String who = c.p("suid").isEmpty() ? c.uid : c.p("suid");
        if (who == null) {
            return fail(LOGIN_EXPIRED, "登录已过期，请重新登录");
        }
        boolean reverse = c.r.has("reverse") || c.p("ac").contains("fans");
        List<JsonObject> out = new ArrayList<>();
        for (String id : store.links("follow", who, reverse)) {
            JsonObject u = store.byId("users", id);
            if (u != null) {
                out.add(u);
            }
        }
        JsonObject res = paged(c, out);
        JsonArray arr = new JsonArray();
        for (JsonElement e : res.getAsJsonArray("datas")) {
            arr.add(userView(c, store.byId("users", Store.str(e.getAsJsonObject(), "id"))));
        }
        res.add("datas", arr);
        return res;
    }

    /** The caller's messages, newest first, of the type the ac names (all types for other names); listed ones become read. */
    private JsonObject messages(Call c) {
        String type = c.p("ac");
        boolean typed = type.matches("comment|praise|fans|flower|push");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject m : store.all("messages")) {
            if (c.uid.equals(Store.str(m, "to_uid")) && (!typed || type.equals(Store.str(m, "type")))) {
                mine.add(m);
            }
        }
        JsonObject res = paged(c, mine);
        for (JsonElement e : res.getAsJsonArray("datas")) {
            JsonObject m = store.byId("messages", Store.str(e.getAsJsonObject(), "id"));
            if (m != null) {
                m.addProperty("is_read", "1");
            }
        }
        return res;
    }

    /** The dots MainActivity reads: the new-dance tiny videos (litevideo/get_new_dance's) and the caller's unread messages. */
    private JsonObject redCount(Call c) {
        int dances = 0;
        for (JsonObject v : store.all("videos")) {
            if ("2".equals(Store.str(v, "video_type"))) dances++;
        }
        JsonObject d = new JsonObject();
        d.addProperty("lite_video_new_dance_num", String.valueOf(dances));
        d.addProperty("message_num", String.valueOf(unread(c).size()));
        return ok(d);
    }

    /** The caller's unread messages; none when nobody is signed in. */
    private List<JsonObject> unread(Call c) {
        List<JsonObject> res = new ArrayList<>();
        for (JsonObject m : store.all("messages")) {
            if (c.uid != null && c.uid.equals(Store.str(m, "to_uid")) && "0".equals(Store.str(m, "is_read"))) {
                res.add(m);
            }
        }
        return res;
    }

    /** Unread messages of the caller, counted by type (comment, praise, fans ...) and in total. */
    private JsonObject msgCount(Call c) {
        JsonObject d = new JsonObject();
        int total = 0;
        for (String t : new String[]{"comment", "praise", "fans", "follow", "team", "goods", "txdfeed"}) {
            d.addProperty(t, 0);
        }
        for (JsonObject m : unread(c)) {
            String t = Store.str(m, "type");
            d.addProperty(t, d.has(t) ? d.get(t).getAsInt() + 1 : 1);
            total++;
        }
        d.addProperty("total", total);
        d.addProperty("is_red_dot", total > 0 ? 1 : 0);
        return ok(d);
    }

    // ---------------------------------------------------------------- videos

    /** Home / recommendation feeds: banners and a page of videos (wrap=suggest), newest or hottest first. */
    private JsonObject feed(Call c) {
        List<JsonObject> all = select(c);
        JsonObject res = paged(c, all);
        if (c.r.has("wrap")) {
            JsonObject d = res.getAsJsonObject("datas");
            if (c.r.has("banner")) {
                JsonArray banners = new JsonArray();
                for (JsonObject b : store.all("banners")) {
                    banners.add(view(c, b));
                }
                d.add("banner", banners);
            }
            if (c.r.has("themes")) { // small_video_theme: the new-dance row over the short videos, the videos litevideo/get_new_dance lists
                JsonArray themes = new JsonArray();
                for (JsonObject v : all) {
                    themes.add(view(c, v));
                }
                d.add("small_video_theme", themes);
            }
            if (c.r.has("with")) { // ad_task/small_video: the coin page plays each video from the list, beside the config's fields (user)
                for (JsonElement e : d.getAsJsonArray(c.r.o("wrap"))) {
                    e.getAsJsonObject().add("playurl", playUrls(c, e.getAsJsonObject()));
                }
                for (Map.Entry<String, JsonElement> e : store.config(c.r.o("with")).getAsJsonObject().entrySet()) {
                    d.add(e.getKey(), e.getValue().deepCopy());
                }
            }
        }
        return res;
    }

    /** A video's play addresses by definition: {"sd": [...], "hd": [...]}. */
    private JsonObject playUrls(Call c, JsonObject v) {
        JsonObject d = new JsonObject();
        d.add("sd", urls(c, v, "sd"));
        d.add("hd", urls(c, v, "hd"));
        return d;
    }

    private JsonArray urls(Call c, JsonObject v, String define) {
        JsonArray arr = new JsonArray();
        String vid = Store.str(v, "vid");
        JsonObject u = new JsonObject();
        u.addProperty("cdn_source", "stub");
        u.addProperty("define", "hd".equals(define) ? "2" : "1"); // the app reads a definition number
        u.addProperty("url", c.base + "files/video/" + vid + "_" + define + ".mp4");
        u.addProperty("download", c.base + "files/video/" + vid + "_" + define + ".mp4");
        arr.add(u);
        return arr;
    }

    private JsonObject play(Call c) {
        JsonObject v = store.byId("videos", c.p("vid"));
        if (v == null) {
            return fail(REFUSED, "视频不存在");
        }
        Store.add(v, "hits_total", 1);
        JsonArray a = urls(c, v, "sd");
        a.addAll(urls(c, v, "hd"));
        return ok(a);
    }

    private JsonObject playHd(Call c) {
        JsonObject v = store.byId("videos", c.p("vid"));
        if (v == null) {
            return fail(REFUSED, "视频不存在");
        }
        Store.add(v, "hits_total", 1);
        JsonObject d = playUrls(c, v);
        d.addProperty("paid", 0);
        d.addProperty("cost", 0);
        return ok(d);
    }

    /** download/attempt: type 1 music, 2 video, 3 both; status echoes what may be downloaded (0 = refused, with a tip). */
    private JsonObject download(Call c) {
        JsonObject v = store.byId("videos", c.p("vid"));
        JsonObject d = new JsonObject();
        if (v == null) {
            d.addProperty("status", 0);
            d.addProperty("tip", "视频不存在");
            return ok(d);
        }
        String t = c.p("type"); // the player sends mp3 / video / all
        int type = "mp3".equals(t) ? 1 : "video".equals(t) ? 2 : "all".equals(t) ? 3 : c.req.i("type", 2);
        if ("0".equals(Store.str(v, "allow_download"))) {
            d.addProperty("status", 0);
            d.addProperty("tip", "作者未开放下载");
        } else if ((type == 1 || type == 3) && Store.str(v, "mp3url").isEmpty()) {
            d.addProperty("status", type == 3 ? 2 : 0);
            d.addProperty("tip", "该视频没有音乐");
        } else {
            d.addProperty("status", type);
            Store.add(v, "download_total", 1);
        }
        return ok(d);
    }

    /** Add a comment (vid/jid/aid as the route says) or a reply to cid. */
    private JsonObject comment(Call c) {
        String content = c.p("content").trim();
        if (content.isEmpty()) {
            return fail(REFUSED, "评论内容不能为空");
        }
        JsonObject me = c.me();
        if (c.r.has("need_mobile") && Store.str(me, "mobile").isEmpty()) {
            return fail(REFUSED, "请先绑定手机号");
        }
        JsonObject o = new JsonObject();
        String on = c.r.has("on") ? c.r.o("on") : "vid";
        String cid = c.p("cid");
        JsonObject parent = cid.isEmpty() ? null : store.byId("comments", cid);
        if (!cid.isEmpty() && parent == null) {
            return fail(REFUSED, "评论不存在");
        }
        String target = parent != null ? Store.str(parent, on) : c.p(on);
        if (target.isEmpty()) {
            return fail(REFUSED, "参数错误");
        }
        o.addProperty(on, target);
        o.addProperty("uid", c.uid);
        o.addProperty("name", Store.str(me, "name"));
        o.addProperty("avatar", Store.str(me, "avatar"));
        o.addProperty("level", Store.str(me, "level"));
        o.addProperty("content", content);
        o.addProperty("praise", 0);
        o.addProperty("type", parent == null ? "1" : "2");
        o.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
        if (parent != null) {
            o.addProperty("recontent", Store.str(parent, "content"));
            o.addProperty("rename", Store.str(parent, "name"));
            o.addProperty("reuid", Store.str(parent, "uid"));
        } else if (!c.p("reuid").isEmpty()) {
            o.addProperty("reuid", c.p("reuid"));
        }
        store.insert("comments", o);
        if (on.equals("vid")) {
            JsonObject v = store.byId("videos", target);
            if (v != null) {
                Store.add(v, "comment_total", 1);
            }
        }
        notifyUser(parent != null ? Store.str(parent, "uid") : ownerOf(on, target), "comment", o);
        return ok(view(c, o));
    }

    private String ownerOf(String on, String target) {
        JsonObject t = on.equals("vid") ? store.byId("videos", target) : on.equals("jid") ? store.byId("topic_posts", target) : null;
        return Store.str(t, "uid");
    }

    /** The caller as the subject of a message. */
    private JsonObject aboutMe(Call c, String content) {
        JsonObject about = new JsonObject();
        about.addProperty("uid", c.uid);
        about.addProperty("name", Store.str(c.me(), "name"));
        about.addProperty("avatar", Store.str(c.me(), "avatar"));
        about.addProperty("content", content);
        return about;
    }

    /** Leaves a message for a user (the message centre lists them). */
    void notifyUser(String uid, String type, JsonObject about) {
        if (uid == null || uid.isEmpty()) {
            return;
        }
        JsonObject m = new JsonObject();
        m.addProperty("to_uid", uid);
        m.addProperty("type", type);
        m.addProperty("uid", Store.str(about, "uid"));
        m.addProperty("name", Store.str(about, "name"));
        m.addProperty("avatar", Store.str(about, "avatar"));
        m.addProperty("content", Store.str(about, "content"));
        m.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
        m.addProperty("is_read", "0");
        store.insert("messages", m);
    }

    private JsonObject commentDel(Call c) {
        JsonObject o = store.byId("comments", c.p("cid"));
        if (o == null) {
            return fail(REFUSED, "评论不存在");
        }
        JsonObject v = store.byId("videos", Store.str(o, "vid"));
        if (!c.uid.equals(Store.str(o, "uid")) && !c.uid.equals(Store.str(v, "uid"))) {
            return fail(REFUSED, "没有权限");
        }
        store.remove("comments", c.p("cid"));
        if (v != null) {
            Store.add(v, "comment_total", -1);
        }
        return ok(null);
    }

    private static boolean matches(JsonObject o, String kw, String... fields) {
        for (String f : fields) {
            if (Store.str(o, f).toLowerCase().contains(kw)) {
                return true;
            }
        }
        return false;
    }

    /** search/get_search: videos and users matching key (or keyword), paged. */
    private JsonObject search(Call c) {
        String kw = (c.p("key").isEmpty() ? c.p("keyword") : c.p("key")).trim().toLowerCase();
        if (kw.isEmpty()) {
            return fail(REFUSED, "请输入搜索内容");
        }
        JsonObject hist = new JsonObject();
        hist.addProperty("keyword", kw);
        hist.addProperty("uid", c.uid == null ? "" : c.uid);
        store.insert("searches", hist);
        List<JsonObject> videos = new ArrayList<>();
        for (JsonObject v : store.all("videos")) {
            if (matches(v, kw, "title", "name", "keyword", "mp3name")) {
                videos.add(v);
            }
        }
        JsonObject res = paged(c, videos);
        JsonArray users = new JsonArray();
        if (c.req.i("page", 1) <= 1) {
            for (JsonObject u : store.all("users")) {
                if (matches(u, kw, "name")) {
                    JsonObject v = userView(c, u);
                    v.addProperty("uid", Store.str(u, "id"));
                    users.add(v);
                }
            }
        }
        JsonObject all = new JsonObject();
        all.add("video", res.get("datas"));
        all.add("user", users);
        all.addProperty("null_title", videos.isEmpty() && users.size() == 0 ? "没有找到相关内容" : "");
        JsonObject d = new JsonObject();
        d.add("result", all);
        res.add("datas", d);
        return res;
    }

    /** top/index: songs as the ranking rows read them (name, id, its videos); type 2 (飙升榜) puts the newest video's song first. */
    private JsonObject topSongs(Call c) {
        List<JsonObject> songs = select(c);
        if ("2".equals(c.p("type"))) {
            songs.sort(Comparator.comparingLong((JsonObject s) ->
                    -songVideos(s).stream().mapToLong(v -> Store.num(v, "createtime")).max().orElse(0)));
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject s : songs) {
            JsonArray videos = new JsonArray();
            for (JsonObject v : songVideos(s)) {
                videos.add(view(c, v));
            }
            JsonObject row = new JsonObject();
            row.addProperty("keyword", Store.str(s, "name"));
            row.addProperty("pid", Store.str(s, "mp3id"));
            row.add("videos", videos);
            rows.add(row);
        }
        return paged(c, rows);
    }

    /** The videos danced to the song, most played first. */
    private List<JsonObject> songVideos(JsonObject song) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : store.all("videos")) {
            if (Store.str(song, "mp3id").equals(Store.str(v, "mp3id"))) {
                out.add(v);
            }
        }
        sort(out, "-hits_total");
        return out;
    }

    /** search/vtag_teach: the videos of the key (by title, keyword or the song named so); type 2 (最新) newest first, else most played. */
    private JsonObject tagVideos(Call c) {
        List<JsonObject> out = select(c);
        JsonObject song = store.find("songs", "name", c.p("key").trim());
        for (JsonObject v : song == null ? new ArrayList<JsonObject>() : songVideos(song)) {
            if (!out.contains(v)) {
                out.add(v);
            }
        }
        sort(out, "2".equals(c.p("type")) ? "-createtime" : "-hits_total");
        return paged(c, out);
    }

    /** Suggestions: titles of videos and names of users starting with or containing key. */
    private JsonObject suggest(Call c) {
        String kw = c.p("key").trim().toLowerCase();
        JsonArray out = new JsonArray();
        if (!kw.isEmpty()) {
            List<String> seen = new ArrayList<>();
            for (JsonObject v : store.all("videos")) {
                for (String f : new String[]{"title", "keyword"}) {
                    String t = Store.str(v, f);
                    if (t.toLowerCase().contains(kw) && !seen.contains(t) && seen.size() < 10) {
                        seen.add(t);
                        JsonObject k = new JsonObject();
                        k.addProperty("keyword", t);
                        k.addProperty("type", "1");
                        out.add(k);
                    }
                }
            }
        }
        return ok(out);
    }

    private JsonObject searchUsers(Call c) {
        String kw = (c.p("key").isEmpty() ? c.p("text") : c.p("key")).trim().toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject u : store.all("users")) {
            if (!kw.isEmpty() && matches(u, kw, "name") || kw.isEmpty() && c.r.has("all")) {
                if (!c.r.has("daren") || !Store.str(u, "daren_level").isEmpty()) {
                    found.add(u);
                }
            }
        }
        JsonObject res = paged(c, found);
        JsonArray arr = new JsonArray();
        for (JsonElement e : res.getAsJsonArray("datas")) {
            JsonObject v = userView(c, store.byId("users", Store.str(e.getAsJsonObject(), "id")));
            v.addProperty("uid", Store.str(v, "id"));
            v.addProperty("userid", Store.str(v, "id")); // SearchUserAdapter's rows (SearchUserMore)
            arr.add(v);
        }
        res.add("datas", arr);
        return res;
    }

    /** The experts the caller follows, for the expert gift page (DaRenFollowedModel: gift_name, flower_num, list of uid/name/avatar). */
    private JsonObject followedDarens(Call c) {
        JsonArray list = new JsonArray();
        String kw = c.p("text").trim();
        for (String id : c.req.i("page", 0) > 0 ? new ArrayList<String>() : store.links("follow", c.uid, false)) {
            JsonObject u = store.byId("users", id);
            if (u != null && "1".equals(Store.str(u, "daren")) && (kw.isEmpty() || Store.str(u, "name").contains(kw))) {
                JsonObject r = new JsonObject();
                r.addProperty("uid", id);
                r.addProperty("name", Store.str(u, "name"));
                r.addProperty("avatar", Store.str(u, "avatar"));
                r.addProperty("is_follow", 1);
                list.add(r);
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("gift_name", "鲜花");
        d.addProperty("flower_num", "10");
        d.add("list", list);
        return ok(d);
    }

    /** Experts other than the caller as follow recommendations (RecommendFollowModel: userid, title, avatar, content). */
    private JsonObject recommendUsers(Call c) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject u : store.all("users")) {
            if ("1".equals(Store.str(u, "daren")) && !Store.str(u, "id").equals(c.uid)) {
                found.add(u);
            }
        }
        JsonObject res = paged(c, found);
        JsonArray arr = new JsonArray();
        for (JsonElement e : res.getAsJsonArray("datas")) {
            JsonObject u = e.getAsJsonObject();
            JsonObject r = new JsonObject();
            r.addProperty("userid", Store.str(u, "id"));
            r.addProperty("title", Store.str(u, "name"));
            r.addProperty("avatar", Store.str(u, "avatar"));
            r.addProperty("content", Store.str(u, "signature"));
            r.addProperty("hasFollow", c.uid != null && store.linked("follow", c.uid, Store.str(u, "id")));
            arr.add(r);
        }
        res.add("datas", arr);
        return res;
    }

    // ---------------------------------------------------------------- flowers, gifts, balance, pay

    private JsonObject flowerConfig(Call c) {
        JsonObject d = new JsonObject();
        JsonObject me = c.me();
        d.addProperty("flower_num", me == null ? 0 : Store.num(me, "flower"));
        JsonElement cfg = store.config("flower_send_config");
        d.add("send_config", cfg == null ? new JsonArray() : cfg);
        return ok(d);
    }

    /** Sends num flowers from the caller's balance to a video (and its author) or to a user. */
    private JsonObject flowerSend(Call c, boolean toVideo) {
        int num = c.req.i("num", 0);
        if (num <= 0) {
            return fail(REFUSED, "送花数量不正确");
        }
        JsonObject me = c.me();
        JsonObject v = toVideo ? store.byId("videos", c.p("vid")) : null;
        String ruid = toVideo ? Store.str(v, "uid") : c.p("ruid");
        if (toVideo && v == null || store.byId("users", ruid) == null) {
            return fail(REFUSED, toVideo ? "视频不存在" : "用户不存在");
        }
        if (Store.num(me, "flower") < num) {
            return fail(REFUSED, "鲜花不足");
        }
        Store.add(me, "flower", -num);
        if (v != null) {
            Store.add(v, "flower_num", num);
        }
        Store.add(store.byId("users", ruid), "receive_flower_num", num);
        JsonObject s = new JsonObject();
        s.addProperty("uid", c.uid);
        s.addProperty("ruid", ruid);
        s.addProperty("vid", toVideo ? c.p("vid") : "");
        s.addProperty("num", num);
        s.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
        store.insert("flower_sends", s);
        notifyUser(ruid, "flower", aboutMe(c, String.valueOf(num)));
        JsonObject d = rankModel(c, toVideo ? "vid" : "ruid", toVideo ? c.p("vid") : ruid);
        d.addProperty("cur_num", String.valueOf(Store.num(me, "flower")));
        d.addProperty("send_flower", num);
        return ok(d);
    }

    /** Senders to a video or user, summed and ranked. */
    private List<JsonObject> ranking(String field, String value) {
        Map<String, Long> sums = new LinkedHashMap<>();
        for (JsonObject s : store.all("flower_sends")) {
            if (value.equals(Store.str(s, field))) {
                sums.merge(Store.str(s, "uid"), Store.num(s, "num"), Long::sum);
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, Long> e : sums.entrySet()) {
            JsonObject u = store.byId("users", e.getKey());
            JsonObject r = new JsonObject();
            r.addProperty("uid", e.getKey());
            r.addProperty("name", Store.str(u, "name"));
            r.addProperty("avatar", Store.str(u, "avatar"));
            r.addProperty("num", String.valueOf(e.getValue()));
            out.add(r);
        }
        sort(out, "-num");
        for (int i = 0; i < out.size(); i++) {
            out.get(i).addProperty("rank", String.valueOf(i + 1));
        }
        return out;
    }

    private JsonObject rankModel(Call c, String field, String value) {
        List<JsonObject> rank = ranking(field, value);
        long sum = 0;
        int myRank = 0;
        long mySum = 0;
        JsonArray list = new JsonArray();
        for (JsonObject r : rank) {
            sum += Store.num(r, "num");
            if (r.get("uid").getAsString().equals(c.uid)) {
                myRank = Integer.parseInt(Store.str(r, "rank"));
                mySum = Store.num(r, "num");
            }
            list.add(view(c, r));
        }
        JsonObject d = new JsonObject();
        d.addProperty("sum", String.valueOf(sum));
        d.addProperty("my_sum", mySum);
        d.addProperty("my_rank", myRank);
        d.addProperty("my_sum_week", mySum);
        d.addProperty("my_rank_week", myRank);
        d.add("list", list);
        return d;
    }

    private JsonObject flowerRank(Call c) {
        String field = c.p("vid").isEmpty() ? "ruid" : "vid";
        return paged(c, ranking(field, c.p(field)));
    }

    private JsonObject flowerMy(Call c) {
        String field = c.p("vid").isEmpty() ? "ruid" : "vid";
        JsonObject d = rankModel(c, field, c.p(field));
        d.remove("list");
        d.remove("sum");
        return ok(d);
    }

    private JsonObject balance(Call c) {
        JsonObject me = c.me();
        JsonObject d = new JsonObject();
        d.addProperty("gold", Store.num(me, "gold"));
        d.addProperty("jinzhu", Store.num(me, "jinzhu"));
        d.addProperty("flower", Store.num(me, "flower"));
        return ok(d);
    }

    private JsonObject goods(Call c) {
        JsonObject d = new JsonObject();
        JsonArray arr = new JsonArray();
        for (JsonObject g : store.all("goods")) {
            if (c.r.has("kind") ? c.r.o("kind").equals(Store.str(g, "kind")) : true) {
                arr.add(view(c, g));
            }
        }
        if (c.r.has("plain")) {
            return ok(arr);
        }
        d.add("goods", arr);
        return ok(d);
    }

    /**
     * Makes an unpaid order for goodsid (gold packs) or course_id (live courses) and answers with the
     * pay parameters the app hands to the pay SDK. Nothing becomes paid until {@link #markPaid} is
     * called (test endpoint /test/pay?order_id=..).
     */
    private JsonObject order(Call c) {
        String goodsId = c.p("goodsid");
        String courseId = c.p("course_id");
        JsonObject item = !goodsId.isEmpty() ? store.byId("goods", goodsId) : store.byId("courses", courseId);
        if (item == null) {
            return fail(REFUSED, "商品不存在");
        }
        if (!courseId.isEmpty() && !c.p("code").isEmpty() && !store.takeSmsCode(c.p("mobile"), c.p("code"))) {
            return fail(REFUSED, "验证码错误");
        }
        JsonObject o = new JsonObject();
        o.addProperty("uid", c.uid);
        o.addProperty("goodsid", goodsId);
        o.addProperty("course_id", courseId);
        o.addProperty("gold", Store.str(item, "gold"));
        o.addProperty("yuan", Store.str(item, "yuan").isEmpty() ? Store.str(item, "price") : Store.str(item, "yuan"));
        o.addProperty("channel", c.p("ac"));
        o.addProperty("paid", 0);
        store.insert("orders", o);
        String oid = Store.str(o, "order_id");
        o.addProperty("prepayid", "wx" + oid);
        if (c.p("ac").startsWith("alipay")) {
            return ok(new com.google.gson.JsonPrimitive("order_id=" + oid + "&total=" + Store.str(o, "yuan")));
        }
        JsonObject d = new JsonObject();
        d.addProperty("appid", "wx-stand-in");
        d.addProperty("partnerid", "stand-in");
        d.addProperty("prepayid", "wx" + oid);
        d.addProperty("noncestr", Long.toHexString(random.nextLong()));
        d.addProperty("timestamp", System.currentTimeMillis() / 1000);
        d.addProperty("package", "Sign=WXPay");
        d.addProperty("sign", md5("prepayid=wx" + oid));
        d.addProperty("order_id", oid);
        d.addProperty("url", c.base + "web/pay.html?order_id=" + oid);
        return ok(d);
    }

    /** wx_sync / traderesult: answers whether the caller's order is paid. */
    private JsonObject orderState(Call c) {
        JsonObject o = null;
        String orderId = c.p("order_id").isEmpty() ? c.p("out_trade_no") : c.p("order_id");
        if (orderId.isEmpty()) {
            // Alipay's result comes back as a form/JSON blob that carries the order string we made
            for (String v : c.req.params.values()) {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:order_id=|out_trade_no\\W+)(\\d+)").matcher(v);
                if (m.find()) {
                    orderId = m.group(1);
                }
            }
        }
        for (JsonObject x : store.all("orders")) {
            if (c.uid.equals(Store.str(x, "uid"))
                    && (!orderId.isEmpty() && orderId.equals(Store.str(x, "order_id"))
                    || !c.p("prepayid").isEmpty() && c.p("prepayid").equals(Store.str(x, "prepayid"))
                    || !c.p("course_id").isEmpty() && c.p("course_id").equals(Store.str(x, "course_id")))) {
                if (o == null || Store.num(x, "paid") > Store.num(o, "paid")) {
                    o = x;
                }
            }
        }
        if (o == null) {
            return fail(REFUSED, "订单不存在");
        }
        boolean paid = Store.num(o, "paid") == 1;
        if (c.p("ac").equals("traderesult")) {
            JsonObject d = new JsonObject();
            d.addProperty("pay_id", Integer.parseInt(Store.str(o, "order_id")));
            d.addProperty("is_buy", paid ? 1 : 0);
            d.addProperty("send_gift", 0);
            d.addProperty("h5_address_url", "");
            return ok(d);
        }
        return paid ? ok(null) : fail(REFUSED, "订单未支付");
    }

    /** Test-only pay stand-in: marks an order paid and credits what it bought. */
    synchronized boolean markPaid(String orderId) {
        JsonObject o = store.byId("orders", orderId);
        if (o == null || Store.num(o, "paid") == 1) {
            return false;
        }
        o.addProperty("paid", 1);
        JsonObject u = store.byId("users", Store.str(o, "uid"));
        if (u != null && !Store.str(o, "goodsid").isEmpty()) {
            Store.add(u, "gold", Store.num(o, "gold"));
        }
        if (u != null && !Store.str(o, "course_id").isEmpty()) {
            store.link("course", Store.str(u, "id"), Store.str(o, "course_id"));
        }
        return true;
    }

    // ---------------------------------------------------------------- uploads

    /**
     * video_upload/policy: cdn 5 (Qiniu), an upload token in Qiniu's form (access key: a session of the caller;
     * a signature; the put policy with scope and deadline) and a new video id, the upload's key.
     */
    private JsonObject policy(Call c) {
        JsonObject d = new JsonObject();
        String session = store.newSession(c.uid);
        JsonObject putPolicy = new JsonObject();
        putPolicy.addProperty("scope", "dance");
        putPolicy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        d.addProperty("uptoken", session + ":" + md5(session).substring(0, 16) + ":" + java.util.Base64.getUrlEncoder()
                .encodeToString(gson.toJson(putPolicy).getBytes(StandardCharsets.UTF_8)));
        d.addProperty("video_uniqid", "u" + System.nanoTime());
        d.addProperty("cdn", 5);
        return ok(d);
    }

    /** Multipart POST (Qiniu form upload: token, key, file): stores the file; answers {key, hash}. */
    private StubServer.Res upload(StubServer.Req req, String base) {
        if (!"POST".equals(req.method) || req.files.isEmpty()) {
            return StubServer.Res.json("{\"error\":\"file is required\"}");
        }
        String uid = store.sessionUser(req.p("token").split(":")[0]);
        if (uid == null) {
            StubServer.Res r = StubServer.Res.json("{\"error\":\"bad token\"}");
            r.status = 401;
            return r;
        }
        StubServer.Upload f = req.files.values().iterator().next();
        String key = req.p("key").isEmpty() ? md5(new String(f.data, StandardCharsets.ISO_8859_1)) : req.p("key");
        media.putUpload(key, f.data);
        JsonObject rec = new JsonObject();
        rec.addProperty("key", key);
        rec.addProperty("uid", uid);
        rec.addProperty("file_name", f.fileName);
        rec.addProperty("size", f.data.length);
        rec.addProperty("url", base + "files/up/" + key);
        store.insert("uploads", rec);
        JsonObject out = new JsonObject();
        out.addProperty("key", key);
        out.addProperty("hash", md5(new String(f.data, StandardCharsets.ISO_8859_1)));
        out.addProperty("url", base + "files/up/" + key);
        return StubServer.Res.json(gson.toJson(out));
    }

    /** Multipart uploads through api.php (mod=file&ac=add, photos of teams and topics). */
    private JsonObject fileAdd(Call c) {
        JsonArray urls = new JsonArray();
        for (StubServer.Upload f : c.req.files.values()) {
            String key = md5(System.nanoTime() + f.fileName);
            media.putUpload(key, f.data);
            JsonObject rec = new JsonObject();
            rec.addProperty("key", key);
            rec.addProperty("uid", c.uid);
            rec.addProperty("file_name", f.fileName);
            rec.addProperty("url", c.base + "files/up/" + key);
            store.insert("uploads", rec);
            urls.add(c.base + "files/up/" + key);
        }
        return urls.size() == 0 ? fail(REFUSED, "没有文件") : ok(urls);
    }

    /**
     * Publishes an uploaded video (the add call after the upload): videourl names the upload key
     * from the policy; a multipart picture becomes the cover. Later lists and the user's space show it.
     */
    private JsonObject videoAdd(Call c) {
        String key = c.p("videourl");
        if (key.isEmpty()) {
            return fail(REFUSED, "视频地址为空");
        }
        JsonObject me = c.me();
        JsonObject v = new JsonObject();
        v.addProperty("uid", c.uid);
        v.addProperty("name", Store.str(me, "name"));
        v.addProperty("avatar", Store.str(me, "avatar"));
        String title = c.p("title").isEmpty() ? Store.str(me, "name") + "的舞蹈" : c.p("title");
        v.addProperty("title", title);
        v.addProperty("keyword", c.p("tag"));
        v.addProperty("videourl", media.upload(key) != null ? "/files/up/" + key : "/files/video/" + key + ".mp4");
        v.addProperty("createtime", String.valueOf(System.currentTimeMillis() / 1000));
        v.addProperty("video_type", c.p("mod").equals("upload") || !c.p("mp3id").isEmpty() && c.p("type").equals("2") ? 2 : 1);
        for (String f : new String[]{"hits_total", "good_total", "fav_num", "flower_num", "comment_total", "download_total"}) {
            v.addProperty(f, "0");
        }
        v.addProperty("mp3id", c.p("mp3id"));
        v.addProperty("allow_download", "1");
        v.addProperty("fitness", "0");
        store.insert("videos", v);
        String vid = Store.str(v, "vid");
        v.addProperty("pic", "/files/img/v" + vid + ".png");
        for (StubServer.Upload f : c.req.files.values()) {
            media.putUpload("cover" + vid, f.data);
            v.addProperty("pic", "/files/up/cover" + vid);
        }
        return ok(view(c, v));
    }

    /** An activity's template with its join count: the videos posted to it. */
    private JsonObject activeTemplate(Call c) {
        JsonObject r = get(c);
        if (r.get("datas").isJsonObject()) {
            int n = 0;
            for (JsonObject v : store.all("videos")) {
                n += c.p("pid").equals(Store.str(v, "theme_id")) ? 1 : 0;
            }
            r.getAsJsonObject("datas").addProperty("num", String.valueOf(n));
        }
        return r;
    }

    // ---------------------------------------------------------------- live

    private JsonObject liveInfo(Call c) {
        JsonObject room = store.byId("live_rooms", c.p("suid"));
        if (room == null) {
            return fail(REFUSED, "直播不存在");
        }
        JsonObject v = view(c, room);
        JsonObject src = new JsonObject();
        JsonArray plays = new JsonArray();
        plays.add(c.base + "files/video/live_" + c.p("suid") + ".mp4");
        src.add("plays", plays);
        src.add("h5s", plays);
        src.addProperty("source", sockets.rtmpUrl(c.p("suid")));
        v.add("source", src);
        v.addProperty("uv", String.valueOf(sockets.roomSize(c.p("suid"))));
        JsonObject course = store.find("courses", "suid", c.p("suid"));
        if (course != null) {
            JsonObject lc = view(c, course);
            lc.addProperty("is_buy", c.uid != null && store.linked("course", c.uid, Store.str(course, "course_id")) ? 1 : 0);
            v.add("course", lc);
        }
        return ok(v);
    }

    /** Sends a gift in a live room: costs gold, and the room sees it on its socket. */
    private JsonObject liveGift(Call c) {
        JsonObject g = store.byId("gifts", c.p("gid"));
        JsonObject room = store.byId("live_rooms", c.p("suid"));
        if (g == null) {
            return fail(REFUSED, "礼物不存在");
        }
        JsonObject me = c.me();
        long cost = Store.num(g, "gold");
        if (Store.num(me, "gold") < cost) {
            return fail(REFUSED, "余额不足");
        }
        Store.add(me, "gold", -cost);
        if (room != null && Store.str(g, "id").equals(Store.str(store.config("live_family").getAsJsonObject(), "gift_id"))) {
            store.link("family", c.uid, c.p("suid")); // the family gift joins the anchor's fan family
        }
        if (room != null && "4".equals(Store.str(g, "shou"))) { // a red-packet gift leaves a part of its gold to grab
            long now = System.currentTimeMillis() / 1000;
            JsonObject rp = new JsonObject();
            rp.addProperty("suid", c.p("suid"));
            rp.addProperty("uid", c.uid);
            rp.addProperty("gid", Store.str(g, "id"));
            rp.addProperty("g_name", Store.str(g, "name"));
            rp.addProperty("name", Store.str(me, "name"));
            rp.addProperty("avatar", Store.str(me, "avatar"));
            rp.addProperty("total_gold", Math.max(1, cost / 10));
            rp.addProperty("show_time", now);
            rp.addProperty("rob_start_time", now);
            rp.addProperty("rob_end_time", now + 60);
            store.insert("red_packages", rp);
            rp.addProperty("gl_id", Store.str(rp, "id"));
        }
        if (room != null) {
            Store.add(room, "gift_gold", cost);
            JsonObject ev = new JsonObject();
            ev.addProperty("uid", c.uid);
            ev.addProperty("name", Store.str(me, "name"));
            ev.addProperty("avatar", Store.str(me, "avatar"));
            ev.addProperty("gid", Store.str(g, "id"));
            ev.addProperty("gift_name", Store.str(g, "name"));
            ev.addProperty("num", 1);
            sockets.pushRoom(c.p("suid"), "gift", ev);
        }
        JsonObject d = new JsonObject();
        d.addProperty("gold", Store.num(me, "gold"));
        d.addProperty("gid", Store.str(g, "id"));
        d.addProperty("gift_num", 1);
        return ok(d);
    }

    /** Room events that go to the room's socket as well as the store (co-host requests ...). */
    private JsonObject liveEvent(Call c) {
        String suid = c.p("suid").isEmpty() ? c.uid : c.p("suid");
        JsonObject ev = new JsonObject();
        ev.addProperty("uid", c.uid);
        ev.addProperty("name", Store.str(c.me(), "name"));
        ev.addProperty("reuid", c.p("reuid"));
        ev.addProperty("suid", suid);
        ev.addProperty("event", c.r.o("event"));
        store.insert("live_events", ev);
        if (c.r.o("event").equals("rtc_apply")) {
            store.link("rtc_apply", c.uid, suid);
        } else if (c.r.o("event").equals("rtc_cancel")) {
            store.unlink("rtc_apply", c.uid, suid);
        } else if (c.r.o("event").equals("rtc_accept")) {
            store.unlink("rtc_apply", c.p("reuid"), suid);
        }
        sockets.pushRoom(suid, c.r.o("event"), ev);
        if (c.r.o("event").equals("rtc_accept")) { // the co-host's channel and key
            JsonObject d = new JsonObject();
            d.addProperty("channel", "live_" + suid);
            d.addProperty("rtc_key", "stand-in");
            return ok(d);
        }
        return ok(null);
    }

    /** The anchor's fan family: its gift, how many joined, and whether the caller did (by sending the family gift). */
    private JsonObject liveFamily(Call c) {
        JsonObject d = store.config("live_family").getAsJsonObject().deepCopy();
        d.addProperty("family_user_nums", store.links("family", c.p("suid"), true).size());
        d.addProperty("is_join", c.uid != null && store.linked("family", c.uid, c.p("suid")) ? 1 : 0);
        d.add("gift", view(c, store.byId("gifts", Store.str(d, "gift_id"))));
        return ok(d);
    }

    /** The room's red packets still open to grab, with the server time in ms. */
    private JsonObject redPackageList(Call c) {
        long now = System.currentTimeMillis();
        JsonArray list = new JsonArray();
        for (JsonObject rp : store.all("red_packages")) {
            if (c.p("suid").equals(Store.str(rp, "suid")) && Store.num(rp, "rob_end_time") * 1000 > now) {
                list.add(view(c, rp));
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("time", now);
        d.add("list", list);
        return ok(d);
    }

    /** Grabs a red packet once per user while it is open: one gold of it goes to the caller. */
    private JsonObject redPackageRob(Call c) {
        JsonObject rp = store.find("red_packages", "gl_id", c.p("gl_id"));
        long now = System.currentTimeMillis() / 1000;
        if (rp == null || now > Store.num(rp, "rob_end_time")) {
            return fail(REFUSED, "红包已结束");
        }
        if (now < Store.num(rp, "rob_start_time")) {
            return fail(REFUSED, "倒计时结束后可抢红包");
        }
        if (Store.num(rp, "grabbed") >= Store.num(rp, "total_gold")) {
            return fail(REFUSED, "红包已被抢完");
        }
        if (!store.link("rp", c.uid, c.p("gl_id"))) {
            return fail(REFUSED, "已经抢过了");
        }
        Store.add(rp, "grabbed", 1);
        Store.add(c.me(), "gold", 1);
        JsonObject d = new JsonObject();
        d.addProperty("gl_id", Store.num(rp, "gl_id"));
        d.addProperty("suid", Store.num(rp, "suid"));
        d.addProperty("type", "gold");
        d.addProperty("text", "糖币");
        d.addProperty("num", 1);
        return ok(d);
    }

    /** The anchor ends the broadcast: the room goes off air and its members are told. */
    private JsonObject liveStop(Call c) {
        JsonObject room = store.byId("live_rooms", c.uid);
        if (room == null) {
            return fail(REFUSED, "直播不存在");
        }
        room.addProperty("live_status", "0");
        JsonObject ev = new JsonObject();
        ev.addProperty("text", "直播已结束");
        sockets.pushRoom(c.uid, "live_end", ev);
        return ok(null);
    }

    private JsonObject rtcStatus(Call c) {
        JsonObject d = new JsonObject();
        d.addProperty("status", store.linked("rtc_apply", c.uid, c.p("suid")) ? 1 : 0);
        return ok(d);
    }

    /** Co-host requests waiting in the caller's room. */
    private JsonObject rtcList(Call c) {
        String suid = c.p("suid").isEmpty() ? c.uid : c.p("suid");
        JsonArray list = new JsonArray();
        for (String uid : store.links("rtc_apply", suid, true)) {
            JsonObject u = store.byId("users", uid);
            JsonObject o = new JsonObject();
            o.addProperty("uid", uid);
            o.addProperty("name", Store.str(u, "name"));
            o.addProperty("h", c.base + Store.str(u, "avatar").replaceFirst("^/", ""));
            o.addProperty("avatar", c.base + Store.str(u, "avatar").replaceFirst("^/", ""));
            o.addProperty("level", Store.num(u, "level"));
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("list", list);
        return ok(d);
    }

    private JsonObject time(Call c) {
        JsonObject d = new JsonObject();
        d.addProperty("time", System.currentTimeMillis());
        return ok(d);
    }

    /** A team's city ranking as TeamRanking reads it: the team's city, vitality, rank and photo; the city's teams (id, name, score, photo), most active first. */
    private JsonObject teamRanking(Call c) {
        JsonObject team = store.byId("teams", c.p("teamid"));
        if (team == null) {
            return fail(REFUSED, "舞队不存在");
        }
        List<JsonObject> city = new ArrayList<>();
        for (JsonObject t : store.all("teams")) {
            if (Store.str(t, "city").equals(Store.str(team, "city"))) {
                city.add(t);
            }
        }
        sort(city, "-week_active");
        JsonArray teams = new JsonArray();
        for (JsonObject t : city) {
            JsonObject r = new JsonObject();
            r.addProperty("id", Store.str(t, "teamid"));
            r.addProperty("name", Store.str(t, "name"));
            r.addProperty("score", Store.str(t, "week_active"));
            r.addProperty("photo", Store.str(view(c, t), "photo"));
            teams.add(r);
        }
        JsonObject d = new JsonObject();
        d.addProperty("city", Store.str(team, "city"));
        d.addProperty("team_vitality", Store.str(team, "week_active"));
        d.addProperty("city_top", String.valueOf(city.indexOf(team) + 1));
        d.addProperty("photo", Store.str(view(c, team), "photo"));
        d.add("teams", teams);
        return ok(d);
    }

    /**
     * The caller's team messages as TeamInfo reads them: join requests to a team the caller owns (is_admin "1", named
     * by the requester) and the caller's own requests (named by the team, verify_message telling their state).
     */
    private JsonObject teamMessages(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : store.all(c.r.coll)) {
            JsonObject team = store.byId("teams", Store.str(m, "teamid"));
            boolean admin = team != null && c.uid.equals(Store.str(team, "uid"));
            if (team == null || !admin && !c.uid.equals(Store.str(m, "uid"))) {
                continue;
            }
            JsonObject r = m.deepCopy();
            JsonObject from = admin ? store.byId("users", Store.str(m, "uid")) : null;
            r.addProperty("name", admin ? Store.str(from, "name") : Store.str(team, "name"));
            r.addProperty("avatar", admin ? Store.str(from, "avatar") : Store.str(team, "photo"));
            r.addProperty("team_name", Store.str(team, "name"));
            r.addProperty("is_admin", admin ? "1" : "0");
            String status = Store.str(m, "status");
            r.addProperty("verify_message", status.equals("1") ? "已加入" + Store.str(team, "name")
                    : status.equals("2") ? Store.str(team, "name") + "拒绝了你的申请" : "申请加入" + Store.str(team, "name") + "，等待审核");
            rows.add(r);
        }
        sort(rows, "-uptime");
        return paged(c, rows);
    }

    /** The team owner's answer to a join request (m_id): status 1 agrees and makes the requester a member as team_join does, 2 refuses. */
    private JsonObject teamMessage(Call c) {
        JsonObject m = store.byId(c.r.coll, c.p("m_id"));
        JsonObject team = m == null ? null : store.byId("teams", Store.str(m, "teamid"));
        if (team == null) {
            return fail(REFUSED, "内容不存在");
        }
        if (!c.uid.equals(Store.str(team, "uid"))) {
            return fail(REFUSED, "没有权限");
        }
        String status = c.p("status");
        if (!status.equals("1") && !status.equals("2") || !Store.str(m, "status").equals("0")) {
            return fail(REFUSED, "参数错误");
        }
        m.addProperty("status", status);
        m.addProperty("uptime", String.valueOf(System.currentTimeMillis() / 1000));
        if (status.equals("1") && store.link("team_member", Store.str(m, "uid"), Store.str(team, "teamid"))) {
            Store.add(team, "total_user", 1);
        }
        return ok(null);
    }

    private JsonObject isFav(Call c) {
        JsonObject d = new JsonObject();
        d.addProperty("is_fav", store.links("fav", c.uid, false).isEmpty() ? 0 : 1);
        return ok(d);
    }

    private JsonObject voteSend(Call c) {
        String topic = c.p("topic").trim();
        if (topic.isEmpty()) {
            return fail(REFUSED, "请输入投票主题");
        }
        JsonArray opts = new JsonArray();
        String[] names = c.p("option").split(",");
        JsonElement parsed = null;
        try {
            parsed = new JsonParser().parse(c.p("option"));
        } catch (RuntimeException ignored) {
            // a comma list
        }
        if (parsed != null && parsed.isJsonArray()) {
            names = new String[parsed.getAsJsonArray().size()];
            for (int i = 0; i < names.length; i++) {
                JsonElement e = parsed.getAsJsonArray().get(i);
                names[i] = e.isJsonObject() ? Store.str(e.getAsJsonObject(), "name") : e.getAsString();
            }
        }
        if (names.length < 2) {
            return fail(REFUSED, "至少两个选项");
        }
        for (int i = 0; i < names.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("key", String.valueOf(i + 1));
            o.addProperty("name", names[i].trim());
            o.addProperty("num", 0);
            opts.add(o);
        }
        long now = System.currentTimeMillis() / 1000;
        JsonObject v = new JsonObject();
        v.addProperty("suid", c.uid);
        v.addProperty("topic", topic);
        v.add("option", opts);
        v.addProperty("expiry_sec", c.req.i("expiry_sec", 60));
        v.addProperty("start_time", now);
        v.addProperty("end_time", now + c.req.i("expiry_sec", 60));
        store.insert("votes", v);
        sockets.pushRoom(c.uid, "vote", v);
        return ok(v);
    }

    private JsonObject votePoint(Call c) {
        JsonObject v = store.byId("votes", c.p("vote_id"));
        if (v == null) {
            return fail(REFUSED, "投票不存在");
        }
        if (System.currentTimeMillis() / 1000 > Store.num(v, "end_time")) {
            return fail(REFUSED, "投票已结束");
        }
        if (!store.link("vote", c.uid, c.p("vote_id"))) {
            return fail(REFUSED, "已经投过票了");
        }
        for (JsonElement e : v.getAsJsonArray("option")) {
            if (c.p("key").equals(Store.str(e.getAsJsonObject(), "key"))) {
                Store.add(e.getAsJsonObject(), "num", 1);
                sockets.pushRoom(Store.str(v, "suid"), "vote_update", v);
                return ok(null);
            }
        }
        store.unlink("vote", c.uid, c.p("vote_id"));
        return fail(REFUSED, "选项不存在");
    }

    private JsonObject voteResult(Call c) {
        JsonObject v = store.byId("votes", c.p("vote_id"));
        if (v == null) {
            return fail(REFUSED, "投票不存在");
        }
        JsonObject d = v.deepCopy();
        d.addProperty("pointed", c.uid != null && store.linked("vote", c.uid, c.p("vote_id")) ? 1 : 0);
        return ok(d);
    }

    private JsonObject voteClose(Call c) {
        JsonObject v = store.byId("votes", c.p("vote_id"));
        if (v == null || !c.uid.equals(Store.str(v, "suid"))) {
            return fail(REFUSED, "投票不存在");
        }
        v.addProperty("end_time", System.currentTimeMillis() / 1000);
        sockets.pushRoom(c.uid, "vote_close", v);
        return ok(null);
    }

    // ---------------------------------------------------------------- fitness

    private JsonObject fitRecord(Call c) {
        JsonObject v = store.byId("videos", c.p("vid"));
        if (v == null) {
            return fail(REFUSED, "视频不存在");
        }
        JsonObject r = new JsonObject();
        r.addProperty("uid", c.uid);
        r.addProperty("vid", c.p("vid"));
        r.addProperty("title", Store.str(v, "title"));
        r.addProperty("times", c.req.i("times", 0));
        r.addProperty("score", c.p("score"));
        r.addProperty("updated_at", String.valueOf(System.currentTimeMillis() / 1000));
        store.insert("fit_records", r);
        return ok(null);
    }

    /** A page of fitness videos with the caller's workout totals (seconds overall and this week, days). */
    private JsonObject fitVideos(Call c) {
        if ("0".equals(c.p("tab_type"))) {
            c.req.params.remove("tab_type"); // tab 0: every category (the header and the whole list)
        }
        JsonObject res = paged(c, select(c));
        JsonObject d = res.getAsJsonObject("datas");
        long total = 0;
        long week = 0;
        java.util.Set<Long> days = new java.util.HashSet<>();
        long now = System.currentTimeMillis() / 1000;
        if (c.uid != null) {
            for (JsonObject r : store.all("fit_records")) {
                if (c.uid.equals(Store.str(r, "uid"))) {
                    long t = Store.num(r, "updated_at");
                    total += Store.num(r, "times");
                    if (now - t < 7 * 86400) {
                        week += Store.num(r, "times");
                    }
                    days.add(t / 86400);
                }
            }
        }
        d.addProperty("total", Integer.parseInt(Store.str(d, "total")));
        d.addProperty("total_time", total);
        d.addProperty("week_time", week);
        d.addProperty("learn_day", days.size());
        return res;
    }

    /** The authors of downloaded videos by vid (vids=a,b): uid, name, avatar and whether the video is a workout. */
    private JsonObject downVids(Call c) {
        JsonObject d = new JsonObject();
        for (String vid : c.p("vids").split(",")) {
            JsonObject v = store.find("videos", "vid", vid.trim());
            if (v != null) {
                JsonObject u = new JsonObject();
                u.addProperty("uid", Store.str(v, "uid"));
                u.addProperty("name", Store.str(v, "name"));
                u.addProperty("avatar", c.base + Store.str(v, "avatar").replaceFirst("^/", ""));
                u.addProperty("is_fitness", "1".equals(Store.str(v, "fitness")) ? 1 : 0);
                d.add(vid.trim(), u);
            }
        }
        return ok(d);
    }

    private JsonObject fitRecords(Call c) {
        List<JsonObject> mine = new ArrayList<>();
        long total = 0;
        for (JsonObject r : store.all("fit_records")) {
            if (c.uid.equals(Store.str(r, "uid"))) {
                mine.add(r);
                total += Store.num(r, "times");
            }
        }
        JsonObject res = paged(c, mine);
        JsonObject d = new JsonObject();
        d.add("list", res.get("datas"));
        d.addProperty("score", String.valueOf(total));
        d.addProperty("updated_at", mine.isEmpty() ? "" : Store.str(mine.get(0), "updated_at"));
        res.add("datas", d);
        return res;
    }

    // ---------------------------------------------------------------- log.php and test controls

    /** log.php and /log/offline: the log host's batch upload (a JSON array body, or form/query fields). */
    private JsonObject logPhp(StubServer.Req req) {
        int n = 0;
        StubServer.Upload body = req.files.get("body");
        if (body != null) {
            JsonElement e;
            try {
                e = new JsonParser().parse(new String(body.data, StandardCharsets.UTF_8));
            } catch (RuntimeException ex) {
                return fail(REFUSED, "bad log body");
            }
            JsonArray arr = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
            if (e.isJsonObject()) {
                arr.add(e);
            }
            for (JsonElement x : arr) {
                JsonObject o = x.isJsonObject() ? x.getAsJsonObject() : new JsonObject();
                o.addProperty("log_source", "log.php");
                store.insert("logs", o);
                n++;
            }
        } else if (!req.params.isEmpty()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, String> p : req.params.entrySet()) {
                o.addProperty(p.getKey(), p.getValue());
            }
            o.addProperty("log_source", "log.php");
            store.insert("logs", o);
            n = 1;
        }
        JsonObject d = new JsonObject();
        d.addProperty("count", n);
        return ok(d);
    }

    /**
     * Test-only controls: /test/pay?order_id= (the pay provider's confirmation), /test/sms?mobile=
     * (the last code sent), /test/push?suid=&event=&text= (a room event), /test/logs (what was logged).
     */
    private JsonObject testControl(StubServer.Req req) {
        switch (req.path) {
            case "/test/pay":
                return markPaid(req.p("order_id")) ? ok(null) : fail(REFUSED, "no unpaid order " + req.p("order_id"));
            case "/test/sms": {
                String code = store.smsCode(req.p("mobile"));
                return code == null ? fail(REFUSED, "no code") : ok(new com.google.gson.JsonPrimitive(code));
            }
            case "/test/push": {
                JsonObject ev = new JsonObject();
                ev.addProperty("text", req.p("text"));
                sockets.pushRoom(req.p("suid"), req.p("event"), ev);
                return ok(null);
            }
            case "/test/logs":
                return ok(Store.array(store.all("logs")));
            default:
                return fail(REFUSED, "no such control");
        }
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.ISO_8859_1));
            StringBuilder b = new StringBuilder();
            for (byte x : d) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * video/techinfo_new, big_video_info, small_video_info: the video as the players read it, with its dancer's id
     * and avatar, its exercise and its SD and HD play URLs.
     */
    private JsonObject teachInfo(Call c) {
        JsonObject o = store.byId("videos", c.p("vid"));
        if (o == null) {
            return fail(REFUSED, "视频不存在");
        }
        JsonObject v = view(c, o);
        v.addProperty("userid", Store.str(o, "uid"));
        JsonObject u = store.byId("users", Store.str(o, "uid"));
        if (u != null) {
            v.add("head_url", view(c, u).get("avatar"));
        }
        JsonObject ex = store.find("exercises", "vid", Store.str(o, "vid"));
        if (ex != null) { // the dancer's exercise on this video
            JsonObject e = new JsonObject();
            e.addProperty("is_exercise", "1");
            e.addProperty("eid", Store.str(ex, "eid"));
            e.addProperty("text", Store.str(ex, "text"));
            e.addProperty("pv", Store.str(ex, "pv"));
            int answers = 0;
            for (JsonObject a : store.all("answers")) {
                if (Store.str(ex, "eid").equals(Store.str(a, "eid"))) answers++;
            }
            e.addProperty("answer_num", String.valueOf(answers));
            v.add("video_exercise", e);
        }
        v.add("playurl", playUrls(c, o));
        return ok(v);
    }

    /** video_reward/config: the reward settings with the caller's own gold and flowers. */
    private JsonObject rewardConfig(Call c) {
        JsonObject d = store.config("video_reward").getAsJsonObject().deepCopy();
        JsonObject me = c.me();
        if (me != null) {
            d.addProperty("gold", Store.num(me, "gold"));
            d.addProperty("gold_num", Store.num(me, "gold"));
            d.addProperty("flower_num", Store.num(me, "flower"));
        }
        return ok(d);
    }

    /** video_reward/gift_send: a gift to a video, paid from the caller's gold; answers the gold left. */
    private JsonObject videoGift(Call c) {
        JsonObject g = store.byId("gifts", c.p("gid"));
        if (g == null) {
            return fail(REFUSED, "礼物不存在");
        }
        JsonObject me = c.me();
        long cost = Store.num(g, "gold");
        if (Store.num(me, "gold") < cost) {
            return fail(REFUSED, "余额不足");
        }
        Store.add(me, "gold", -cost);
        JsonObject o = new JsonObject();
        o.addProperty("vid", c.p("vid"));
        o.addProperty("uid", c.uid);
        o.addProperty("gid", Store.str(g, "id"));
        o.addProperty("gold", cost);
        store.insert("video_gifts", o);
        JsonObject d = new JsonObject();
        d.addProperty("gold", Store.num(me, "gold"));
        d.addProperty("gold_num", Store.num(me, "gold"));
        d.addProperty("flower_num", Store.num(me, "flower"));
        d.addProperty("gid", Store.str(g, "id"));
        d.addProperty("gift_num", 1);
        Map<String, Long> sums = new LinkedHashMap<>();
        for (JsonObject x : store.all("video_gifts")) {
            if (c.p("vid").equals(Store.str(x, "vid"))) {
                sums.merge(Store.str(x, "uid"), Store.num(x, "gold"), Long::sum);
            }
        }
        List<JsonObject> rank = new ArrayList<>();
        for (Map.Entry<String, Long> e : sums.entrySet()) {
            JsonObject u = store.byId("users", e.getKey());
            JsonObject r = new JsonObject();
            r.addProperty("uid", e.getKey());
            r.addProperty("name", Store.str(u, "name"));
            r.add("avatar", view(c, u).get("avatar"));
            r.addProperty("gold_num", e.getValue());
            rank.add(r);
        }
        sort(rank, "-gold_num");
        JsonArray list = new JsonArray();
        for (int i = 0; i < rank.size(); i++) {
            rank.get(i).addProperty("rank", i + 1);
            list.add(rank.get(i));
        }
        d.add("gift_rank_list", list); // the video's senders by the gold of their gifts
        return ok(d);
    }

    /** video_upload/video_header: the title templates; a file is named by the MD5 of what it holds ({MD5} in a seed url), as the app checks. */
    private JsonObject videoHeaders(Call c) {
        JsonObject res = list(c);
        for (JsonElement e : res.getAsJsonArray("datas")) {
            JsonObject h = e.getAsJsonObject();
            for (String k : new String[]{"mp4_url", "preview_url"}) {
                String u = Store.str(h, k);
                if (u.contains("{MD5}")) {
                    h.addProperty(k, u.replace("{MD5}", media.videoMd5(u.substring(u.indexOf("/files/") + 7))));
                }
            }
        }
        return res;
    }
}
