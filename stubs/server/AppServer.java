/*
 * Stand-in for the app's server (http://api.example/ and the ip page), which can't be had.
 * It answers every path of com.fenrorex.livaia.http.HttpService from a JSON data file
 * (stubs/server/data.json) and the request's parameters. Sign-in, validity and buy are only a
 * sign-in/billing stand-in: the shipped data holds no account that is paid up.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens on 127.0.0.1. The app reaches it through the JVM proxy setting (http.proxyHost /
 * http.proxyPort), so requests arrive with absolute URIs; they are dispatched on the URI path.
 * Tests: {@code AppServer server = AppServer.start(dataFile, 0); server.getPort(); server.stop();}
 * Command line: {@code java server.AppServer <dataFile> [port]} prints the port.
 */
public class AppServer {

    /**
     * DAY reads the "day" parameter of column/program and the date part of an account's validity,
     * and stamps each channel bean's day. COMPACT_DAY reads the "date" parameter of
     * /translator/radiko/day.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter COMPACT_DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    /**
     * newest() sends at most this many tracks; if the data has fewer, it sends them all.
     */
    private static final int NEWEST_COUNT = 10;

    /**
     * serializeNulls keeps keys whose value is null in the JSON. For example, a channel without
     * "img" still sends "img": null, and upload sends "contentType": null when the file part has
     * no type.
     */
    private final Gson mGson = new GsonBuilder().serializeNulls().create();
    /**
     * The whole data file, parsed once in the constructor and only read afterwards; every handler
     * answers from it.
     */
    private final JsonObject mData;
    private final HttpServer mServer;
    /**
     * A cached pool serves each exchange on its own thread, so handlers can run at the same time,
     * which is why mBindings is only touched while holding this. Daemon threads do not by
     * themselves keep the JVM running.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "app-server");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Username to latest deviceId. LinkedHashMap keeps the order in which each username first
     * arrived; a later bind replaces the value without moving the key.
     */
    private final Map<String, String> mBindings = new LinkedHashMap<>();

