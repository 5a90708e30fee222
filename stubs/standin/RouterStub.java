package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the portable router and the app's update server, not either of them: a small HTTP
 * server on loopback that the app reaches as an HTTP proxy (start() points http.proxyHost and
 * http.proxyPort at it), so the app's URLs stay as they are. HTTPS goes through a CONNECT tunnel
 * (https.proxyHost and https.proxyPort) to the same pages served over TLS, with a certificate for
 * the update server's host made by keytool and trusted by this JVM only. Requests for the update
 * server's host answer /ext/jiofi/ over TLS alone; all others answer as the router model set in
 * {@link #model}, with the pages that model's classes fetch, built from the public state fields
 * below. The app's posts change that state. Other models' pages answer 404.
 */
public class RouterStub {
    public static final String JMR540 = "JMR540", M2S = "M2S", JMR1140 = "JMR1140";

    public String model = M2S;
    public int battery = 80;
    /** "Charging", "Discharging" or "Full Charged". */
    public String charge = "Charging";
    public boolean attached = true;
    public int rsrp = -95;
    public long upSeconds = 3723;
    public String ssid = "JioFi_Home", key = "secret123"; // key null: open network
    public String user = "administrator", password = "admin1234";
    public String phone = "9876543210", imei = "356789012345678", imsi = "405861234567890";
    public String ipv4 = "10.45.12.7", ipv6 = "2409:4060:2d8f::1";
    public String totalUp = "120 MB", totalDown = "1.5 GB", speedUp = "12 Kbps", speedDown = "256 Kbps";
    /** Each client: name, ip, mac, lease time, status. */
    public final List<String[]> clients = new ArrayList<>();
    /** Each blocked device: mac, name. */
    public final List<String[]> blocked = new ArrayList<>();
    /** The update server answers "update" + listing to apps older than newestVersion. */
    public String newestVersion = "3.61";
    public int listing = 1;
    /** Requests to the router since the test last set it. */
    public volatile int requests;

    private HttpServer server;
    private HttpsServer tlsServer;
    private ServerSocket tunnel;
    private static SSLContext tls;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();

    private static class Session {
        String id = UUID.randomUUID().toString(), token = newToken(), rand = "" + (int) (Math.random() * 100000);
        boolean loggedIn;
    }

    public RouterStub() {
        clients.add(new String[]{"Pixel", "192.168.225.20", "AA:BB:CC:00:11:01", "23:59:10", "Connected"});
        clients.add(new String[]{"Laptop", "192.168.225.21", "AA:BB:CC:00:11:02", "22:10:05", "Connected"});
    }

    public RouterStub start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
        tlsServer.createContext("/", this::handle);
        tlsServer.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(this::tunnel).start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + tunnel.getLocalPort());
        return this;
    }

    public void stop() {
        server.stop(0);
        tlsServer.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
    }

    /** The TLS context of the update server's certificate, which this JVM's HTTPS then trusts. */
    private static synchronized SSLContext tls() throws IOException {
        if (tls != null) return tls;
        try {
            char[] pass = "standin".toCharArray();
            File store = File.createTempFile("standin", ".p12");
            store.delete();
            store.deleteOnExit();
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(),
                    "-storetype", "PKCS12", "-storepass", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=www.update-server.example", "-ext", "SAN=dns:www.update-server.example")
                    .inheritIO().start().waitFor();
            KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, pass);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            tmf.init(keys);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            return tls = context;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Takes each connection to the proxy until stop() closes it. */
    private void tunnel() {
        try {
            while (true) {
                Socket client = tunnel.accept();
                new Thread(() -> connect(client)).start();
            }
        } catch (IOException closed) {
        }
    }

    /** Reads the CONNECT request up to its blank line, then pipes the bytes both ways to the TLS server. */
    private void connect(Socket client) {
        try {
            InputStream in = client.getInputStream();
            for (int end = 0, c = 0; end < 4; end = c == "\r\n\r\n".charAt(end) ? end + 1 : 0) {
                if ((c = in.read()) < 0) throw new IOException("closed before the CONNECT request ended");
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Socket site = new Socket(InetAddress.getLoopbackAddress(), tlsServer.getAddress().getPort());
            InputStream fromSite = site.getInputStream();
            new Thread(() -> pipe(fromSite, client, site)).start();
            pipe(in, site, client);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Copies until either side ends, then closes both. */
    private static void pipe(InputStream from, Socket to, Socket other) {
        try (to; other) {
            from.transferTo(to.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = new HashMap<>();
        String body = read(ex.getRequestBody());
        String query = ex.getRequestURI().getRawQuery();
        JSONObject json = null;
        try {
            if (body.startsWith("{")) json = new JSONObject(body);
            else parseForm(body, form);
            if (query != null) parseForm(query, form);
        } catch (Exception e) {
            throw new IOException(e);
        }
        Session s = session(ex);
        String page;
        boolean update = ex.getRequestHeaders().getFirst("Host").startsWith("www.update-server.example");
        if (!update) requests++;
        if (update) {
            page = ex instanceof HttpsExchange && path.equals("/ext/jiofi/") ? (older(form.get("av"), newestVersion) ? "update" + listing : "no") : null;
        } else if (model.equals(JMR540)) {
            page = jmr540(path, form, s);
        } else if (model.equals(M2S)) {
            page = m2s(path, form, s, ex.getRequestHeaders().getFirst("RequestVerificationToken"));
        } else {
            page = jmr1140(path, form, json, ex.getRequestHeaders().getFirst("RequestVerificationToken"));
        }
        byte[] out = (page == null ? "Not Found" : page).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.getResponseHeaders().add("Set-Cookie", "SID=" + s.id + "; Path=/");
        ex.sendResponseHeaders(page == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Session session(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String c : cookie.split(";\\s*")) {
                if (c.startsWith("SID=") && sessions.containsKey(c.substring(4))) return sessions.get(c.substring(4));
            }
        }
        Session s = new Session();
        sessions.put(s.id, s);
        return s;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        return buf.toString(StandardCharsets.UTF_8);
    }

    private static void parseForm(String text, Map<String, String> form) throws IOException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static boolean older(String version, String than) {
        String[] a = (version == null ? "0" : version).split("\\."), b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) return x < y;
        }
        return false;
    }

    private static String clock(long seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private boolean login(String name, String pass) {
        return user.equals(name) && password.equals(pass);
    }

    /** Takes an SSID of at most 32 characters and a WPA key of 8 to 63, as Wi-Fi allows. */
    private void wifi(String newSsid, String newKey) {
        if (newSsid.length() > 32 || newKey != null && (newKey.length() < 8 || newKey.length() > 63)) return;
        ssid = newSsid;
        key = newKey;
    }

    private void block(String mac, String name) {
        unblock(mac);
        blocked.add(new String[]{mac, name});
    }

    private void unblock(String mac) {
        blocked.removeIf(b -> b[0].equals(mac));
    }

    // ---- JMR540: HTML pages with script variables, form posts with a RequestVerifyToken field ----

    private String jmr540(String path, Map<String, String> form, Session s) {
        String tokenInput = "<input type=\"hidden\" id=\"RequestVerifyToken\" name=\"RequestVerifyToken\" value=\"" + s.token + "\"/>";
        switch (path) {
            case "/":
                return "<html><body><form>" + tokenInput + "</form></body></html>";
            case "/cgi-bin/en-jio/mStatus.html":
                return "<html><head><script>var sim_card_state = \"" + (attached ? "Attached" : "Detached") + "\";\n"
                        + "var imei = \"" + imei + "\";\nvar imsi = \"" + imsi + "\";\nvar msisdn = \"" + phone + "\";\nvar iccid = \"8991\";\n"
                        + "</script></head><body>"
                        + span("lProductID", JMR540) + span("lWirelessNwValue", ssid) + span("lConnDeviceValue", "" + clients.size())
                        + span("lDashCurConnValue", clock(upSeconds)) + span("pDashEngineerInform_rsrpValue", rsrp + " dBm")
                        + span("lDashBatteryQuantity", battery + "%") + span("lDashChargeStatus", charge)
                        + span("lsentPackets", totalUp) + span("lRecPackets", totalDown) + span("LIPV4AddValue", ipv4)
                        + span("LIPV6AddValue", ipv6) + span("lulCurrentDataRate", speedUp) + span("ldlCurrentDataRate", speedDown)
                        + "</body></html>";
            case "/cgi-bin/en-jio/login_check.html":
                if (s.token.equals(form.get("RequestVerifyToken")) && login(form.get("act"), form.get("pwd"))) s.loggedIn = true;
                return "<html><body>ok</body></html>";
            case "/cgi-bin/en-jio/login_Query.html":
                return "<html><body>" + (s.loggedIn ? "1" : "0") + "</body></html>";
        }
        if (!s.loggedIn) {
            return path.startsWith("/cgi-bin/en-jio/") ? "<html><script>redirect_top(\"/\");</script></html>" : null;
        }
        switch (path) {
            case "/cgi-bin/en-jio/mWiFi_Config.html":
                return "<html><script>var ssid = \"" + ssid + "\";\nvar key = \"\";\nvar key = \"" + (key == null ? "" : key)
                        + "\";\n</script><body><form>" + tokenInput + "</form></body></html>";
            case "/cgi-bin/en-jio/mWiFi_Config_Apply.html":
                if (s.token.equals(form.get("RequestVerifyToken"))) {
                    wifi(form.get("AP_SSID"), "No authentication".equals(form.get("AP_SECMODE")) ? null : form.get("WPA_PSK_KEY"));
                }
                return "<html><body>ok</body></html>";
            case "/cgi-bin/en-jio/mConnected_Devices.html":
                StringBuilder list = new StringBuilder();
                for (String[] c : clients) {
                    list.append(list.length() > 0 ? "," : "").append("{hostname:").append(c[0]).append(",MAC:").append(c[2])
                            .append(",IP:").append(c[1]).append(",Lease_Time:").append(c[3]).append(",status:").append(c[4]).append("}");
                }
                return "<html><script>var client_list = Array(" + list + ");\n</script></html>";
            case "/cgi-bin/en-jio/mWMAC.html":
                StringBuilder acl = new StringBuilder("<html><script>\n");
                for (int i = 1; i <= 16; i++) {
                    String[] b = i <= blocked.size() ? blocked.get(i - 1) : new String[]{"", ""};
                    acl.append("var wlan_paed_acl_address_").append(i).append(" = \"").append(b[1]).append("\";\n")
                            .append("var wlan_paed_acl_mac_").append(i).append(" = \"").append(b[0]).append("\";\n");
                }
                return acl + "</script><body><form>" + tokenInput + "</form></body></html>";
            case "/cgi-bin/en-jio/mWMAC_Apply.html":
                if (s.token.equals(form.get("RequestVerifyToken"))) {
                    blocked.clear();
                    for (String rule : form.get("MF_RULES_TABLES").split(";")) {
                        String[] r = rule.split(",");
                        if (r.length == 2) blocked.add(new String[]{r[1], r[0]});
                    }
                }
                return "<html><body>ok</body></html>";
        }
        return null;
    }

    private static String span(String id, String text) {
        return "<span id=\"" + id + "\">" + text + "</span>";
    }

    // ---- M2S: XML pages; admin posts carry the csrf token in the RequestVerificationToken header ----

    private String m2s(String path, Map<String, String> form, Session s, String token) {
        switch (path) {
            case "/":
                return "<html><body><input type=\"hidden\" id=\"csrf_token1\" value=\"" + s.token + "\"/></body></html>";
            case "/st_dev.w.xml":
                int status = charge.equals("Full Charged") ? 1280 : charge.equals("Charging") ? 1100 : 900;
                return xml("model", M2S, "imei", imei, "imsi", imsi, "batt_per", "" + battery, "batt_st", "" + status);
            case "/st_lte.w.xml":
                long days = upSeconds / 86400;
                String time = (days > 0 ? days + "days " : "") + clock(upSeconds % 86400);
                return xml("time", time, "rssi_info", rsrp + "dBm", "attach", attached ? "1" : "0");
            case "/mark_title.w.xml":
                return xml("title", M2S);
            case "/st_lan.w.xml":
                StringBuilder users = new StringBuilder();
                for (String[] c : clients) {
                    users.append(xml("name", c[0], "ip", c[1], "mac", c[2], "leased_time", c[3], "status", c[4]).replace("root>", "user>"));
                }
                return "<root><ssid>" + ssid + "</ssid><user_cnt>" + clients.size() + "</user_cnt>" + users + "</root>";
            case "/st_wan.w.xml":
                return xml("t_tx", totalUp, "t_rx", totalDown, "wan_ip", ipv4, "wan_ipv6", ipv6);
            case "/st_per.w.xml":
                return xml("curr_tx", speedUp, "curr_rx", speedDown);
            case "/mark_lang.w.xml":
                s.rand = "" + (int) (Math.random() * 100000);
                return xml("lang", "en", "rand", s.rand);
            case "/wxml/post_login.xml":
                s.loggedIn = s.token.equals(token) && user.equals(form.get("Name")) && md5(s.rand + password).equals(form.get("password"));
                return xml("login_check", s.loggedIn ? "3" : "1");
        }
        if (!s.loggedIn || !s.token.equals(token)) return path.startsWith("/wxml/") || path.startsWith("/mark_") ? xml("error", "login") : null;
        switch (path) {
            case "/mark_set_wifi.w.xml":
                return xml("ssid", ssid, "key", key == null ? "" : key);
            case "/wxml/setting_wifi.xml":
                wifi(form.get("ssid"), "0".equals(form.get("enc_type")) ? null : form.get("key"));
                return xml("result", "0");
            case "/mark_network.w.xml":
                StringBuilder records = new StringBuilder();
                for (int i = 0; i < 10; i++) {
                    String[] b = i < blocked.size() ? blocked.get(i) : new String[]{"", ""};
                    records.append(xml("mac", b[0], "comment", b[1], "enabled", b[0].isEmpty() ? "0" : "1").replace("root>", "record>"));
                }
                return "<root>" + records + "</root>";
            case "/wxml/set_mac.xml":
                s.token = newToken();
                return xml("token", s.token);
            case "/wxml/set_mac_apply.xml":
                if (form.size() != 31) return xml("result", "1"); // mode and ten rows of mac, dsc, sw
                blocked.clear();
                for (int i = 0; i < 10; i++) {
                    if (!form.get("mac" + i).isEmpty() && "1".equals(form.get("sw" + i))) blocked.add(new String[]{form.get("mac" + i), form.get("dsc" + i)});
                }
                return xml("result", "0");
        }
        return null;
    }

    private static String xml(String... pairs) {
        StringBuilder x = new StringBuilder("<root>");
        for (int i = 0; i < pairs.length; i += 2) x.append('<').append(pairs[i]).append('>').append(pairs[i + 1]).append("</").append(pairs[i]).append('>');
        return x.append("</root>").toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- JMR1140: JSON over cgi-bin/qcmap_*; form "Load" requests answer JSON inside <body> ----

    private String jmr1140(String path, Map<String, String> form, JSONObject json, String headerToken) {
        try {
            if (path.equals("/cgi-bin/qcmap_auth") && json != null) {
                boolean ok = login(json.optString("user"), json.optString("pwd"));
                String token = ok ? newToken() : "";
                if (ok) tokens.add(token);
                return new JSONObject().put("result", ok ? "0" : "1").put("token", token).put("level", ok ? "1" : "").toString();
            }
            if (!path.equals("/cgi-bin/qcmap_web_cgi")) return null;
            if (json == null) {
                JSONObject page = load(form.get("Page").replace("^", ""), tokens.contains(form.get("token")));
                return "<html><body>" + (page == null ? "{\"result\":\"AUTH_FAIL\"}" : page.toString()) + "</body></html>";
            }
            if (!tokens.contains(headerToken)) return "{\"result\":\"AUTH_FAIL\"}";
            switch (json.getString("Page")) {
                case "SetWiFi_Setting":
                    wifi(json.getString("ssid"), json.getString("wifi_security").equals("Open") ? null : json.getString("wpa_security_key"));
                    break;
                case "GetMacFilter":
                    JSONArray entries = new JSONArray();
                    for (String[] b : blocked) entries.put(new JSONObject().put("status", "DENY").put("mac_address", b[0]));
                    return new JSONObject().put("Page", "GetMacFilter").put("entries", entries).toString();
                case "SetMacFilter":
                    if (json.getString("op").equals("ADD")) block(json.getString("mac_address"), "");
                    else unblock(json.getString("mac_address"));
                    break;
            }
            return "{\"result\":\"SUCCESS\"}";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject load(String page, boolean loggedIn) throws Exception {
        JSONObject j = new JSONObject().put("Mask", "0").put("result", "SUCCESS");
        switch (page) {
            case "GetDeviceDetails":
                fill(j, "local_time", "sync_pc", "time_zone", "daylt_save_time", "odm", "name", "serial_no", "firmware_ver",
                        "firmware_creation_date", "hardware_ver", "primary_mac_id", "oui_device", "device_make", "device_model", "frequency_band_support");
                return j.put("product_id", JMR1140).put("model_no", JMR1140).put("imei", imei).put("imsi", imsi)
                        .put("battery_level", "" + battery).put("battery_status", charge).put("msisdn", phone);
            case "GetLTEStatus":
                fill(j, "signal_strength", "operating_mode", "operating_band", "bandwidth", "earfcn", "active_cell_id", "plmn", "apn_in_use",
                        "gcellid_pcellid", "eCellid", "ecgi", "rsrq", "rssi", "sinr", "cinr", "tx_rate_total_data_transferred",
                        "rx_rate_total_data_received", "ul_operator_limit", "dl_operator_limit");
                return j.put("connected_status", attached ? "Attached" : "Detached").put("connection_time", clock(upSeconds)).put("rsrp", "" + rsrp);
            case "GetLANInfo":
                fill(j, "lan_operating_mode", "host_ip_addr", "host_subnet_mask", "gateway_ip", "connection_up_time", "mac_addr");
                JSONArray entries = new JSONArray();
                for (String[] c : clients) {
                    entries.put(new JSONObject().put("name", c[0]).put("ipv4", c[1]).put("mac", c[2]).put("time", c[3]).put("status", c[4]));
                }
                return j.put("client_count", "" + clients.size()).put("connected_client_count", "" + clients.size()).put("entries", entries);
            case "GetWANInfo":
                fill(j, "wan_status", "total_data_used", "wan_operation_mode", "wan_connection_mode", "wan_mac", "host_name", "multi_pdn",
                        "ipv4_subnet", "ipv4_gateway", "ipv4_primary", "ipv4_secondary", "ipv6_subnet", "ipv6_gateway", "ipv6_primary",
                        "ipv6_secondary", "channel", "packet_loss");
                return j.put("ipv4_addr", ipv4).put("ipv6_addr", ipv6).put("total_data_used_ulink", totalUp).put("total_data_used_dlink", totalDown);
            case "GetSystemPerformance":
                fill(j, "monitor_period", "cpu_cur_usg", "cpu_max_usg", "cpu_min_usg", "cpu_usg_threshold", "mem_cur_usg", "mem_max_usg",
                        "mem_min_usg", "mem_usg_threshold", "uplink_max_usg", "uplink_min_usg", "dwlink_max_usg", "dwlink_min_usg",
                        "firewall", "restart_reason");
                return j.put("device_time", clock(upSeconds)).put("uplink_cur_usg", speedUp).put("dwlink_cur_usg", speedDown);
            case "GetWiFi_Setting":
                if (!loggedIn) return null;
                return j.put("ssid", ssid).put("wifi_security", key == null ? "Open" : "WPA2PSK").put("wpa_security_key", key == null ? "" : key);
        }
        return null;
    }

    /** Fields the app reads but shows nowhere. */
    private static void fill(JSONObject j, String... keys) throws Exception {
        for (String k : keys) j.put(k, "-");
    }
}
