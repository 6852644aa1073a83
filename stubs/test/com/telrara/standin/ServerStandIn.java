/*
 * Stand-in for the app's server (the vendor's /MUP008/ web API), for tests only.
 * It runs in the test JVM on ports 80 (http) and 443 (https) of every address the host names in the
 * hosts file resolve to (the file named by -Djdk.net.hosts.file, else stubs/hosts), so the app's own
 * URLs reach it unchanged. For https it makes a self-signed certificate for those host names with the
 * JDK's keytool (in java.io.tmpdir) and makes it the test JVM's default SSL context, which trusts it. It keeps accounts, devices, bindings, feedback, notifications, tips and the newest
 * app version in memory and answers from what earlier calls (or the test) stored.
 *
 * Every path is served on every host and with or without a trailing "/". Requests are read as
 * application/x-www-form-urlencoded (UTF-8 unless the request names another charset), POST body
 * and query string alike. JSON answers are application/json; charset=utf-8. User ids are numbers.
 *
 * Accounts (User/...)
 *   CheckEmail         Email                                -> {"Data":1} email free, {"Data":0} taken
 *   RegisterUser       Email, Password                      -> {"Data":{"UID":"1001"}}, UID "" when taken
 *   ThirdPartRegister  OpenID, Platform                     -> {"Data":{"UID":"1002"}}, same UID per OpenID
 *   ModifyUserInfo     UID, NickName, Sex (F/M), Occupy, BirthDay
 *                                                           -> {"Data":{"IsSuccessed":1}} saved,
 *                                                              0 nickname used by another account, -1 no such UID
 *   UserLogin          Email, Password  (sign-in, e.g. https://api.app.example/MUP008/User/UserLogin)
 *                      -> {"Data":{"IsSuccessed":1,"UID":"1001","Email":..,"NickName":..,"Sex":"F"|"M"|"",
 *                                  "Occupy":..,"BirthDay":..}}
 *                         {"Data":{"IsSuccessed":0,"UID":""}} wrong password, -1 no such email
 *   ModifyPassword     UID, OldPassword, NewPassword  (e.g. https://api.vendor.example/MUP008/User/ModifyPassword)
 *                      -> {"Data":{"IsSuccessed":1}} changed, 0 old password wrong, -1 no such UID
 *   CreateFeedBack     "UID:", "Content:" (also UID, Content)  -> {"Data":{"IsSuccessed":1}}, 0 for an unknown UID;
 *                      every post is kept in feedback
 *   UserForgetPasswordIndex (GET)   -> HTML form posting Email to User/UserForgetPassword,
 *                                      which answers HTML: mail sent, or no such email
 * Devices (Device/...)
 *   GetDeviceNoByMac   Mac                    -> {"Data":{"PiggyNO":"..."}}, {"Data":null} unknown device
 *   BindDevice         DeviceID, MobileDeviceID
 *                      -> {"Data":{"IsBindSuccess":true}}; the phone's earlier device is let go;
 *                         {"Data":{"IsBindSuccess":false,"Reason":"..."}} when bound to another phone
 *   GetDeviceID        MobileDeviceID         -> {"Data":{"DeviceID":"AA:BB:CC:DD:EE:FF"}}, {"Data":null} none
 *   UnBindDevice       MobileDeviceID         -> {"Data":{"IsUnBindSuccess":true}} if the phone had one
 *   UnBindDeviceForcePiggy  DeviceID          -> {"Data":{"IsUnBindSuccess":true}} if the device was bound
 *   MACs are kept upper-case; a missing MobileDeviceID is the phone id "".
 * Others
 *   Notifications/FetchNotification (GET)  -> {"Data":[{"ID":1,"Title":..,"Content":..,"CreateTime":..}]}
 *   App/CheckAppVersion            -> {"Data":{"VersionCode":0,"VersionName":"","Url":"","Description":""}}
 *                                     (VersionCode 0 until a version is published)
 *   Tips/TipTitle/type/{type-level}   (e.g. UV-3) -> HTML page with the tip's first line
 *   Tips/TipDetail/type/{type-level}               -> HTML page with the whole tip; 404 when no tip is stored
 */
