package com.dalvirix.jiofi_manager.helper;

import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkHelper {
    /**
     * The interface's hardware address as "AA:BB:CC:DD:EE:FF", or null when there is no such
     * interface or it has no address.
     */
    public static String getMACAddress(String interfaceName) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) return null;
                StringBuilder buf = new StringBuilder();
                for (byte b : mac) {
                    if (buf.length() > 0) buf.append(':');
                    buf.append(String.format("%02X", b));
                }
                return buf.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
