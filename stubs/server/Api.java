/*
 * Replacement for the app's backend (stubs/server): the calls the app makes, one
 * dispatch on the lower-cased path, each answered from the Store with {code, msg, info}; and a small
 * JSON writer (org.json is not there outside Android).
 */
package server;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;

import server.Main.Req;
import server.Store.*;

class Api {

    static final int SIGNUP_POINTS = 10, SIGNIN_POINTS = 2, PUBLISH_POINTS = -5, POST_POINTS = 1, THREAD_POINTS = 2;
    private static final Random RANDOM = new Random();
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    static {
        TIME.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        DAY.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    private final Store s;
    private final Req r;
    private final Member me;

    private Api(Store s, Req r) {
        this.s = s;
        this.r = r;
        this.me = s.byToken(r.token());
    }

    static Map<String, Object> handle(Store s, Req r) {
        return new Api(s, r).dispatch();
    }

    private Map<String, Object> dispatch() {
        switch (r.path) {
            case "login/sendtext": return sendText(false);
            case "login/sendtextforresetpass": return sendText(true);
            case "login/checktextcode":
            case "login/checktextcodeforresetpass": return codeOk() ? ok("验证成功") : err("验证码错误");
            case "login/signup": return signup();
            case "login/reset_password": return resetPassword();
            case "login/login": return login();
            case "login/check_device_login": return ok(me != null ? 1 : 0);
            case "login/logout":
                if (me != null) me.token = null;
                return ok("退出成功");
            case "download/checkandroidversion": return checkVersion();
            case "misc/getmemberinfobyid": return memberInfoById();
            case "misc/searchmembers": return searchMembers();
            case "home/gethomegoods":
                return ok(o("goods_list", page(liveGoods(), "goodslist", g -> goodsItem(g)), "carousal_list", carousals("home")));
            case "goods/getgoodsclasslist": return goodsClasses();
            case "goods/getgoodslist": return goodsList();
            case "goods/getgoodslistbymemberid": return goodsListByMember();
            case "goods/detail": return goodsDetail();
            case "thread/getthreadlist":
            case "thread/getmemberthreadlist": return threadList();
            case "thread/getthreaddetail": return threadDetail();
            case "rong/connect": return rongConnect();
            case "rong/send": return rongSend();
            case "rong/poll": return rongPoll();
        }
        if (me == null) return err("请先登录");
        switch (r.path) {
            case "member_goods/publishgoods": return publishGoods(null);
            case "member_goods/editgoods": return editGoods();
            case "member_goods/deletegoods": return deleteGoods();
            case "member_goods/addgoodscomment": return addComment();
            case "member_request": return request();
            case "member_request/getrequestlist": return requestList();
            case "member_favorites/addfavorite": return addFavorite();
            case "member_favorites/getfavoriteslist": return favoritesList();
            case "member_step/getgoodssteplist": return stepList("goods", "gslist");
            case "member_step/getthreadsteplist": return stepList("thread", "tslist");
            case "member_signin": return signin();
            case "member_center/sidebar": return ok(o("member_points", me.points, "signin_status", today().equals(me.signinDay) ? 1 : 0));
            case "member_edit/getmemberinfo": return memberInfo();
            case "member_edit/modifyuserinfo": return modifyUserInfo();
            case "member_feedback":
            case "member_feedback/report":
                s.feedback.add(new String[]{String.valueOf(me.id), r.param("type"), r.param("param"), r.param("content"), time(s.now())});
                return ok(r.path.endsWith("report") ? "成功" : "发送成功");
            case "member_friend/addfriendrequest": return addFriendRequest();
            case "member_friend/getfriendrequestdetail": return friendRequestDetail();
            case "member_friend/agree": return answerFriendRequest(1);
            case "member_friend/disagree": return answerFriendRequest(2);
            case "member_friend/getfriendlist": return friendList();
            case "member_friend/deletefriend":
                s.friends.remove(Store.friendKey(me.id, r.intParam("member_id", 0)));
                return ok("删除成功");
            case "member_thread/thumb": return thumb();
            case "member_thread/delete": return deleteThread();
            case "member_thread/getmyreplies": return myReplies();
            case "member_thread/getrepliestome": return repliesToMe();
            case "member_thread/addthread": return addThread();
            case "member_post/addpost": return addPost();
            case "member_message/getmessagecountgroupbytype": return messageCounts();
            case "member_message/getrequestmessage": return goodsMessages(1);
            case "member_message/getgoodscommentmessage": return goodsMessages(2);
            case "member_message/getsystemmessage": return systemMessages();
            case "member_message/setmessageread":
            case "member_message/ignoremessage": return markMessage();
            case "shake": return shake();
        }
        return err("没有这个接口: " + r.path);
    }

    // ------------------------------------------------------------------------------------ login

    private Map<String, Object> sendText(boolean forReset) {
        String mobile = r.param("mobile").trim();
        if (!mobile.matches("1\\d{10}")) return err("手机号码格式不正确");
        Member m = s.byMobile(mobile);
        if (forReset && m == null) return err("该手机号未注册");
        if (!forReset && m != null) return err("该手机号已注册");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        s.sms.put(mobile, code);
        System.out.println("SMS " + mobile + " " + code);
        return ok("发送成功");
    }

    private boolean codeOk() {
        String code = s.sms.get(r.param("mobile").trim());
        return code != null && code.equals(r.param("text_code").trim());
    }

    private Map<String, Object> signup() {
        String mobile = r.param("mobile").trim(), password = r.param("password"), name = r.param("name").trim();
        if (!codeOk()) return err("验证码错误");
        if (s.byMobile(mobile) != null) return err("该手机号已注册");
        if (password.isEmpty() || name.isEmpty()) return err("昵称和密码不能为空");
        Member m = s.newMember(mobile, password, r.param("name"));
        m.points += SIGNUP_POINTS;
        return ok(o("points", SIGNUP_POINTS));
    }

    private Map<String, Object> resetPassword() {
        Member m = s.byMobile(r.param("mobile").trim());
        if (m == null) return err("该手机号未注册");
        if (!codeOk()) return err("验证码错误");
        if (r.param("password").isEmpty()) return err("密码不能为空");
        m.password = r.param("password");
        return ok("重置密码成功");
    }

    private Map<String, Object> login() {
        Member m = s.byMobile(r.param("mobile").trim());
        if (m == null || !m.password.equals(r.param("password"))) return err("手机号或密码错误");
        m.token = UUID.randomUUID().toString().replace("-", "");
        m.deviceToken = r.param("device_token");
        return ok(o("member_id", m.id, "member_name", m.name, "member_avatar", Main.url(m.avatar), "member_points", m.points,
                "like_gc", m.likeGc, "city", m.city, "area", m.area, "sex", m.sex, "mobile", m.mobile, "token", m.token, "rctoken", m.rctoken));
    }

    private Map<String, Object> checkVersion() {
        if (s.appVersion.equals(r.param("version"))) return ok("true");
        return ok(o("version", "http://127.0.0.1:" + Main.port + "/download/" + s.apkName,
                "info", "<p>新版本 " + s.appVersion + "</p><p>修复了一些问题</p>", "filesize", Main.APK.length));
    }

    // ------------------------------------------------------------------------------------ members

    private Map<String, Object> memberInfoById() {
        Member m = member(r.intParam("member_id", 0));
        if (m == null) return err("用户不存在");
        return ok(o("member_id", m.id, "member_name", m.name, "member_avatar", Main.url(m.avatar), "like_gc", likeGcText(m.likeGc),
                "member_signature", m.signature));
    }

    private Map<String, Object> searchMembers() {
        String k = r.param("keyword").trim();
        List<Object> out = new ArrayList<>();
        if (!k.isEmpty())
            for (Member m : s.members.values())
                if (m.name.contains(k) || m.mobile.equals(k))
                    out.add(o("member_id", m.id, "member_name", m.name, "member_avatar", Main.url(m.avatar)));
        return ok(out);
    }

    private Map<String, Object> memberInfo() {
        return ok(o("member_id", me.id, "member_name", me.name, "mobile", me.mobile, "area", me.area, "city", me.city,
                "avatar", Main.url(me.avatar), "like_gc", me.likeGc, "member_points", me.points, "sex", me.sex));
    }

    private Map<String, Object> modifyUserInfo() {
        if (r.has("mobile")) {
            Member other = s.byMobile(r.param("mobile").trim());
            if (other != null && other != me) return err("该手机号已注册");
            me.mobile = r.param("mobile").trim();
        }
        if (r.has("password")) me.password = r.param("password");
        if (r.has("sex")) me.sex = r.intParam("sex", me.sex);
        if (r.has("city")) me.city = r.param("city");
        if (r.has("area")) me.area = r.param("area");
        if (r.has("like_gc")) me.likeGc = r.param("like_gc");
        if (r.has("avatar")) me.avatar = r.param("avatar");
        return ok("修改成功");
    }

    private Map<String, Object> signin() {
        if (today().equals(me.signinDay)) return err("今天已经签到过了");
        me.signinDay = today();
        me.points += SIGNIN_POINTS;
        return ok(o("points", SIGNIN_POINTS));
    }

    // ------------------------------------------------------------------------------------ goods

    private Map<String, Object> goodsClasses() {
        Map<String, Object> info = new LinkedHashMap<>();
        for (int p = 1; p <= 16; p++) {
            List<Object> children = new ArrayList<>();
            for (int i = 0; i < Store.CHILDREN[p - 1].length; i++)
                children.add(o("gc_id", 100 + (p - 1) * 10 + i, "gc_name", Store.CHILDREN[p - 1][i]));
            info.put(String.valueOf(p), children);
        }
        return ok(info);
    }

    private Map<String, Object> goodsList() {
        String k = r.param("keywords").trim(), province = r.param("province_name").trim(), city = r.param("city_name").trim(), area = r.param("area_name").trim();
        int gc = r.intParam("gc_id", 0);
        List<Goods> list = new ArrayList<>();
        for (Goods g : liveGoods()) {
            if (!k.isEmpty() && !g.name.contains(k) && !g.description.contains(k)) continue;
            if (gc > 0 && g.gc1 != gc && g.gc2 != gc) continue;
            if (!province.isEmpty() && !province.equals(provinceOf(g.city))) continue;
            if (!city.isEmpty() && !city.equals(g.city)) continue;
            if (!area.isEmpty() && !area.equals(g.area)) continue;
            list.add(g);
        }
        if (!r.param("lng").trim().isEmpty() && !r.param("lat").trim().isEmpty()) {
            double lng = num(r.param("lng")), lat = num(r.param("lat"));
            list.sort(Comparator.comparingDouble(g -> (g.lng - lng) * (g.lng - lng) + (g.lat - lat) * (g.lat - lat)));
        }
        return ok(page(list, "goodslist", g -> goodsItem(g)));
    }

    /** The province of a city, as in the app's area list (assets/china_city.json). */
    static String provinceOf(String city) {
        if (city.equals("杭州市") || city.equals("宁波市")) return "浙江省";
        if (city.equals("广州市") || city.equals("深圳市")) return "广东省";
        return city;
    }

    private Map<String, Object> goodsListByMember() {
        Member m = member(r.intParam("member_id", 0));
        if (m == null) return err("用户不存在");
        List<Goods> list = new ArrayList<>();
        for (Goods g : liveGoods()) if (g.memberId == m.id) list.add(g);
        Map<String, Object> info = page(list, "goodslist", g -> goodsItem(g));
        info.put("member_info", o("member_id", m.id, "member_name", m.name, "member_avatar", Main.url(m.avatar)));
        return ok(info);
    }

    private Map<String, Object> goodsDetail() {
        Goods g = s.goods.get(r.intParam("goods_id", 0));
        if (g == null || g.deleted) return err("该宝贝已删除");
        Map<String, Object> info = goodsItem(g);
        boolean fav = false, req = false;
        if (me != null) {
            fav = findFav("goods", g.id) != null;
            for (Quest q : s.quests) req |= q.goodsId == g.id && q.memberId == me.id;
            step("goods", g.id);
            for (Msg m : s.msgs) if (m.memberId == me.id && m.group == 2 && m.goodsId == g.id) m.read = true;
        }
        info.put("is_fav", fav ? 1 : 0);
        info.put("is_req", req ? 1 : 0);
        List<Object> comments = new ArrayList<>();
        for (Comment c : s.comments)
            if (c.goodsId == g.id) {
                Member m = member(c.memberId);
                comments.add(o("content", c.content, "created", time(c.created), "prex", c.prex, "member_avatar", Main.url(m.avatar),
                        "member_name", m.name, "member_id", m.id));
            }
        info.put("comments", comments);
        return ok(info);
    }

    private Map<String, Object> publishGoods(Goods g) {
        Map<String, Object> bad = goodsFields(g == null ? new Goods() : g, g == null);
        if (bad != null) return bad;
        return g == null ? ok(o("points", PUBLISH_POINTS)) : ok("修改成功");
    }

    private Map<String, Object> editGoods() {
        Goods g = s.goods.get(r.intParam("goods_id", 0));
        if (g == null || g.deleted) return err("该宝贝已删除");
        if (g.memberId != me.id) return err("只能修改自己的宝贝");
        return publishGoods(g);
    }

    /** Checks and stores the fields of publishGoods/editGoods; a new goods item costs points. */
    private Map<String, Object> goodsFields(Goods g, boolean isNew) {
        int gc = r.intParam("gc_id", 0);
        List<String> images = new ArrayList<>();
        for (String[] kv : r.params) if (kv[0].equals("images[]") && !kv[1].isEmpty()) images.add(kv[1]);
        if (r.param("name").trim().isEmpty()) return err("请填写宝贝名称");
        if (s.parentOf(gc) == 0) return err("请选择分类");
        if (images.isEmpty() && (isNew || r.has("images[]"))) return err("请添加图片");
        if (isNew && me.points + PUBLISH_POINTS < 0) return err("积分不足");
        g.name = r.param("name");
        g.gc2 = gc;
        g.gc1 = s.parentOf(gc);
        g.description = r.param("description");
        g.city = r.param("city_name");
        g.area = r.param("area_name");
        g.lng = num(r.param("longitude"));
        g.lat = num(r.param("latitude"));
        g.condition = r.intParam("condition", 10);
        if (!images.isEmpty()) g.images = images;
        if (isNew) {
            g.id = s.goods.isEmpty() ? 1 : Collections.max(s.goods.keySet()) + 1;
            g.memberId = me.id;
            g.created = s.now();
            s.goods.put(g.id, g);
            me.points += PUBLISH_POINTS;
        }
        return null;
    }

    private Map<String, Object> deleteGoods() {
        Goods g = s.goods.get(r.intParam("goods_id", 0));
        if (g == null || g.deleted) return err("该宝贝已删除");
        if (g.memberId != me.id) return err("只能删除自己的宝贝");
        g.deleted = true;
        return ok("删除成功");
    }

    private Map<String, Object> addComment() {
        Goods g = s.goods.get(r.intParam("goods_id", 0));
        if (g == null || g.deleted) return err("该宝贝已删除");
        if (r.param("content").trim().isEmpty()) return err("评论内容不能为空");
        Comment c = new Comment();
        c.id = s.id();
        c.goodsId = g.id;
        c.memberId = me.id;
        c.content = r.param("content");
        c.prex = r.param("prex");
        c.created = s.now();
        s.comments.add(c);
        Set<Integer> to = new LinkedHashSet<>(Arrays.asList(g.memberId, r.intParam("parent_member_id", 0)));
        to.remove(me.id);
        for (int id : to) if (member(id) != null) s.msg(id, 2, 2, g.id, "", c.prex + c.content);
        return ok("评论成功");
    }

    private Map<String, Object> request() {
        Goods g = s.goods.get(r.intParam("owner_goods_id", 0));
        if (g == null || g.deleted) return err("该宝贝已删除");
        if (g.memberId == me.id) return err("不能想要自己的宝贝");
        for (Quest q : s.quests) if (q.goodsId == g.id && q.memberId == me.id) return ok("预约成功");
        Quest q = new Quest();
        q.id = s.id();
        q.memberId = me.id;
        q.ownerId = g.memberId;
        q.goodsId = g.id;
        q.created = s.now();
        s.quests.add(q);
        Msg m = null;
        for (Msg x : s.msgs) if (x.memberId == g.memberId && x.group == 1 && x.goodsId == g.id && !x.ignored) m = x;
        if (m == null) m = s.msg(g.memberId, 1, 1, g.id, "", "");
        m.text = me.name + "想要你的宝贝";
        m.read = false;
        m.created = q.created;
        return ok("预约成功");
    }

    private Map<String, Object> requestList() {
        int goodsId = r.intParam("goods_id", 0);
        List<Object> out = new ArrayList<>();
        for (int i = s.quests.size() - 1; i >= 0; i--) {
            Quest q = s.quests.get(i);
            if (q.goodsId != goodsId) continue;
            Member m = member(q.memberId);
            out.add(o("quest_id", q.id, "member_id", m.id, "member_name", m.name, "member_avatar", Main.url(m.avatar),
                    "member_signature", m.signature, "like_gc", likeGcText(m.likeGc), "cityareaname", m.city + " " + m.area,
                    "created", time(q.created)));
        }
        for (Msg m : s.msgs) if (m.memberId == me.id && m.group == 1 && m.goodsId == goodsId) m.read = true;
        return ok(out);
    }

    private Map<String, Object> shake() {
        String city = r.param("city_name").trim();
        List<Goods> list = new ArrayList<>();
        // goods while the city has goods that aren't mine and weren't given to me yet, else points
        for (Goods g : liveGoods())
            if (g.memberId != me.id && !me.shaken.contains(g.id) && (city.isEmpty() || city.equals(g.city))) list.add(g);
        if (list.isEmpty()) {
            int n = 1 + RANDOM.nextInt(5);
            me.points += n;
            return ok(o("points", n));
        }
        Goods g = list.get(RANDOM.nextInt(list.size()));
        me.shaken.add(g.id);
        return ok(o("goods", o("goods_id", g.id, "goods_name", g.name, "fm_image", Main.url(g.images.get(0)), "gc_like", g.description)));
    }

    // ------------------------------------------------------------------------------------ favourites, footprints

    private Fav findFav(String type, long target) {
        for (Fav f : s.favs) if (f.memberId == me.id && f.type.equals(type) && f.target == target) return f;
        return null;
    }

    private Map<String, Object> addFavorite() {
        String type = r.has("thread_id") ? "thread" : "goods";
        long target = r.longParam(type + "_id");
        if (type.equals("goods") ? s.goods.get((int) target) == null : s.threads.get(target) == null) return err("内容不存在");
        Fav f = findFav(type, target);
        if (f != null) {
            s.favs.remove(f);
            return ok("取消收藏");
        }
        f = new Fav();
        f.id = s.id();
        f.memberId = me.id;
        f.type = type;
        f.target = target;
        f.created = s.now();
        s.favs.add(f);
        return ok("收藏成功");
    }

    private Map<String, Object> favoritesList() {
        String type = r.param("fav_type").equals("thread") ? "thread" : "goods";
        List<Fav> list = new ArrayList<>();
        for (int i = s.favs.size() - 1; i >= 0; i--) {
            Fav f = s.favs.get(i);
            if (f.memberId == me.id && f.type.equals(type) && live(type, f.target)) list.add(f);
        }
        return ok(page(list, "favlist", f -> {
            Map<String, Object> row = type.equals("goods") ? goodsItem(s.goods.get((int) f.target)) : threadItem(s.threads.get(f.target));
            row.put("fav_id", f.id);
            row.put("fav_type", type);
            return row;
        }));
    }

    private void step(String type, long target) {
        s.steps.removeIf(st -> st.memberId == me.id && st.type.equals(type) && st.target == target);
        Step st = new Step();
        st.memberId = me.id;
        st.type = type;
        st.target = target;
        st.time = s.now();
        s.steps.add(st);
    }

    private Map<String, Object> stepList(String type, String key) {
        List<Step> list = new ArrayList<>();
        for (int i = s.steps.size() - 1; i >= 0; i--) {
            Step st = s.steps.get(i);
            if (st.memberId == me.id && st.type.equals(type) && live(type, st.target)) list.add(st);
        }
        return ok(page(list, key, st -> type.equals("goods") ? goodsItem(s.goods.get((int) st.target)) : threadItem(s.threads.get(st.target))));
    }

    private boolean live(String type, long target) {
        if (type.equals("goods")) {
            Goods g = s.goods.get((int) target);
            return g != null && !g.deleted;
        }
        Topic t = s.threads.get(target);
        return t != null && !t.deleted;
    }

    // ------------------------------------------------------------------------------------ friends

    private Map<String, Object> addFriendRequest() {
        Member to = member(r.intParam("requested_member_id", 0));
        if (to == null) return err("用户不存在");
        if (to == me) return err("不能添加自己为好友");
        if (s.friends.contains(Store.friendKey(me.id, to.id))) return err("你们已经是好友了");
        s.friendRequest(me, to, r.param("request_message"));
        return ok("好友申请发送成功");
    }

    private FriendReq myFriendRequest() {
        FriendReq q = s.friendReqs.get(r.intParam("friend_request_id", 0));
        return q != null && (q.from == me.id || q.to == me.id) ? q : null;
    }

    private Map<String, Object> friendRequestDetail() {
        FriendReq q = myFriendRequest();
        if (q == null) return err("好友请求不存在");
        Member other = member(q.from == me.id ? q.to : q.from);
        return ok(o("friend_request_id", q.id, "memberinfo", o("member_id", other.id, "member_name", other.name, "member_avatar", Main.url(other.avatar)),
                "request_message", q.message, "created", time(q.created), "status", q.status));
    }

    private Map<String, Object> answerFriendRequest(int status) {
        FriendReq q = myFriendRequest();
        if (q == null || q.to != me.id) return err("好友请求不存在");
        if (q.status != 0) return err("该请求已处理");
        q.status = status;
        if (status == 1) s.friends.add(Store.friendKey(q.from, q.to));
        for (Msg m : s.msgs) if (m.typeId == 5 && m.param.equals(String.valueOf(q.id))) m.content.put("status", status);
        Msg m = s.msg(q.from, 4, 6, 0, "好友请求", "");
        m.content = o("content", me.name + (status == 1 ? "同意" : "拒绝") + "了您的好友请求", "status", status);
        m.param = String.valueOf(q.id);
        return ok(status == 1 ? "已同意" : "已拒绝");
    }

    private Map<String, Object> friendList() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Member m : s.members.values())
            if (m != me && s.friends.contains(Store.friendKey(me.id, m.id)))
                out.add(o("friend_id", m.id, "friend_name", m.name, "first_char", firstChar(m.name), "friend_avatar", Main.url(m.avatar)));
        out.sort(Comparator.comparing((Map<String, Object> f) -> f.get("first_char").equals("#") ? "~" : (String) f.get("first_char")));
        return ok(out);
    }

    // ------------------------------------------------------------------------------------ threads and posts

    private Map<String, Object> threadList() {
        int memberId = r.intParam("member_id", 0);
        List<Topic> list = new ArrayList<>();
        for (Topic t : s.threads.values()) if (!t.deleted && (memberId == 0 || t.memberId == memberId)) list.add(t);
        if (memberId == 0)
            list.sort(Comparator.comparingInt((Topic t) -> -t.top).thenComparingLong(t -> -t.lastPostTime));
        else
            list.sort(Comparator.comparingLong(t -> -t.created));
        Map<String, Object> info = page(list, "threadlist", this::threadItem);
        if (r.path.equals("thread/getthreadlist")) info.put("carousal_list", carousals("community"));
        return ok(info);
    }

    private Map<String, Object> threadDetail() {
        Topic t = s.threads.get(r.longParam("thread_id"));
        if (t == null || t.deleted) return err("该话题已删除");
        if (me != null) step("thread", t.id);
        Map<String, Object> info = page(postsOf(t), "postlist", this::postItem);
        info.put("thread_info", o("thread_id", t.id, "member_id", t.memberId, "title", t.title, "thumb", t.thumbers.size(), "post_num", postNum(t),
                "member_fav", me != null && findFav("thread", t.id) != null ? 1 : 0, "member_thumb", me != null && t.thumbers.contains(me.id) ? 1 : 0));
        return ok(info);
    }

    private Map<String, Object> thumb() {
        Topic t = s.threads.get(r.longParam("thread_id"));
        if (t == null || t.deleted) return err("该话题已删除");
        if (!t.thumbers.add(me.id)) return err("已经赞过了");
        return ok("点赞成功");
    }

    private Map<String, Object> deleteThread() {
        Topic t = s.threads.get(r.longParam("thread_id"));
        if (t == null || t.deleted) return err("该话题已删除");
        if (t.memberId != me.id) return err("只能删除自己的帖子");
        t.deleted = true;
        return ok("删除成功");
    }

    private Map<String, Object> myReplies() {
        List<Post> list = new ArrayList<>();
        for (int i = s.posts.size() - 1; i >= 0; i--) {
            Post p = s.posts.get(i);
            if (p.memberId == me.id && p.position >= 2 && live("thread", p.threadId)) list.add(p);
        }
        return ok(page(list, "replies", this::replyItem));
    }

    private Map<String, Object> repliesToMe() {
        List<Post> list = new ArrayList<>();
        for (int i = s.posts.size() - 1; i >= 0; i--) {
            Post p = s.posts.get(i);
            if (p.memberId == me.id || p.position < 2 || !live("thread", p.threadId)) continue;
            Post target = post(p.replyId);
            if (s.threads.get(p.threadId).memberId == me.id || target != null && target.memberId == me.id) list.add(p);
        }
        for (Msg m : s.msgs) if (m.memberId == me.id && m.group == 3) m.read = true;
        return ok(page(list, "replies", this::replyItem));
    }

    /** The ordered content fields of addThread/addPost: text as String, pictures as String[]{key}. */
    private List<Object> contentFields() {
        List<Object> content = new ArrayList<>();
        for (String[] kv : r.params) {
            if (kv[0].equals("content[][text]") && !kv[1].trim().isEmpty()) content.add(kv[1]);
            if (kv[0].equals("content[][img]") && !kv[1].isEmpty()) content.add(new String[]{kv[1]});
        }
        return content;
    }

    private Map<String, Object> addThread() {
        List<Object> content = contentFields();
        if (r.param("title").trim().isEmpty()) return err("请填写标题");
        if (content.isEmpty()) return err("请填写内容");
        Topic t = new Topic();
        t.id = s.threads.isEmpty() ? 1 : Collections.max(s.threads.keySet()) + 1;
        t.memberId = me.id;
        t.title = r.param("title");
        t.description = "";
        for (Object c : content) if (c instanceof String) {
            t.description = (String) c;
            break;
        }
        t.created = t.lastPostTime = s.now();
        s.threads.put(t.id, t);
        newPost(t, 0, content);
        me.points += THREAD_POINTS;
        return ok(o("points", THREAD_POINTS, "thread_id", t.id));
    }

    private Map<String, Object> addPost() {
        Topic t = s.threads.get(r.longParam("thread_id"));
        if (t == null || t.deleted) return err("该话题已删除");
        List<Object> content = contentFields();
        if (content.isEmpty()) return err("请填写回复内容");
        Post target = post(r.longParam("reply_id"));
        Post p = newPost(t, target == null ? 0 : target.id, content);
        t.lastPostTime = p.created;
        Set<Integer> to = new LinkedHashSet<>(Arrays.asList(t.memberId, target == null ? 0 : target.memberId));
        to.remove(me.id);
        to.remove(0);
        for (int id : to) s.msg(id, 3, 3, 0, "", "").param = String.valueOf(p.id);
        me.points += POST_POINTS;
        return ok(o("points", POST_POINTS));
    }

    private Post newPost(Topic t, long replyId, List<Object> content) {
        Post p = new Post();
        p.id = s.posts.isEmpty() ? 1 : s.posts.get(s.posts.size() - 1).id + 1;
        p.threadId = t.id;
        p.memberId = me.id;
        p.replyId = replyId;
        for (Post o : s.posts) if (o.threadId == t.id) p.position = Math.max(p.position, o.position);
        p.position++;
        p.content = content;
        p.created = s.now();
        s.posts.add(p);
        return p;
    }

    // ------------------------------------------------------------------------------------ messages

    private boolean shown(Msg m, int group) {
        if (m.memberId != me.id || m.group != group || m.ignored) return false;
        return group > 2 || live("goods", m.goodsId);
    }

    private Map<String, Object> messageCounts() {
        Map<String, Object> info = new LinkedHashMap<>();
        for (int g = 1; g <= 4; g++) {
            int n = 0;
            for (Msg m : s.msgs) if (shown(m, g) && !m.read) n++;
            info.put(String.valueOf(g), n);
        }
        return ok(info);
    }

    private Map<String, Object> goodsMessages(int group) {
        List<Object> out = new ArrayList<>();
        List<Msg> list = new ArrayList<>();
        for (Msg m : s.msgs) if (shown(m, group)) list.add(m);
        list.sort(Comparator.comparingLong(m -> -m.created));
        for (Msg m : list) {
            Goods g = s.goods.get(m.goodsId);
            out.add(o("message_id", m.id, "goods_id", g.id, "goods_name", g.name, "fm_image", Main.url(g.images.get(0)), "requestnum", requestNum(g),
                    "content", m.text, "created", time(m.created), "is_read", m.read ? 1 : 0));
        }
        return ok(out);
    }

    private Map<String, Object> systemMessages() {
        List<Msg> list = new ArrayList<>();
        for (Msg m : s.msgs) if (shown(m, 4)) list.add(m);
        list.sort(Comparator.comparingLong(m -> -m.created));
        return ok(page(list, "messagelist", m -> o("message_id", m.id, "type_id", m.typeId, "title", m.title, "content", m.content,
                "param", m.param, "created", time(m.created), "is_read", m.read ? 1 : 0)));
    }

    private Map<String, Object> markMessage() {
        int id = r.intParam("message_id", 0);
        for (Msg m : s.msgs)
            if (m.id == id && m.memberId == me.id) {
                if (r.path.endsWith("ignoremessage")) m.ignored = true;
                else m.read = true;
                return ok(m.ignored ? "删除成功" : "设置成功");
            }
        return err("消息不存在");
    }

    // ------------------------------------------------------------------------------------ chat

    private Map<String, Object> rongConnect() {
        Member m = s.byRcToken(r.token());
        return m == null ? err("token无效") : ok(o("user_id", String.valueOf(m.id)));
    }

    private Map<String, Object> rongSend() {
        Member m = s.byRcToken(r.token());
        if (m == null) return err("token无效");
        RongMsg x = new RongMsg();
        x.id = s.rong.size() + 1;
        x.sender = String.valueOf(m.id);
        x.target = r.param("target_id");
        x.objectName = r.param("object_name");
        x.content = r.param("content");
        x.sent = s.now();
        s.rong.add(x);
        return ok(o("message_id", x.id, "sent_time", x.sent));
    }

    private Map<String, Object> rongPoll() {
        Member m = s.byRcToken(r.token());
        if (m == null) return err("token无效");
        long since = r.longParam("since");
        List<Object> out = new ArrayList<>();
        for (RongMsg x : s.rong)
            if (x.id > since && x.target.equals(String.valueOf(m.id)))
                out.add(o("message_id", x.id, "sender_id", x.sender, "target_id", x.target, "object_name", x.objectName,
                        "content", x.content, "sent_time", x.sent));
        return ok(out);
    }

    // ------------------------------------------------------------------------------------ shapes

    private Member member(int id) {
        return s.members.get(id);
    }

    private Post post(long id) {
        for (Post p : s.posts) if (p.id == id) return p;
        return null;
    }

    private List<Goods> liveGoods() {
        List<Goods> list = new ArrayList<>();
        for (Goods g : s.goods.values()) if (!g.deleted) list.add(g);
        list.sort(Comparator.comparingLong(g -> -g.created));
        return list;
    }

    private int requestNum(Goods g) {
        int n = 0;
        for (Quest q : s.quests) if (q.goodsId == g.id) n++;
        return n;
    }

    private Map<String, Object> goodsItem(Goods g) {
        Member m = member(g.memberId);
        List<Object> images = new ArrayList<>();
        for (String key : g.images) images.add(o("goods_image", Main.url(key)));
        return o("goods_id", g.id, "goods_name", g.name, "goods_description", g.description, "goods_class_id", g.gc2,
                "gc_id_1", g.gc1, "gc_id_2", g.gc2, "member_id", g.memberId, "province_id", g.provinceId, "city_id", g.cityId,
                "area_id", g.areaId, "fm_image", Main.url(g.images.get(0)), "latitude", g.lat, "longitude", g.lng,
                "condition", g.condition, "cityareaname", g.city + " " + g.area, "created", time(g.created),
                "owner", o("member_name", m.name, "member_avatar", Main.url(m.avatar), "member_signature", m.signature),
                "images", images, "requestnum", requestNum(g));
    }

    private List<Post> postsOf(Topic t) {
        List<Post> list = new ArrayList<>();
        for (Post p : s.posts) if (p.threadId == t.id) list.add(p);
        list.sort(Comparator.comparingLong(p -> p.position));
        return list;
    }

    private int postNum(Topic t) {
        return postsOf(t).size() - 1;
    }

    private Map<String, Object> threadItem(Topic t) {
        Member m = member(t.memberId);
        return o("thread_id", t.id, "title", t.title, "description", t.description, "post_num", postNum(t), "thumb", t.thumbers.size(),
                "last_post_time", time(t.lastPostTime), "created", time(t.created), "top", t.top, "member_id", t.memberId,
                "member_name", m.name, "member_avatar", Main.url(m.avatar), "type", t.type);
    }

    private static String simple(Post p) {
        StringBuilder sb = new StringBuilder();
        for (Object c : p.content) if (c instanceof String) sb.append(sb.length() > 0 ? " " : "").append(c);
        return sb.toString();
    }

    private Map<String, Object> postItem(Post p) {
        Member m = member(p.memberId);
        Post target = post(p.replyId);
        List<Object> content = new ArrayList<>();
        boolean image = false;
        for (Object c : p.content) {
            if (c instanceof String) content.add(c);
            else {
                content.add(o("image", Main.url(((String[]) c)[0])));
                image = true;
            }
        }
        return o("post_id", p.id, "thread_id", p.threadId, "position", p.position, "member_id", m.id, "member_name", m.name,
                "member_avatar", Main.url(m.avatar), "content", content,
                "reply", target == null ? null : o("position", target.position, "name", member(target.memberId).name, "content", simple(target)),
                "reply_id", p.replyId, "simple_content", simple(p), "has_image", image ? 1 : 0, "created", time(p.created));
    }

    private Map<String, Object> replyItem(Post p) {
        Map<String, Object> row = postItem(p);
        Topic t = s.threads.get(p.threadId);
        row.put("title", t.title);
        row.put("owner_id", t.memberId);
        return row;
    }

    private List<Object> carousals(String category) {
        List<Object> out = new ArrayList<>();
        for (Carousal c : s.carousals)
            if (c.category.equals(category))
                out.add(o("carousal_id", c.id, "title", c.title, "address", Main.url(c.key), "category", c.category, "type", c.type,
                        "param", c.param, "sort", c.sort));
        return out;
    }

    private <T> Map<String, Object> page(List<T> all, String key, Function<T, Object> row) {
        int size = r.intParam("pagesize", 20), cur = Math.max(1, r.intParam("curpage", 1));
        if (size <= 0) size = 20;
        List<Object> out = new ArrayList<>();
        for (int i = (cur - 1) * size; i < Math.min(all.size(), cur * size); i++) out.add(row.apply(all.get(i)));
        return o("curpage", cur, "pagecount", (all.size() + size - 1) / size, key, out);
    }

    static String likeGcText(String likeGc) {
        StringBuilder sb = new StringBuilder();
        for (String id : likeGc.split("\\|")) {
            try {
                int p = Integer.parseInt(id.trim());
                if (p >= 1 && p <= 16) sb.append(sb.length() > 0 ? "、" : "").append(Store.PARENTS[p - 1]);
            } catch (NumberFormatException ignored) {
            }
        }
        return sb.toString();
    }

    /** The index letter of a name: ASCII letters as they are, Chinese by pinyin initial, the rest '#'. */
    static String firstChar(String name) {
        if (name.isEmpty()) return "#";
        char c = name.charAt(0);
        if (c < 128) return Character.isLetter(c) ? String.valueOf(Character.toUpperCase(c)) : "#";
        String letters = "ABCDEFGHJKLMNOPQRSTWXYZ", bounds = "阿芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
        Collator collator = Collator.getInstance(Locale.CHINA);
        for (int i = bounds.length() - 1; i >= 0; i--)
            if (collator.compare(String.valueOf(c), String.valueOf(bounds.charAt(i))) >= 0) return String.valueOf(letters.charAt(i));
        return "#";
    }

    private static double num(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String time(long ms) {
        return TIME.format(new Date(ms));
    }

    private static String today() {
        return DAY.format(new Date());
    }

    // ------------------------------------------------------------------------------------ JSON

    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(Object info) {
        return o("code", 0, "msg", "", "info", info);
    }

    static Map<String, Object> err(String msg) {
        return o("code", 1, "msg", msg, "info", "");
    }

    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object o : (Collection<?>) v) {
                if (!first) sb.append(',');
                first = false;
                write(sb, o);
            }
            sb.append(']');
        } else if (v instanceof Double) {
            double d = (Double) v;
            sb.append(Double.isNaN(d) || Double.isInfinite(d) ? "0" : String.valueOf(d));
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else {
            String str = v.toString();
            sb.append('"');
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
