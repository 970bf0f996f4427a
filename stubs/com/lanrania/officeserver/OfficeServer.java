/*
 * Stand-in for the cloud office server that the app reaches through OfficeDemoApi and
 * OfficeTemplateApi: the file store (list, recent, create, upload, copy of a template, rename,
 * delete, download), the online editor page and the template library. Files are kept in memory;
 * templates and their config come from office_templates.json beside this class. JDK HTTP server
 * plus Gson only; binds to loopback. Run alone with `--port N`, or in-process via start(port).
 */
package com.lanrania.officeserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class OfficeServer {
    private static final int OK = 10000;
    private static final int TEMPLATE_PAGE_SIZE = 10;
    private static final List<String> DOC_TYPES = Arrays.asList("word", "excel", "ppt");
    private static final Map<String, String> EXTENSIONS = new HashMap<>();
    private static final Pattern PART_NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern PART_FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    static {
        EXTENSIONS.put("w", "docx");
        EXTENSIONS.put("s", "xlsx");
        EXTENSIONS.put("p", "pptx");
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final ExecutorService executor;
    private final JsonObject config;
    private final List<JsonObject> templates = new ArrayList<>();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private int nextId = 1;
    private long tick;

    private static final class StoredFile {
        String id;
        String name;
        byte[] content;
        int version = 1;
        long modifiedAt;
        long modifiedOrder;
        long usedOrder;

        StoredFile(String name, byte[] content) {
            this.name = name;
            this.content = content;
        }
    }

    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        String fileName;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private OfficeServer(int port) throws IOException {
        InputStream in = OfficeServer.class.getResourceAsStream("/com/lanrania/officeserver/office_templates.json");
        if (in == null) throw new IOException("office_templates.json is not on the class path");
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject root = gson.fromJson(reader, JsonObject.class);
            config = root.getAsJsonObject("config");
            for (JsonElement element : root.getAsJsonArray("templates")) templates.add(element.getAsJsonObject());
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "office-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static OfficeServer start(int port) throws IOException {
        OfficeServer server = new OfficeServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = 8790;
        for (int i = 0; i + 1 < args.length; i++) {
            if ("--port".equals(args[i])) port = Integer.parseInt(args[i + 1]);
        }
        OfficeServer server = start(port);
        System.out.println("Office server running at " + server.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = host == null ? baseUrl() : "http://" + host + "/";
            synchronized (this) {
                reply = route(exchange.getRequestMethod(), path, query, exchange.getRequestHeaders(), body, base);
            }
        } catch (RuntimeException e) {
            reply = error(200, 40000, "请求参数错误");
        }
        if (reply.fileName != null) {
            exchange.getResponseHeaders().set("Content-Disposition",
                    "attachment; filename*=UTF-8''" + encode(reply.fileName).replace("+", "%20"));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(String method, String path, Map<String, String> query, Headers headers, byte[] body, String base) {
        String token = headers.getFirst("token");
        if (isBlank(token)) token = query.get("token");
        if (isBlank(token) && !path.startsWith("template/")) return error(401, 401, "未登录");
        boolean get = "GET".equals(method);
        boolean post = "POST".equals(method);
        String[] p = path.split("/");

        if (get && path.equals("office/files")) return ok(fileList(Comparator.comparingLong(f -> -f.modifiedOrder)));
        if (get && path.equals("office/files/recent")) return ok(fileList(Comparator.comparingLong(f -> -f.usedOrder)));
        if (post && path.equals("office/files")) return createFile(body);
        if (post && path.equals("office/files/upload")) return upload(headers.getFirst("Content-Type"), body);
        if (post && path.equals("office/files/from-template")) return fromTemplate(query.get("templateId"), query.get("fileName"));
        if (get && path.equals("template/config")) return ok(config);
        if (get && path.equals("template/page")) return templatePage(query, base);
        if (get && path.equals("template/list")) return templateList(query, base);
        if (get && p.length == 3 && p[0].equals("template") && p[1].equals("file")) return templateFile(p[2]);
        if (get && p.length == 3 && p[0].equals("office") && p[1].equals("editor")) return editorPage(p[2]);
        if (p.length >= 3 && p.length <= 4 && p[0].equals("office") && p[1].equals("files")) {
            StoredFile file = files.get(p[2]);
            if (file == null) return error(200, 40400, "文件不存在");
            String action = p.length == 4 ? p[3] : "";
            if (get && action.isEmpty()) {
                touch(file);
                return ok(item(file));
            }
            if (get && action.equals("download")) return downloadUrl(file, query.get("version"), base, token);
            if (get && action.equals("content")) return content(file.name, file.content);
            if (post && action.equals("rename")) return rename(file, parseForm(new String(body, StandardCharsets.UTF_8)).get("name"));
            if (post && action.equals("delete")) {
                files.remove(file.id);
                return ok(created(file.id));
            }
        }
        return error(404, 40400, "接口不存在");
    }

    private List<Map<String, Object>> fileList(Comparator<StoredFile> order) {
        List<StoredFile> sorted = new ArrayList<>(files.values());
        sorted.sort(order);
        List<Map<String, Object>> list = new ArrayList<>();
        for (StoredFile file : sorted) list.add(item(file));
        return list;
    }

    private Reply createFile(byte[] body) {
        JsonObject request = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        String extension = EXTENSIONS.get(string(request, "fileType"));
        String name = string(request, "fileName");
        if (extension == null) return error(200, 40001, "不支持的文件类型");
        if (isBlank(name)) return error(200, 40002, "文件名不能为空");
        name = withExtension(name.trim(), extension);
        return ok(created(add(new StoredFile(name, ("新建文档：" + name + "\n").getBytes(StandardCharsets.UTF_8)))));
    }

    private Reply upload(String contentType, byte[] body) {
        StoredFile file = filePart(contentType == null ? "" : contentType, body);
        if (file == null) return error(200, 40003, "缺少上传文件");
        if (isBlank(file.name)) file.name = "未命名文件";
        return ok(created(add(file)));
    }

    private Reply fromTemplate(String templateId, String fileName) {
        JsonObject template = findTemplate(templateId);
        if (template == null) return error(200, 40401, "模板不存在");
        String name = isBlank(fileName) ? string(template, "title") : fileName.trim();
        name = withExtension(name, string(template, "tpl_type"));
        return ok(created(add(new StoredFile(name, templateContent(template)))));
    }

    private Reply rename(StoredFile file, String name) {
        if (isBlank(name)) return error(200, 40002, "文件名不能为空");
        file.name = name.trim();
        file.version++;
        file.modifiedAt = System.currentTimeMillis();
        file.modifiedOrder = ++tick;
        touch(file);
        return ok(item(file));
    }

    private Reply downloadUrl(StoredFile file, String version, String base, String token) {
        int wanted = isBlank(version) ? file.version : Integer.parseInt(version);
        if (wanted < 1 || wanted > file.version) return error(200, 40402, "文件版本不存在");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("downloadUrl", base + "office/files/" + encode(file.id) + "/content?version=" + wanted + "&token=" + encode(token));
        return ok(data);
    }

    private Reply editorPage(String id) {
        StoredFile file = files.get(id);
        if (file == null) return error(200, 40400, "文件不存在");
        touch(file);
        String name = escapeHtml(file.name);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>在线编辑 " + name + "</title></head>"
                + "<body><h1>在线编辑 " + name + "</h1><p>版本 " + file.version + " · " + file.content.length + " 字节 · 修改于 "
                + formatTime(file.modifiedAt) + "</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private Reply templateFile(String segment) {
        JsonObject template = findTemplate(segment.replaceAll("\\..*$", ""));
        if (template == null) return error(404, 40401, "模板不存在");
        return content(string(template, "title") + "." + string(template, "tpl_type"), templateContent(template));
    }

    private Reply templatePage(Map<String, String> query, String base) {
        List<JsonObject> matches = matchingTemplates(query.get("docType"), query.get("categoryId"), query.get("keyword"));
        int current = Math.max(1, intParam(query.get("pageIndex"), 1));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("records", page(matches, current, TEMPLATE_PAGE_SIZE, base));
        data.put("total", matches.size());
        data.put("current", current);
        data.put("size", TEMPLATE_PAGE_SIZE);
        return ok(data);
    }

    private Reply templateList(Map<String, String> query, String base) {
        List<JsonObject> matches = matchingTemplates(query.get("docType"), query.get("category"), null);
        if (intParam(query.get("sortField"), 0) == 1) {
            Collator collator = Collator.getInstance(Locale.CHINA);
            matches.sort((a, b) -> collator.compare(string(a, "title"), string(b, "title")));
        }
        int size = Math.max(1, intParam(query.get("size"), TEMPLATE_PAGE_SIZE));
        return ok(page(matches, Math.max(1, intParam(query.get("current"), 1)), size, base));
    }

    /** A category of null, 0 or the first ("全部") category of the doc type means every category. */
    private List<JsonObject> matchingTemplates(String docTypeParam, String categoryParam, String keyword) {
        int docType = intParam(docTypeParam, 1);
        if (docType < 0 || docType >= DOC_TYPES.size()) throw new IllegalArgumentException("docType");
        int category = intParam(categoryParam, 0);
        JsonArray categories = config.getAsJsonArray("category").get(docType).getAsJsonArray();
        boolean allCategories = category == 0 || category == categories.get(0).getAsJsonObject().get("id").getAsInt();
        String needle = isBlank(keyword) ? null : keyword.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject template : templates) {
            if (!DOC_TYPES.get(docType).equals(string(template, "type"))) continue;
            if (!allCategories && template.get("categoryId").getAsInt() != category) continue;
            if (needle != null && !string(template, "title").toLowerCase(Locale.ROOT).contains(needle)) continue;
            matches.add(template);
        }
        return matches;
    }

    private List<JsonObject> page(List<JsonObject> matches, int current, int size, String base) {
        List<JsonObject> records = new ArrayList<>();
        long from = (long) (current - 1) * size;
        for (long i = from; i < Math.min(matches.size(), from + size); i++) {
            JsonObject record = matches.get((int) i).deepCopy();
            record.addProperty("fileUrl", base + string(record, "fileUrl"));
            records.add(record);
        }
        return records;
    }

    private JsonObject findTemplate(String id) {
        for (JsonObject template : templates) {
            if (string(template, "id").equals(id)) return template;
        }
        return null;
    }

    private static byte[] templateContent(JsonObject template) {
        return ("模板：" + string(template, "title") + "\n").getBytes(StandardCharsets.UTF_8);
    }

    private String add(StoredFile file) {
        file.id = "f" + nextId++;
        file.modifiedAt = System.currentTimeMillis();
        file.modifiedOrder = ++tick;
        touch(file);
        files.put(file.id, file);
        return file.id;
    }

    private void touch(StoredFile file) {
        file.usedOrder = ++tick;
    }

    private static Map<String, Object> item(StoredFile file) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", file.id);
        item.put("name", file.name);
        item.put("size", file.content.length);
        item.put("version", file.version);
        item.put("modify_time", formatTime(file.modifiedAt));
        return item;
    }

    private static Map<String, Object> created(String id) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("file_id", id);
        return data;
    }

    /** Parses multipart/form-data and returns the part named "file" with its filename and bytes. */
    private static StoredFile filePart(String contentType, byte[] body) {
        Matcher boundaryMatch = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!boundaryMatch.find()) return null;
        byte[] delimiter = ("\r\n--" + boundaryMatch.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int at = indexOf(data, delimiter, 0);
        while (at >= 0 && at + delimiter.length + 2 <= data.length && data[at + delimiter.length] != '-') {
            int headerStart = at + delimiter.length + 2;
            int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = headerEnd < 0 ? -1 : indexOf(data, delimiter, headerEnd + 4);
            if (next < 0) return null;
            String partHeaders = new String(data, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            Matcher name = PART_NAME.matcher(partHeaders);
            if (name.find() && name.group(1).equals("file")) {
                Matcher fileName = PART_FILENAME.matcher(partHeaders);
                String display = fileName.find() ? fileName.group(1).replace("%22", "\"") : "";
                return new StoredFile(display.trim(), Arrays.copyOfRange(data, headerEnd + 4, next));
            }
            at = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String withExtension(String name, String extension) {
        return name.toLowerCase(Locale.ROOT).endsWith("." + extension) ? name : name + "." + extension;
    }

    private Reply ok(Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", OK);
        body.put("msg", "ok");
        body.put("data", data);
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private Reply error(int status, int code, String msg) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("msg", msg);
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply content(String fileName, byte[] bytes) {
        Reply reply = new Reply(200, "application/octet-stream", bytes);
        reply.fileName = fileName;
        return reply;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int intParam(String value, int fallback) {
        return isBlank(value) ? fallback : Integer.parseInt(value.trim());
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    private static String escapeHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null || raw.isEmpty()) return values;
        for (String pair : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            values.put(decode(parts[0]), parts.length > 1 ? decode(parts[1]) : "");
        }
        return values;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
