/*
 * Monitors the hotspot in the background while the status notification or the anti-lost setting is
 * on, running ping every five seconds through mHandler. The first ping builds a JioFi with a
 * callback; later pings call Refresh on it. The callback updates the status notification. Through
 * the "isjiofi" and "isjiofi_checkskip" preferences, it also decides whether a lost connection
 * raises the anti-lost notification. When both settings are off, ping stops rescheduling and the
 * loop ends.
 */
package com.dalvirix.jiofi_manager;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.dalvirix.jiofi_manager.helper.JioFi;
import com.dalvirix.jiofi_manager.helper.NotificationHelper;
import com.dalvirix.jiofi_manager.helper.basics;

public class RefreshService extends Service {
    Handler mHandler;
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Let it continue running until it is stopped.
        mHandler = new Handler();
        ping();
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and restarts the loop.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the queued ping ends the loop.
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
    }


    JioFi jiofi;
    /**
     * Settings are reread on every pass, so turning both off stops the loop after the current
     * pass. Exceptions are caught so that a failed request still schedules the next ping.
     */
    private void ping()
    {
        Boolean Show_Notification = basics.GETSP(this, "spn", basics.Default_Setting_SN);
        Boolean AntiLost_Service = basics.GETSP(this, "antilost_service", basics.Default_Setting_EAL);
        if(Show_Notification||AntiLost_Service)
        {
            try {
                if (jiofi == null) {
                    final RefreshService service = this;
                    jiofi = new JioFi(new JioFi.CustomBacklistner() {
                        @Override
                        public void CallEnd_Success(JioFi jiofi) {
                            Boolean Show_Notification = basics.GETSP(service, "spn", basics.Default_Setting_SN);
                            Boolean AntiLost_Service = basics.GETSP(service, "antilost_service", basics.Default_Setting_EAL);
                            if(AntiLost_Service)
                            {
                                // A battery reading under 2 percent, such as "1", sets the skip
                                // flag so a disconnect that follows raises no anti-lost alert; "2"
                                // or more clears it. A non-numeric reading throws here.
                                if(Integer.parseInt(jiofi.dp.DEVICE_batt_per)<2)
                                {
                                    basics.SETSP(service,"isjiofi_checkskip",true);
                                }
                                else
                                {
                                    basics.SETSP(service,"isjiofi_checkskip",false);
                                }
                                basics.SETSP(service, "isjiofi", true);
                            }
                            if(Show_Notification)
                            {
                                NotificationHelper.DeviceStatus_ShowNotification(getBaseContext(), jiofi);

                            }
                            // Runs on every success, whatever the settings.
                            NotificationHelper.AntiLost_HideNotification(service);

                        }

                        @Override
                        public void CallEnd_Failed() {
                            NotificationHelper.DeviceStatus_HideNotification(getBaseContext());


                            System.out.println("MANUAL_DISCONNCTED");
                            // Both flags are read before "isjiofi" is reset, so the alert fires
                            // only on the first failure after a success; later failures read false
                            // and stay silent.
                            Boolean is_jf_connected = basics.GETSP(service, "isjiofi", false);
                            Boolean IS_JIOFI_DISCONNECT_SKIP = basics.GETSP(service, "isjiofi_checkskip", false);
                            basics.SETSP(service, "isjiofi", false);
                            Boolean AntiLost_Service = basics.GETSP(service, "antilost_service", basics.Default_Setting_EAL);
                            if(AntiLost_Service) {

                                System.out.println("MANUAL_DISCONNCTED_ANTILOST");
                                if (is_jf_connected && !IS_JIOFI_DISCONNECT_SKIP) {
                                    System.out.println("MANUAL_DISCONNCTED_SHOWNF");
                                    NotificationHelper.AntiLost_ShowNotification(service);

                                } else {
                                    System.out.println("MANUAL_DISCONNCTED_ELSESHOWNF");
                                }
                            }
                            else {
                                System.out.println("MANUAL_DISCONNCTED_ELSEANTILOST");

                            }
                        }
                    });
                } else {

                    jiofi.Refresh();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            scheduleNext();
        }
    }
    private void scheduleNext() {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                ping();
            }
        }, 5000);
    }
}
