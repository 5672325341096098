/*
 * Replacement for the app's backend (stubs/server): the data it keeps, in memory, and the seed.
 *
 * Seed members (all with password 123456):
 *   1  13800000001  张小明  男  杭州市 西湖区  120 积分  friends 2, 3; a pending friend request from 4
 *   2  13800000002  李晓红  女  杭州市 上城区   80 积分  friends 1, 3
 *   3  13800000003  王大力  男  北京市 朝阳区   50 积分  friends 1, 2
 *   4  13800000004  陈小雨  女  北京市 海淀区   30 积分
 * Member 1 starts with one unread message in each of the four groups (a "want" for goods 1, a comment
 * on goods 5, a reply in thread 2, a notice and member 4's friend request).
 */
package server;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.*;

/**
 * Keeps a backend's data in memory (members, goods, comments, wants, favourites, footprints,
 * threads, posts, friend requests, messages, carousels) and seed() fills it with a fixed sample.
 * While seeding, now() moves the shared clock an hour per call; afterwards it gives the wall clock
 * but at least 1 ms past the last value. Messages, wants, favourites and friend requests take ids
 * from a counter starting at 1000, seeded goods, threads, posts and carousels number by collection
 * size plus one, and members by highest id plus one. Seed JPEGs are drawn once into a lock-guarded
 * static map and copied into each store's oss under "hlstreet/<key>".
 */
class Store {

    static final String BUCKET = "hlstreet";
    static final String DEFAULT_AVATAR = "avatar/default_200x200_1.0.jpg";
    static final String[] PARENTS = {"手机", "数码产品", "电脑及配件", "休闲娱乐", "女装", "男装", "鞋包配饰", "萌宠",
            "母婴", "生活工具", "居家用品", "家用电器", "彩妆", "图书文体", "收藏品", "交通工具"};
    static final String[][] CHILDREN = {
            {"苹果手机", "安卓手机", "手机配件"}, {"相机", "平板电脑", "耳机音箱"}, {"笔记本", "台式机", "电脑配件"},
            {"游戏机", "乐器", "户外用品"}, {"上衣", "裙装", "外套"}, {"上衣", "裤装", "外套"}, {"鞋子", "箱包", "饰品"},
            {"宠物用品", "宠物食品", "水族"}, {"童装", "玩具", "婴儿用品"}, {"五金工具", "厨房工具", "清洁工具"},
            {"家具", "家纺", "装饰摆件"}, {"大家电", "厨房电器", "生活电器"}, {"护肤", "彩妆", "香水"},
            {"图书", "文具", "体育用品"}, {"邮币", "古玩", "字画"}, {"自行车", "电动车", "汽车配件"}};
    /** 2026-12-01 12:00 北京时间: the seed's clock. */
    static final long T0 = 1796097600000L;

    static class Member {
        int id, sex, points;
        String mobile, password, name, avatar = DEFAULT_AVATAR, city = "", area = "", likeGc = "", signature = "",
                token, rctoken, deviceToken, signinDay;
        long created;
        /** goods ids already given to this member by shake */
        Set<Integer> shaken = new HashSet<>();
    }

    static class Goods {
        int id, memberId, gc1, gc2, condition, provinceId, cityId, areaId;
        String name, description, city, area;
        double lng, lat;
        List<String> images = new ArrayList<>();
        long created;
        boolean deleted;
    }

    static class Comment {
        int id, goodsId, memberId;
        String content, prex;
        long created;
    }

    static class Quest {
        int id, memberId, ownerId, goodsId;
        long created;
    }

    static class Fav {
        int id, memberId;
        String type;
        long target, created;
    }

    static class Step {
        int memberId;
        String type;
        long target, time;
    }

    static class Topic {
        long id, lastPostTime, created;
        int memberId, top;
        String title, description, type = "normal";
        Set<Integer> thumbers = new HashSet<>();
        boolean deleted;
    }

    static class Post {
        long id, threadId, position, replyId, created;
        int memberId;
        /** text paragraphs as String, pictures as String[]{object key}, in order */
        List<Object> content = new ArrayList<>();
    }

    static class FriendReq {
        int id, from, to, status;
        String message;
        long created;
    }

    static class Msg {
        int id, memberId, group, typeId, goodsId;
        String title = "", text = "", param = "";
        /** content object of system messages (types 4/5/6) */
        Map<String, Object> content;
        boolean read, ignored;
        long created;
    }

    static class Carousal {
        int id, type, sort;
        String category, title, key, param;
    }

    static class RongMsg {
        long id, sent;
        String sender, target, objectName, content;
    }

