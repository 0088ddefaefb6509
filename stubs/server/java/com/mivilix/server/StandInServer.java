/*
 * Stand-in for the app's server (the real one is not here). A small HTTP server on this machine
 * only (127.0.0.1) that answers every APIInterface call the app makes and stores and serves the
 * uploaded files. The app sends each call to <base>/<fileurl>, where fileurl is
 * MyApplication.getData(N); the native stand-in gives "p<N>" for a call and "<base>media/<N>/" for
 * the media folders 3, 4, 44, 55, 56. routes() below maps each N to its call.
 *
 * Start: StandInServer.start(0) (0 = a free port) in a test, then set the system property
 * "mivilix.server" to server.baseUrl(); by hand: java ... com.mivilix.server.StandInServer [port]
 * (default 8080).
 */
package com.mivilix.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public class StandInServer {

    /** One API call: what it does with the request. A String answer is sent as text, anything else as JSON. */
    interface Call {
        Object answer(Request request) throws IOException;
    }

    static final class Route {
        final String name;
        final Call call;

        Route(String name, Call call) {
            this.name = name;
            this.call = call;
        }
    }

    /**
     * The route table: getData(N) -> the APIInterface call it serves, as the app's callers use the
     * indexes. A call to an index not in the table is matched by its field names where they tell
     * the call apart.
     */
    private Map<Integer, Route> routes() {
        Map<Integer, Route> table = new TreeMap<>();
        table.put(0, new Route("insertLoginCredential", r -> store.login(r.p("login_name"), r.p("login_email"), r.p("login_thumb"), r.p("player_id"))));
        table.put(1, new Route("getContentByPage: popular", r -> store.popularVideos(r.p("category"), r.p("userid"), r.page())));
        table.put(2, new Route("getContentByPage: home", r -> store.homeVideos(r.p("category"), r.p("userid"), r.page())));
        table.put(5, new Route("updateDatabase (counter +1)", r -> store.countUp(r.number("id"), r.p("type"))));
        table.put(6, new Route("updateAction (report text)", r -> store.report(r.number("id"), r.p("report"))));
        table.put(7, new Route("getContentByPage: category / challenge / hashtag / App_Official", r -> store.categoryVideos(r.p("category"), r.p("userid"), r.page())));
        table.put(9, new Route("uploadUserProfilePicture", this::uploadProfilePicture));
        table.put(10, new Route("updateAboutProfile", r -> store.updateProfile(r.p("user_name"), r.p("user_gender"), r.p("user_bio"), r.p("userid"))));
        table.put(11, new Route("getContentByPage: a user's posts and drafts", r -> store.userVideos(r.p("category"), r.p("userid"), r.page())));
        table.put(12, new Route("followOfficialApp (follow at once)", r -> store.follow(r.p("following_userid"), r.p("follower_userid"), true)));
        table.put(13, new Route("updateUnFollow", r -> store.unfollow(r.p("follower_userid"), r.p("following_userid"))));
        table.put(14, new Route("followerRequest (a request to a private account, else a follow)", r -> store.follow(r.p("user_id"), r.p("requester_id"), false)));
        table.put(15, new Route("getRequestByUserId", r -> store.followRequests(r.p("userid"), r.page())));
        table.put(16, new Route("getFollowingByUserId", r -> store.followings(r.p("fuserid"), r.page())));
        table.put(17, new Route("getFollowerByUserId", r -> store.followers(r.p("fuserid"), r.page())));
        table.put(18, new Route("getCommentsByUserId", r -> store.commentsOnUser(r.p("userid"), r.page())));
        table.put(19, new Route("getUserDataByEmail", r -> store.profileByEmail(r.p("email"))));
        table.put(20, new Route("getUserByQuery: suggested users for userid", r -> store.suggestedUsers(r.p("userid"), r.page())));
        table.put(21, new Route("deleteUserVideo", this::deleteVideo));
        table.put(22, new Route("likeUserVideo", r -> store.like(r.p("userid"), r.p("likerid"), r.p("videoname"))));
        table.put(23, new Route("unLikeUserVideo", r -> store.unlike(r.p("userid"), r.p("likerid"), r.p("videoname"))));
        table.put(24, new Route("commentUserVideo", r -> store.comment(r.p("user_id"), r.p("commenter_id"), r.p("video_name"), r.p("comment"))));
        table.put(25, new Route("getLikesByUserId (likes on the user's videos)", r -> store.likesOnUser(r.p("userid"), r.page())));
        table.put(26, new Route("getContentByPage: videos the user liked", r -> store.likedVideos(r.p("category"), r.p("userid"), r.page())));
        table.put(27, new Route("getLastMsgByUserId", r -> store.inbox(r.p("userid"), r.page())));
        table.put(28, new Route("getCommentsByVideoName", r -> store.videoComments(r.p("video"), r.p("userid"), r.page())));
        table.put(29, new Route("sendMessage", r -> store.send(r.p("sender_id"), r.p("user_id"), r.p("message"))));
        table.put(30, new Route("updateAccountStatus", r -> store.updateAccountStatus(r.p("user_id"), r.p("value"), r.p("type"))));
        table.put(31, new Route("getMsgByUserId", r -> store.conversation(r.p("userId"), r.p("senderId"), r.page())));
        table.put(33, new Route("deleteUserChats", r -> store.deleteChat(r.p("sender_id"), r.p("user_id"))));
        table.put(34, new Route("deleteAllChats", r -> store.deleteAllChats(r.p("user_id"))));
        table.put(35, new Route("getBlockUserByUserId", r -> store.blockedUsers(r.p("userid"), r.page())));
        table.put(36, new Route("blockUser", r -> store.block(r.p("user_id"), r.p("blocked_id"), r.p("last_status"))));
        table.put(37, new Route("unBlockUser", r -> store.unblock(r.p("user_id"), r.p("blocked_id"))));
        table.put(38, new Route("getChallengeByUrl", r -> store.challenges()));
        table.put(39, new Route("uploadOriginalVideo", this::uploadOriginalVideo));
        table.put(40, new Route("postDraftVideo", r -> store.postDraft(r.p("videoname"))));
        table.put(41, new Route("uploadWaterMarkVideo", this::uploadWaterMarkVideo));
        table.put(42, new Route("updateUserRequest", r -> store.answerRequest(r.p("user_id"), r.p("requester_id"), r.p("status"))));
        table.put(43, new Route("getMusicListByPage", r -> store.music(r.p("query"), r.page())));
        table.put(46, new Route("getUserDataByUserId", r -> store.profileById(r.p("id"))));
        table.put(47, new Route("getUserByQuery: users matching the typed text", r -> store.searchUsers(r.p("userid"), r.page())));
        table.put(48, new Route("getBlockersForRoom", r -> store.blockersForRoom(r.p("userid"))));
        table.put(49, new Route("updateAboutVideo", r -> store.updateAbout(r.p("about"), r.p("id"))));
        table.put(50, new Route("removeUnseen", r -> store.markSeen(r.p("id"), r.p("view_status"), r.p("time_stamp"))));
        table.put(51, new Route("getBlockedUserForRoom", r -> store.blockedForRoom(r.p("userid"))));
        table.put(52, new Route("getFollowingsForRoom", r -> store.followingsForRoom(r.p("fuserid"))));
        table.put(53, new Route("getFollowersForRoom", r -> store.followersForRoom(r.p("requester_id"))));
        table.put(54, new Route("getLikesForRoom", r -> store.likesForRoom(r.p("userid"))));
        table.put(57, new Route("getAppInfo", r -> store.appInfo()));
        return table;
    }

    /**
     * A call to an index the table does not hold, matched by the names of its fields (only the
     * calls whose names no other call sends in the same way); null when the names do not tell.
     */
    private Route byFieldNames(Request r) {
        Map<Integer, Route> t = table;
        if (r.files.size() > 0 || r.multipart) {
            if (r.has("thumb_name")) return t.get(39);
            if (r.has("video_name")) return t.get(41);
            if (r.has("user_id")) return t.get(9);
            return null;
        }
        if (r.post) {
            if (r.has("login_email")) return t.get(0);
            if (r.has("requester_id")) return t.get(r.has("status") ? 42 : 14);
            if (r.has("blocked_id")) return t.get(r.has("last_status") ? 36 : 37);
            if (r.has("value") && r.has("type")) return t.get(30);
            if (r.has("sender_id")) return t.get(r.has("message") ? 29 : 33);
            if (r.has("user_name") || r.has("user_bio") || r.has("user_gender")) return t.get(10);
            if (r.has("commenter_id")) return t.get(24);
            if (r.has("about")) return t.get(49);
            if (r.has("report")) return t.get(6);
            if (r.has("view_status")) return t.get(50);
            if (r.has("id") && r.has("type")) return t.get(5);
            if (r.params.keySet().equals(java.util.Collections.singleton("video_name"))) return t.get(21);
            if (r.params.keySet().equals(java.util.Collections.singleton("videoname"))) return t.get(40);
            if (r.params.keySet().equals(java.util.Collections.singleton("user_id"))) return t.get(34);
            return null;
        }
        if (r.has("requester_id")) return t.get(53);
        if (r.has("fuserid") && !r.has("page")) return t.get(52);
        if (r.has("email")) return t.get(19);
        if (r.has("id")) return t.get(46);
        if (r.has("video")) return t.get(28);
        if (r.has("senderId")) return t.get(31);
        if (r.has("query")) return t.get(43);
        return null;
    }

    // ---- uploads and files ----

    private static final String[] MEDIA_FOLDERS = {"3", "4", "44", "55", "56", "music", "users"};

    /** uploadOriginalVideo: the video goes to media/3/<video_name>, the thumb to media/4/<thumb_name>. */
    private Object uploadOriginalVideo(Request r) throws IOException {
        Upload video = null, thumb = null;
        for (Map.Entry<String, Upload> part : r.files.entrySet()) {
            boolean isThumb = part.getKey().toLowerCase(Locale.ROOT).contains("thumb")
                    || part.getValue().contentType.startsWith("image/");
            if (isThumb) {
                thumb = part.getValue();
            } else {
                video = part.getValue();
            }
        }
        String videoName = name(r.p("video_name"), video);
        String thumbName = name(r.p("thumb_name"), thumb);
        if (videoName == null) {
            return "missing video";
        }
        String result = store.addVideo(videoName, thumbName, r.p("category"), r.p("language"), r.p("hash_tag"),
                r.p("official_msg"), r.p("about_video"), r.p("user_id"), r.p("draft"));
        if (result.equals(Store.OK)) {
            if (video != null) save("3", videoName, video.bytes);
            if (thumb != null && thumbName != null) save("4", thumbName, thumb.bytes);
        }
        return result;
    }

    /** uploadWaterMarkVideo: the shared copy of a video, served as media/55/<video_name>. */
    private Object uploadWaterMarkVideo(Request r) throws IOException {
        Upload video = r.files.isEmpty() ? null : r.files.values().iterator().next();
        String videoName = name(r.p("video_name"), video);
        if (video == null || videoName == null) {
            return "missing video";
        }
        save("55", videoName, video.bytes);
        return Store.OK;
    }

    /** uploadUserProfilePicture: stored as media/users/<user id>_<n>.<ext>, which becomes the user's login_thumb. */
    private Object uploadProfilePicture(Request r) throws IOException {
        Upload image = r.files.isEmpty() ? null : r.files.values().iterator().next();
        String userId = r.p("user_id");
        if (image == null || userId == null || store.user(userId) == null) {
            return "missing picture";
        }
        String ext = image.fileName != null && image.fileName.contains(".")
                ? image.fileName.substring(image.fileName.lastIndexOf('.')) : ".jpg";
        String fileName = safe(userId) + "_" + System.nanoTime() + ext;
        save("users", fileName, image.bytes);
        return store.setThumb(userId, store.mediaUrl("users", fileName));
    }

    private Object deleteVideo(Request r) throws IOException {
        Store.Video video = store.deleteVideo(r.p("video_name"));
        if (video == null) {
            return "no such video";
        }
        for (String folder : new String[]{"3", "55", "56"}) {
            Files.deleteIfExists(media.resolve(folder).resolve(video.name));
        }
        if (video.thumb != null) {
            Files.deleteIfExists(media.resolve("4").resolve(video.thumb));
        }
        return Store.OK;
    }

    private static String name(String given, Upload upload) {
        String name = given != null && !given.isEmpty() ? given : upload == null ? null : upload.fileName;
        return name == null ? null : safe(Store.fileName(name));
    }

    /** File names come from the app; only the last path element is kept, so nothing lands outside media/. */
    private static String safe(String name) {
        String last = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        return last.equals("..") || last.equals(".") ? "_" : last;
    }

    private void save(String folder, String fileName, byte[] bytes) throws IOException {
        Files.write(media.resolve(folder).resolve(safe(fileName)), bytes);
    }

    /** The media the server makes from its data file: challenge banners, music tracks and covers. */
    private void renderDataMedia() throws IOException {
        for (JsonElement element : store.challengeData()) {
            JsonObject challenge = element.getAsJsonObject();
            save("44", Store.challengeThumb(challenge), png(challenge.get("color").getAsString(), 480, 240));
        }
        for (JsonElement element : store.musicData()) {
            JsonObject track = element.getAsJsonObject();
            save("music", Store.musicCover(track), png(track.get("color").getAsString(), 120, 120));
            save("music", Store.musicFile(track), wav(track.get("seconds").getAsInt(), track.get("hz").getAsInt()));
        }
    }

    private static byte[] png(String color, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(color).getRGB();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A mono 8 kHz 8-bit PCM tone of the given length and pitch. */
    private static byte[] wav(int seconds, int hz) {
        int rate = 8000, samples = rate * seconds;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples);
        writeAscii(out, "RIFF");
        writeInt(out, 36 + samples);
        writeAscii(out, "WAVEfmt ");
        writeInt(out, 16);
        writeShort(out, 1);
        writeShort(out, 1);
        writeInt(out, rate);
        writeInt(out, rate);
        writeShort(out, 1);
        writeShort(out, 8);
        writeAscii(out, "data");
        writeInt(out, samples);
        for (int i = 0; i < samples; i++) {
            out.write((int) (128 + 60 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String text) {
        out.write(text.getBytes(StandardCharsets.US_ASCII), 0, text.length());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        writeShort(out, value & 0xffff);
        writeShort(out, value >>> 16);
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write((value >>> 8) & 0xff);
    }

    /** GET media/<folder>/<file>; 55 (shared copy) and 56 (light copy) fall back to the original in 3. */
    private void serveMedia(HttpExchange exchange, String folder, String fileName) throws IOException {
        Path file = media.resolve(folder).resolve(safe(fileName));
        if (!Files.isRegularFile(file) && (folder.equals("55") || folder.equals("56"))) {
            file = media.resolve("3").resolve(safe(fileName));
        }
        if (!Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain; charset=utf-8", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        String type = contentType(fileName);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] ends = range.substring(6).split("-", -1);
            long start, end;
            if (ends[0].isEmpty()) {
                start = Math.max(0, bytes.length - Long.parseLong(ends[1]));
                end = bytes.length - 1;
            } else {
                start = Long.parseLong(ends[0]);
                end = ends[1].isEmpty() ? bytes.length - 1 : Math.min(Long.parseLong(ends[1]), bytes.length - 1);
            }
            if (start >= bytes.length || start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                send(exchange, 416, type, new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
            byte[] part = new byte[(int) (end - start + 1)];
            System.arraycopy(bytes, (int) start, part, 0, part.length);
            send(exchange, 206, type, part);
            return;
        }
        send(exchange, 200, type, bytes);
    }

    private static String contentType(String fileName) {
        String lower = fileName.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".mp4")) return "video/mp4";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".webp")) return "image/webp";
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".wav")) return "audio/wav";
        if (lower.endsWith(".mp3")) return "audio/mpeg";
        if (lower.endsWith(".m4a") || lower.endsWith(".aac")) return "audio/mp4";
        return "application/octet-stream";
    }

    // ---- the server ----

    private final HttpServer http;
    private final ExecutorService executor;
    private final Path media;
    private final Store store;
    private final Map<Integer, Route> table;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        media = Files.createTempDirectory("mivilix-server-media");
        for (String folder : MEDIA_FOLDERS) {
            Files.createDirectories(media.resolve(folder));
        }
        store = new Store(baseUrl(), readData());
        table = routes();
        renderDataMedia();
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "mivilix-stand-in-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /**
     * Starts the server on 127.0.0.1; port 0 takes a free port. Its threads are daemon threads
     * (the HTTP dispatcher takes that from the thread that starts it), so a test JVM can end
     * without stop().
     */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        Thread starter = new Thread(server.http::start, "mivilix-stand-in-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while starting", e);
        }
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address to put in the system property "mivilix.server", ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Stops the server and removes the stored files. */
    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        try (Stream<Path> files = Files.walk(media)) {
            files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (IOException ignored) {
            // the temporary folder stays behind
        }
    }

    /** Runs the server until the process is stopped. */
    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer server = start(port);
        System.out.println("Mivilix server stand-in at " + server.baseUrl() + " (files in " + server.media + ")");
        for (Map.Entry<Integer, Route> route : server.table.entrySet()) {
            System.out.println("  p" + route.getKey() + "  " + route.getValue().name);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }

    private static JsonObject readData() throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("/server-data.json");
        if (in == null) {
            throw new IOException("server-data.json is not on the classpath");
        }
        try (JsonReader reader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            reader.setLenient(true);
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String[] parts = path.substring(1).split("/");
            if (parts.length == 3 && parts[0].equals("media") && exchange.getRequestMethod().equals("GET")) {
                serveMedia(exchange, parts[1], URLDecoder.decode(parts[2], "UTF-8"));
                return;
            }
            Request request = Request.read(exchange);
            Route route = null;
            if (parts.length == 1 && parts[0].matches("p\\d+")) {
                route = table.get(Integer.parseInt(parts[0].substring(1)));
                if (route == null) {
                    route = byFieldNames(request);
                }
            }
            if (route == null) {
                send(exchange, 404, "text/plain; charset=utf-8", ("no call at " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object answer = route.call.answer(request);
            if (answer instanceof String) {
                send(exchange, 200, "text/plain; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException | IOException e) {
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ---- requests ----

    static final class Upload {
        final String fileName, contentType;
        final byte[] bytes;

        Upload(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** The query, form fields and multipart parts of one request. */
    static final class Request {
        final boolean post;
        boolean multipart;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Upload> files = new LinkedHashMap<>();

        private Request(boolean post) {
            this.post = post;
        }

        String p(String name) {
            return params.get(name);
        }

        boolean has(String name) {
            return params.containsKey(name);
        }

        long page() {
            return has("page") ? number("page") : 0;
        }

        long number(String name) {
            try {
                return Long.parseLong(p(name).trim());
            } catch (RuntimeException e) {
                return -1;
            }
        }

        static Request read(HttpExchange exchange) throws IOException {
            Request request = new Request(exchange.getRequestMethod().equals("POST"));
            parseForm(exchange.getRequestURI().getRawQuery(), request.params);
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = readAll(in);
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), request.params);
            } else if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                request.multipart = true;
                parseMultipart(body, type, request);
            }
            return request;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }

        private static void parseForm(String form, Map<String, String> into) throws IOException {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.put(key, value);
            }
        }

        private static void parseMultipart(byte[] body, String contentType, Request request) {
            String boundary = null;
            for (String piece : contentType.split(";")) {
                piece = piece.trim();
                if (piece.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                    boundary = piece.substring(9).replace("\"", "");
                }
            }
            if (boundary == null) {
                return;
            }
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF after the delimiter
                int next = indexOf(body, delimiter, start);
                if (next < 0) {
                    break;
                }
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headersEnd < 0 || headersEnd > next) {
                    break;
                }
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                int contentStart = headersEnd + 4;
                int contentEnd = next - 2; // CRLF before the next delimiter
                byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
                System.arraycopy(body, contentStart, content, 0, content.length);
                addPart(headers, content, request);
                at = next;
            }
        }

        private static void addPart(String headers, byte[] content, Request request) {
            String name = null, fileName = null, type = "text/plain";
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    fileName = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring(13).trim();
                }
            }
            if (name == null) {
                return;
            }
            if (fileName != null) {
                request.files.put(name, new Upload(fileName, type.toLowerCase(Locale.ROOT), content));
                return;
            }
            String value = new String(content, StandardCharsets.UTF_8);
            // A String part that went through a JSON converter arrives as a JSON string literal.
            if (type.toLowerCase(Locale.ROOT).startsWith("application/json")) {
                JsonElement element = new JsonParser().parse(value);
                value = element.isJsonNull() ? null : element.getAsString();
            }
            if (value != null) {
                request.params.put(name, value);
            }
        }

        private static String attribute(String header, String attribute) {
            for (String piece : header.split(";")) {
                piece = piece.trim();
                if (piece.startsWith(attribute + "=")) {
                    String value = piece.substring(attribute.length() + 1);
                    return value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2
                            ? value.substring(1, value.length() - 1) : value;
                }
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
