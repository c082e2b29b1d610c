/*
 * Stand-in of the app's servers, which can't be had here: its HTTP API (the settings' action
 * keys under /usercare/), the SOAP warranty service (UploadWarranty, GetElectronicCard_imeilist),
 * and the NPS survey page. Tests and the start command run it in-process on 127.0.0.1:8000;
 * stubs/hosts maps the app's server names to this machine.
 */
package com.ralsadex.usercare.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Answers the app's requests from what it stored and from the data files of stubs/server/data.
 * What the app sends (feedback with its attachments, diagnose results, battery logs, e-cards,
 * NPS answers, push registrations, FAQ statistics) is kept in memory, in {@link #stored}.
 */
public final class UserCareServer {

    public static final int PORT = 8000;

    private static UserCareServer instance;

    private final HttpServer server;
    private final File data;

    /** What the app sent, by action key: each a list of the requests' parameters. */
    public final Map<String, List<JSONObject>> stored = new ConcurrentHashMap<String, List<JSONObject>>();
    /** Warranty cards registered with UploadWarranty, by IMEI. */
    final Map<String, JSONObject> cards = new ConcurrentHashMap<String, JSONObject>();
    /** Push registrations, by registration id. */
    final Map<String, JSONObject> registrations = new ConcurrentHashMap<String, JSONObject>();

    private UserCareServer(HttpServer server, File data) {
        this.server = server;
        this.data = data;
    }

    /**
     * Starts the stand-in once per class loader; later calls return the running one. Fails when the
     * port is taken, by another process or another class loader of this one.
     */
    public static synchronized UserCareServer start() throws IOException {
        if (instance != null) {
            return instance;
        }
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
        } catch (BindException e) {
            throw new IOException("port " + PORT + " is taken: another stand-in server runs on this machine", e);
        }
        UserCareServer s = new UserCareServer(http, new File(System.getProperty("standin.data", "stubs/server/data")));
        http.createContext("/usercare/", s::handleApi);
        http.createContext("/WarrantyService/", s::handleSoap);
        http.createContext("/WarrantyService_ccx/", s::handleSoap);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        instance = s;
        return s;
    }

    // ---- HTTP API

    private void handleApi(HttpExchange exchange) throws IOException {
        try {
            Request req = new Request(exchange);
            String key = req.path.substring("/usercare/".length());
            if (key.startsWith("files/")) {
                File file = new File(data, key.substring("files/".length()).replace("..", ""));
                if (!file.isFile()) {
                    send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, file.getName().endsWith(".png") ? "image/png" : "application/octet-stream",
                            Files.readAllBytes(file.toPath()));
                }
                return;
            }
            Object answer = answer(key, req);
            if (answer == null) {
                send(exchange, 404, "application/json", error(1, "unknown action " + key).toJSONString().getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof String) {
                send(exchange, 200, "text/html; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException e) {
            send(exchange, 400, "application/json", error(1, e.getMessage()).toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * A request without one of the parameters is refused (HTTP 400).
     */
    private static void need(Request req, String... names) {
        for (String name : names) {
            if (req.param(name) == null) {
                throw new IllegalArgumentException(name + " missing");
            }
        }
    }

    private static void needBody(Request req) {
        if (req.body.length == 0) {
            throw new IllegalArgumentException("body missing");
        }
    }

    private static JSONObject error(int code, String msg) {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("msg", msg);
        return o;
    }

    private static JSONObject ok(Object data) {
        JSONObject o = error(0, "ok");
        if (data != null) {
            o.put("data", data);
        }
        return o;
    }

    private static JSONObject retcode(String retcode, Object data) {
        JSONObject o = new JSONObject();
        o.put("retcode", retcode);
        o.put("vcode", "1");
        if (data != null) {
            o.put("data", data);
        }
        return o;
    }

    private JSONObject keep(String key, Request req) {
        JSONObject record = new JSONObject(new java.util.LinkedHashMap<String, Object>(req.params));
        if (req.contentType.startsWith("application/json") && req.body.length > 0) {
            record.put("body", JSON.parse(req.bodyText()));
        }
        if (!req.uploads.isEmpty()) {
            JSONArray files = new JSONArray();
            for (Request.Upload u : req.uploads) {
                JSONObject f = new JSONObject();
                f.put("field", u.field);
                f.put("fileName", u.fileName);
                f.put("size", u.data.length);
                files.add(f);
            }
            record.put("files", files);
        }
        record.put("time", System.currentTimeMillis());
        stored.computeIfAbsent(key, k -> new CopyOnWriteArrayList<JSONObject>()).add(record);
        return record;
    }

    private Object json(String name) throws IOException {
        return JSON.parse(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8));
    }

    private Object answer(String key, Request req) throws Exception {
        switch (key) {
            case "getModelHotFAQs": {
                need(req, "language");
                String language = req.param("language");
                JSONObject faq = (JSONObject) json("faq.json");
                JSONObject result = new JSONObject();
                result.put("languageShortName", language);
                result.put("dataVersion", "1");
                result.put("code", faq.containsKey(language) ? 0 : 1);
                result.put("data", faq.containsKey(language) ? faq.get(language) : new JSONArray());
                return result;
            }
            case "saveDiagnose":
                // a diagnose record is filed under its device: one without an IMEI is refused
                if (req.param("imei") == null || req.param("imei").isEmpty()) {
                    return error(1, "imei missing");
                }
                keep(key, req);
                return ok(null);
            case "uploadFaq":
            case "npsAnswer":
            case "EcardInfo":
                need(req, "imei");
                if ("npsAnswer".equals(key) || "uploadFaq".equals(key)) {
                    needBody(req);
                }
                keep(key, req);
                return ok(null);
            case "BatteryTempInfo":
                need(req, "imei", "data");
                JSON.parseObject(req.param("data"));
                keep(key, req);
                return ok(null);
            case "submitSuggestion":
            case "submitGeneralQuestion":
            case "submitProblem":
                need(req, "email", "description");
                keep(key, req);
                return ok(null);
            case "getFeedbackHistory":
                return ok(feedbackHistory(req.param("imei")));
            case "getUserManual": {
                need(req, "model");
                return ok(json("user_manuals.json"));
            }
            case "getCountryIconsInfo":
                return ok(json("country_icons.json"));
            case "getContactRegion":
            case "getContactRegion_test":
                return retcode("0", json("contact_regions.json"));
            case "getContactRegion_bb": {
                JSONArray hotline = new JSONArray();
                for (Object r : (JSONArray) json("contact_regions.json")) {
                    JSONObject region = new JSONObject();
                    region.put("regionCode", ((JSONObject) r).getString("regionCode"));
                    region.put("countryList", ((JSONObject) r).get("countryList"));
                    hotline.add(region);
                }
                JSONObject d = new JSONObject();
                d.put("hotline", hotline);
                return ok(d);
            }
            case "getSinglenewHotline":
            case "getSinglenewHotline_test": {
                need(req, "regionCode", "countryCode");
                JSONObject line = hotline(req.param("countryCode"));
                return line == null ? retcode("1", null) : retcode("0", line);
            }
            case "getSinglenewHotline_bb": {
                need(req, "regionCode", "countryCode");
                JSONObject line = hotline(req.param("countryCode"));
                if (line == null) {
                    return error(1, "no hotline for " + req.param("countryCode"));
                }
                JSONObject country = new JSONObject();
                country.put("countryName", line.getString("contactTitle"));
                country.put("countryCode", line.getString("countryCode"));
                JSONObject number = new JSONObject();
                number.put("hotline", line.getString("originalTel"));
                JSONObject entry = new JSONObject();
                entry.put("country", country);
                entry.put("hotlineNumberList", number);
                JSONArray list = new JSONArray();
                list.add(entry);
                return ok(list);
            }
            case "getnewHotline_test":
            case "getnewHotline_china":
            case "getnewHotline_global": {
                String vcode = req.param("vcode");
                String ts = req.param("ts");
                String code = req.param("code");
                if (vcode == null || ts == null || code == null || !code.equals(md5Hex(vcode + ts + "123456"))) {
                    return retcode("1", null);
                }
                return retcode("0", json("hotlines.json"));
            }
            case "getRepairCenter_bb": {
                String country = req.param("countryCode");
                JSONArray centres = new JSONArray();
                for (Object c : (JSONArray) json("repair_centres.json")) {
                    if (country == null || country.equalsIgnoreCase(((JSONObject) c).getString("countryCode"))) {
                        centres.add(c);
                    }
                }
                return retcode("0", centres);
            }
            case "getTermsBB":
                need(req, "language");
                return ok(json("terms.json"));
            case "MccInfo": {
                need(req, "mcc");
                String mcc = req.param("mcc");
                JSONObject names = (JSONObject) json("mcc.json");
                if (!names.containsKey(mcc)) {
                    return error(1, "unknown mcc " + mcc);
                }
                JSONObject d = new JSONObject();
                d.put("mcc", mcc);
                d.put("countryName", names.getString(mcc));
                return ok(d);
            }
            case "androidRegister":
            case "androidRegister_test":
                return register(req);
            case "updateGcmToken":
            case "updateGcmToken_test":
                return updateToken(req);
            case "getVersions": {
                need(req, "packageName");
                JSONObject result = new JSONObject();
                result.put("status", "0");
                result.put("data", json("app_version.json"));
                return result;
            }
            case "getUserInfo_test":
            case "getUserInfo_china_prd":
            case "getUserInfo_global_prd": {
                JSONObject users = (JSONObject) json("user_info.json");
                String username = req.param("username");
                JSONObject result = new JSONObject();
                boolean known = req.param("token") != null && username != null && users.containsKey(username);
                result.put("status", known ? 0 : 1);
                result.put("msg", known ? "ok" : "unknown user");
                if (known) {
                    result.put("data", users.get(username));
                }
                return result;
            }
            case "survey":
                return new String(Files.readAllBytes(new File(data, "survey.html").toPath()), StandardCharsets.UTF_8);
            default:
                return null;
        }
    }

    private JSONObject hotline(String countryCode) throws IOException {
        for (Object h : (JSONArray) json("hotlines.json")) {
            if (countryCode != null && countryCode.equalsIgnoreCase(((JSONObject) h).getString("countryCode"))) {
                return (JSONObject) h;
            }
        }
        return null;
    }

    /**
     * The feedback that was sent from the device, newest first: suggestions and general questions
     * as type 1, problems as type 2.
     */
    private JSONArray feedbackHistory(String imei) {
        JSONArray history = new JSONArray();
        for (String key : new String[] {"submitSuggestion", "submitGeneralQuestion", "submitProblem"}) {
            for (JSONObject f : stored.getOrDefault(key, new ArrayList<JSONObject>())) {
                if (imei != null && !imei.equals(f.getString("imei"))) {
                    continue;
                }
                JSONObject item = new JSONObject();
                item.put("createDate", f.getLongValue("time"));
                item.put("type", "submitProblem".equals(key) ? 2 : 1);
                item.put("content", "submitProblem".equals(key) ? f.getString("issue") : f.getString("topic"));
                item.put("description", f.getString("description"));
                history.add(item);
            }
        }
        history.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("createDate"), ((JSONObject) a).getLongValue("createDate")));
        return history;
    }

    /**
     * Registers a push token: code 1 with a new registration id, 23 with the existing one when the
     * token is registered already.
     */
    private JSONObject register(Request req) {
        JSONObject body = JSON.parseObject(req.bodyText());
        JSONObject result = new JSONObject();
        if (body == null || body.getString("gcm_token") == null || body.get("app_id") == null) {
            result.put("code", 0);
            result.put("codeDesc", "gcm_token or app_id missing");
            return result;
        }
        String token = body.getString("gcm_token");
        for (Map.Entry<String, JSONObject> r : registrations.entrySet()) {
            if (token.equals(r.getValue().getString("gcm_token"))) {
                result.put("code", 23);
                result.put("codeDesc", "already registered");
                result.put("data", registration(r.getKey()));
                return result;
            }
        }
        String id = "reg-" + Integer.toHexString(token.hashCode()) + "-" + registrations.size();
        registrations.put(id, body);
        result.put("code", 1);
        result.put("codeDesc", "registered");
        result.put("data", registration(id));
        return result;
    }

    private JSONObject updateToken(Request req) {
        JSONObject body = JSON.parseObject(req.bodyText());
        JSONObject result = new JSONObject();
        String id = body == null ? null : body.getString("registration_id");
        if (id == null || !registrations.containsKey(id) || body.getString("gcm_token") == null) {
            result.put("code", 0);
            result.put("codeDesc", "unknown registration");
            return result;
        }
        registrations.get(id).put("gcm_token", body.getString("gcm_token"));
        result.put("code", 1);
        result.put("codeDesc", "updated");
        result.put("data", registration(id));
        return result;
    }

    private static JSONObject registration(String id) {
        JSONObject d = new JSONObject();
        d.put("registration_id", id);
        return d;
    }

    static String md5Hex(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    // ---- SOAP warranty service

    private void handleSoap(HttpExchange exchange) throws IOException {
        try {
            Request req = new Request(exchange);
            Soap.Call call = Soap.read(req.bodyText());
            String result;
            if ("UploadWarranty".equals(call.method)) {
                result = uploadWarranty(call.args) ? "T" : "F";
            } else if ("GetElectronicCard_imeilist".equals(call.method)) {
                result = electronicCard(call.args.get("imeilist"));
            } else {
                send(exchange, 500, "application/soap+xml; charset=utf-8",
                        Soap.fault("unknown method " + call.method).getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "application/soap+xml; charset=utf-8",
                    Soap.answer(call.method, result).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, "application/soap+xml; charset=utf-8", Soap.fault(String.valueOf(e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Registers the card of an IMEI (15 digits) or serial number (15 or 16 letters and digits).
     * Type "a" (automatic) brings no e-mail and no purchase time, and keeps those of an earlier
     * type "b" upload; type "b" stores both, and the phone number when given. The purchase date
     * is kept with a time of day, as the warranty service gives it back.
     */
    private boolean uploadWarranty(Map<String, String> args) {
        String imei = args.get("strIMEI");
        if (imei == null || !imei.matches("\\w{15,16}") || args.get("strModel") == null) {
            return false;
        }
        JSONObject card = cards.containsKey(imei) ? cards.get(imei) : new JSONObject();
        card.put("IMEI", imei);
        card.put("MODEL_NAME", args.get("strModel"));
        card.put("CREATION_DATE", args.get("datEffecttime"));
        card.put("DZBK_ID", "EW" + imei.substring(7));
        if ("b".equals(args.get("strActType"))) {
            card.put("STR_PURCHASE_TIME", args.get("strPurchaseTime").replaceFirst("^(\\S+).*", "$1 00:00:00"));
            card.put("STR_BINDE_MAIL", args.get("strBindEmail"));
            card.put("STR_ACCOUNT_NAME", args.get("strAccountName"));
            card.put("PHONE_NO", args.get("PhoneNo"));
        }
        cards.put(imei, card);
        return true;
    }

    private String electronicCard(String imei) {
        JSONObject result = new JSONObject();
        JSONObject card = imei == null ? null : cards.get(imei);
        JSONArray list = new JSONArray();
        if (card != null) {
            list.add(card);
        }
        result.put("Status", card == null ? "NONE" : "DONE");
        result.put("Data", list);
        return result.toJSONString();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        System.out.println("stand-in server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