    private AppServer(File dataFile, int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            mData = JsonParser.parseReader(reader).getAsJsonObject();
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    /**
     * Starts a server on the data file; port 0 takes any free port.
     */
    public static AppServer start(File dataFile, int port) throws IOException {
        return new AppServer(dataFile, port);
    }

    /**
     * The port that was actually bound, which is how a caller learns the free port picked when 0
     * was passed.
     */
    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /**
     * stop(0) does not wait for exchanges still in progress, and shutdownNow then interrupts the
     * handler threads.
     */
    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /**
     * The (username, deviceId) pairs sent to /device/newbind, the latest per username.
     */
    public synchronized Map<String, String> getBindings() {
        // Returns a copy, so later binds don't show up in it and changes to it don't reach the
        // server.
        return new LinkedHashMap<>(mBindings);
    }

    public static void main(String[] args) throws IOException {
        // args[0] is the data file, and the optional args[1] the port, which defaults to 0.
        AppServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(server.getPort());
    }

    // ------------------------------------------------------------------ dispatch

    private void serve(HttpExchange exchange) throws IOException {
        try {
            // The body is read in full for every path before dispatch, since login, bind and
            // upload use it. The query is taken raw so that query() does the decoding.
            byte[] body = readAll(exchange.getRequestBody());
            URI uri = exchange.getRequestURI();
            Map<String, String> q = query(uri.getRawQuery());
            String path = uri.getPath();
            if ("/translator/login".equals(path)) {
                // the password comes in the form body of the POST, never in the URL
                q.put("pwd", query(new String(body, StandardCharsets.UTF_8)).get("pwd"));
            }
            if ("/ip.html".equals(path)) {
                // the caller's address, as the ip page of the real service answers it
                send(exchange, 200, "text/plain; charset=utf-8",
                        exchange.getRemoteAddress().getAddress().getHostAddress());
                return;
            }
            // route gives null only for a path it doesn't know, which becomes a 404; any other
            // answer becomes JSON with status 200.
            Object answer = route(path, q, body, exchange.getRequestHeaders().getFirst("Content-Type"));
            if (answer == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "Not Found");
            } else {
                send(exchange, 200, "application/json; charset=utf-8", mGson.toJson(answer));
            }
        } catch (RuntimeException e) {
            // A RuntimeException from a handler, such as a data entry without a field that is then
            // parsed, answers 500 with the exception text. IOExceptions go up to HttpServer, and
            // the finally block closes the exchange in every case.
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /**
     * The two programme paths share the programs variable but differ in shape. column/program
     * takes "column" and a yyyy-MM-dd "day", nests the list under list.programs.program and
     * includes ids. radiko/day takes "id" and a yyyyMMdd "date", has no list wrapper and leaves
     * ids out. An unknown channel or a bad date gives result "0".
     */
    private Object route(String path, Map<String, String> q, byte[] body, String contentType) {
        List<Map<String, Object>> programs;
        switch (path) {
            case "/translator/login":
                return login(q.get("username"), q.get("pwd"));
            case "/validity":
                // Answers success 0 with the expired message whatever the request holds.
                return map("success", 0, "message", "有効期限が切れています。");
            case "/translator/buy":
                return buy();
            case "/device/newbind":
                return bind(body);
            case "/mono-biz-app/file/upload.shtml":
                return upload(body, contentType);
            case "/translator/radiko/aegion":
                return regions();
            case "/translator/radiko/first/column":
                return channels(q.get("region"));
            case "/translator/radiko/column/program":
                programs = programs(q.get("column"), parseDay(q.get("day"), DAY), true);
                return programs == null ? map("result", "0")
                        : map("result", "1", "list", map("programs", map("program", programs)));
            case "/translator/radiko/day":
                programs = programs(q.get("id"), parseDay(q.get("date"), COMPACT_DAY), false);
                return programs == null ? map("result", "0")
                        : map("result", "1", "programs", map("program", programs));
            case "/translator/radikoDetail":
                return programDetail(q.get("id"));
            case "/translator/news":
                return news(q.get("username"), q.get("remark"));
            case "/translator/policy":
                return policy(q.get("type"));
            case "/translator/help":
                return page("help");
            case "/translator/app/about/use":
                return page("use");
            case "/translator/new/favoritelist":
                // One list shared by everyone, read from the data's "favoritelist"; unlike area
                // channels, these beans carry no description.
                return map("success", 1, "category", channelBeans(strings(arr(mData, "favoritelist")), false));
            case "/translator/newLivAIA":
                return newest();
            case "/livAiA/day":
                return trackDays();
            case "/translator/livaia/frist/column":
            case "/translator/epg":
                return types();
            case "/translator/livaiatwo":
                return typeContent(q.get("id"));
            case "/translator/channel/livAiaList":
                return albumTracks(q.get("id"));
            case "/translator/channel/livAiaList/desc":
                return trackDetail(q.get("id"));
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ sign-in and billing

    /**
     * 1: signed in; 2: no such account or wrong pwd (md5 of password + "forcetech");
     * 3: validity date before today.
     */
    private Object login(String username, String pwd) {
        // find never matches a null username, so a missing username answers 2. The hash is
        // compared without regard to case, so upper- or lower-case hex both pass. Only the first
        // 10 characters of validity are parsed, and a date equal to today still counts as valid
        // because only isBefore rejects it. The token is random for each sign-in and is not kept.
        JsonObject account = find("accounts", "username", username);
        if (account == null || pwd == null || !md5(str(account, "password") + "forcetech").equalsIgnoreCase(pwd)) {
            return map("success", 2);
        }
        String validity = str(account, "validity");
        if (LocalDate.parse(validity.substring(0, 10), DAY).isBefore(LocalDate.now())) {
            return map("success", 3, "username", username, "validityDay", validity);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        return map("success", 1, "username", username, "token", token, "validityDay", validity,
                "favorite", map("category", channelBeans(strings(arr(account, "favorites")), false)));
    }

    private Object buy() {
        // The message is the qr text, then each desc line, then the network text, joined by
        // newlines; for example, qr "A", desc ["B","C"] and network "D" give "A\nB\nC\nD".
        JsonObject buy = mData.getAsJsonObject("buy");
        StringBuilder message = new StringBuilder(str(buy, "qr"));
        for (String line : strings(arr(buy, "desc"))) {
            message.append('\n').append(line);
        }
        message.append('\n').append(str(buy, "network"));
        return map("success", 1, "message", message.toString());
    }

    private Object bind(byte[] body) {
        // The body must be a JSON object with both username and deviceId; otherwise the answer is
        // 0. A later bind for the same username replaces the device.
        JsonObject req;
        try {
            req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return map("success", 0);
        }
        String username = str(req, "username");
        String deviceId = str(req, "deviceId");
        if (username == null || deviceId == null) {
            return map("success", 0);
        }
        synchronized (this) {
            mBindings.put(username, deviceId);
        }
        return map("success", 1);
    }

    /**
     * size: bytes of the file part of a multipart body (the whole body otherwise); received: bytes
     * of the whole body; contentType: the type the file part (or the body) was sent with.
     */
    private Object upload(byte[] body, String contentType) {
        // Without a multipart Content-Type that carries boundary=, size is the whole body and type
        // is the request's Content-Type.
        long size = body.length;
        String type = contentType;
        int boundary = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (contentType != null && contentType.startsWith("multipart/") && boundary >= 0) {
            // ISO-8859-1 maps each byte to one char, so lengths in the text are lengths in bytes
            String text = new String(body, StandardCharsets.ISO_8859_1);
            // The delimiter is "--" plus everything after "boundary=" (9 characters), with quotes
            // removed. Splitting on it also yields the preamble and the closing "--" piece, which
            // have no filename= and are skipped. If several parts have a filename, the last one
            // sets size and type.
            String delimiter = "--" + contentType.substring(boundary + 9).replace("\"", "");
            for (String part : text.split(Pattern.quote(delimiter))) {
                int headersEnd = part.indexOf("\r\n\r\n");
                String headers = headersEnd < 0 ? "" : part.substring(0, headersEnd);
                if (headers.toLowerCase().contains("filename=")) {
                    // the part is "\r\n" headers "\r\n\r\n" content "\r\n"
                    size = part.length() - headersEnd - 4 - 2;
                    Matcher matcher = Pattern.compile("(?im)^content-type:(.*)$").matcher(headers);
                    // The part's own Content-Type header, trimmed; a file part without one gives
                    // null, not the request's type.
                    type = matcher.find() ? matcher.group(1).trim() : null;
                }
            }
        }
        return map("success", 1, "size", size, "received", body.length, "contentType", type);
    }

    // ------------------------------------------------------------------ radio

    private Object regions() {
        // Ids and names in data order, with no check that a channel belongs to each region.
        List<Object> list = new ArrayList<>();
        for (JsonObject region : objects(arr(mData, "regions"))) {
            list.add(map("id", str(region, "id"), "name", str(region, "name")));
        }
        return map("result", "1", "list", list);
    }

    private Object channels(String region) {
        // A null or unknown region answers "0". Otherwise it answers that region's channels in
        // data order, with descriptions.
        if (find("regions", "id", region) == null) {
            return map("result", "0");
        }
        List<String> ids = new ArrayList<>();
        for (JsonObject channel : objects(arr(mData, "channels"))) {
            if (str(channel, "region").equals(region)) {
                ids.add(str(channel, "id"));
            }
        }
        return map("result", "1", "list", map("category", channelBeans(ids, true)));
    }

    /**
     * Channels by id, in the given order; day is today's date, the first day of the schedule.
     */
    private List<Object> channelBeans(List<String> ids, boolean withDescription) {
        // Ids with no channel in the data are skipped without error, and each channel must have a
        // numeric "sort". The day is the server's today.
        List<Object> list = new ArrayList<>();
        for (String id : ids) {
            JsonObject channel = find("channels", "id", id);
            if (channel == null) {
                continue;
            }
            Map<String, Object> bean = map("id", id, "name", str(channel, "name"), "img", str(channel, "img"),
                    "url", str(channel, "url"), "day", LocalDate.now().format(DAY),
                    "sort", channel.get("sort").getAsInt());
            if (withDescription) {
                bean.put("description", str(channel, "description"));
            }
            list.add(bean);
        }
        return list;
    }

    /**
     * The app asks for a programme's detail with the channel id: the answer is the programme on
     * air now on that channel.
     */
    private Object programDetail(String channelId) {
        // The time is turned into a minute of the day, for example 07:30 into 450. A programme
        // from "06:00" (360) to "10:00" (600) matches, because the start is included and the end
        // is not. The first match in start order wins, and if none matches the answer is success
        // 0.
        JsonObject channel = find("channels", "id", channelId);
        if (channel != null) {
            LocalTime now = LocalTime.now();
            int minute = now.getHour() * 60 + now.getMinute();
            for (JsonObject program : dayPrograms(channel, LocalDate.now())) {
                if (minutes(str(program, "start")) <= minute && minute < minutes(str(program, "end"))) {
                    return map("success", 1, "name", str(program, "name"), "desc", str(program, "desc"));
                }
            }
        }
        return map("success", 0);
    }

    /**
     * A channel's programmes on a day; ids (if asked) are their index in the day's list, as
     * ProgramAvtivity steps through its list by id. Null for an unknown channel or a bad date.
     */
    private List<Map<String, Object>> programs(String channelId, LocalDate day, boolean withId) {
        // The ids are positions in the filtered and sorted day list, so the same programme can get
        // a different id on a day when other entries don't air.
        JsonObject channel = find("channels", "id", channelId);
        if (channel == null || day == null) {
            return null;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject program : dayPrograms(channel, day)) {
            // The id is put first and removed afterwards, so the other keys keep the same order in
            // both shapes.
            Map<String, Object> bean = map("id", String.valueOf(list.size()), "name", str(program, "name"),
                    "startTime", str(program, "start"), "endTime", str(program, "end"));
            if (!withId) {
                bean.remove("id");
            }
            list.add(bean);
        }
        return list;
    }

    /**
     * Entries with "days" (ISO weekdays, 1 = Monday) air only on those days; the others every day.
     */
    private List<JsonObject> dayPrograms(JsonObject channel, LocalDate day) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject program : objects(arr(channel, "programs"))) {
            // strings() reads numbers as text, so days may be written as 6 or "6". The weekday
            // value is 1 for Monday through 7 for Sunday.
            if (!program.has("days") || strings(arr(program, "days")).contains(String.valueOf(day.getDayOfWeek().getValue()))) {
                list.add(program);
            }
        }
        // Collections.sort is stable, so programmes with the same start keep their order in the
        // data.
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject o1, JsonObject o2) {
                return Integer.compare(minutes(str(o1, "start")), minutes(str(o2, "start")));
            }
        });
        return list;
    }

