/*
 * Holds one snapshot of a router's status as public strings that JioFi2.FillData fills and returns
 * to its caller.
 */
package com.dalvirix.jiofi_manager.Devices;

import java.util.ArrayList;

public class DeviceProperties {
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
    /**
     * JioFi2's home-page parse only sets this to an empty list and does not add client rows to it.
     */
    public ArrayList<ArrayList<String>> AllUsers;
}
