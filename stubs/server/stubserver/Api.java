package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Server stand-in: the app's JSON API ({@code json.php?do=…} on every host of the app), answered from
 * stubs/server/data.json and the request's parameters, in the envelope {code, message, data} that the app's
 * ApiResultFunction unwraps. Downloads and plays reported by the app are counted and show in later answers.
 */
public final class Api {

    static final String MEDIA = "https://contents.example/media/";
    private static final int VIDEO_PAGE = 6, WALLPAPER_PAGE = 6, SUBTAG_PAGE = 3;

    private static JsonObject data;
    private static final Map<String, Integer> counts = new ConcurrentHashMap<>();

    private Api() {
    }

    static void register() {
        Map<String, StubServer.Route> api = new LinkedHashMap<>();
        api.put("Main", Api::main);
        api.put("Video.GetList", Api::videoList);
        api.put("Wallpaper.GetList", Api::wallpaperList);
        api.put("Category.GetList", Api::categories);
        api.put("Video.TopicList", Api::topics);
        api.put("Tag.GetList", Api::tags);
        api.put("Search", Api::search);
        api.put("Search.Hot", Api::hotTags);
        api.put("Search.Suggest", Api::suggest);
        api.put("Video.Detail", Api::videoDetail);
        api.put("Wallpaper.Detail", Api::wallpaperDetail);
        api.put("Theme.Show", Api::theme);
        api.put("Act.Video.Down", Api::download);
        api.put("Act.Video.Play", Api::play);
        api.put("Update", Api::update);
        for (String path : new String[]{"/v3/json.php", "/json.php"}) {
            for (Map.Entry<String, StubServer.Route> e : api.entrySet()) {
                StubServer.route(path + "?do=" + e.getKey(), e.getValue());
            }
            StubServer.route(path, r -> fail(404, "unknown do: " + r.param("do")));
        }
    }

    /** How often the app reported a download ("video:ID", "wallpaper:ID") or a play ("play:ID"). */
    public static int count(String key) {
        return counts.getOrDefault(key, 0);
    }

    // ---- answers ----

    static StubServer.Response main(StubServer.Request r) {
        JsonObject main = data().getAsJsonObject("main");
        JsonObject channels = new JsonObject();
        channels.add("commond", channel(link(r, "Video.GetList"), null));
        channels.add("newest", channel(link(r, "Video.GetList", "sort", "ctime"), main.get("toast").getAsString()));
        channels.add("category", channel(link(r, "Tag.GetList"), null));
        JsonObject search = new JsonObject();
        search.add("placeholder", main.get("placeholder"));
        search.addProperty("topUrl", link(r, "Search.Hot"));
        search.addProperty("prefix", link(r, "Search") + "&keyword=");
        JsonObject apps = data().getAsJsonObject("apps").deepCopy();
        for (String app : apps.keySet()) {
            apps.getAsJsonObject(app).addProperty("downurl", MEDIA + "app.apk");
        }
        JsonObject o = new JsonObject();
        o.add("channels", channels);
        o.add("search", search);
        o.add("tuiapps", apps);
        o.addProperty("whiteListUrl", MEDIA + "whitelist.html");
        o.add("shareControl", main.get("shareControl"));
        return ok(o);
    }

    /** Videos filtered by cate, topic or keyword, in the data's order or newest first (sort=ctime), paged. */
    static StubServer.Response videoList(StubServer.Request r) {
        List<JsonObject> videos = new ArrayList<>();
        for (JsonObject v : items("videos")) {
            if (same(r.param("cate"), v, "cate") && same(r.param("topic"), v, "topic") && matches(v, r.param("keyword"))) {
                videos.add(v);
            }
        }
        if ("ctime".equals(r.param("sort"))) {
            videos.sort(Comparator.comparingLong((JsonObject v) -> v.get("ctime").getAsLong()).reversed());
        }
        JsonArray list = new JsonArray();
        int page = page(r);
        for (JsonObject v : slice(videos, page, VIDEO_PAGE)) {
            list.add(videoBean(v));
        }
        return ok(paged(r, list, page, videos.size(), VIDEO_PAGE));
    }

