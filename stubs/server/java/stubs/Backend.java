package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the app's JSON backend (Constant.base / Constant.intranetIp), its file host
 * (Constant.lading_img, Constant.apkurl, page and image URLs from the data)
 * and its SOAP fault-report service (Constant.diagonse). A small working replacement, not the
 * real service: it keeps accounts and submitted results in memory and answers from them and
 * from the class-path data file backend-data.json.
 *
 * Same handler on 127.0.0.1:8880 and 127.0.0.1:8080. Per request:
 * - path ends with "collection/cxf/tFaultReporting": SOAP, see soap();
 * - a class-path file "backend-files" + path exists: that file (GET or POST, the query is ignored);
 * - other POST: a JSON object dispatched on "op", see op();
 * - anything else: 404.
 * Every "{host}" in the data file is replaced by HOST, so its URLs point at this server only.
 */
public class Backend {
    static final String HOST = "127.0.0.1";
    static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    static final int TIMEOUT = 1000;

    /** Every JSON body posted, in order (for SOAP: {"op":"addFaultReporting","arg0":{...}}). */
    public final List<JsonObject> received = Collections.synchronizedList(new ArrayList<JsonObject>());

    final JsonObject data;
    final List<HttpServer> servers = new ArrayList<>();
    final ExecutorService pool = Executors.newCachedThreadPool();
    // 内存中的存储
    final List<JsonObject> accounts = new ArrayList<>();
    final List<JsonObject> speedTests = new ArrayList<>();
    final List<JsonObject> faultReports = new ArrayList<>();

    Backend() throws IOException {
        String text = new String(read(Backend.class.getResourceAsStream("/backend-data.json")), StandardCharsets.UTF_8);
        data = new JsonParser().parse(text.replace("{host}", HOST)).getAsJsonObject();
    }

    public static Backend start() throws IOException {
        Backend b = new Backend();
        for (int port : new int[]{8880, 8080}) {
            HttpServer s = HttpServer.create(new InetSocketAddress(HOST, port), 50);
            s.createContext("/", b::handle);
            s.setExecutor(b.pool);
            s.start();
            b.servers.add(s);
        }
        return b;
    }

    public void stop() {
        for (HttpServer s : servers) {
            s.stop(0);
        }
        pool.shutdownNow();
    }

