/*
 * Stand-in for the app's content server (the sticker store, the theme store, the dictionary
 * downloads and the GIF search the Giphy stand-in asks). A plain JDK HTTP server on loopback that
 * answers every path of ui/sticker/StickerService and ui/theme/KeyboardThemeService from the data
 * files in stubs/server-data (stickers.json, themes.json, gifs.json) and serves the files under
 * stubs/server-data/public (images, GIFs, dictionaries). "{base}" in a data string becomes this
 * server's own address. Counters (likes, downloads) live in memory and start from the data on
 * every start.
 *
 * Run: java com.lorvidor.android.keyboard.server.ContentServer [port]
 * Without a port it takes the one in src/main/res/values/server.xml (server_base_url).
 */
package com.lorvidor.android.keyboard.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer {

    private static final String DATA_DIR = "stubs/server-data";
    private static final String SERVER_XML = "src/main/res/values/server.xml";

    private static HttpServer sServer;
    private static ExecutorService sExecutor;

    private final File mDataDir;
    private final File mPublicDir;
    private final List<Map<String, Object>> mTags;
    private final List<Map<String, Object>> mAuthors;
    private final List<Map<String, Object>> mPacks;
    private final List<Object> mBaseExpression;
    private final Map<String, Object> mPlugins;
    private final Map<String, Object> mSpecials;
    private final List<Map<String, Object>> mGifs;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : configuredPort();
        start(port);
        System.out.println("content server on http://127.0.0.1:" + port + "/ (data " + findDataDir() + ")");
    }

    /**
     * Starts the server on 127.0.0.1:port with freshly loaded data; a running one is stopped first.
     */
    public static synchronized void start(int port) throws IOException {
        stop();
        ContentServer content = new ContentServer(findDataDir());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", content::handle);
        sExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(sExecutor);
        server.start();
        sServer = server;
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sExecutor.shutdownNow();
            sServer = null;
            sExecutor = null;
        }
    }

    /**
     * The port of server_base_url in the app's resources.
     */
    static int configuredPort() throws IOException {
        File xml = new File(findDataDir().getParentFile().getParentFile(), SERVER_XML);
        String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"server_base_url\"[^>]*>\\s*https?://[^:/<]+:(\\d+)").matcher(text);
        if (!m.find()) {
            throw new IOException("no port in server_base_url of " + xml);
        }
        return Integer.parseInt(m.group(1));
    }

    /**
     * stubs/server-data under the working directory (the project root for mvn), else under the
     * first folder above this class's location that holds it.
     */
    static File findDataDir() throws IOException {
        File dir = new File(DATA_DIR).getAbsoluteFile();
        if (dir.isDirectory()) {
            return dir;
        }
        try {
            File up = new File(ContentServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; up != null; up = up.getParentFile()) {
                if (new File(up, DATA_DIR).isDirectory()) {
                    return new File(up, DATA_DIR);
                }
            }
        } catch (Exception ignored) {
            // no code source: only the working directory counts
        }
        throw new IOException(DATA_DIR + " not found from " + new File("").getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private ContentServer(File dataDir) throws IOException {
        mDataDir = dataDir;
        mPublicDir = new File(dataDir, "public").getCanonicalFile();
        Map<String, Object> stickers = (Map<String, Object>) readJson("stickers.json");
        mTags = (List<Map<String, Object>>) stickers.get("tags");
        mAuthors = (List<Map<String, Object>>) stickers.get("authors");
        mPacks = (List<Map<String, Object>>) stickers.get("packs");
        mBaseExpression = (List<Object>) stickers.get("base_expression");
        Map<String, Object> themes = (Map<String, Object>) readJson("themes.json");
        mPlugins = (Map<String, Object>) themes.get("plugins");
        mSpecials = (Map<String, Object>) themes.get("specials");
        mGifs = (List<Map<String, Object>>) readJson("gifs.json");
        for (Map<String, Object> gif : mGifs) {
            // width and height come from the GIF's own header (bytes 6-9, little-endian)
            byte[] head = Files.readAllBytes(publicFile((String) gif.get("file")).toPath());
            gif.put("width", (long) ((head[6] & 0xff) | (head[7] & 0xff) << 8));
            gif.put("height", (long) ((head[8] & 0xff) | (head[9] & 0xff) << 8));
        }
    }

    private Object readJson(String name) throws IOException {
        return new JsonReader(new String(Files.readAllBytes(new File(mDataDir, name).toPath()), StandardCharsets.UTF_8)).read();
    }

    private File publicFile(String path) throws IOException {
        File file = new File(mPublicDir, path).getCanonicalFile();
        if (!file.getPath().startsWith(mPublicDir.getPath() + File.separator)) {
            throw new IOException("outside public: " + path);
        }
        return file;
    }

    // ------------------------------------------------------------------ requests

    private static final Pattern TAG_TYPE = Pattern.compile("v2/stickerpack/tag/(-?\\d+)/type/(-?\\d+)");
    private static final Pattern AUTHOR = Pattern.compile("author/(-?\\d+)/stickerpacks");
    private static final Pattern COUNTER = Pattern.compile("stickerpack/(-?\\d+)/(like|downloaded)");
    private static final Pattern GIPHY = Pattern.compile("giphy/v1/(\\w+)/(search|trending)");

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort()) + "/";
            Object answer = null;
            Matcher m;
            if ("POST".equals(method)) {
                Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
                if (path.equals("stickerpack/versions")) {
                    answer = versions(form.get("versions"));
                } else if ((m = COUNTER.matcher(path)).matches()) {
                    answer = count(Integer.parseInt(m.group(1)), m.group(2).equals("like") ? "likes" : "downloads");
                }
            } else if ("GET".equals(method)) {
                if (path.equals("stickerpack/tags")) {
                    answer = mTags;
                } else if (path.equals("stickerpack/banners")) {
                    answer = banners();
                } else if (path.equals("sticker/base-expression")) {
                    answer = mBaseExpression;
                } else if ((m = TAG_TYPE.matcher(path)).matches()) {
                    answer = packsByTag(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                            intParam(query, "page_size", 20), intParam(query, "page_num", 1));
                } else if ((m = AUTHOR.matcher(path)).matches()) {
                    answer = packsByAuthor(Integer.parseInt(m.group(1)),
                            intParam(query, "page_size", 20), intParam(query, "page_num", 1));
                } else if (path.equals("v2/get_plugins_v2.php")) {
                    answer = themes(query.get("type"), intParam(query, "o", 0), intParam(query, "p", 50));
                } else if (path.equals("v2/get_special.php")) {
                    answer = special(query.get("id"), intParam(query, "o", 0), intParam(query, "p", 50));
                } else if ((m = GIPHY.matcher(path)).matches() && m.group(1).equals("gifs")) {
                    answer = gifs(m.group(2).equals("search") ? query.get("q") : null,
                            intParam(query, "limit", 25), intParam(query, "offset", 0), base);
                } else {
                    serveFile(exchange, path);
                    return;
                }
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", ("no " + method + " " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", JsonWriter.write(answer, base).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        File file;
        try {
            file = publicFile(path);
        } catch (IOException e) {
            file = null;
        }
        if (file == null || !file.isFile()) {
            send(exchange, 404, "text/plain", ("no file " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".dict") ? "text/plain; charset=utf-8"
                : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return map;
    }

    private static int intParam(Map<String, String> query, String key, int missing) {
        String value = query.get(key);
        return value == null || value.isEmpty() ? missing : Integer.parseInt(value);
    }

    private static int num(Object value) {
        return ((Number) value).intValue();
    }

    // ------------------------------------------------------------------ stickers

    private Map<String, Object> findById(List<Map<String, Object>> list, int id) {
        for (Map<String, Object> item : list) {
            if (num(item.get("id")) == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * A pack as the app reads it: the author id becomes the author object, tag ids the tag objects.
     */
    @SuppressWarnings("unchecked")
    private synchronized Map<String, Object> packOut(Map<String, Object> pack) {
        Map<String, Object> out = new LinkedHashMap<>(pack);
        out.put("author", findById(mAuthors, num(pack.get("author"))));
        List<Object> tags = new ArrayList<>();
        for (Object tagId : (List<Object>) pack.get("tags")) {
            tags.add(findById(mTags, num(tagId)));
        }
        out.put("tags", tags);
        return out;
    }

    @SuppressWarnings("unchecked")
    private static boolean hasTag(Map<String, Object> pack, int tagId) {
        for (Object id : (List<Object>) pack.get("tags")) {
            if (num(id) == tagId) {
                return true;
            }
        }
        return false;
    }

    /**
     * A page of packs: {"sticker_packs":[...], "has_next":bool}; page_num counts from 1.
     */
    private Map<String, Object> page(List<Map<String, Object>> packs, int pageSize, int pageNum) {
        int from = Math.min(packs.size(), Math.max(0, (pageNum - 1) * pageSize));
        int to = Math.min(packs.size(), from + Math.max(0, pageSize));
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> pack : packs.subList(from, to)) {
            items.add(packOut(pack));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("sticker_packs", items);
        out.put("has_next", to < packs.size());
        return out;
    }

    /**
     * Packs carrying the tag. Type 1 (the hot list) orders them by downloads, other types newest
     * (highest id) first.
     */
    private synchronized Map<String, Object> packsByTag(int tagId, int type, int pageSize, int pageNum) {
        List<Map<String, Object>> packs = new ArrayList<>();
        for (Map<String, Object> pack : mPacks) {
            if (hasTag(pack, tagId)) {
                packs.add(pack);
            }
        }
        Comparator<Map<String, Object>> order = type == 1
                ? Comparator.comparingInt(p -> -num(p.get("downloads")))
                : Comparator.comparingInt(p -> -num(p.get("id")));
        Collections.sort(packs, order);
        return page(packs, pageSize, pageNum);
    }

    private synchronized Map<String, Object> packsByAuthor(int authorId, int pageSize, int pageNum) {
        List<Map<String, Object>> packs = new ArrayList<>();
        for (Map<String, Object> pack : mPacks) {
            if (num(pack.get("author")) == authorId) {
                packs.add(pack);
            }
        }
        Collections.sort(packs, Comparator.comparingInt(p -> -num(p.get("id"))));
        return page(packs, pageSize, pageNum);
    }

    private synchronized List<Object> banners() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> pack : mPacks) {
            if (Boolean.TRUE.equals(pack.get("top_banner"))) {
                out.add(packOut(pack));
            }
        }
        return out;
    }

    /**
     * versions is [{"id":..,"ver":..}]; the answer is the packs whose version_code is newer.
     */
    @SuppressWarnings("unchecked")
    private synchronized List<Object> versions(String versions) {
        List<Object> out = new ArrayList<>();
        for (Object item : (List<Object>) new JsonReader(versions).read()) {
            Map<String, Object> posted = (Map<String, Object>) item;
            Map<String, Object> pack = findById(mPacks, num(posted.get("id")));
            if (pack != null && num(pack.get("version_code")) > num(posted.get("ver"))) {
                out.add(packOut(pack));
            }
        }
        return out;
    }

    private synchronized Map<String, Object> count(int packId, String key) {
        Map<String, Object> pack = findById(mPacks, packId);
        if (pack == null) {
            return null;
        }
        pack.put(key, (long) num(pack.get(key)) + 1);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", (long) packId);
        out.put(key, pack.get(key));
        return out;
    }

    // ------------------------------------------------------------------ themes

    private static Map<String, Object> themePage(List<Object> themes, int offset, int pageSize) {
        int from = Math.min(themes.size(), Math.max(0, offset));
        int to = Math.min(themes.size(), from + Math.max(0, pageSize));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("themes", new ArrayList<>(themes.subList(from, to)));
        return out;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> themes(String type, int offset, int pageSize) {
        List<Object> themes = (List<Object>) mPlugins.get(type);
        return themePage(themes != null ? themes : Collections.emptyList(), offset, pageSize);
    }

    /**
     * The themes a special list names, in its order.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> special(String id, int offset, int pageSize) {
        List<Object> ids = (List<Object>) mSpecials.get(id);
        List<Object> themes = new ArrayList<>();
        if (ids != null) {
            for (Object themeId : ids) {
                for (Object list : mPlugins.values()) {
                    for (Object theme : (List<Object>) list) {
                        if (themeId.equals(((Map<String, Object>) theme).get("id"))) {
                            themes.add(theme);
                        }
                    }
                }
            }
        }
        return themePage(themes, offset, pageSize);
    }

    // ------------------------------------------------------------------ GIFs

    /**
     * Search (q given): the GIFs whose words hold every word of q. Trending (q null): the GIFs with
     * a trending rank, rank 1 first.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> gifs(String q, int limit, int offset, String base) {
        List<Map<String, Object>> found = new ArrayList<>();
        if (q == null) {
            for (Map<String, Object> gif : mGifs) {
                if (num(gif.get("trending")) > 0) {
                    found.add(gif);
                }
            }
            Collections.sort(found, Comparator.comparingInt(g -> num(g.get("trending"))));
        } else {
            List<String> wanted = Arrays.asList(q.toLowerCase().trim().split("\\s+"));
            for (Map<String, Object> gif : mGifs) {
                Set<String> words = new HashSet<>();
                for (Object phrase : (List<Object>) gif.get("words")) {
                    words.addAll(Arrays.asList(((String) phrase).toLowerCase().split("\\s+")));
                }
                if (words.containsAll(wanted)) {
                    found.add(gif);
                }
            }
        }
        int from = Math.min(found.size(), Math.max(0, offset));
        int to = Math.min(found.size(), from + Math.max(0, limit));
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> gif : found.subList(from, to)) {
            // Each item holds only id and images, and images holds only a fixed_width entry at the
            // GIF's own size, with numeric width and height. Giphy's items carry more fields, its
            // fixed_width is scaled to 200 pixels wide with the sizes given as strings, and its
            // answers also hold a meta block.
            Map<String, Object> image = new LinkedHashMap<>();
            image.put("url", base + gif.get("file"));
            image.put("width", gif.get("width"));
            image.put("height", gif.get("height"));
            Map<String, Object> images = new LinkedHashMap<>();
            images.put("fixed_width", image);
            Map<String, Object> media = new LinkedHashMap<>();
            media.put("id", gif.get("id"));
            media.put("images", images);
            data.add(media);
        }
        Map<String, Object> pagination = new LinkedHashMap<>();
        pagination.put("total_count", (long) found.size());
        pagination.put("count", (long) data.size());
        pagination.put("offset", (long) from);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("data", data);
        out.put("pagination", pagination);
        return out;
    }

    // ------------------------------------------------------------------ JSON

    /**
     * Reads JSON into LinkedHashMap, ArrayList, String, Long, Double, Boolean and null.
     */
    static final class JsonReader {
        private final String s;
        private int i;

        JsonReader(String s) {
            this.s = s;
        }

        Object read() {
            Object value = value();
            skip();
            if (i != s.length()) {
                throw error("trailing text");
            }
            return value;
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException("JSON " + what + " at " + i);
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private boolean take(char c) {
            skip();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!take(c)) {
                throw error("expected '" + c + "'");
            }
        }

        private Object value() {
            skip();
            if (i >= s.length()) {
                throw error("unexpected end");
            }
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> map = new LinkedHashMap<>();
                if (!take('}')) {
                    do {
                        skip();
                        String key = string();
                        expect(':');
                        map.put(key, value());
                    } while (take(','));
                    expect('}');
                }
                return map;
            }
            if (c == '[') {
                i++;
                List<Object> list = new ArrayList<>();
                if (!take(']')) {
                    do {
                        list.add(value());
                    } while (take(','));
                    expect(']');
                }
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String number = s.substring(start, i);
            if (number.isEmpty()) {
                throw error("unexpected '" + c + "'");
            }
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
        }

        private String string() {
            if (i >= s.length() || s.charAt(i) != '"') {
                throw error("expected string");
            }
            i++;
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (i >= s.length()) {
                    throw error("unterminated string");
                }
                char c = s.charAt(i++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default: sb.append(e);
                }
            }
        }
    }

    /**
     * Writes what JsonReader reads; "{base}" in strings becomes the server's address.
     */
    static final class JsonWriter {

        static String write(Object value, String base) {
            StringBuilder sb = new StringBuilder();
            write(sb, value, base);
            return sb.toString();
        }

        @SuppressWarnings("unchecked")
        private static void write(StringBuilder sb, Object value, String base) {
            if (value instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    string(sb, e.getKey());
                    sb.append(':');
                    write(sb, e.getValue(), base);
                }
                sb.append('}');
            } else if (value instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object item : (List<Object>) value) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(sb, item, base);
                }
                sb.append(']');
            } else if (value instanceof String) {
                string(sb, ((String) value).replace("{base}", base));
            } else {
                sb.append(value);
            }
        }

        private static void string(StringBuilder sb, String s) {
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