    /**
     * Notices without "username"/"remark" go to everyone; with them, only to that user / remark.
     */
    private Object news(String username, String remark) {
        List<Object> list = new ArrayList<>();
        for (JsonObject notice : objects(arr(mData, "notices"))) {
            // A notice that carries a username is dropped when the request has none, since
            // equals(null) is false; the same holds for remark.
            if ((!notice.has("username") || str(notice, "username").equals(username))
                    && (!notice.has("remark") || str(notice, "remark").equals(remark))) {
                list.add(map("validityDay", str(notice, "validityDay"), "content", str(notice, "content")));
            }
        }
        return map("success", 1, "newslist", list);
    }

    private Object policy(String type) {
        JsonObject policies = mData.getAsJsonObject("policies");
        // A null type, or a type with no key in "policies", answers success 0.
        if (type == null || !policies.has(type)) {
            return map("success", 0);
        }
        return map("success", 1, "message", str(policies, type));
    }

    private Object page(String key) {
        // A key missing from "pages" sends "about": null rather than failing.
        return map("result", "1", "about", str(mData.getAsJsonObject("pages"), key));
    }

    // ------------------------------------------------------------------ audio

    private Object types() {
        // One list serves both the type path and the EPG path.
        List<Object> list = new ArrayList<>();
        for (JsonObject type : objects(arr(mData, "types"))) {
            list.add(map("id", str(type, "id"), "name", str(type, "name"), "img", str(type, "img")));
        }
        return map("result", "1", "list", map("category", list));
    }

