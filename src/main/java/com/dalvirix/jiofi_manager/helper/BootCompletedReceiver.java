/*
 * Reacts to a broadcast by probing for a JioFi router in the background. A successful probe sets
 * the isjiofi flag to true and starts RefreshService unless it is already running. A failed probe
 * sets the flag to false.
 */
package com.dalvirix.jiofi_manager.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvirix.jiofi_manager.RefreshService;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Both callbacks run on the probe's worker thread, not the main thread.
        new JioFi(new JioFi.CustomBacklistner() {
            @Override
            public void CallEnd_Success(JioFi jiofi) {
                basics.SETSP(context, "isjiofi", true);
                if(!basics.isMyServiceRunning(context, RefreshService.class))
                {
                    context.startService(new Intent(context, RefreshService.class));
                }
            }

            @Override
            public void CallEnd_Failed() {
                basics.SETSP(context, "isjiofi", false);
            }
        });
    }
}
