/*
 * Checks whether the device answering on the local status host reports model "M2S", gathers its
 * status pages into a DeviceProperties, and logs in to it. FillData fetches six XML pages first
 * and then hands each to a Prase_ method; every parser writes into the shared dp field that
 * FillData has just created. Login runs in a fixed order: it fetches a rand value, reads a token
 * from the home page into the shared UC, then posts the username, the hashed password and the
 * rand. Connect is static and records its outcome in the static is_this flag.
 */
package com.dalvirix.jiofi_manager.Devices;

import com.dalvirix.jiofi_manager.helper.JF;
import com.dalvirix.jiofi_manager.helper.UrlConnection;
import com.dalvirix.jiofi_manager.helper.basics;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class JioFi3 {
    public UrlConnection UC;
    public final static String Model_Number = "M2S";
    private static String URI_HOME = "http://jiofi.local.html/mark_title.w.xml";
    private static String URI_LTE = "http://jiofi.local.html/st_lte.w.xml";
    private static String URI_LAN = "http://jiofi.local.html/st_lan.w.xml";
    private static String URI_WAN = "http://jiofi.local.html/st_wan.w.xml";
    private static String URI_DEVICE = "http://jiofi.local.html/st_dev.w.xml";
    private static String URI_SYSTEMPERFORMANCE = "http://jiofi.local.html/st_per.w.xml";
    public static Boolean is_this = false;

    /**
     * Returns true only when the first model element equals Model_Number. Any failure, whether
     * network, parsing or a missing model element (get(0) on an empty selection throws), is
     * caught, logged and reported as false, with is_this cleared.
     */
    public static Boolean Connect(){
        String RES_DEVICE;
        try {
            RES_DEVICE = basics.GET(URI_DEVICE);
            Document doc = Jsoup.parse(RES_DEVICE, "", Parser.xmlParser());
            String Model = doc.select("model").get(0).text();
            Boolean is = Model.equals(Model_Number);
            if(is){is_this = true; return true;}
            else {is_this= false; return false;}

        } catch (Exception e) {
            is_this = false; e.printStackTrace();
            return false;}
    }
    /**
     * Replaced on each FillData call and returned from it; the Prase_ methods dereference it, so
     * they can only run after FillData has assigned it.
     */
    DeviceProperties dp;
    /**
     * All six pages are fetched before any parsing, so a failed GET stops the call before dp is
     * touched by a parser. A page without an expected element throws an unchecked
     * IndexOutOfBoundsException out of here.
     */
    public DeviceProperties FillData() throws IOException {
        dp = new DeviceProperties();
        String RES_LTE,RES_HOME,RES_LAN,RES_WAN,RES_DEVICE,RES_SYSTEM;

            RES_LTE = basics.GET(URI_LTE);
            RES_HOME = basics.GET(URI_HOME);
            RES_LAN = basics.GET(URI_LAN);
            RES_WAN = basics.GET(URI_WAN);
            RES_DEVICE = basics.GET(URI_DEVICE);
            RES_SYSTEM = basics.GET(URI_SYSTEMPERFORMANCE);

        Prase_Home(RES_HOME);
        Prase_LTE(RES_LTE);
        Prase_LAN(RES_LAN);
        Prase_WAN(RES_WAN);
        Prase_DEVICE(RES_DEVICE);
        Prase_SYSTEM(RES_SYSTEM);
        return dp;

    }
    private boolean Prase_Home(String res){
        // The home page is only parsed; nothing is read from it
        Jsoup.parse(res, "", Parser.xmlParser());
        return true;
    }
    private boolean Prase_LTE(String res) {
        Document doc = Jsoup.parse(res, "", Parser.xmlParser());
            //// ---- For Time --- ///
            String Time = doc.select("time").get(0).text();
            String TV_TEXT = "";
            // Splitting on ":" puts any day prefix into Hours, so the day text is handled inside
            // the Hours branch below.
            String Hours = Time.split(":")[0];
            String Min = Time.split(":")[1];
            String Sec = Time.split(":")[2];

            // Worked example: "00:00:07" skips hours and minutes and gives "07 Sec ". "01:00:05"
            // gives "01 Hour 00 Mins 05 Sec ", because minutes are shown whenever hours are
            // nonzero.
            if (!Hours.equals("00")) {
                if (Hours.contains("days")) {
                    if (Hours.startsWith("1days")) {
                        Hours = Hours.replace("1days", "1 Day");
                        // The singular "Hour" is chosen from the last two characters of the
                        // rewritten day-and-hour text, so both "01" and "00" read as "Hour".
                        TV_TEXT += Hours + ((Hours.endsWith("01") || Hours.endsWith("00")) ? " Hour " : " Hours ");
                    } else {
                        Hours = Hours.replace("days", " Days");
                        TV_TEXT += Hours + ((Hours.endsWith("01") || Hours.endsWith("00")) ? " Hour " : " Hours ");
                    }
                } else {
                    if (Hours.length() == 2 && Hours.equals("01")) {
                        TV_TEXT += Hours + " Hour ";
                    } else {
                        TV_TEXT += Hours + " Hours ";
                    }
                }
            }

            if (!Min.equals("00")||!Hours.equals("00")) {
                TV_TEXT += Min + (Min.equals("01") ? " Min " : " Mins ");
            }
            TV_TEXT += Sec + " Sec ";

            dp.LTE_time = TV_TEXT;
            //// ---- For SignalRssi --- ///
            String oSignal = doc.select("rssi_info").get(0).text();
            // Keeps only the text before the first comma and removes the unit; for example
            // "-65dBm,x" becomes "-65".
            oSignal = oSignal.split(",")[0].replace("dBm", "");
            dp.LTE_rssi_info =oSignal;
            //// ---- For Attach --- ///
            dp.LTE_attach = doc.select("attach").get(0).text();

        return true;
    }
    private boolean Prase_LAN(String res){
        // A new list is created on each parse, so users from an earlier FillData call do not carry
        // over. Each user becomes five strings in a fixed order: name, ip, mac, leased_time,
        // status.
        dp.AllUsers = new ArrayList<>();
        Document doc = Jsoup.parse(res, "", Parser.xmlParser());
            dp.LAN_ssid = doc.select("ssid").get(0).text();
            // Stored as the page reports it; the count is not compared with the number of user
            // elements parsed below.
            dp.LAN_user_cnt = doc.select("user_cnt").get(0).text();
            Elements Users = doc.select("user");
            for (Element e : Users) {
                ArrayList<String> User = new ArrayList<>();
                System.out.println(" name = " + e.select("name").text());
                // A missing child tag yields an empty string here rather than an exception, since
                // jsoup's text() on an empty selection returns "".
                User.add(e.select("name").text());
                User.add(e.select("ip").text());
                User.add(e.select("mac").text());
                User.add(e.select("leased_time").text());
                User.add(e.select("status").text());
                dp.AllUsers.add(User);
            }
        return true;
    }
    private boolean Prase_WAN(String res){
        Document doc = Jsoup.parse(res, "", Parser.xmlParser());
            dp.WAN_t_tx = doc.select("t_tx").get(0).text();
            dp.WAN_t_rx = doc.select("t_rx").get(0).text();
            dp.WAN_wan_ip = doc.select("wan_ip").get(0).text();
            dp.WAN_wan_ipv6 = doc.select("wan_ipv6").get(0).text();
        return true;
    }
    private boolean Prase_DEVICE(String res){
        Document doc = Jsoup.parse(res, "", Parser.xmlParser());
            dp.DEVICE_model = doc.select("model").get(0).text();
            dp.DEVICE_imei = doc.select("imei").get(0).text();
            dp.DEVICE_imsi = doc.select("imsi").get(0).text();
            dp.DEVICE_batt_per = doc.select("batt_per").get(0).text();
            String Status = doc.select("batt_st").get(0).text();
            // A non-numeric batt_st makes parseInt throw NumberFormatException, which propagates
            // out of FillData.
            int iStatus = Integer.parseInt(Status);
            // 1280 is checked before the >1000 test, so it maps to "Full Charged" and not
            // "Charging"; for example 1100 gives "Charging" and 900 "Discharging".
            if(iStatus==1280){Status="Full Charged";}
            else if(iStatus>1000){ Status="Charging";}
            else {Status = "Discharging";}
            dp.DEVICE_batt_st = Status;
        return true;
    }
    private boolean Prase_SYSTEM(String res){
        Document doc = Jsoup.parse(res, "", Parser.xmlParser());
            dp.SYSTEM_curr_tx = doc.select("curr_tx").get(0).text();
            dp.SYSTEM_curr_rx = doc.select("curr_rx").get(0).text();
        return true;
    }



    private final String URL_HOME =  "http://jiofi.local.html/";
    private final String URL_LOGIN_M2S = "http://jiofi.local.html/wxml/post_login.xml";

    public JioFi3(UrlConnection UC) {
        this.UC = UC;
    }

    String URL_GETRAND = "http://jiofi.local.html/mark_lang.w.xml";
    /**
     * Returns null on any failure; Login treats null as a failed login and returns false without
     * calling the callback.
     */
    private String GetRand() {
        String RES_DEVICE,rand;
        try {
            RES_DEVICE = UC.PostData(URL_GETRAND, null);
            System.out.println("Result GETRAND " + RES_DEVICE);
            Document doc = Jsoup.parse(RES_DEVICE, "", Parser.xmlParser());
            rand = doc.select("rand").get(0).text();
        } catch (Exception e) {
            e.printStackTrace();
            rand = null;
        }
        return rand;
    }

    public static String EncryptData(String text) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.update(text.getBytes());
        return ConvertByte(messageDigest.digest());
    }

    /**
     * Each byte is masked to 0–255 and offset by 0x100, so its hex form always has three digits;
     * dropping the first digit leaves a zero-padded lowercase pair. Example: 0x0a becomes 0x10a,
     * "10a", "0a".
     */
    private static String ConvertByte(byte[] messageDigest) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte aMd5 : messageDigest) {
            stringBuilder.append(Integer.toString((aMd5 & 0xff) + 0x100, 16).substring(1));
        }
        return stringBuilder.toString();
    }

    public boolean Login(String Username, String Password, JF.Main_Backlistner MBL){
        String Rand = GetRand();
        if (Rand == null) return false;
        Boolean LoginStatus = false;

        String RES_HOME = UC.PostData(URL_HOME , null);
        Document doc = Jsoup.parse(RES_HOME, "", Parser.xmlParser());
            // The token is stored on the shared UC, so it is set before the login post is made
            // through the same object. The home page must contain an element with id csrf_token1.
            UC.RequestVerificationToken = doc.getElementById("csrf_token1").val();

        String EPassword = null;
        // The password is hashed together with the rand value fetched above, and that same rand is
        // posted with it. If GetRand failed, Login has already returned false without reporting
        // invalid credentials.
        try { EPassword = JioFi3.EncryptData(Rand + Password); } catch (NoSuchAlgorithmException e) { e.printStackTrace();}
        HashMap<String, String> params = new HashMap<>();
        params.put("Name", Username);
        params.put("password", EPassword);
        params.put("rand",Rand);
        String RES_LOGIN = UC.PostData(URL_LOGIN_M2S,params);
        System.out.println("RES_LOGIN = "+RES_LOGIN);
        Document Dloginstatus = Jsoup.parse(RES_LOGIN, "", Parser.xmlParser());
        // Only the text "3" in the first login_check element counts as success; any other value
        // triggers the invalid-credentials callback before returning false.
        LoginStatus = Dloginstatus.select("login_check").get(0).text().equals("3");
        if(!LoginStatus){MBL.CallEnd_InvalidUsernamePassword();return false;}

        return true;
    }
}