    /** The last posted body with this op, or null. */
    public JsonObject last(String op) {
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--) {
                JsonElement e = received.get(i).get("op");
                if (e != null && op.equals(e.getAsString())) {
                    return received.get(i);
                }
            }
        }
        return null;
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = read(ex.getRequestBody());
            InputStream file = Backend.class.getResourceAsStream("/backend-files" + path);
            if (path.endsWith("collection/cxf/tFaultReporting")) {
                reply(ex, 200, "text/xml;charset=utf-8", soap(body).getBytes(StandardCharsets.UTF_8));
            } else if (file != null) {
                reply(ex, 200, type(path), read(file));
            } else if (ex.getRequestMethod().equals("POST")) {
                String ip = ex.getRemoteAddress().getAddress().getHostAddress();
                JsonObject res;
                try {
                    JsonObject req = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                    received.add(req);
                    synchronized (this) {
                        res = op(req, ip);
                    }
                } catch (RuntimeException e) {
                    res = result(1, "bad request: " + e, new JsonArray());
                }
                reply(ex, 200, "application/json;charset=utf-8", gson.toJson(res).getBytes(StandardCharsets.UTF_8));
            } else {
                reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    JsonObject op(JsonObject req, String ip) {
        String op = str(req, "op");
        JsonArray datas = new JsonArray();
        switch (op) {
            case "register": {
                String uid = str(req, "uid");
                if (uid == null || uid.isEmpty() || account("uid", uid) != null) {
                    return result(1, "账号已存在", datas);
                }
                JsonObject a = new JsonObject();
                a.addProperty("uid", uid);
                a.addProperty("pwd", str(req, "pwd"));
                a.addProperty("customerMark", UUID.randomUUID().toString().replace("-", ""));
                accounts.add(a);
                datas.add(mark(a));
                return result(0, "", datas);
            }
            case "login": {
                JsonObject a = account("uid", str(req, "uid"));
                if (a == null || !str(a, "pwd").equals(str(req, "pwd"))) {
                    return result(1, "账号或密码错误", datas);
                }
                datas.add(mark(a));
                return result(0, "", datas);
            }
            case "exit":
                return account("uid", str(req, "userID")) == null ? result(1, "没有该用户", datas) : result(0, "", datas);
            case "getUser": {
                JsonObject a = account("customerMark", str(req, "customerMark"));
                if (a == null) {
                    return result(1, "没有该用户", datas);
                }
                JsonObject u = new JsonObject();
                u.addProperty("username", str(a, "uid"));
                if (a.has("userName")) {
                    u.addProperty("real_name", str(a, "userName"));
                }
                datas.add(u);
                return result(0, "", datas);
            }
            case "modifyUserInfo": {
                JsonObject a = account("customerMark", str(req, "customerMark"));
                if (a == null) {
                    return result(1, "没有该用户", datas);
                }
                if (req.has("pwd") && !str(a, "pwd").equals(str(req, "pwd"))) {
                    return result(1, "原密码错误", datas);
                }
                if (req.has("newPwd")) {
                    a.addProperty("pwd", str(req, "newPwd"));
                }
                if (req.has("userName")) {
                    a.addProperty("userName", str(req, "userName"));
                }
                return result(0, "", datas);
            }
            case "submitSpeedTest":
                speedTests.add(req);
                return result(0, "", datas);
            case "submitSuggest":
            case "submitWifiTestResult":
            case "submitWebSiteTestResult":
                return result(0, "", datas);
            case "submitFaultReport":
                faultReports.add(req);
                return result(0, "", datas);
            case "getSpeedRanking": {
                // speedRank = 已保存的测速记录中 downloadSpeedint 小于本次 downLoadSpeed 的百分比（无记录时为 0）
                double speed = req.get("downLoadSpeed").getAsDouble();
                int all = 0;
                int slower = 0;
                for (JsonObject t : speedTests) {
                    for (JsonElement e : t.getAsJsonArray("datas")) {
                        all++;
                        if (e.getAsJsonObject().get("downloadSpeedint").getAsDouble() < speed) {
                            slower++;
                        }
                    }
                }
                JsonObject r = new JsonObject();
                r.addProperty("speedRank", all == 0 ? 0 : slower * 100 / all);
                datas.add(r);
                return result(0, "", datas);
            }
            case "getFaultCount": {
                // faultCount = 已保存的故障报告数（submitFaultReport 与 SOAP addFaultReporting）；outIp = 请求方地址
                JsonObject r = new JsonObject();
                r.addProperty("faultCount", faultReports.size());
                datas.add(r);
                JsonObject res = result(0, "", datas);
                res.addProperty("outIp", ip);
                return res;
            }
            case "getGameTestResult":
                // 每个请求的区服：在数据文件中按 fid=gameId、areaId 找到，按测到其 gameAreaIp 的延迟评级（见 delay、grade）；
                // 找不到的只回 gameId/areaId，不带 testResult
                for (JsonElement e : req.getAsJsonArray("datas")) {
                    JsonObject d = e.getAsJsonObject();
                    datas.add(gameResult(d.get("gameId").getAsInt(), d.get("areaId").getAsInt(), str(d, "gameAreaIp")));
                }
                return result(0, "", datas);
            case "queryAd":
                for (JsonElement e : data.getAsJsonArray("ads")) {
                    if (str(e.getAsJsonObject(), "tagEnd").equals(str(req, "tagEnd"))) {
                        datas.add(e);
                    }
                }
                return result(0, "", datas);
            case "queryInformation":
                return result(0, "", page(data.getAsJsonArray("information"), req, null));
            case "queryAnnouncement":
                return result(0, "", page(data.getAsJsonArray("announcements"), req, str(req, "type")));
            case "getQuestions":
                for (JsonElement e : data.getAsJsonArray("questions")) {
                    if (!req.has("type") || str(e.getAsJsonObject(), "type").equals(str(req, "type"))) {
                        datas.add(e);
                    }
                }
                return result(0, "", datas);
            case "getGameName":
                return result(0, "", data.getAsJsonArray("games"));
            case "getGameServerName":
                for (JsonElement e : data.getAsJsonArray("gameServers")) {
                    if (str(e.getAsJsonObject(), "fid").equals(str(req, "fid"))) {
                        datas.add(e);
                    }
                }
                return result(0, "", datas);
            case "getMainWebList":
                return result(0, "", data.getAsJsonArray("webList"));
            case "appUgrade": {
                // 只有数据文件中的 versionCode 大于请求的 currentVersion 时才给出升级
                JsonObject u = data.getAsJsonObject("update");
                if (u.get("versionCode").getAsInt() > req.get("currentVersion").getAsInt()) {
                    datas.add(u);
                }
                return result(0, "", datas);
            }
            default:
                return result(1, "unknown op: " + op, datas);
        }
    }

    /** SOAP addFaultReporting: keeps the arg0 JSON as a fault report; return = {"code":1,"received":TCustomerMark}. */
    String soap(byte[] body) {
        JsonObject r = new JsonObject();
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            String arg0 = f.newDocumentBuilder().parse(new ByteArrayInputStream(body))
                    .getElementsByTagName("arg0").item(0).getTextContent();
            JsonObject report = new JsonParser().parse(arg0).getAsJsonObject();
            JsonObject got = new JsonObject();
            got.addProperty("op", "addFaultReporting");
            got.add("arg0", report);
            received.add(got);
            synchronized (this) {
                faultReports.add(report);
            }
            r.addProperty("code", 1);
            r.addProperty("received", str(report, "TCustomerMark"));
        } catch (Exception e) {
            r.addProperty("code", 0);
            r.addProperty("msg", e.toString());
        }
        String json = gson.toJson(r).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<ns2:addFaultReportingResponse xmlns:ns2=\"http://webservice.elvono.com/\"><return>" + json
                + "</return></ns2:addFaultReportingResponse></soap:Body></soap:Envelope>";
    }

    /**
     * Paging by id: items of the given type (null = all), newest (largest id) first;
     * flag 2 with an id keeps only ids smaller than it; at most pageSize items.
     */
    JsonArray page(JsonArray items, JsonObject req, String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            boolean older = !req.has("id") || req.get("flag").getAsInt() != 2 || o.get("id").getAsInt() < req.get("id").getAsInt();
            if ((type == null || str(o, "type").equals(type)) && older) {
                list.add(o);
            }
        }
        list.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
        JsonArray out = new JsonArray();
        for (int i = 0; i < list.size() && i < req.get("pageSize").getAsInt(); i++) {
            out.add(list.get(i));
        }
        return out;
    }

    JsonObject gameResult(int gameId, int areaId, String gameAreaIp) {
        JsonObject r = new JsonObject();
        for (JsonElement e : data.getAsJsonArray("gameServers")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("fid").getAsInt() == gameId && s.get("areaId").getAsInt() == areaId) {
                r.addProperty("testResult", grade(delay(gameAreaIp)));
                r.addProperty("gameName", str(s, "game_name"));
                r.addProperty("gameArea", str(s, "gameArea"));
                r.addProperty("serverIp", str(s, "server_ip"));
                return r;
            }
        }
        r.addProperty("gameId", gameId);
        r.addProperty("areaId", areaId);
        return r;
    }

    /**
     * Milliseconds for a TCP connect to the address, on this stand-in's port 8880 (the areas' game
     * servers stand on this machine); TIMEOUT when it does not answer within TIMEOUT.
     */
    static int delay(String ip) {
        long start = System.nanoTime();
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(ip, 8880), TIMEOUT);
            return (int) ((System.nanoTime() - start) / 1000000);
        } catch (IOException e) {
            return TIMEOUT;
        }
    }

    /** 0 非常好 (< 50 ms), 1 好 (< 100 ms), 2 一般 (< 200 ms), 3 差. */
    static int grade(int delay) {
        return delay < 50 ? 0 : delay < 100 ? 1 : delay < 200 ? 2 : 3;
    }

    JsonObject account(String key, String value) {
        for (JsonObject a : accounts) {
            if (str(a, key).equals(value)) {
                return a;
            }
        }
        return null;
    }

    static JsonObject mark(JsonObject account) {
        JsonObject m = new JsonObject();
        m.addProperty("customerMark", str(account, "customerMark"));
        return m;
    }

    static JsonObject result(int error, String errormsg, JsonArray datas) {
        JsonObject r = new JsonObject();
        r.addProperty("error", error);
        r.addProperty("errormsg", errormsg);
        r.add("datas", datas);
        return r;
    }

    /** A field as text ("" when absent or null). */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String type(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".html") || p.endsWith(".htm")) return "text/html;charset=utf-8";
        if (p.endsWith(".jpg")) return "image/jpeg";
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    static void reply(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
