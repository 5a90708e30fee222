/*
 * Talks to a portable router's web interface over HTTP: it scrapes values out of page HTML and
 * script text with Jsoup and string splits, and posts form data to change settings. The static
 * Connect checks the status page's product ID and records the result in the shared static is_this
 * flag. Instance methods share one UrlConnection, UC, for cookies and the RequestVerifyToken.
 * Login, GetCurrent_SSIDandPassword and Get_BlockedDevices store a fresh token in UC, and
 * Change_SSIDPASSWORD, BlockDevice and UnBlockDevice send whatever token UC holds, so a reading
 * call has to come before each write. FillData builds a DeviceProperties from the status page.
 */
package com.dalvirix.jiofi_manager.Devices;

import android.content.Context;

import com.dalvirix.jiofi_manager.helper.JF;
import com.dalvirix.jiofi_manager.helper.UrlConnection;
import com.dalvirix.jiofi_manager.helper.basics;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class JioFi2 {
    /**
     * Compared against the #lProductID text of the status page in Connect.
     */
    public static final String Model_Number = "JMR540";

    private static final String URL_HOME = "http://jiofi.local.html/cgi-bin/en-jio/mStatus.html";
    private static String URI_HOME = "http://jiofi.local.html/mark_title.w.xml";
    private static String URI_LTE = "http://jiofi.local.html/st_lte.w.xml";
    private static String URI_LAN = "http://jiofi.local.html/st_lan.w.xml";
    private static String URI_WAN = "http://jiofi.local.html/st_wan.w.xml";
    private static String URI_DEVICE = "http://jiofi.local.html/st_dev.w.xml";
    private static String URI_SYSTEMPERFORMANCE = "http://jiofi.local.html/st_per.w.xml";
    /**
     * Replaced by a new object on each FillData call and filled by Prase_Home.
     */
    DeviceProperties dp;

    /**
     * Static, so it reflects the most recent Connect call for every instance; it is set true only
     * when the product ID matched.
     */
    public static Boolean is_this = false;

    private final String URL_LOGIN_M2S = "http://jiofi.local.html/wxml/post_login.xml";
    String URL_GETRAND = "http://jiofi.local.html/mark_lang.w.xml";

    private final String URL_LOGIN_JMR540 = "http://jiofi.local.html/cgi-bin/en-jio/login_check.html";
    private final String URL_CHANGEPASS_JMR540 = "http://jiofi.local.html/cgi-bin/en-jio/mWiFi_Config_Apply.html";
    private final String URI_JRM540_GET_BLOCKED_DEVICES = "http://jiofi.local.html/cgi-bin/en-jio/mWMAC.html";
    private final String URI_JMR540_BLOCKDEVICE = "http://jiofi.local.html/cgi-bin/en-jio/mWMAC_Apply.html";

    public String LAN_ssid;
    public String LAN_user_cnt;
    public String LTE_attach;
    public String LTE_time;
    public String LTE_rssi_info;
    public String DEVICE_batt_per;
    public String DEVICE_batt_st;
    public String DEVICE_model;
    public String DEVICE_imei;
    public String DEVICE_imsi;
    public String DEVICE_PhoneNumber;
    public String WAN_t_tx;
    public String WAN_t_rx;
    public String WAN_wan_ip;
    public String WAN_wan_ipv6;
    public String SYSTEM_curr_tx;
    public String SYSTEM_curr_rx;

    public String ssid;
    public String wpa_security_key;

    public UrlConnection UC;

    public JioFi2(UrlConnection UC) {
        this.UC = UC;
    }

    /**
     * Returns true only when the page loads and its #lProductID text equals Model_Number; a
     * network error or a missing element is caught, clears is_this and yields false.
     */
    public static Boolean Connect() {
        Boolean IsConnected = false;
        try {
            String RES_DEVICE = basics.GET(URL_HOME);
            System.out.println("JioFi3 > Connect > Res = " + RES_DEVICE);
            Document doc = Jsoup.parse(RES_DEVICE, "", Parser.xmlParser());
            String DeviceModel = doc.select("#lProductID").get(0).text();
            System.out.println("JioFi3 > Connect > DeviceModel = " + DeviceModel);
            if (DeviceModel.equals(Model_Number)) {
                is_this = true;
                IsConnected = true;
            } else {
                is_this = false;
            }

        } catch (Exception ex) {
            is_this = false;
            ex.printStackTrace();
        }
        return IsConnected;
    }

    /**
     * Nothing here catches parse errors, so a page without one of the expected ids makes
     * Prase_Home throw out of FillData.
     */
    public DeviceProperties FillData() throws IOException {
        dp = new DeviceProperties();
        String RES_HOME = basics.GET(URL_HOME);
        System.out.println("JioFi3 > PraseHome > Res = " + RES_HOME);
        Prase_Home(RES_HOME);
        return dp;
    }

    private boolean Prase_Home(String res) {
        Document doc = Jsoup.parse(res, "", Parser.xmlParser());

        // Connected clients are not read from this page; GetConnectedDevices fetches them
        // separately.
        dp.AllUsers = new ArrayList<>();

        dp.LAN_ssid = doc.select("#lWirelessNwValue").get(0).text();
        dp.LAN_user_cnt = doc.select("#lConnDeviceValue").get(0).text();

        // Stored as a flag string: "1" when the parsed sim_card_state text contains "Attached",
        // otherwise "0".
        dp.LTE_attach = basics.PraseVar(res, "sim_card_state").contains("Attached") ? "1" : "0";
        dp.LTE_time = doc.select("#lDashCurConnValue").get(0).text();
        // Strips spaces and the unit, e.g. "-95 dBm" becomes "-95".
        dp.LTE_rssi_info = doc.select("#pDashEngineerInform_rsrpValue").get(0).text().replace(" ", "").replace("dBm", "");

        // Drops the percent sign, e.g. "80%" becomes "80".
        dp.DEVICE_batt_per = doc.select("#lDashBatteryQuantity").get(0).text().replace("%", "");
        dp.DEVICE_batt_st = doc.select("#lDashChargeStatus").get(0).text();
        dp.DEVICE_model = doc.select("#lProductID").get(0).text();
        // imei, imsi and phone number are script variables between "var imei" and "var iccid"
        String[] T1 = res.split("var imei");
        // T1[1] exists only if the page contains "var imei"; otherwise this throws.
        T1 = T1[1].split("var iccid");
        // Takes the first three quoted assignments in order, e.g. ` = "111"; var b = "222"; var c
        // = "333";` splits so that T2[1..3] start with 111, 222 and 333, each cut at its closing
        // quote below.
        String[] T2 = T1[0].split("= \"");
        dp.DEVICE_imei = T2[1].split("\"")[0];
        dp.DEVICE_imsi = T2[2].split("\"")[0];
        dp.DEVICE_PhoneNumber = T2[3].split("\"")[0];

        dp.WAN_t_tx = doc.select("#lsentPackets").get(0).text();
        dp.WAN_t_rx = doc.select("#lRecPackets").get(0).text();
        dp.WAN_wan_ip = doc.select("#LIPV4AddValue").get(0).text();
        dp.WAN_wan_ipv6 = doc.select("#LIPV6AddValue").get(0).text();
        dp.SYSTEM_curr_tx = doc.select("#lulCurrentDataRate").get(0).text();

        dp.SYSTEM_curr_rx = doc.select("#ldlCurrentDataRate").get(0).text();
        return true;
    }

    /**
     * Returns the text of the first <rand> element, or null when the request or the lookup fails.
     */
    private String GetRand() {
        String val = null;
        try {
            String RES_DEVICE = UC.PostData(URL_GETRAND, null);
            System.out.println("Result GETRAND " + RES_DEVICE);
            Document doc = Jsoup.parse(RES_DEVICE, "", Parser.xmlParser());
            val = doc.select("rand").get(0).text();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return val;
    }

    /**
     * MD5 of the string's bytes in the platform default charset, returned as 32 lowercase hex
     * characters.
     */
    public static String EncryptData(String Data) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(Data.getBytes());
        byte[] byteData = md.digest();
        return ConvertByte(byteData);
    }

    private static String ConvertByte(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte aB : b) {
            // Adding 0x100 forces three hex digits so substring(1) keeps a zero-padded pair, e.g.
            // byte 0x0A gives 0x10A, "10a", then "0a".
            sb.append(Integer.toString((aB & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    /**
     * Every false result, including a parse failure inside the try, first calls
     * MBL.CallEnd_InvalidUsernamePassword.
     */
    public boolean Login(String Username, String Password,JF.Main_Backlistner MBL) {
        String RES_HOME = UC.PostData("http://jiofi.local.html/", null);
        Document doc = Jsoup.parse(RES_HOME, "", Parser.xmlParser());
        // The token from the root page is sent with the credentials and is needed for the login
        // post to be accepted.
        UC.RequestVerificationToken = doc.getElementById("RequestVerifyToken").val();


        HashMap<String, String> params = new HashMap<>();
        params.put("act", Username);
        params.put("pwd", Password);
        params.put("RequestVerifyToken", UC.RequestVerificationToken);

        // The reply to the login post is ignored; success is judged from the settings page
        // requested next.
        UC.PostData(URL_LOGIN_JMR540, params);
        String RES_LOGIN = UC.PostData("http://jiofi.local.html/cgi-bin/en-jio/mWiFi_Config.html", params);
        doc = Jsoup.parse(RES_LOGIN, "", Parser.xmlParser());
        try {
            Elements elements = doc.select("input[name=RequestVerifyToken]");
            // Swaps in the token from the settings page so later write calls send a current one.
            UC.RequestVerificationToken = elements.first().attr("value");

            // A page that redirects to "/" means the session is not logged in, so control falls
            // through to the false path.
            if (!RES_LOGIN.contains("redirect_top(\"/\")")) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        MBL.CallEnd_InvalidUsernamePassword();
        return false;
    }

    /**
     * Returns UC with the refreshed token and sets the ssid and wpa_security_key fields; a failed
     * variable parse is only printed and leaves those fields as they were.
     */
    public UrlConnection GetCurrent_SSIDandPassword() {
        String RES_LOGIN = UC.PostData("http://jiofi.local.html/cgi-bin/en-jio/mWiFi_Config.html", null);
        Document doc = Jsoup.parse(RES_LOGIN, "", Parser.xmlParser());
        Elements elements = doc.select("input[name=RequestVerifyToken]");
        UC.RequestVerificationToken = elements.first().attr("value");
        try {
            ssid = basics.PraseVar(RES_LOGIN, "ssid");
            wpa_security_key = basics.PraseVar(RES_LOGIN, "key", 2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return UC;
    }

    public ArrayList<ArrayList<String>> GetConnectedDevices() {
        String RES = UC.PostData("http://jiofi.local.html/cgi-bin/en-jio/mConnected_Devices.html", null);
        // Strips the "Array(" prefix, and the next line drops the final character, the closing
        // parenthesis.
        String Json_Clints = basics.PraseVar(RES, "client_list").replace("Array(", "");
        String F_Json_Clints = Json_Clints.substring(0, Json_Clints.length() - 1);
        ArrayList<ArrayList<String>> AllUsers = new ArrayList<>();


        try {
            // Example: `{a:1,MAC:m,c:3,Lease_Time:t,e:5}` splits on "{" to an empty first piece,
            // skipped by starting at 1, then yields the row [1, 3, m, t, 5].
            String[] T1 = F_Json_Clints.split("\\{");
            for (int i = 1; i < T1.length; i++) {
                String[] SigleUser = T1[i].replace("},", "").replace("}", "").split(",");
                ArrayList<String> User = new ArrayList<>();
                User.add(SigleUser[0].split(":")[1]);
                User.add(SigleUser[2].split(":")[1]);
                // MAC and lease time strip their labels instead of using split(":")[1], because
                // their values can contain colons that split would cut off.
                User.add(SigleUser[1].replace("MAC:", "").replace("MAC :", "")); //Mac Address
                User.add(SigleUser[3].replace("Lease_Time:", "").replace("Lease_Time :", "")); //Lease Time
                User.add(SigleUser[4].split(":")[1]);
                AllUsers.add(User);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return AllUsers;
    }

    /**
     * A null Password makes an open network; WPA_PSK_KEY is still sent with a placeholder value.
     * Request failures are only printed, and UC is returned either way.
     */
    public UrlConnection Change_SSIDPASSWORD(String SSID, String Password) {

        HashMap<String, String> params = new HashMap<>();
        params.put("RequestVerifyToken", UC.RequestVerificationToken);
        params.put("AP_ENABLE", "1");
        params.put("AP_HIDE", "0");
        params.put("AP_CHMODE", "b+g+n");
        params.put("AP_PRIMARY_CH", "0");
        params.put("CWMPAP1WMMENABLE", "1");
        params.put("PMM_SUSPEND_SYSTEM_TIMER_ENABLE", "1");
        params.put("PMM_SUSPEND_SYSTEM_TIMER", "30");
        params.put("AP_CYPHER_WPA", "AES");
        params.put("AP_SSID", SSID);
        if (Password != null) {
            params.put("AP_SECMODE", "WPA-PSK/WPA2-PSK");
            params.put("WPA_PSK_KEY", Password);
        } else {
            params.put("WPA_PSK_KEY", "aaaabbbb");
            params.put("AP_SECMODE", "No authentication");
        }
        try {
            Connection.Response response = Jsoup.connect(URL_CHANGEPASS_JMR540).cookies(UC.cookies).data(params).method(Connection.Method.POST).timeout(6000).userAgent(UC.USER_AGENT)
                    .header("Refere", "http://jiofi.local.html/cgi-bin/en-jio/mWiFi_Config.html").header("Origin", "http://jiofi.local.html")
                    .execute();
            // Merges the returned cookies into UC so later UC requests carry the updated session.
            UC.cookies.putAll(response.cookies());
            String RES = response.parse().toString();
            // The login_Query reply is only printed, not checked.
            RES = Jsoup.connect("http://jiofi.local.html/cgi-bin/en-jio/login_Query.html").cookies(UC.cookies).method(Connection.Method.POST).timeout(6000).userAgent(UC.USER_AGENT)
                    .header("Refere", "http://jiofi.local.html/").header("Origin", "http://jiofi.local.html")
                    .execute().parse().toString();
            System.out.println(" JioFi 2 > ChangeSSIDPASSWORD > RES = " + RES);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return UC;
    }

    /**
     * Each row is [addrss[2], addrss[0], "1"]; BlockDevice and UnBlockDevice treat index 0 as the
     * MAC and index 1 as the description. E.g. text `x", "y"` after the marker gives addrss = [x,
     * ", ", y], so the row is [y, x, "1"].
     */
    public ArrayList<ArrayList<String>> Get_BlockedDevices(Context context) {
        ArrayList<ArrayList<String>> BlockedDevices = new ArrayList<>();
        String RES = UC.PostData(URI_JRM540_GET_BLOCKED_DEVICES, null);
        String[] addrss;

        // blockednumber goes up after every slot, so an empty slot is skipped and the later ones
        // are still read.
        int blockednumber = 1;
        for (int x = 0; x < 16; x++) {
            ArrayList<String> User = new ArrayList<>();
            // Expects all 16 slot markers on the page; a missing one throws out of this method.
            addrss = RES.split("wlan_paed_acl_address_" + blockednumber + " = \"")[1].split("\"");
            // A slot is kept only when its first quoted value is longer than 2 characters.
            if (addrss[0].length() > 2) {
                User.add(addrss[2]);
                User.add(addrss[0]);
                User.add("1");
                BlockedDevices.add(User);
            }
            blockednumber++;

        }
        Document doc = Jsoup.parse(RES, "", Parser.xmlParser());
        Elements elements = doc.select("input[name=RequestVerifyToken]");
        // Refreshes the token that BlockDevice and UnBlockDevice send.
        UC.RequestVerificationToken = elements.first().attr("value");

        return BlockedDevices;
    }

    /**
     * Rebuilds and posts the whole rule table as "description,MAC;" entries, adding the new MAC
     * unless it is already listed. E.g. existing [[m1,d1,1]] plus m2/d2 posts "d1,m1;d2,m2;". A
     * null or empty MAC returns without posting.
     */
    public void BlockDevice(String MAC_Address, String MacDesc, ArrayList<ArrayList<String>> Blocked_Device) {
        if (MAC_Address == null || MAC_Address.length() < 1) {
            return;
        }
        String Final_Param = "";
        if (Blocked_Device.size() == 0) {
            Final_Param += MacDesc + "," + MAC_Address + ";";
        } else {
            Boolean is_already_found = false;
            for (ArrayList<String> User : Blocked_Device) {
                if (User.get(0).equals(MAC_Address)) {
                    is_already_found = true;
                }
                Final_Param += User.get(1) + "," + User.get(0) + ";";
            }
            if (!is_already_found) {
                Final_Param += MacDesc + "," + MAC_Address + ";";
            }
        }

        HashMap<String, String> Params = new HashMap<>();
        Params.put("RequestVerifyToken", UC.RequestVerificationToken);
        Params.put("MACFILTER_ENABLE", "1");
        Params.put("MACFILTER_MODE", "0");
        Params.put("MF_RULES_TABLES", Final_Param);

        UC.PostData(URI_JMR540_BLOCKDEVICE, Params);

    }

    /**
     * Posts the table without every row whose MAC matches, so duplicates are all removed, and
     * removing the only entry posts an empty table.
     */
    public void UnBlockDevice(String MAC_Address, ArrayList<ArrayList<String>> Blocked_Device) {
        String Final_Param = "";
        if (Blocked_Device.size() != 0) {
            for (ArrayList<String> User : Blocked_Device) {
                if (!User.get(0).equals(MAC_Address)) {
                    Final_Param += User.get(1) + "," + User.get(0) + ";";
                }
            }
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("RequestVerifyToken", UC.RequestVerificationToken);
        params.put("MACFILTER_ENABLE", "1");
        params.put("MACFILTER_MODE", "0");
        params.put("MF_RULES_TABLES", Final_Param);

        String RES = UC.PostData(URI_JMR540_BLOCKDEVICE, params);
        System.out.println("RES_BLOCK= " + RES);

    }
}
