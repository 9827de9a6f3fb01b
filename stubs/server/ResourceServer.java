package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the resource server the app talks to (ResourceApi, SignatureApi, WorkApi and the
 * signed upload target), which can't be had. It answers the 16 calls from its data folder
 * (data.json, img/, font/): filtering by tag, brand and photo count, paging, gzip for templates
 * that ask for it, signed uploads stored under its store folder, and issued work ids. Every
 * address it hands out points back at itself, and it serves those files too.
 */
public final class ResourceServer {

    /** The data folder in this repository, relative to the project root. */
    public static final String DATA_DIR = "stubs/server/data";

    private final File dataDir;
    private final File storeDir;
    private final JsonObject data;
    private final Gson gson = new Gson();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private final Map<String, String> uploadTokens = new ConcurrentHashMap<>();
    private final Set<String> workIds = ConcurrentHashMap.newKeySet();
    private HttpServer http;
    private String baseUrl;

    public ResourceServer(File dataDir, File storeDir) throws IOException {
        this.dataDir = dataDir;
        this.storeDir = storeDir;
        this.data = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Starts on a free port of the loopback interface and returns the base URL, ending in "/". */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "resource-server");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
        baseUrl = "http://localhost:" + http.getAddress().getPort() + "/";
        return baseUrl;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public File getStoreDir() {
        return storeDir;
    }