    final Map<Integer, Member> members = new LinkedHashMap<>();
    final Map<Integer, Goods> goods = new LinkedHashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Quest> quests = new ArrayList<>();
    final List<Fav> favs = new ArrayList<>();
    final List<Step> steps = new ArrayList<>();
    final Map<Long, Topic> threads = new LinkedHashMap<>();
    final List<Post> posts = new ArrayList<>();
    final Map<Integer, FriendReq> friendReqs = new LinkedHashMap<>();
    final Set<String> friends = new HashSet<>();
    final List<Msg> msgs = new ArrayList<>();
    final List<Carousal> carousals = new ArrayList<>();
    final List<RongMsg> rong = new ArrayList<>();
    final List<String[]> feedback = new ArrayList<>();
    /** mobile → last code sent */
    final Map<String, String> sms = new HashMap<>();
    /** "<bucket>/<key>" → bytes */
    final Map<String, byte[]> oss = new HashMap<>();
    int nextId = 1000;
    long clock = T0;
    final String appVersion = "1.0";
    final String apkName = "hlstreet-1.0.apk";

    int id() {
        return nextId++;
    }

    boolean seeding;

    /** now; the seed's events are an hour apart, the rest are at least 1 ms apart and in order */
    long now() {
        return clock = seeding ? clock + 3600 * 1000 : Math.max(clock + 1, System.currentTimeMillis());
    }

    int parentOf(int gcId) {
        if (gcId >= 1 && gcId <= 16) return gcId;
        int p = (gcId - 100) / 10 + 1;
        return p >= 1 && p <= 16 && (gcId - 100) % 10 < 3 ? p : 0;
    }

    static String friendKey(int a, int b) {
        return Math.min(a, b) + ":" + Math.max(a, b);
    }