    /**
     * The live type answers its items (music); any other type its albums (category), headed by
     * the type itself.
     */
    private Object typeContent(String typeId) {
        // A type is treated as live when it has a "live" key at all. Otherwise the list starts
        // with a header for the type itself, with fid "0" and an empty fname and description,
        // followed by that type's albums with the type as fid and fname.
        JsonObject type = find("types", "id", typeId);
        if (type == null) {
            return map("result", "0");
        }
        List<Object> list = new ArrayList<>();
        if (type.has("live")) {
            for (JsonObject item : objects(arr(type, "live"))) {
                list.add(map("id", str(item, "id"), "name", str(item, "name"), "img", str(item, "img"),
                        "playUrl", str(item, "playUrl"), "day", str(item, "day"), "desc", str(item, "desc")));
            }
            return map("result", "1", "list", map("music", list));
        }
        list.add(map("id", typeId, "fid", "0", "fname", "", "name", str(type, "name"), "img", str(type, "img"),
                "description", ""));
        for (JsonObject album : objects(arr(mData, "albums"))) {
            if (str(album, "type").equals(typeId)) {
                list.add(map("id", str(album, "id"), "fid", typeId, "fname", str(type, "name"),
                        "name", str(album, "name"), "img", str(album, "img"),
                        "description", str(album, "description")));
            }
        }
        return map("result", "1", "list", map("category", list));
    }

    /**
     * An album's tracks, headed by the album itself.
     */
    private Object albumTracks(String albumId) {
        // The header repeats the album id as its own fid, and the album's tracks follow in data
        // order.
        JsonObject album = find("albums", "id", albumId);
        if (album == null) {
            return map("result", "0");
        }
        List<Object> list = new ArrayList<>();
        list.add(map("id", albumId, "fid", albumId, "name", str(album, "name"), "img", str(album, "img"),
                "desc", str(album, "description")));
        for (JsonObject track : objects(arr(mData, "tracks"))) {
            if (str(track, "album").equals(albumId)) {
                list.add(trackBean(track, albumId));
            }
        }
        return map("result", "1", "list", map("music", list));
    }