    /** How many requests reached a path (without the leading "/" and the query). */
    public int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        hits.merge(path, 1, Integer::sum);
        try {
            String method = exchange.getRequestMethod();
            if (method.equals("POST") && (path.startsWith("api/") || path.startsWith("common/"))) {
                Map<String, Object> request = gson.fromJson(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8),
                        new TypeToken<Map<String, Object>>() { }.getType());
                JsonObject reply = answer(path, request == null ? new HashMap<>() : request);
                if (reply == null) {
                    send(exchange, 404, "text/plain", ("no such call: " + path).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
                }
            } else if (method.equals("PUT") && path.startsWith("upload/")) {
                upload(exchange, path.substring("upload/".length()));
            } else if (method.equals("GET") && path.startsWith("files/")) {
                byte[] file = file(path.substring("files/".length()));
                if (file == null) {
                    send(exchange, 404, "text/plain", ("no such file: " + path).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", file);
                }
            } else {
                send(exchange, 404, "text/plain", ("no such call: " + method + " " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject answer(String path, Map<String, Object> request) throws IOException {
        switch (path) {
            case "api/res/market/tag": {
                String resType = text(request, "resType");
                JsonArray list = new JsonArray();
                for (JsonObject tag : items("tags")) {
                    if (tag.get("resType").getAsString().equals(resType)) {
                        list.add(pick(tag, "tagId", "tagName"));
                    }
                }
                return list(list);
            }
            case "api/res/filter/list": {
                String tagId = text(request, "tagId");
                JsonArray list = new JsonArray();
                for (JsonObject filter : items("filters")) {
                    if (filter.get("tagId").getAsString().equals(tagId)) {
                        JsonObject item = pick(filter, "filterId", "filterName", "labelColor");
                        item.addProperty("thumbImg", url(filter.get("img").getAsString()));
                        list.add(item);
                    }
                }
                return list(page(list, request));
            }
            case "api/res/filter/download": {
                JsonObject filter = find("filters", "filterId", text(request, "filterId"));
                return filter == null ? reply("40004", "filter not found") : resImg(url(filter.get("img").getAsString()));
            }
            case "api/res/bg/list": {
                JsonArray list = new JsonArray();
                for (JsonObject bg : items("backgrounds")) {
                    JsonObject item = pick(bg, "bgId", "bgName");
                    item.addProperty("thumbImg", url(bg.get("img").getAsString()));
                    list.add(item);
                }
                return list(page(list, request));
            }
            case "api/res/bg/download": {
                JsonObject bg = find("backgrounds", "bgId", text(request, "bgId"));
                return bg == null ? reply("40004", "background not found") : resImg(url(bg.get("img").getAsString()));
            }
            case "api/res/brand/my": {
                if (text(request, "uid").isEmpty()) return reply("40001", "uid required");
                JsonArray list = new JsonArray();
                for (JsonObject brand : items("brands")) {
                    JsonObject item = pick(brand, "brandId", "brandName");
                    item.addProperty("thumbImg", url(brand.get("img").getAsString()));
                    list.add(item);
                }
                return list(list);
            }
            case "api/res/brand/paster-list": {
                String brandId = text(request, "brandId");
                if (find("brands", "brandId", brandId) == null) return reply("40004", "brand not found");
                JsonArray list = new JsonArray();
                for (JsonObject sticker : items("stickers")) {
                    if (sticker.get("brandId").getAsString().equals(brandId)) {
                        JsonObject item = pick(sticker, "pasterId", "discolor");
                        item.addProperty("resImg", url(sticker.get("img").getAsString()));
                        list.add(item);
                    }
                }
                return list(page(list, request));
            }
            case "api/res/font/my": {
                if (text(request, "uid").isEmpty()) return reply("40001", "uid required");
                JsonArray list = new JsonArray();
                for (JsonObject font : items("fonts")) {
                    JsonObject item = pick(font, "fontId", "fontKey", "fontName");
                    item.addProperty("thumbImg", url(font.get("img").getAsString()));
                    item.addProperty("fontMd5", md5(Files.readAllBytes(new File(dataDir, font.get("file").getAsString()).toPath())));
                    list.add(item);
                }
                return list(list);
            }
            case "api/res/font/download": {
                String fontId = text(request, "fontId");
                return find("fonts", "fontId", fontId) == null ? reply("40004", "font not found")
                        : resImg(baseUrl + "files/font/" + fontId + ".zip");
            }
            case "api/res/layout/list": {
                int imgNum = number(request, "imgNum", 0);
                JsonArray list = new JsonArray();
                for (JsonObject layout : items("layouts")) {
                    if (layout.get("imgNum").getAsInt() == imgNum) {
                        JsonObject item = pick(layout, "layoutId", "imgNum");
                        item.addProperty("thumbImg", url(layout.get("thumbImg").getAsString()));
                        item.addProperty("content", gson.toJson(layout.get("cells")));
                        list.add(item);
                    }
                }
                JsonObject reply = list(page(list, request));
                reply.addProperty("count", list.size());
                return reply;
            }
            case "api/res/template/my": {
                if (text(request, "uid").isEmpty()) return reply("40001", "uid required");
                int imgNum = number(request, "imgNum", 0);
                JsonArray list = new JsonArray();
                for (JsonObject template : items("templates")) {
                    if (template.get("imgNum").getAsInt() == imgNum) {
                        JsonObject item = pick(template, "templateId", "pageWidth", "pageHeight");
                        item.addProperty("renderImg", url(template.get("renderImg").getAsString()));
                        list.add(item);
                    }
                }
                return list(page(list, request));
            }
            case "api/res/template/download": {
                JsonObject template = find("templates", "templateId", text(request, "templateId"));
                if (template == null) return reply("40004", "template not found");
                JsonObject size = new JsonObject();
                size.addProperty("width", template.get("pageWidth").getAsInt());
                size.addProperty("height", template.get("pageHeight").getAsInt());
                JsonObject content = new JsonObject();
                content.add("size", size);
                content.add("data", template.get("items"));
                String text = gson.toJson(content).replace("{base}", baseUrl);
                boolean compress = template.get("compress").getAsBoolean();
                JsonObject result = new JsonObject();
                result.addProperty("content", compress ? gzip(text) : text);
                result.addProperty("compressFlag", compress ? 1 : 0);
                return data(result);
            }
            case "common/obs/signature": {
                String fileName = text(request, "fileName");
                if (fileName.isEmpty() || fileName.contains("/")) return reply("40001", "fileName required");
                String name = UUID.randomUUID().toString().substring(0, 8) + "-" + fileName;
                String token = UUID.randomUUID().toString();
                uploadTokens.put(name, token);
                JsonObject headers = new JsonObject();
                headers.addProperty("Content-Type", "image/*");
                headers.addProperty("Host", "localhost:" + http.getAddress().getPort());
                JsonObject result = new JsonObject();
                result.addProperty("uploadUrl", baseUrl + "upload/" + name + "?token=" + token);
                result.addProperty("imgUrl", baseUrl + "files/upload/" + name);
                result.add("headers", headers);
                return data(result);
            }
            case "api/work/uuid": {
                if (text(request, "uid").isEmpty()) return reply("40001", "uid required");
                String workId = UUID.randomUUID().toString().replace("-", "");
                workIds.add(workId);
                JsonObject result = new JsonObject();
                result.addProperty("workId", workId);
                return data(result);
            }
            case "api/work/save": {
                String workId = text(request, "workId");
                if (!workIds.contains(workId)) return reply("40003", "unknown workId");
                File works = new File(storeDir, "works");
                works.mkdirs();
                Files.write(new File(works, workId + ".json").toPath(), gson.toJson(request).getBytes(StandardCharsets.UTF_8));
                return reply("0", "ok");
            }
            default:
                return null;
        }
    }

    private void upload(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String token = query != null && query.startsWith("token=") ? URLDecoder.decode(query.substring(6), "UTF-8") : "";
        // One upload per signature: the token is used up.
        if (!token.equals(uploadTokens.remove(name))) {
            send(exchange, 403, "text/plain", "bad signature".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File uploads = new File(storeDir, "uploads");
        uploads.mkdirs();
        Files.write(new File(uploads, name).toPath(), readAll(exchange.getRequestBody()));
        send(exchange, 200, "text/plain", "stored".getBytes(StandardCharsets.UTF_8));
    }

    /** A file under files/: img/ from the data folder, font/ID.zip zipped from the font, upload/ stored. */
    private byte[] file(String path) throws IOException {
        if (path.contains("..")) return null;
        if (path.startsWith("font/") && path.endsWith(".zip")) {
            JsonObject font = find("fonts", "fontId", path.substring(5, path.length() - 4));
            if (font == null) return null;
            File ttf = new File(dataDir, font.get("file").getAsString());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry(ttf.getName()));
                zip.write(Files.readAllBytes(ttf.toPath()));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        }
        File file = path.startsWith("upload/") ? new File(storeDir, "uploads/" + path.substring(7)) : new File(dataDir, path);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    private List<JsonObject> items(String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray(kind)) {
            list.add(element.getAsJsonObject());
        }
        return list;
    }

    private JsonObject find(String kind, String key, String value) {
        for (JsonObject item : items(kind)) {
            if (item.get(key).getAsString().equals(value)) return item;
        }
        return null;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject item = new JsonObject();
        for (String key : keys) {
            item.add(key, from.get(key));
        }
        return item;
    }

    /** page counts from 1; a page past the end is empty. */
    private static JsonArray page(JsonArray list, Map<String, Object> request) {
        long page = Math.max(1, number(request, "page", 1));
        long pageSize = Math.max(1, number(request, "pageSize", Integer.MAX_VALUE));
        JsonArray result = new JsonArray();
        for (long i = (page - 1) * pageSize; i < list.size() && i < page * pageSize; i++) {
            result.add(list.get((int) i));
        }
        return result;
    }

    private String url(String dataPath) {
        return baseUrl + "files/" + dataPath;
    }

    private static String text(Map<String, Object> request, String key) {
        Object value = request.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** Numbers arrive as JSON numbers or, from some callers, as strings. */
    private static int number(Map<String, Object> request, String key, int fallback) {
        Object value = request.get(key);
        if (value instanceof Number) return ((Number) value).intValue();
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
        return fallback;
    }

    private static JsonObject reply(String busCode, String busMsg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("busCode", busCode);
        reply.addProperty("busMsg", busMsg);
        return reply;
    }

    private static JsonObject list(JsonArray list) {
        JsonObject reply = reply("0", "ok");
        reply.add("list", list);
        return reply;
    }

    private static JsonObject data(JsonObject data) {
        JsonObject reply = reply("0", "ok");
        reply.add("data", data);
        return reply;
    }

    private JsonObject resImg(String url) {
        JsonObject result = new JsonObject();
        result.addProperty("resImg", url);
        return data(result);
    }

    private static String gzip(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    private static String md5(byte[] bytes) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