    Member byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (Member m : members.values()) if (token.equals(m.token)) return m;
        return null;
    }

    Member byRcToken(String token) {
        for (Member m : members.values()) if (token != null && token.equals(m.rctoken)) return m;
        return null;
    }

    Member byMobile(String mobile) {
        for (Member m : members.values()) if (m.mobile.equals(mobile)) return m;
        return null;
    }

    Member newMember(String mobile, String password, String name) {
        Member m = new Member();
        m.id = members.isEmpty() ? 1 : Collections.max(members.keySet()) + 1;
        m.mobile = mobile;
        m.password = password;
        m.name = name;
        m.sex = 1;
        m.rctoken = "rc" + m.id + "-" + UUID.randomUUID().toString().replace("-", "");
        m.created = now();
        members.put(m.id, m);
        return m;
    }

    Msg msg(int memberId, int group, int typeId, int goodsId, String title, String text) {
        Msg m = new Msg();
        m.id = id();
        m.memberId = memberId;
        m.group = group;
        m.typeId = typeId;
        m.goodsId = goodsId;
        m.title = title;
        m.text = text;
        m.created = now();
        msgs.add(m);
        return m;
    }

    // ------------------------------------------------------------------------------------ seed

    private static Map<String, byte[]> seedImages;

    static Store seed() {
        Store s = new Store();
        s.seeding = true;
        s.clock = T0 - 48L * 3600 * 1000;
        Member m1 = s.seedMember("13800000001", "张小明", 1, "杭州市", "西湖区", "1|2", "爱生活，爱换物", 120);
        Member m2 = s.seedMember("13800000002", "李晓红", 2, "杭州市", "上城区", "5|7|13", "闲置换新欢", 80);
        Member m3 = s.seedMember("13800000003", "王大力", 1, "北京市", "朝阳区", "3|16", "喜欢折腾电脑", 50);
        Member m4 = s.seedMember("13800000004", "陈小雨", 2, "北京市", "海淀区", "8|9", "", 30);

        Goods g1 = s.seedGoods(m1, "iPhone 6 16G 金色", "自用一年，无拆无修，配原装充电器", 100, 9, "西湖区", 2, "640x480_1.3333");
        s.seedGoods(m2, "夏季碎花连衣裙", "只穿过一次，M码，适合身高160左右", 141, 9, "上城区", 1, "480x720_0.6667");
        s.seedGoods(m3, "ThinkPad X220 笔记本", "i5 8G内存 128G固态，电池还能用两小时", 120, 8, "朝阳区", 2, "640x480_1.3333");
        s.seedGoods(m4, "泰迪狗窝 可拆洗", "家里狗狗长大了用不上，八成新", 170, 8, "海淀区", 1, "640x480_1.3333");
        Goods g5 = s.seedGoods(m1, "佳能 EOS 600D 单反", "带18-55镜头，快门一万次左右", 110, 8, "西湖区", 3, "640x480_1.3333");
        s.seedGoods(m2, "山地自行车 27速", "骑了半年，刹车新换过", 250, 7, "上城区", 1, "640x640_1.0000");
        s.seedGoods(m3, "小米电饭煲", "全新未拆封，公司年会抽奖所得", 211, 10, "海淀区", 1, "640x480_1.3333");
        s.seedGoods(m4, "《三体》全集", "三本都在，书页干净", 230, 9, "朝阳区", 1, "480x720_0.6667");

        Topic t1 = s.seedThread(m2, "杭州哪里有二手书市？", 0, "周末想去淘几本旧书，求推荐地方", "thread/20261201120000101_640x480_1.3333.jpg");
        Post p12 = s.seedPost(t1, m1, 0, "文三路那边以前有一个，现在不知道还在不在");
        s.seedPost(t1, m3, p12.id, "还在的，周六上午人最多");
        t1.thumbers.addAll(Arrays.asList(m1.id, m3.id));
        Topic t2 = s.seedThread(m1, "分享一下我的换物经历", 0, "用一台旧相机换到了一辆自行车，说说过程", null);
        Post p22 = s.seedPost(t2, m2, 0, "厉害！我也想试试");
        s.seedPost(t2, m4, 0, "求问怎么谈的");
        Topic t3 = s.seedThread(m3, "北京朝阳区换书活动报名", 1, "本周日下午，带一本书换一本书", null);

        // "want": member 2 wants goods 1
        Quest q = new Quest();
        q.id = s.id();
        q.memberId = m2.id;
        q.ownerId = m1.id;
        q.goodsId = g1.id;
        q.created = s.now();
        s.quests.add(q);
        s.msg(m1.id, 1, 1, g1.id, "", m2.name + "想要你的宝贝");
        // a comment on goods 5 by member 3
        Comment c = new Comment();
        c.id = s.id();
        c.goodsId = g5.id;
        c.memberId = m3.id;
        c.content = "镜头有霉吗？";
        c.prex = "";
        c.created = s.now();
        s.comments.add(c);
        s.msg(m1.id, 2, 2, g5.id, "", c.content);
        // a reply in member 1's thread
        s.msg(m1.id, 3, 3, 0, "", "").param = String.valueOf(p22.id);
        // a notice and a friend request
        Msg n = s.msg(m1.id, 4, 4, 0, "系统通知", "");
        n.content = Api.o("title", "北京换书活动", "description", "本周日朝阳区换书活动开始报名啦", "type", "thread", "param", String.valueOf(t3.id));
        n.param = String.valueOf(t3.id);
        s.friendRequest(m4, m1, "我们都喜欢萌宠，加个好友吧");
        s.friends.add(friendKey(1, 2));
        s.friends.add(friendKey(1, 3));
        s.friends.add(friendKey(2, 3));

        // member 1's favourites and footprints
        s.seedFav(m1, "goods", 2);
        s.seedFav(m1, "thread", t1.id);
        s.seedStep(m1, "goods", 3);
        s.seedStep(m1, "goods", 2);
        s.seedStep(m1, "thread", t1.id);

        s.seedCarousal("home", "iPhone 6 低价转让", "carousal/home1_750x300_2.5000.jpg", 0, String.valueOf(g1.id), 1);
        s.seedCarousal("home", "换乐社区：分享换物经历", "carousal/home2_750x300_2.5000.jpg", 1, String.valueOf(t2.id), 2);
        s.seedCarousal("home", "换乐街活动页", "carousal/home3_750x300_2.5000.jpg", 2, Main.url("carousal/home3_750x300_2.5000.jpg"), 3);
        s.seedCarousal("community", "北京朝阳区换书活动", "carousal/community1_750x300_2.5000.jpg", 1, String.valueOf(t3.id), 1);
        s.seedCarousal("community", "杭州好物：单反相机", "carousal/community2_750x300_2.5000.jpg", 0, String.valueOf(g5.id), 2);

        s.seeding = false;
        synchronized (Store.class) {
            if (seedImages == null) seedImages = s.makeSeedImages();
        }
        s.oss.putAll(seedImages);
        return s;
    }

    private Member seedMember(String mobile, String name, int sex, String city, String area, String likeGc, String signature, int points) {
        Member m = newMember(mobile, "123456", name);
        m.sex = sex;
        m.city = city;
        m.area = area;
        m.likeGc = likeGc;
        m.signature = signature;
        m.points = points;
        m.avatar = "avatar/20261201120000" + String.format("%03d", m.id) + m.id + "_200x200_1.0.jpg";
        return m;
    }

    private Goods seedGoods(Member m, String name, String description, int gcId, int condition, String area, int images, String size) {
        Goods g = new Goods();
        g.id = goods.size() + 1;
        g.memberId = m.id;
        g.name = name;
        g.description = description;
        g.gc2 = gcId;
        g.gc1 = parentOf(gcId);
        g.condition = condition;
        g.area = area;
        boolean hz = area.equals("西湖区") || area.equals("上城区");
        g.city = hz ? "杭州市" : "北京市";
        g.provinceId = hz ? 330000 : 110000;
        g.cityId = hz ? 330100 : 110100;
        g.areaId = area.equals("西湖区") ? 330106 : area.equals("上城区") ? 330102 : area.equals("朝阳区") ? 110105 : 110108;
        double[] ll = area.equals("西湖区") ? new double[]{120.1300, 30.2594} : area.equals("上城区") ? new double[]{120.1692, 30.2425}
                : area.equals("朝阳区") ? new double[]{116.4433, 39.9215} : new double[]{116.2981, 39.9593};
        g.lng = Math.round((ll[0] + g.id * 0.001) * 10000) / 10000.0;
        g.lat = Math.round((ll[1] + g.id * 0.001) * 10000) / 10000.0;
        for (int i = 1; i <= images; i++)
            g.images.add("goods/20261201120000" + String.format("%02d", g.id) + i + "_" + size + ".jpg");
        g.created = now();
        goods.put(g.id, g);
        return g;
    }

    private Topic seedThread(Member m, String title, int top, String text, String image) {
        Topic t = new Topic();
        t.id = threads.size() + 1;
        t.memberId = m.id;
        t.title = title;
        t.top = top;
        t.description = text;
        t.created = t.lastPostTime = now();
        threads.put(t.id, t);
        Post p = new Post();
        p.id = posts.size() + 1;
        p.threadId = t.id;
        p.memberId = m.id;
        p.position = 1;
        p.content.add(text);
        if (image != null) p.content.add(new String[]{image});
        p.created = t.created;
        posts.add(p);
        return t;
    }

    private Post seedPost(Topic t, Member m, long replyId, String text) {
        Post p = new Post();
        p.id = posts.size() + 1;
        p.threadId = t.id;
        p.memberId = m.id;
        p.replyId = replyId;
        long max = 0;
        for (Post o : posts) if (o.threadId == t.id) max = Math.max(max, o.position);
        p.position = max + 1;
        p.content.add(text);
        p.created = t.lastPostTime = now();
        posts.add(p);
        return p;
    }

    private void seedFav(Member m, String type, long target) {
        Fav f = new Fav();
        f.id = id();
        f.memberId = m.id;
        f.type = type;
        f.target = target;
        f.created = now();
        favs.add(f);
    }

    private void seedStep(Member m, String type, long target) {
        Step st = new Step();
        st.memberId = m.id;
        st.type = type;
        st.target = target;
        st.time = now();
        steps.add(st);
    }

    private void seedCarousal(String category, String title, String key, int type, String param, int sort) {
        Carousal c = new Carousal();
        c.id = carousals.size() + 1;
        c.category = category;
        c.title = title;
        c.key = key;
        c.type = type;
        c.param = param;
        c.sort = sort;
        carousals.add(c);
    }

    FriendReq friendRequest(Member from, Member to, String message) {
        FriendReq r = new FriendReq();
        r.id = id();
        r.from = from.id;
        r.to = to.id;
        r.message = message;
        r.created = now();
        friendReqs.put(r.id, r);
        Msg m = msg(to.id, 4, 5, 0, "好友请求", "");
        m.content = Api.o("content", from.name + "请求添加您为好友", "status", 0);
        m.param = String.valueOf(r.id);
        return r;
    }

    // ------------------------------------------------------------------------------------ images

    /** Small real pictures for every object key the seed names, made here. */
    private Map<String, byte[]> makeSeedImages() {
        List<String> keys = new ArrayList<>();
        keys.add(DEFAULT_AVATAR);
        for (Member m : members.values()) keys.add(m.avatar);
        for (Goods g : goods.values()) keys.addAll(g.images);
        for (Post p : posts) for (Object o : p.content) if (o instanceof String[]) keys.add(((String[]) o)[0]);
        for (Carousal c : carousals) keys.add(c.key);
        Map<String, byte[]> out = new HashMap<>();
        int n = 0;
        for (String key : keys) {
            // the size is the "<W>x<H>" part of the key
            String[] wh = key.split("_")[1].split("x");
            out.put(BUCKET + "/" + key, jpeg(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), n++));
        }
        return out;
    }

    static byte[] jpeg(int w, int h, int n) {
        try {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            Color c = Color.getHSBColor((n * 0.137f) % 1f, 0.45f, 0.9f);
            g.setColor(c);
            g.fillRect(0, 0, w, h);
            g.setColor(c.darker());
            g.fillOval(w / 4, h / 4, w / 2, h / 2);
            g.dispose();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", bos);
            return bos.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