package com.telrara.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ServerStandIn {

    public static class Account {
        public String uid, email, password, nickName = "", sex = "", occupy = "", birthDay = "", openId;
    }

    public static class Notification {
        public int id;
        public String title, content, createTime;
    }

    public static class Feedback {
        public String uid, content;
    }

    private static final String ROOT = "/MUP008/";
    // The servers outlive a Robolectric sandbox's copy of this class: kept JVM-wide.
    private static final String SERVERS = ServerStandIn.class.getName() + ".servers";
    private static ServerStandIn instance;

    /** uid -> account */
    public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    /** device MAC (upper-case) -> its number (PiggyNO) */
    public final Map<String, String> devices = new ConcurrentHashMap<String, String>();
    /** device MAC (upper-case) -> phone id (MobileDeviceID) it is bound to */
    public final Map<String, String> bindings = new ConcurrentHashMap<String, String>();
    public final List<Notification> notifications = new CopyOnWriteArrayList<Notification>();
    public final List<Feedback> feedback = new CopyOnWriteArrayList<Feedback>();
    /** "UV-3" -> tip text (first line is its title) */
    public final Map<String, String> tips = new ConcurrentHashMap<String, String>();
    public volatile int versionCode;
    public volatile String versionName = "", versionUrl = "", versionDescription = "";

    private final Map<String, Map<String, String>> last = new ConcurrentHashMap<String, Map<String, String>>();
    private final Map<String, Integer> counts = new ConcurrentHashMap<String, Integer>();
    private final Map<String, Boolean> secure = new ConcurrentHashMap<String, Boolean>();
    private int nextUid = 1001;

    /** Starts the server once per JVM (binding ports 80 and 443 of each host's address) and returns it. */
    @SuppressWarnings("unchecked")
    public static synchronized ServerStandIn start() {
        if (instance != null)
            return instance;
        ServerStandIn s = new ServerStandIn();
        synchronized (System.class) {
            List<HttpServer> servers = (List<HttpServer>) System.getProperties().get(SERVERS);
            if (servers == null) {
                servers = new ArrayList<HttpServer>();
                try {
                    HttpsConfigurator tls = new HttpsConfigurator(tls());
                    for (InetAddress a : addresses()) {
                        HttpServer server = HttpServer.create(new InetSocketAddress(a, 80), 0);
                        server.start();
                        servers.add(server);
                        HttpsServer https = HttpsServer.create(new InetSocketAddress(a, 443), 0);
                        https.setHttpsConfigurator(tls);
                        https.start();
                        servers.add(https);
                    }
                } catch (Exception e) {
                    throw new IllegalStateException("server stand-in cannot bind ports 80 and 443", e);
                }
                System.getProperties().put(SERVERS, servers);
            }
            for (HttpServer server : servers) {
                try {
                    server.removeContext("/");
                } catch (IllegalArgumentException e) {
                    // no context yet
                }
                server.createContext("/", s::handle);
            }
        }
        instance = s;
        return s;
    }

    private static Set<InetAddress> addresses() throws IOException {
        Set<InetAddress> set = new LinkedHashSet<InetAddress>();
        for (String name : names())
            set.add(InetAddress.getByName(name));
        return set;
    }

    private static Set<String> names() throws IOException {
        Set<String> set = new LinkedHashSet<String>();
        File hosts = new File(System.getProperty("jdk.net.hosts.file", "stubs/hosts"));
        for (String line : Files.readAllLines(hosts.toPath())) {
            String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < f.length; i++)
                if (!f[i].equals("localhost"))
                    set.add(f[i]);
        }
        return set;
    }

    /** A key pair and self-signed certificate for the host names; the JVM's default context trusts it. */
    private static SSLContext tls() throws Exception {
        File store = File.createTempFile("server-stand-in", ".p12");
        store.delete();
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=server stand-in",
                "-ext", "SAN=dns:" + String.join(",dns:", names()), "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "stand-in").inheritIO().start();
        if (p.waitFor() != 0)
            throw new IOException("keytool failed");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            ks.load(in, "stand-in".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "stand-in".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // From here on, default TLS clients in this JVM trust only this self-signed certificate,
        // not the JDK's usual CA store.
        SSLContext.setDefault(ctx);
        return ctx;
    }

    public synchronized void reset() {
        accounts.clear();
        devices.clear();
        bindings.clear();
        notifications.clear();
        feedback.clear();
        tips.clear();
        last.clear();
        secure.clear();
        counts.clear();
        versionCode = 0;
        versionName = versionUrl = versionDescription = "";
        nextUid = 1001;
    }

    public synchronized Account addAccount(String email, String password) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.email = email;
        a.password = password;
        accounts.put(a.uid, a);
        return a;
    }

    public Account byEmail(String email) {
        for (Account a : accounts.values())
            if (a.email.length() > 0 && a.email.equalsIgnoreCase(email))
                return a;
        return null;
    }

    public void addDevice(String mac, String number) {
        devices.put(mac.toUpperCase(), number);
    }

    public synchronized void bind(String phoneId, String mac) {
        bindings.values().remove(phoneId);
        bindings.put(mac.toUpperCase(), phoneId);
    }

    public synchronized Notification addNotification(String title, String content, String createTime) {
        Notification n = new Notification();
        n.id = notifications.size() + 1;
        n.title = title;
        n.content = content;
        n.createTime = createTime;
        notifications.add(n);
        return n;
    }

    public void setAppVersion(int code, String name, String url, String description) {
        versionName = name;
        versionUrl = url;
        versionDescription = description;
        versionCode = code;
    }

    /** Requests served on a path such as "User/CheckEmail" (no /MUP008/, no trailing "/"). */
    public int count(String path) {
        Integer n = counts.get(path);
        return n == null ? 0 : n;
    }

    /** Whether the last request on that path came over https. */
    public boolean secure(String path) {
        return Boolean.TRUE.equals(secure.get(path));
    }

    /** The form (body and query keys) of the last request on that path, or null. */
    public Map<String, String> last(String path) {
        return last.get(path);
    }

    /** Waits until the path has been answered n times; false after millis. */
    public synchronized boolean await(String path, int n, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (count(path) < n && System.currentTimeMillis() < end)
            wait(Math.max(1, end - System.currentTimeMillis()));
        return count(path) >= n;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String key = path.startsWith(ROOT) ? path.substring(ROOT.length()) : path;
        if (key.endsWith("/"))
            key = key.substring(0, key.length() - 1);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String charset = type != null && type.contains("charset=") ? type.replaceAll(".*charset=([^;]*).*", "$1").trim() : "UTF-8";
        Map<String, String> form = parse(ex.getRequestURI().getRawQuery(), charset);
        form.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), charset));
        last.put(key, form);
        secure.put(key, ex instanceof HttpsExchange);
        int code = 200;
        String body;
        try {
            body = answer(key, form);
        } catch (Exception e) {
            body = e.toString();
            code = 500;
        }
        if (body == null) {
            body = "not found";
            code = 404;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type",
                (body.startsWith("{") ? "application/json" : "text/html") + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
        counts.put(key, count(key) + 1);
        notifyAll();
    }

    private static Map<String, String> parse(String s, String charset) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        if (s != null)
            for (String pair : s.split("&"))
                if (pair.length() > 0) {
                    int eq = pair.indexOf('=');
                    form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
                }
        return form;
    }

    private String answer(String key, Map<String, String> f) throws Exception {
        String email = value(f, "Email"), uid = value(f, "UID"), phone = value(f, "MobileDeviceID");
        String mac = value(f, "DeviceID").toUpperCase();
        Account a = accounts.get(uid);
        switch (key) {
        case "User/CheckEmail":
            return data(byEmail(email) == null ? 1 : 0);
        case "User/RegisterUser":
            Account added = email.length() > 0 && byEmail(email) == null ? addAccount(email, value(f, "Password")) : null;
            return data(new JSONObject().put("UID", added == null ? "" : added.uid));
        case "User/ThirdPartRegister":
            for (Account o : accounts.values())
                if (value(f, "OpenID").equals(o.openId))
                    return data(new JSONObject().put("UID", o.uid));
            Account third = addAccount("", "");
            third.openId = value(f, "OpenID");
            return data(new JSONObject().put("UID", third.uid));
        case "User/ModifyUserInfo":
            if (a == null)
                return success(-1);
            for (Account o : accounts.values())
                if (o != a && o.nickName.length() > 0 && o.nickName.equals(value(f, "NickName")))
                    return success(0);
            a.nickName = value(f, "NickName");
            a.sex = value(f, "Sex");
            a.occupy = value(f, "Occupy");
            a.birthDay = value(f, "BirthDay");
            return success(1);
        case "User/UserLogin":
            a = byEmail(email);
            if (a == null || !a.password.equals(value(f, "Password")))
                return data(new JSONObject().put("IsSuccessed", a == null ? -1 : 0).put("UID", ""));
            return data(new JSONObject().put("IsSuccessed", 1).put("UID", a.uid).put("Email", a.email)
                    .put("NickName", a.nickName).put("Sex", a.sex).put("Occupy", a.occupy).put("BirthDay", a.birthDay));
        case "User/ModifyPassword":
            if (a == null)
                return success(-1);
            if (!a.password.equals(value(f, "OldPassword")))
                return success(0);
            a.password = value(f, "NewPassword");
            return success(1);
        case "User/CreateFeedBack":
            Feedback fb = new Feedback();
            fb.uid = f.containsKey("UID:") ? f.get("UID:") : uid;
            fb.content = f.containsKey("Content:") ? f.get("Content:") : value(f, "Content");
            feedback.add(fb);
            return success(accounts.containsKey(fb.uid) ? 1 : 0);
        case "User/UserForgetPasswordIndex":
            return page("找回密码", "<form method=\"post\" action=\"" + ROOT + "User/UserForgetPassword\">"
                    + "<input type=\"email\" name=\"Email\"/><input type=\"submit\" value=\"发送\"/></form>");
        case "User/UserForgetPassword":
            return page("找回密码", byEmail(email) == null ? "该邮箱未注册" : "重置密码的邮件已发送至 " + email);
        case "Device/GetDeviceNoByMac":
            String no = devices.get(value(f, "Mac").toUpperCase());
            return data(no == null ? JSONObject.NULL : new JSONObject().put("PiggyNO", no));
        case "Device/BindDevice":
            String owner = bindings.get(mac);
            if (mac.length() == 0 || owner != null && !owner.equals(phone))
                return data(new JSONObject().put("IsBindSuccess", false).put("Reason", "已经绑定，请先解绑"));
            bind(phone, mac);
            return data(new JSONObject().put("IsBindSuccess", true));
        case "Device/GetDeviceID":
            for (Map.Entry<String, String> e : bindings.entrySet())
                if (e.getValue().equals(phone))
                    return data(new JSONObject().put("DeviceID", e.getKey()));
            return data(JSONObject.NULL);
        case "Device/UnBindDevice":
            return data(new JSONObject().put("IsUnBindSuccess", bindings.values().remove(phone)));
        case "Device/UnBindDeviceForcePiggy":
            return data(new JSONObject().put("IsUnBindSuccess", bindings.remove(mac) != null));
        case "Notifications/FetchNotification":
            JSONArray list = new JSONArray();
            for (Notification n : notifications)
                list.put(new JSONObject().put("ID", n.id).put("Title", n.title).put("Content", n.content)
                        .put("CreateTime", n.createTime));
            return data(list);
        case "App/CheckAppVersion":
            return data(new JSONObject().put("VersionCode", versionCode).put("VersionName", versionName)
                    .put("Url", versionUrl).put("Description", versionDescription));
        }
        String tip = tips.get(key.substring(key.lastIndexOf('/') + 1));
        if (tip == null || !key.startsWith("Tips/TipTitle/type/") && !key.startsWith("Tips/TipDetail/type/"))
            return null;
        return key.startsWith("Tips/TipTitle/") ? page(tip.split("\n")[0], tip.split("\n")[0])
                : page(tip.split("\n")[0], tip.replace("\n", "<br/>"));
    }

    private static String value(Map<String, String> f, String name) {
        String v = f.get(name);
        return v == null ? "" : v;
    }

    private static String data(Object data) throws Exception {
        return new JSONObject().put("Data", data).toString();
    }

    private static String success(int result) throws Exception {
        return data(new JSONObject().put("IsSuccessed", result));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>" + title + "</title></head><body>"
                + body + "</body></html>";
    }
}
