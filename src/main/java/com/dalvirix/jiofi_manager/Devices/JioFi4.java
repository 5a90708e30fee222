/*
 * Reads status from a JioFi hotspot and changes its Wi-Fi, login and MAC filter settings through
 * HTTP POSTs to its CGI endpoints, parsing the JSON replies. The static Connect and RequestJioFi4
 * need no instance: RequestJioFi4 posts a form, parses the reply as XML with Jsoup and returns the
 * text of the first body element. An instance shares one UrlConnection with its caller; Login
 * stores the session token on it, and GetCurrent_SSIDandPassword sends that token. FillData builds
 * a new DeviceProperties and runs five fetches in a fixed order, each filling its own fields.
 */
package com.dalvirix.jiofi_manager.Devices;

import android.content.Context;

import com.dalvirix.jiofi_manager.helper.JF;
import com.dalvirix.jiofi_manager.helper.UrlConnection;
import com.dalvirix.jiofi_manager.helper.basics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class JioFi4 {

    String token = "";
    public UrlConnection UC;
    /**
     * Reset to false at the start of every Change_SSIDPASSWORD call and set true only when the
     * router answers SUCCESS, so callers should read it after that call returns.
     */
    public boolean is_changed=false;
    /**
     * Replaced by each FillData call; the private Fetch_ methods write into it, so they depend on
     * FillData creating it first.
     */
    DeviceProperties dp;

    public final static String Model_Number = "JMR1140";
    /**
     * Static, so it is shared by all instances; Connect writes it on every call.
     */
    public static Boolean is_this = false;
    /**
     * Asks for device details with mask and token both "0" and compares product_id with
     * Model_Number, e.g. "JMR1140" gives true. Any exception, such as a null reply, non-JSON text
     * or a missing product_id key, is caught and yields false.
     */
    public static boolean Connect(){
        boolean isConnected=false;try {
            String RES_DEVICE = RequestJioFi4(PAGE_GetDeviceDetails, "0", "0");
            JSONObject json = new JSONObject(RES_DEVICE);
            String product_id = json.getString("product_id");
            System.out.println("product_id = " + product_id + " & MN = " + Model_Number);
            if (product_id.equals(Model_Number)) {is_this = true;isConnected=true;} else is_this = false;
        }catch(Exception e){is_this = false;e.printStackTrace();}
        return isConnected;
    }
    /**
     * Login posts to the auth endpoint; every other request in this class goes to the main CGI
     * endpoint.
     */
    public final static String URI_LOGIN = "http://jiofi.local.html/cgi-bin/qcmap_auth";
    public final static String URI_MAIN = "http://jiofi.local.html/cgi-bin/qcmap_web_cgi";
    /**
     * Page names sent as the Page value; the Get pages for status go through RequestJioFi4, while
     * GetMacFilter and the Set pages are sent as JSON through the instance's UrlConnection.
     */
    public final static String PAGE_GetDeviceDetails = "GetDeviceDetails";
    public final static String PAGE_GetLANInfo = "GetLANInfo";
    public final static String PAGE_GetLTEStatus = "GetLTEStatus";
    public final static String PAGE_GetSystemPerformance = "GetSystemPerformance";
    public final static String PAGE_GetWANInfo = "GetWANInfo";
    public final static String PAGE_GetMacFilter = "GetMacFilter";
    public final static String PAGE_SetMacFilter = "SetMacFilter";
    public final static String PAGE_GetWiFi_Setting = "GetWiFi_Setting";
    public final static String PAGE_SetWiFi_Setting = "SetWiFi_Setting";
    /**
     * Returns null if the post or the body extraction throws, so callers must cope with a null
     * result. It uses a new UrlConnection each time rather than the instance's.
     */
    public static String RequestJioFi4(String Page, String Mask, String Token) {
        String s=null;
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("type", "Load");
            // A caret is appended to Page and mask but not to the token, e.g. Page "GetLANInfo"
            // with mask "0" is sent as "GetLANInfo^" and "0^".
            params.put("Page", Page + "^");
            params.put("mask", Mask + "^");
            params.put("token", Token);
            String res = new UrlConnection().PostData(JioFi4.URI_MAIN, params);
            // If the parsed reply has no body element, get(0) throws, the exception is caught and
            // null is returned.
            Document jsoup = Jsoup.parse(res, "", Parser.xmlParser());
            Elements body = jsoup.select("body");
             s = body.get(0).text();
            System.out.println(" JioFi4 = " + s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }
    /**
     * Same body extraction as RequestJioFi4, but on any exception the input string is returned
     * unchanged instead of null.
     */
    public static String Clean(String res) {
        String s=res;
        try {
            Document jsoup = Jsoup.parse(res, "", Parser.xmlParser());
            Elements body = jsoup.select("body");
            s = body.get(0).text();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }
    /**
     * The Context is passed only to the LAN fetch, which records device names for later lookup by
     * MAC.
     */
    public DeviceProperties FillData(Context c)throws IOException{
        dp=new DeviceProperties();
        Fetch_GetDeviceDetails();
        Fetch_GetLTEStatus();
        Fetch_GetLANInfo(c);
        Fetch_GetWANInfo();
        Fetch_GetSystemPerformance();
        return dp;
    }
    /**
     * Every key is read before any field of dp is assigned, so if any one key is missing getString
     * throws and none of the six device fields is set for this call.
     */
    private void Fetch_GetDeviceDetails(){
        String RES = RequestJioFi4(PAGE_GetDeviceDetails, "0", "0");
        try {
            JSONObject json = new JSONObject(RES);
            String Mask = json.getString("Mask");
            String local_time = json.getString("local_time");
            String sync_pc = json.getString("sync_pc");
            String time_zone = json.getString("time_zone");
            String daylt_save_time = json.getString("daylt_save_time");
            String odm = json.getString("odm");
            String product_id = json.getString("product_id");
            String name = json.getString("name");
            String model_no = json.getString("model_no");
            String serial_no = json.getString("serial_no");
            String imei = json.getString("imei");
            String imsi = json.getString("imsi");
            String firmware_ver = json.getString("firmware_ver");
            String firmware_creation_date = json.getString("firmware_creation_date");
            String hardware_ver = json.getString("hardware_ver");
            String primary_mac_id = json.getString("primary_mac_id");
            String oui_device = json.getString("oui_device");
            String device_make = json.getString("device_make");
            String device_model = json.getString("device_model");
            String frequency_band_support = json.getString("frequency_band_support");
            String battery_level = json.getString("battery_level");
            String battery_status = json.getString("battery_status");
            String msisdn = json.getString("msisdn");
            // Only these six values are copied into dp; the other keys read above are not used.
            dp.DEVICE_PhoneNumber=msisdn;
            dp.DEVICE_batt_per=battery_level;
            dp.DEVICE_batt_st=battery_status;
            dp.DEVICE_model=model_no;
            dp.DEVICE_imei=imei;
            dp.DEVICE_imsi=imsi;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * As in the other fetches, all keys must be present before LTE_attach and LTE_rssi_info are
     * written.
     */
    private void Fetch_GetLTEStatus(){
        String RES = RequestJioFi4(PAGE_GetLTEStatus, "0", "0");
        try {
            JSONObject json = new JSONObject(RES);
            String Mask = json.getString("Mask");
            String connected_status = json.getString("connected_status");
            String connection_time = json.getString("connection_time");
            String signal_strength = json.getString("signal_strength");
            String operating_mode = json.getString("operating_mode");
            String operating_band = json.getString("operating_band");
            String bandwidth = json.getString("bandwidth");
            String earfcn = json.getString("earfcn");
            String active_cell_id = json.getString("active_cell_id");
            String plmn = json.getString("plmn");
            String apn_in_use = json.getString("apn_in_use");
            String gcellid_pcellid = json.getString("gcellid_pcellid");
            String eCellid = json.getString("eCellid");
            String ecgi = json.getString("ecgi");
            String rsrp = json.getString("rsrp");
            String rsrq = json.getString("rsrq");
            String rssi = json.getString("rssi");
            String sinr = json.getString("sinr");
            String cinr = json.getString("cinr");
            String tx_rate_total_data_transferred = json.getString("tx_rate_total_data_transferred");
            String rx_rate_total_data_received = json.getString("rx_rate_total_data_received");
            String ul_operator_limit = json.getString("ul_operator_limit");
            String dl_operator_limit = json.getString("dl_operator_limit");
            // Case-sensitive substring test: "Attached" gives "1", while "Detached" or "Searching"
            // give "0". The RSRP value, not the rssi key, is stored as the signal figure.
            dp.LTE_attach=connected_status.contains("Attached")?"1":"0";
            dp.LTE_rssi_info=rsrp;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Requires "result" and "entries" keys as well as the LAN fields; a JSONException from a
     * missing key stops the method before LAN_user_cnt is set.
     */
    private void Fetch_GetLANInfo(Context c){
        String RES = RequestJioFi4(PAGE_GetLANInfo, "0", "0");
        try {
            JSONObject json = new JSONObject(RES);
            String Mask = json.getString("Mask");
            String lan_operating_mode = json.getString("lan_operating_mode");
            String host_ip_addr = json.getString("host_ip_addr");
            String host_subnet_mask = json.getString("host_subnet_mask");
            String gateway_ip = json.getString("gateway_ip");
            String connection_up_time = json.getString("connection_up_time");
            String mac_addr = json.getString("mac_addr");
            String client_count = json.getString("client_count");
            String connected_client_count = json.getString("connected_client_count");
            JSONArray entries = json.getJSONArray("entries");

            String result = json.getString("result");
            // The user list is replaced before the loop, so an exception partway through leaves a
            // list holding only the entries processed so far.
            dp.AllUsers=new ArrayList<ArrayList<String>>();
            for (int i = 0; i < entries.length(); i++) {
                JSONObject J = entries.getJSONObject(i);
                ArrayList<String> User = new ArrayList<String>();
                // Each user row has five strings in a fixed order: name, ipv4, mac, time, status;
                // other code reading AllUsers relies on this order.
                User.add(J.getString("name"));User.add(J.getString("ipv4"));User.add(J.getString("mac"));
                User.add(J.getString("time"));User.add(J.getString("status"));
                // Stores the name under the MAC key so Get_BlockedDevices can show it later; a
                // failure here is caught per entry and the row is still added.
                try {basics.SETSP(c,J.getString("mac"),J.getString("name"));} catch (Exception e) {e.printStackTrace();}
                dp.AllUsers.add(User);
            }
            // Uses the connected client count, not the total client_count.
            dp.LAN_user_cnt=connected_client_count;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * All listed keys must exist for any of the four WAN fields to be set.
     */
    private void Fetch_GetWANInfo(){
        String RES = RequestJioFi4(PAGE_GetWANInfo, "0", "0");
        try {
            JSONObject json = new JSONObject(RES);
            String Mask = json.getString("Mask");
            String wan_status = json.getString("wan_status");
            String total_data_used = json.getString("total_data_used");
            String wan_operation_mode = json.getString("wan_operation_mode");
            String wan_connection_mode = json.getString("wan_connection_mode");

            String wan_mac = json.getString("wan_mac");
            String host_name = json.getString("host_name");
            String multi_pdn = json.getString("multi_pdn");
            String ipv4_addr = json.getString("ipv4_addr");
            String ipv4_subnet = json.getString("ipv4_subnet");
            String ipv4_gateway = json.getString("ipv4_gateway");
            String ipv4_primary = json.getString("ipv4_primary");
            String ipv4_secondary = json.getString("ipv4_secondary");
            String ipv6_addr = json.getString("ipv6_addr");
            String ipv6_subnet = json.getString("ipv6_subnet");
            String ipv6_gateway = json.getString("ipv6_gateway");
            String ipv6_primary = json.getString("ipv6_primary");
            String ipv6_secondary = json.getString("ipv6_secondary");
            String channel = json.getString("channel");
            String packet_loss = json.getString("packet_loss");
            String total_data_used_dlink = json.getString("total_data_used_dlink");
            String total_data_used_ulink = json.getString("total_data_used_ulink");

            // Upload totals come from the uplink counter and download totals from the downlink
            // counter.
            dp.WAN_t_tx=total_data_used_ulink;
            dp.WAN_t_rx=total_data_used_dlink;
            dp.WAN_wan_ip=ipv4_addr;
            dp.WAN_wan_ipv6=ipv6_addr;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Only the device time and the current uplink and downlink usage are copied into dp.
     */
    private void Fetch_GetSystemPerformance(){
        String RES = RequestJioFi4(PAGE_GetSystemPerformance, "0", "0");
        try {
            JSONObject json = new JSONObject(RES);
            String Mask = json.getString("Mask");
            String monitor_period = json.getString("monitor_period");
            String cpu_cur_usg = json.getString("cpu_cur_usg");
            String cpu_max_usg = json.getString("cpu_max_usg");
            String cpu_min_usg = json.getString("cpu_min_usg");
            String cpu_usg_threshold = json.getString("cpu_usg_threshold");
            String mem_cur_usg = json.getString("mem_cur_usg");
            String mem_max_usg = json.getString("mem_max_usg");
            String mem_min_usg = json.getString("mem_min_usg");
            String mem_usg_threshold = json.getString("mem_usg_threshold");
            String uplink_cur_usg = json.getString("uplink_cur_usg");
            String uplink_max_usg = json.getString("uplink_max_usg");
            String uplink_min_usg = json.getString("uplink_min_usg");
            String dwlink_cur_usg = json.getString("dwlink_cur_usg");
            String dwlink_max_usg = json.getString("dwlink_max_usg");
            String dwlink_min_usg = json.getString("dwlink_min_usg");
            String firewall = json.getString("firewall");
            String device_time = json.getString("device_time");
            String restart_reason = json.getString("restart_reason");
            // The router's device_time is stored in the LTE_time field.
            dp.LTE_time=device_time;
            dp.SYSTEM_curr_tx=uplink_cur_usg;
            dp.SYSTEM_curr_rx=dwlink_cur_usg;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Jiofi_Methods
    public JioFi4(UrlConnection UC) {
        // The caller's UrlConnection is kept by reference, so the token Login stores on it is
        // visible to the caller and to later calls here.
        this.UC = UC;
    }

    /**
     * Filled by GetCurrent_SSIDandPassword; wpa_security_key is null when the network is open.
     */
    public String ssid, wpa_security_key;
    /**
     * Success needs result "0" and a token longer than five characters, e.g. a six-character token
     * passes. Any other outcome, including network or JSON errors, reaches the catch block, which
     * calls MBL.CallEnd_InvalidUsernamePassword and returns false.
     */
    public Boolean Login(String Username, String Password, JF.Main_Backlistner MBL) {

        Boolean isLoggedIn = false;
        try {
            JSONObject params = new JSONObject();
            params.put("type", "login");
            params.put("pwd", Password);
            params.put("timeout", "600");
            params.put("user", Username);
            String res = UC.PostData_J(JioFi4.URI_LOGIN, params);

            System.out.println(" JioFi4 Login = " + res);

            JSONObject json = new JSONObject(res);
            String result = json.getString("result");
            // The token is stored on the shared connection before the result is checked, so a
            // rejected login still overwrites any earlier token.
            UC.RequestVerificationToken = json.getString("token");
            String level = json.getString("level");
            // A failed check throws on purpose so that it takes the same catch path as other
            // errors.
            if (result.equals("0") && UC.RequestVerificationToken.length() > 5) {
                isLoggedIn = true;
            } else {
                isLoggedIn = false;

                throw new Exception("Invalid Username or Password !");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reached for every failure, so the listener cannot tell bad credentials from a lost
            // connection.
            MBL.CallEnd_InvalidUsernamePassword();

            isLoggedIn = false;
        }
        return isLoggedIn;
    }

    /**
     * Sends the token saved by Login, so Login should run first; on a JSON error ssid and
     * wpa_security_key keep their previous values.
     */
    public UrlConnection GetCurrent_SSIDandPassword() {

        String RES = RequestJioFi4(PAGE_GetWiFi_Setting, "0", UC.RequestVerificationToken);
        try {
            JSONObject json = new JSONObject(RES);
            ssid = json.getString("ssid");
            // An open network sets the key to null rather than reading wpa_security_key.
            wpa_security_key = json.getString("wifi_security").equals("Open") ? null : json.getString(
                    "wpa_security_key");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return UC;
    }

    /**
     * Sends a full Wi-Fi settings block where only the SSID and password vary; mode, power,
     * channel, sleep and broadcast are always sent with the fixed values below.
     */
    public UrlConnection Change_SSIDPASSWORD(String SSID, String Password) {
        try {
            is_changed=false;
            JSONObject params = new JSONObject();
            params.put("Page", PAGE_SetWiFi_Setting);
            params.put("Mask", "0");
            params.put("result", "0");
            params.put("ssid", SSID);
            params.put("mode_802_11", "11bgn");
            params.put("tx_power", "HIGH");
            params.put("wmm", "Enable");
            params.put("wps_enable", "PushButton");
            // A null password selects an open network and sends the placeholder key "NoPassword";
            // any other value selects WPA2-PSK with AES.
            params.put("wifi_security", Password != null ? "WPA2PSK" : "Open");
            params.put("wpa_encryption_type", "AES");
            params.put("wpa_security_key", Password != null ? Password : "NoPassword");
            params.put("wep_security_key_1", "0");
            params.put("wep_security_key_2", "0");
            params.put("wep_security_key_3", "0");
            params.put("wep_security_key_4", "0");
            params.put("wep_current_default_key", "0");
            params.put("channel_mode", "manual");
            params.put("channel_selection", "1");
            params.put("sleep_mode", "Enable");
            params.put("sleep_mode_timer", "10");
            params.put("ssid_broadcast", "Enable");
            params.put("enable_wifi", "Enable");

            String RES = UC.PostData_J(URI_MAIN, params);
            // The reply is unwrapped from its body element first; if unwrapping fails, Clean
            // returns the raw text and parsing is attempted on that.
            RES = Clean(RES);
            JSONObject json = new JSONObject(RES);
            String result = json.getString("result");
            // Only the exact string SUCCESS counts; any other result leaves is_changed false.
            if (result.equals("SUCCESS")) {
                is_changed=true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return UC;
    }

    /**
     * Returns an empty list if the request or parsing fails. Each row holds the MAC, the name
     * recorded for it through basics, and "1".
     */
    public ArrayList<ArrayList<String>> Get_BlockedDevices(Context c) {
        ArrayList<ArrayList<String>> BlockedDevices = new ArrayList<>();
        try {
            JSONObject params = new JSONObject();
            params.put("Page", PAGE_GetMacFilter);
            params.put("Mask", "0");
            // This reply is parsed directly as JSON, without passing through Clean.
            String RES = UC.PostData_J(URI_MAIN, params);
            JSONObject json = new JSONObject(RES);
            System.out.println(" JIOFI4 GetMacFilter : " + RES);
            JSONArray entries = json.getJSONArray("entries");
            for (int i = 0; i < entries.length(); i++) {
                JSONObject J = entries.getJSONObject(i);
                ArrayList<String> User = new ArrayList<String>();
                String status = J.getString("status");
                String mac_address = J.getString("mac_address");
                // Only DENY entries are kept; entries with any other status are skipped.
                if (status.equals("DENY")) {
                    User.add(mac_address);
                    User.add(basics.GETSP(c, mac_address, ""));
                    User.add("1");
                    BlockedDevices.add(User);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return BlockedDevices;
    }

    /**
     * A null or empty MAC does nothing. Otherwise the name is stored before the request, so it is
     * kept even if the request fails.
     */
    public void BlockDevice(String MAC_ADDRESS, String DeviceName, Context c) {

        if (MAC_ADDRESS != null && MAC_ADDRESS.length() >= 1) {
            // Saving the name here lets Get_BlockedDevices label this MAC later.
            basics.SETSP(c, MAC_ADDRESS, DeviceName);
            try {
                JSONObject params = new JSONObject();
                params.put("Page", PAGE_SetMacFilter);
                params.put("Mask", "0");
                params.put("result", "1");
                params.put("enable", "ENABLE");
                params.put("op", "ADD");
                params.put("status", "DENY");
                params.put("mac_address", MAC_ADDRESS);
                params.put("old_status", "");
                params.put("old_mac_address", "");
                // The reply is parsed only to check that it is JSON; its content is not examined,
                // and a parse failure is only printed.
                String RES = UC.PostData_J(URI_MAIN, params);
                RES = Clean(RES);
                JSONObject json = new JSONObject(RES);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null or empty MAC addresses are ignored; the name stored by BlockDevice is not removed.
     */
    public void UnBlockDevice(String MAC_ADDRESS) {
        if (MAC_ADDRESS != null && MAC_ADDRESS.length() >= 1) {
            try {
                JSONObject params = new JSONObject();
                params.put("Page", PAGE_SetMacFilter);
                params.put("Mask", "0");
                params.put("result", "1");
                params.put("enable", "ENABLE");
                // Same request as BlockDevice except that op is DEL, which removes the DENY entry
                // for this MAC.
                params.put("op", "DEL");
                params.put("status", "DENY");
                params.put("mac_address", MAC_ADDRESS);
                params.put("old_status", "");
                params.put("old_mac_address", "");
                String RES = UC.PostData_J(URI_MAIN, params);
                RES = Clean(RES);
                JSONObject json = new JSONObject(RES);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
