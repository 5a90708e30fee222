/*
 * Probes for a JioFi router of one of three supported models and reports the result to a listener.
 * Either constructor stores its listener and immediately calls Refresh, which runs the probe on a
 * new thread, fills dp from the first model that answers and sets IS_JIOFI_CONNECTED. Activity
 * callers get Backlistner calls posted to that activity's UI thread, while CustomBacklistner
 * callers are called directly on the probe thread. Results live in these shared fields, so read dp
 * only after a success callback.
 */
package com.dalvirix.jiofi_manager.helper;

import android.app.Activity;

import com.dalvirix.jiofi_manager.Devices.DeviceProperties;
import com.dalvirix.jiofi_manager.Devices.JioFi2;
import com.dalvirix.jiofi_manager.Devices.JioFi3;
import com.dalvirix.jiofi_manager.Devices.JioFi4;

public class JioFi {
    /**
     * Written by the probe thread at the end of each Refresh: true only if a model answered and
     * its FillData finished without throwing, otherwise false.
     */
    public boolean IS_JIOFI_CONNECTED=false;
    Backlistner BL;
    CustomBacklistner CBL;
    public DeviceProperties dp;
    Activity activity;
    /**
     * UI form: BL is always called on the activity's UI thread, in the order CallStart, CallEnd,
     * then CallEnd_Success or CallEnd_Failed, because all four are posted from the same thread in
     * that sequence.
     */
    public JioFi(Activity activity, Backlistner BL)
    {
        this.BL=BL;
        this.activity=activity;
        Refresh();
    }
    /**
     * Background form: activity stays null, so no Backlistner call is made and only CBL is
     * notified, on the probe thread.
     */
    public JioFi(CustomBacklistner BL)
    {
        this.CBL=BL;
        Refresh();
    }
    public void Refresh()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(activity!=null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BL.CallStart();
                        }
                    });
                }
                // Models are tried in the order JioFi2, JioFi3, JioFi4 and the first whose Connect
                // returns true is used. If none answers, the thrown Exception takes the same
                // failure path as an error inside FillData.
                try {
                    if (JioFi2.Connect()) {
                        JioFi2 D_JF = new JioFi2(new UrlConnection());
                        dp = D_JF.FillData();
                        IS_JIOFI_CONNECTED = true;
                    } else if (JioFi3.Connect()) {
                        JioFi3 D_JF = new JioFi3(new UrlConnection());
                        dp = D_JF.FillData();
                        IS_JIOFI_CONNECTED = true;
                    } else if (JioFi4.Connect()) {
                        JioFi4 D_JF = new JioFi4(new UrlConnection());
                        // Only JioFi4 is given the activity, which is null when this object was
                        // built with the CustomBacklistner constructor.
                        dp = D_JF.FillData(activity);
                        IS_JIOFI_CONNECTED = true;
                    } else {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    IS_JIOFI_CONNECTED = false;
                    e.printStackTrace();
                }
                if(activity!=null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BL.CallEnd();
                        }
                    });
                }
                if(IS_JIOFI_CONNECTED)
                {
                    if(CBL!=null)
                    {
                        // Runs on the probe thread, so the listener must not touch views directly.
                        CBL.CallEnd_Success(JioFi.this);
                    }
                    if(activity!=null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BL.CallEnd_Success();
                            }
                        });
                    }

                }
                else
                {
                    if(CBL!=null)
                    {
                        CBL.CallEnd_Failed();
                    }
                    if(activity!=null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BL.CallEnd_Failed();
                            }
                        });
                    }
                }
            }
        }).start();
    }
    public interface Backlistner
    {

        void CallStart();
        void CallEnd_Success();
        void CallEnd();
        void CallEnd_Failed();
    }

    public interface CustomBacklistner
    {
        void CallEnd_Success(JioFi jiofi);
        void CallEnd_Failed();
    }
}