    /** Wallpapers as a card list (CardListEntity: DESC cards), paged. */
    static StubServer.Response wallpaperList(StubServer.Request r) {
        List<JsonObject> all = items("wallpapers");
        JsonArray list = new JsonArray();
        int page = page(r);
        for (JsonObject w : slice(all, page, WALLPAPER_PAGE)) {
            list.add(wallpaperCard(r, w));
        }
        return ok(paged(r, list, page, all.size(), WALLPAPER_PAGE));
    }

    static StubServer.Response categories(StubServer.Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject c : items("categories")) {
            JsonObject o = new JsonObject();
            o.add("name", c.get("name"));
            o.addProperty("url", link(r, "Video.GetList", "cate", id(c)));
            o.addProperty("cover", MEDIA + "category_" + id(c) + ".png");
            o.addProperty("icon", MEDIA + "category_" + id(c) + ".png");
            list.add(o);
        }
        return ok(listOf(list));
    }

    static StubServer.Response topics(StubServer.Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject t : items("topics")) {
            JsonObject o = new JsonObject();
            o.add("title", t.get("title"));
            o.addProperty("cover", MEDIA + "topic_" + id(t) + ".png");
            o.addProperty("targetUrl", link(r, "Video.GetList", "topic", id(t)));
            list.add(o);
        }
        return ok(listOf(list));
    }

    /**
     * TagsPOJO: without "tag", the tags (each with the URL of its sub-tags) and the first tag's sub-tags; with
     * "tag", that tag's sub-tags only. Sub-tags are paged; each leads to its grid (or its web page).
     */
    static StubServer.Response tags(StubServer.Request r) {
        List<JsonObject> tags = items("tags");
        String tagId = r.param("tag") != null ? r.param("tag") : id(tags.get(0));
        JsonObject tag = byId("tags", tagId);
        if (tag == null) {
            return fail(404, "no tag " + tagId);
        }
        List<JsonObject> subTags = new ArrayList<>();
        tag.getAsJsonArray("subtags").forEach(e -> subTags.add(e.getAsJsonObject()));
        JsonArray list = new JsonArray();
        int page = page(r);
        for (JsonObject s : slice(subTags, page, SUBTAG_PAGE)) {
            JsonObject o = new JsonObject();
            for (String key : new String[]{"id", "name", "desc", "rank"}) {
                o.add(key, s.get(key));
            }
            o.addProperty("icon", MEDIA + "tag.png");
            o.addProperty("targetUri", s.has("h5")
                    ? "jalmelio://tag/h5?url=" + encode(MEDIA + "h5.html")
                    : "jalmelio://tag/list?url=" + encode(link(r, "Search", "keyword", s.get("name").getAsString())));
            list.add(o);
        }
        JsonObject o = new JsonObject();
        if (r.param("tag") == null) {
            JsonArray tagList = new JsonArray();
            for (JsonObject t : tags) {
                JsonObject item = new JsonObject();
                item.add("id", t.get("id"));
                item.add("name", t.get("name"));
                item.addProperty("url", link(r, "Tag.GetList", "tag", id(t)));
                tagList.add(item);
            }
            o.add("tags", tagList);
        }
        o.add("list", list);
        o.add("meta", meta(page * SUBTAG_PAGE < subTags.size()
                ? link(r, "Tag.GetList", "tag", tagId, "page", String.valueOf(page + 1)) : ""));
        return ok(o);
    }

    /**
     * NewestPOJO for a keyword (the search results and the sub-tag grids): on the first page a GRID card with the
     * matching videos, then the matching wallpapers as DESC cards, paged.
     */
    static StubServer.Response search(StubServer.Request r) {
        String keyword = r.param("keyword");
        List<JsonObject> wallpapers = new ArrayList<>();
        for (JsonObject w : items("wallpapers")) {
            if (matches(w, keyword)) {
                wallpapers.add(w);
            }
        }
        int page = page(r);
        JsonObject o = new JsonObject();
        if (page == 1) {
            JsonArray videos = new JsonArray();
            for (JsonObject v : items("videos")) {
                if (matches(v, keyword) && videos.size() < VIDEO_PAGE) {
                    videos.add(gridItem(v));
                }
            }
            JsonArray cards = new JsonArray();
            if (videos.size() > 0) {
                JsonObject grid = new JsonObject();
                grid.add("header", header("视频", "更多", link(r, "Video.GetList", "keyword", keyword == null ? "" : keyword)));
                grid.add("list", videos);
                grid.addProperty("spanCount", 3);
                cards.add(card("videos", "GRID", 3, grid));
            }
            o.add("cards", cards);
            if (!wallpapers.isEmpty()) {
                o.add("listHeader", header("壁纸", null, null));
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject w : slice(wallpapers, page, WALLPAPER_PAGE)) {
            JsonObject item = new JsonObject();
            item.add("cover", image(wallpaperUrl(w)));
            item.addProperty("span", 1);
            item.add("card", wallpaperCard(r, w));
            list.add(item);
        }
        o.add("list", list);
        o.add("meta", meta(page * WALLPAPER_PAGE < wallpapers.size()
                ? link(r, "Search", "keyword", keyword == null ? "" : keyword, "page", String.valueOf(page + 1)) : ""));
        return ok(o);
    }

    /** The tags of all videos and wallpapers, most downloaded first (downloads counted so far included). */
    static StubServer.Response hotTags(StubServer.Request r) {
        Map<String, Integer> score = new LinkedHashMap<>();
        for (String kind : new String[]{"videos", "wallpapers"}) {
            for (JsonObject item : items(kind)) {
                for (JsonElement tag : item.getAsJsonArray("tags")) {
                    score.merge(tag.getAsString(), downnum(kind, item), Integer::sum);
                }
            }
        }
        List<String> names = new ArrayList<>(score.keySet());
        names.sort((a, b) -> score.get(b) - score.get(a));
        JsonArray hot = new JsonArray();
        for (String name : names.subList(0, Math.min(8, names.size()))) {
            JsonObject o = new JsonObject();
            o.addProperty("tag", name);
            hot.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("hot", hot);
        return ok(o);
    }

    /** Tag names and titles that contain the keyword, at most 10. */
    static StubServer.Response suggest(StubServer.Request r) {
        String keyword = r.param("keyword") == null ? "" : r.param("keyword").trim().toLowerCase();
        List<String> words = new ArrayList<>();
        if (!keyword.isEmpty()) {
            for (String kind : new String[]{"videos", "wallpapers"}) {
                for (JsonObject item : items(kind)) {
                    List<String> candidates = new ArrayList<>();
                    item.getAsJsonArray("tags").forEach(t -> candidates.add(t.getAsString()));
                    candidates.add(item.get("title").getAsString());
                    for (String word : candidates) {
                        if (word.toLowerCase().contains(keyword) && !words.contains(word) && words.size() < 10) {
                            words.add(word);
                        }
                    }
                }
            }
        }
        JsonArray list = new JsonArray();
        for (String word : words) {
            JsonObject o = new JsonObject();
            o.addProperty("keyword", word);
            list.add(o);
        }
        return ok(listOf(list));
    }

    static StubServer.Response videoDetail(StubServer.Request r) {
        JsonObject v = byId("videos", r.param("id"));
        if (v == null) {
            return fail(404, "no video " + r.param("id"));
        }
        JsonObject video = new JsonObject();
        video.add("share", share("video", id(v)));
        video.add("tags", v.get("tags"));
        JsonObject o = new JsonObject();
        o.add("video", video);
        return ok(o);
    }

    static StubServer.Response wallpaperDetail(StubServer.Request r) {
        JsonObject w = byId("wallpapers", r.param("id"));
        if (w == null) {
            return fail(404, "no wallpaper " + r.param("id"));
        }
        boolean themed = w.has("theme");
        JsonObject wallpaper = new JsonObject();
        wallpaper.addProperty("themeid", themed ? w.get("theme").getAsString() : "");
        wallpaper.addProperty("shareDown", themed ? MEDIA + "app.apk" : "");
        wallpaper.add("share", share("wallpaper", id(w)));
        wallpaper.add("tags", w.get("tags"));
        JsonObject o = new JsonObject();
        o.add("wallpaper", wallpaper);
        return ok(o);
    }

    static StubServer.Response theme(StubServer.Request r) {
        JsonObject t = byId("themes", r.param("id"));
        if (t == null) {
            return fail(404, "no theme " + r.param("id"));
        }
        JsonArray previews = new JsonArray();
        for (int i = 1; i <= t.get("previews").getAsInt(); i++) {
            JsonObject p = new JsonObject();
            p.addProperty("url", MEDIA + "theme_" + id(t) + "_" + i + ".png");
            previews.add(p);
        }
        JsonObject theme = new JsonObject();
        theme.add("title", t.get("title"));
        theme.add("previews", previews);
        JsonObject o = new JsonObject();
        o.add("theme", theme);
        return ok(o);
    }

    /** Counts one download of a video or wallpaper; answers its new download count. */
    static StubServer.Response download(StubServer.Request r) {
        String type = r.param("type");
        String kind = "video".equals(type) ? "videos" : "wallpaper".equals(type) ? "wallpapers" : null;
        JsonObject item = kind == null ? null : byId(kind, r.param("id"));
        if (item == null) {
            return fail(404, "no " + type + " " + r.param("id"));
        }
        counts.merge(type + ":" + id(item), 1, Integer::sum);
        JsonObject o = new JsonObject();
        o.addProperty("id", id(item));
        o.addProperty("type", type);
        o.addProperty("downnum", downnum(kind, item));
        return ok(o);
    }

    /** The play log of a video (VideoBean.logs.play): counts one play. */
    static StubServer.Response play(StubServer.Request r) {
        JsonObject v = byId("videos", r.param("id"));
        if (v == null) {
            return fail(404, "no video " + r.param("id"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", id(v));
        o.addProperty("plays", counts.merge("play:" + id(v), 1, Integer::sum));
        return ok(o);
    }

    /** UpgradePOJO when the data holds a newer version than version_code, else code 304. */
    static StubServer.Response update(StubServer.Request r) {
        JsonObject update = data().getAsJsonObject("update").deepCopy();
        int current;
        try {
            current = Integer.parseInt(r.param("version_code"));
        } catch (NumberFormatException e) {
            return fail(400, "version_code missing");
        }
        if (update.get("version_code").getAsInt() <= current) {
            return fail(304, "已经是最新版本");
        }
        update.addProperty("url", MEDIA + "app.apk");
        return ok(update);
    }

    // ---- items ----

    /** A VideoBean as the lists send it. */
    static JsonObject videoBean(JsonObject v) {
        File file = media("video_" + id(v) + ".mp4");
        JsonObject o = new JsonObject();
        o.addProperty("id", id(v));
        o.add("title", v.get("title"));
        o.addProperty("downnum", downnum("videos", v));
        o.addProperty("type", "video");
        o.addProperty("size", file.length());
        o.addProperty("md5", md5(file));
        o.addProperty("file", MEDIA + file.getName());
        o.addProperty("cover", MEDIA + "video_" + id(v) + ".png");
        o.add("share", share("video", id(v)));
        o.addProperty("width", 720);
        o.addProperty("height", 1280);
        o.addProperty("user_name", "桔子");
        o.add("duration", v.get("duration"));
        JsonObject logs = new JsonObject();
        logs.addProperty("play", "https://api.example/v3/json.php?do=Act.Video.Play&id=" + id(v));
        o.add("logs", logs);
        return o;
    }

    /** A video inside a GRID card (TargetAbleImagePOJO; preview is the video file). */
    private static JsonObject gridItem(JsonObject v) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id(v));
        o.add("title", v.get("title"));
        o.add("cover", image(MEDIA + "video_" + id(v) + ".png"));
        o.addProperty("preview", MEDIA + "video_" + id(v) + ".mp4");
        o.add("share", share("video", id(v)));
        o.add("duration", v.get("duration"));
        o.addProperty("span", 1);
        o.addProperty("size", media("video_" + id(v) + ".mp4").length());
        o.addProperty("targetUri", "jalmelio://video/preview?id=" + id(v));
        return o;
    }

    /** A wallpaper as a DESC card (CardImageDescPOJO), which opens the wallpaper's detail. */
    private static JsonObject wallpaperCard(StubServer.Request r, JsonObject w) {
        JsonObject data = new JsonObject();
        data.addProperty("id", id(w));
        data.add("title", w.get("title"));
        data.addProperty("wallpaper", wallpaperUrl(w));
        data.add("cover", image(wallpaperUrl(w)));
        data.add("share", share("wallpaper", id(w)));
        data.addProperty("targetUri", "jalmelio://wallpaper/walldetail?id=" + id(w));
        return card(id(w), "DESC", 1, data);
    }

    private static String wallpaperUrl(JsonObject w) {
        return MEDIA + "wallpaper_" + id(w) + ".jpg";
    }

    private static JsonObject card(String id, String type, int span, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("type", type);
        o.addProperty("span", span);
        o.add("data", data);
        return o;
    }

    private static JsonObject header(String title, String desc, String next) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("desc", desc);
        o.addProperty("next", next);
        return o;
    }

    private static JsonObject image(String url) {
        JsonObject o = new JsonObject();
        o.addProperty("url", url);
        o.addProperty("width", 45);
        o.addProperty("height", 80);
        return o;
    }

    private static JsonObject share(String type, String id) {
        JsonObject o = new JsonObject();
        o.addProperty("url", MEDIA + "h5.html?" + type + "=" + id);
        return o;
    }

    private static JsonObject channel(String targetUrl, String toast) {
        JsonObject o = new JsonObject();
        o.addProperty("targetUrl", targetUrl);
        o.addProperty("toast", toast);
        return o;
    }

    private static int downnum(String kind, JsonObject item) {
        String type = kind.equals("videos") ? "video" : "wallpaper";
        return item.get("downnum").getAsInt() + count(type + ":" + id(item));
    }

    // ---- paging, links, envelope ----

    private static int page(StubServer.Request r) {
        try {
            return Math.max(1, Integer.parseInt(r.param("page")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static <T> List<T> slice(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    /** {meta:{next}, list}: next is this request's URL at the next page, "" on the last one. */
    private static JsonObject paged(StubServer.Request r, JsonArray list, int page, int total, int size) {
        JsonObject o = new JsonObject();
        o.add("meta", meta(page * size < total ? with(r, "page", String.valueOf(page + 1)) : ""));
        o.add("list", list);
        return o;
    }

    private static JsonObject meta(String next) {
        JsonObject o = new JsonObject();
        o.addProperty("next", next);
        return o;
    }

    private static JsonObject listOf(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    /** A URL of this server, on the request's host and path: do=…, then the name/value pairs. */
    private static String link(StubServer.Request r, String what, String... pairs) {
        StringBuilder url = new StringBuilder("https://").append(r.host).append(r.path).append("?do=").append(what);
        for (int i = 0; i < pairs.length; i += 2) {
            url.append('&').append(pairs[i]).append('=').append(encode(pairs[i + 1]));
        }
        return url.toString();
    }

    /** This request's URL (its own parameters, without what the client adds to every call) with one changed. */
    private static String with(StubServer.Request r, String name, String value) {
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> e : r.query.entrySet()) {
            if (!e.getKey().equals("do") && !e.getKey().equals(name) && !e.getKey().equals("mobileInfo")) {
                pairs.add(e.getKey());
                pairs.add(e.getValue());
            }
        }
        pairs.add(name);
        pairs.add(value);
        return link(r, r.param("do"), pairs.toArray(new String[0]));
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    static StubServer.Response ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("message", "ok");
        o.add("data", data);
        return StubServer.Response.json(o.toString());
    }

    static StubServer.Response fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return StubServer.Response.json(o.toString());
    }

    // ---- data ----

    private static synchronized JsonObject data() {
        if (data == null) {
            try (Reader in = new InputStreamReader(Files.newInputStream(new File(StubServer.DATA_DIR, "data.json").toPath()),
                    StandardCharsets.UTF_8)) {
                data = new JsonParser().parse(in).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return data;
    }

    private static List<JsonObject> items(String kind) {
        List<JsonObject> list = new ArrayList<>();
        data().getAsJsonArray(kind).forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    private static JsonObject byId(String kind, String id) {
        for (JsonObject item : items(kind)) {
            if (id(item).equals(id)) {
                return item;
            }
        }
        return null;
    }

    private static String id(JsonObject item) {
        return item.get("id").getAsString();
    }

    private static boolean same(String wanted, JsonObject item, String key) {
        return wanted == null || wanted.isEmpty() || wanted.equals(item.get(key).getAsString());
    }

    /** An empty keyword matches everything; otherwise the title or a tag must contain it. */
    private static boolean matches(JsonObject item, String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return true;
        }
        String k = keyword.trim().toLowerCase();
        if (item.get("title").getAsString().toLowerCase().contains(k)) {
            return true;
        }
        for (JsonElement tag : item.getAsJsonArray("tags")) {
            if (tag.getAsString().toLowerCase().contains(k)) {
                return true;
            }
        }
        return false;
    }

    /** A file of stubs/server/media. */
    static File media(String name) {
        return new File(new File(StubServer.DATA_DIR, "media"), name);
    }

    private static String md5(File file) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