    /**
     * The newest tracks of all albums, newest first; no fid, as the newest list is no album.
     */
    private Object newest() {
        // objects() builds a new list, so sorting it leaves mData's order unchanged. createTime is
        // compared as text, newest first, which matches time order only while every value has the
        // same fixed-width format.
        List<JsonObject> tracks = objects(arr(mData, "tracks"));
        Collections.sort(tracks, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject o1, JsonObject o2) {
                return str(o2, "createTime").compareTo(str(o1, "createTime"));
            }
        });
        List<Object> list = new ArrayList<>();
        for (JsonObject track : tracks.subList(0, Math.min(NEWEST_COUNT, tracks.size()))) {
            list.add(trackBean(track, null));
        }
        return map("result", "1", "list", map("music", list));
    }

    private Map<String, Object> trackBean(JsonObject track, String fid) {
        // The day is the first 10 characters of createTime. A null fid is removed rather than
        // kept, because serializeNulls would otherwise send "fid": null.
        Map<String, Object> bean = map("id", str(track, "id"), "fid", fid, "name", str(track, "name"),
                "singer", str(track, "singer"), "img", str(track, "img"), "cdnurl", str(track, "cdnurl"),
                "createTime", str(track, "createTime"), "day", str(track, "createTime").substring(0, 10),
                "desc", str(track, "desc"));
        if (fid == null) {
            bean.remove("fid");
        }
        return bean;
    }

    /**
     * The days that have tracks, newest first.
     */
    private Object trackDays() {
        // The TreeSet in reverse order both removes repeated days and sorts them newest first by
        // text; two tracks on one day and one on the day before give two entries.
        TreeSet<String> days = new TreeSet<>(Collections.reverseOrder());
        for (JsonObject track : objects(arr(mData, "tracks"))) {
            days.add(str(track, "createTime").substring(0, 10));
        }
        return map("result", "1", "list", new ArrayList<>(days));
    }

    /**
     * Detail of a track or of a live item.
     */
    private Object trackDetail(String id) {
        // Tracks are searched first. Live items are then checked across every type, and because
        // the loop never stops early, the last live item with the id wins.
        JsonObject item = find("tracks", "id", id);
        if (item == null) {
            for (JsonObject type : objects(arr(mData, "types"))) {
                for (JsonObject live : objects(arr(type, "live"))) {
                    if (str(live, "id").equals(id)) {
                        item = live;
                    }
                }
            }
        }
        if (item == null) {
            return map("result", "0");
        }
        return map("result", "1", "file", map("music", map("name", str(item, "name"), "desc", str(item, "desc"))));
    }

    // ------------------------------------------------------------------ helpers

    private JsonObject find(String arrayKey, String key, String value) {
        // The first object whose key equals the value. A null value never matches, and a missing
        // array gives null.
        for (JsonObject o : objects(arr(mData, arrayKey))) {
            if (value != null && value.equals(str(o, key))) {
                return o;
            }
        }
        return null;
    }

    private static JsonArray arr(JsonObject o, String key) {
        // A missing key gives an empty array, so loops over absent sections do nothing; a key
        // holding something other than an array throws.
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsString());
        }
        return list;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // A missing key or a JSON null gives null, and numbers come back as text, so 5 gives "5".
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Map<String, Object> map(Object... keyValues) {
        // Arguments alternate key and value. LinkedHashMap keeps call order, which is the field
        // order in the JSON; an odd count throws ArrayIndexOutOfBoundsException.
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Minutes since midnight of "HH:mm"; "24:00" is the end of the day.
     */
    private static int minutes(String time) {
        String[] parts = time.split(":");
        // "06:00" gives 360 and "24:00" gives 1440, so a programme ending "24:00" covers up to
        // 23:59; text without a colon throws.
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static LocalDate parseDay(String text, DateTimeFormatter format) {
        try {
            // Null and unparsable text both give null, which programs() turns into result "0".
            return text == null ? null : LocalDate.parse(text, format);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // Each digest byte becomes two lower-case hex digits, which makes 32 characters in
            // all.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (rawQuery != null) {
            // A pair without "=" gets the value "", a repeated key keeps the last value, and
            // URLDecoder turns "+" into a space.
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return map;
    }

    /**
     * Copies the stream in 8 KB chunks until read returns no bytes.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        // The length passed is the UTF-8 byte count, so multi-byte Japanese text is not cut short.
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
