/*
 * Responds to connectivity broadcasts. When the active network is Wi-Fi it probes for a JioFi
 * router; otherwise it treats the change as a disconnect. A successful probe sets isjiofi to true
 * and starts RefreshService if it is not running, while a failed probe only logs. On a disconnect
 * the previous isjiofi value is read before being reset to false, and with anti-lost enabled the
 * code decides whether the router itself was lost.
 */
package com.dalvirix.jiofi_manager.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalvirix.jiofi_manager.RefreshService;

public class WifiReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(final Context context, Intent intent) {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMan.getActiveNetworkInfo();
        // No active network gives null and is handled as a disconnect, like a non-Wi-Fi network.
        if(netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI)
        {
            System.out.println("SIMPLE_CONNCTED_CALLED");
            new JioFi(new JioFi.CustomBacklistner() {
                @Override
                public void CallEnd_Success(JioFi jiofi) {
                    System.out.println("SIMPLE_CONNCTED_CALL_JIOFI_SUCCESS");
                    basics.SETSP(context, "isjiofi", true);
                    if(!basics.isMyServiceRunning(context, RefreshService.class))
                    {
                        context.startService(new Intent(context, RefreshService.class));
                    }
                }
                @Override
                public void CallEnd_Failed() {
                    System.out.println("SIMPLE_CONNCTED_CALL_JIOFI_FAILED");
                }
            });
        }
        else
        {
            System.out.println("SIMPLE_DISCONNCTED_CALLED");
            // Must be read before the reset below. For example, a stored true with
            // antilost_service on and isjiofi_checkskip false logs JIO_FI_DISCONNCTED.
            Boolean IS_JIOFI_DISCONNECT = basics.GETSP(context, "isjiofi",false);
            Boolean AntiLost_Service = basics.GETSP(context,"antilost_service",basics.Default_Setting_EAL);
            basics.SETSP(context, "isjiofi", false);
            if(AntiLost_Service)
            {
                Boolean IS_JIOFI_DISCONNECT_SKIP = basics.GETSP(context,"isjiofi_checkskip",false);
                if(IS_JIOFI_DISCONNECT && !IS_JIOFI_DISCONNECT_SKIP) {
                    System.out.println("JIO_FI_DISCONNCTED");
                }
                else
                {
                    System.out.println("SIMPLE_DISCONNCTED");
                }
            }
        }
    }
}
