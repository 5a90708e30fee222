/*
 * Shows a dashboard of the hotspot's battery, signal, connected-device count and connection time,
 * filled from fields of the JioFi object created in onCreate. onCreate hands JioFi the listener
 * BL. After each finished request, BL dismisses the wait dialog, switches between the details view
 * and the no-connection layout, and redraws through SetData. It also queues another refresh five
 * seconds later on mHandler. The static Dash points at the live instance; the queued refresh,
 * updatedata, BL and the update-check thread all test it, and onDestroy clears it.
 */
package com.dalvirix.jiofi_manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvirix.jiofi_manager.Options.BlockedDevices;
import com.dalvirix.jiofi_manager.Options.ConnectedDevices;
import com.dalvirix.jiofi_manager.Options.MoreDetails;
import com.dalvirix.jiofi_manager.helper.JF;
import com.dalvirix.jiofi_manager.helper.JioFi;
import com.dalvirix.jiofi_manager.helper.NotificationHelper;
import com.dalvirix.jiofi_manager.helper.basics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class MainActivity extends AppCompatActivity {
    Handler mHandler;
    Activity activity;
    Context context;
    /**
     * Static handle on the current instance, set in onCreate and activityResumed and cleared in
     * onDestroy only while it still points there; null means there is no dashboard to update.
     */
    public static MainActivity Dash;

    TextView TV_WifiSettings;
    /**
     * Static so the static setters and updatedata can reach them; each onCreate rebinds them to
     * the newest layout.
     */
    static TextView TV_Battery, TV_Signal, TV_Connections, TV_ConnectionTime;
    ImageView IV_Connection, IV_Connections, IV_BlockedDevice, IV_MoreDetails;
    static ImageView IV_Battery, IV_Signal;
    ImageView IV_ChangeWifiPassword;
    RelativeLayout RL_NoConnection;
    NestedScrollView SV_Details;
    ProgressDialog PD;

    private static void SetConnectionTime(TextView TV, String Time)
    {
        TV.setText(Time);
    }
    /**
     * A count that parses picks singular or plural: "1" gives "1 Device " and "3" gives "3 Devices
     * ". Zero also takes the singular form. Anything that fails to parse, such as "abc", is shown
     * as "abc Device(s) " instead of throwing.
     */
    private static void SetConnectionsInfo(TextView TV,String Counts)
    {
        try
        {
            int iCounts = Integer.parseInt(Counts);
            TV.setText("" + iCounts + ((iCounts < 2) ? " Device " : " Devices "));
        }
        catch (Exception e){
            TV.setText(Counts + " Device(s) ");
        }
    }
    /**
     * Does nothing when Status is null; otherwise Per must be an integer string or parseInt
     * throws. "Full Charged" always gets the top charging icon, "Charging" picks a charging icon
     * in steps of ten, and any other status picks the matching discharge icon. For example, Per
     * "45" while "Charging" falls in the 41–50 band and gets ic_battery_c50.
     */
    private static void SetBatteryInfo(TextView TV,ImageView IV,String Per,String Status)
    {
        if(Status!=null)
        {
            int IV_ID;
            int iPer = Integer.parseInt(Per);
            String TV_TEXT = Per + " %";
            if (Status.equals("Full Charged"))
            {
                IV_ID = R.drawable.ic_battery_c91;
            }
            else {
                if (Status.equals("Charging"))
                {
                    if (iPer <= 10)
                        IV_ID = R.drawable.ic_battery_c10;
                    else if (iPer <= 20)
                        IV_ID = R.drawable.ic_battery_c20;
                    else if (iPer <= 30)
                        IV_ID = R.drawable.ic_battery_c30;
                    else if (iPer <= 40)
                        IV_ID = R.drawable.ic_battery_c40;
                    else if (iPer <= 50)
                        IV_ID = R.drawable.ic_battery_c50;
                    else if (iPer <= 60)
                        IV_ID = R.drawable.ic_battery_c60;
                    else if (iPer <= 70)
                        IV_ID = R.drawable.ic_battery_c70;
                    else if (iPer <= 80)
                        IV_ID = R.drawable.ic_battery_c80;
                    else if (iPer <= 90)
                        IV_ID = R.drawable.ic_battery_c90;
                    else
                        IV_ID = R.drawable.ic_battery_c91;
                } else {
                    // Used for every status other than "Full Charged" and "Charging".
                    if (iPer <= 10)
                        IV_ID = R.drawable.ic_battery_d10;
                    else if (iPer <= 20)
                        IV_ID = R.drawable.ic_battery_d20;
                    else if (iPer <= 30)
                        IV_ID = R.drawable.ic_battery_d30;
                    else if (iPer <= 40)
                        IV_ID = R.drawable.ic_battery_d40;
                    else if (iPer <= 50)
                        IV_ID = R.drawable.ic_battery_d50;
                    else if (iPer <= 60)
                        IV_ID = R.drawable.ic_battery_d60;
                    else if (iPer <= 70)
                        IV_ID = R.drawable.ic_battery_d70;
                    else if (iPer <= 80)
                        IV_ID = R.drawable.ic_battery_d80;
                    else if (iPer <= 90)
                        IV_ID = R.drawable.ic_battery_d90;
                    else
                        IV_ID = R.drawable.ic_battery_d91;
                }
            }
            IV.setImageResource(IV_ID);
            TV.setText(TV_TEXT);
        }
    }
    /**
     * Only the part before the first comma is used, with "dBm" stripped, so "-98dBm,x" parses to
     * -98; a null Signal leaves the views unchanged. When attached is "1", readings above -104
     * show Strong, above -123 Good, and the rest Weak, so -110 gives Good. Any other attach value
     * shows No Signal whatever the reading. Attatched must be non-null whenever Signal is set.
     */
    private static void SetSignal(TextView TV,ImageView IV,String Attatched,String Signal)
    {
        int IV_ID;
        String TV_TEXT;
        if(Signal!= null)
        {
            String oSignal = Signal.split(",")[0].replace("dBm", "");
            int iSignal = Integer.parseInt(oSignal);
            if (Attatched.equals("1")) {
                if (iSignal > -104) {
                    IV_ID = R.drawable.ic_signal_90;
                    TV_TEXT = "Strong";
                } else if (iSignal > -123) {
                    IV_ID = R.drawable.ic_signal_50;
                    TV_TEXT = "Good";
                } else {
                    IV_ID = R.drawable.ic_signal_30;
                    TV_TEXT = "Weak";
                }
            } else {
                IV_ID = R.drawable.ic_signal_0;
                TV_TEXT = "No Signal";
            }
            IV.setImageResource(IV_ID);
            TV.setText(TV_TEXT);
        }
    }

    /**
     * Lets other code redraw the dashboard from any thread by moving onto the UI thread of the
     * current instance; does nothing when no instance is registered.
     */
    public static void updatedata()
    {
        if(Dash!=null)
        {
            Dash.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Dash.SetData();
                }
            });
        }
    }

    /**
     * Only the part before '?' is printed, so query parameters stay out of the log. Connect and
     * read each time out after 10 seconds, which surfaces as an IOException.
     */
    public static String GET(String url) throws IOException {
        System.out.println("URL = "+url.split("\\?")[0]);
        URL myurl = new URL(url);
        URLConnection dc = myurl.openConnection();
        dc.setConnectTimeout(10 * 1000);
        dc.setReadTimeout(10 * 1000);
        return convertInputStreamToString(dc.getInputStream());
    }
    /**
     * Lines are joined without separators, so "a\nb" becomes "ab"; the stream is closed even if
     * reading fails.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException{
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String result = "";
        String line = "";
        try {
            while((line = bufferedReader.readLine()) != null)
                result += line;
        } finally {
            inputStream.close();
        }
        return result;

    }

    public JioFi jiofi;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Receives JioFi's request callbacks for this screen; CallStart does nothing.
     */
    public JioFi.Backlistner BL = new JioFi.Backlistner() {

    @Override
        public void CallStart() {

    }

    // Runs after every request, successful or not, which makes it what keeps the five-second
    // polling going; without scheduleNext here, refreshes would happen only on demand.
    @Override
    public void CallEnd() {
        if(PD!=null&PD.isShowing())
        {
            PD.dismiss();
        }
        mSwipeRefreshLayout.setRefreshing(false);
        scheduleNext();
    }

    // Stores in preferences that the hotspot was reachable, swaps in the details view, redraws,
    // and hides any anti-lost notification.
    @Override
    public void CallEnd_Success() {
        if (Dash != null) {
            basics.SETSP(context, "isjiofi", true);
            SV_Details.setVisibility(View.VISIBLE);
            RL_NoConnection.setVisibility(View.GONE);
            SetData();
        }
        if(context!=null)
        {
            NotificationHelper.AntiLost_HideNotification(context);
        }
    }

    // Shows the no-connection layout only while an instance is registered in Dash.
    @Override
    public void CallEnd_Failed() {
        if(Dash!=null)
        {
            RL_NoConnection.setVisibility(View.VISIBLE);
            SV_Details.setVisibility(View.GONE);
        }
    }

};

    /**
     * Reads the strings last stored in jiofi.dp, so it must run after jiofi exists; the battery
     * and signal setters throw if those fields are present but not numeric.
     */
    public void SetData()
    {
        SetBatteryInfo(TV_Battery, IV_Battery, jiofi.dp.DEVICE_batt_per, jiofi.dp.DEVICE_batt_st);
        SetSignal(TV_Signal, IV_Signal, jiofi.dp.LTE_attach, jiofi.dp.LTE_rssi_info);
        SetConnectionsInfo(TV_Connections, jiofi.dp.LAN_user_cnt);
        SetConnectionTime(TV_ConnectionTime, jiofi.dp.LTE_time);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;
        Dash = this;
        context = getApplicationContext();
        mHandler = new Handler();
        // The wait dialog is shown at once and cannot be cancelled; CallEnd dismisses it when a
        // request finishes.
        PD = new ProgressDialog(activity);
        PD.setMessage("Please wait..");
        PD.setCancelable(false);
        PD.show();

        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        TV_WifiSettings = findViewById(R.id.TV_WifiSettings);
        TV_WifiSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            }
        });

        TV_Battery = findViewById(R.id.TV_Battery);
        TV_Signal = findViewById(R.id.TV_Signal);
        TV_Connections = findViewById(R.id.TV_Connection);
        TV_ConnectionTime = findViewById(R.id.TV_Time);
        IV_Battery = findViewById(R.id.IV_Battery);
        IV_Signal = findViewById(R.id.IV_Signal);
        IV_Connection = findViewById(R.id.IV_Connection);
        IV_Connections = findViewById(R.id.IV_Connections);
        IV_BlockedDevice = findViewById(R.id.IV_BlockedUser);
        IV_MoreDetails = findViewById(R.id.IV_DetailedPage);
        IV_ChangeWifiPassword = findViewById(R.id.IV_WifiSetting);
        IV_BlockedDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, BlockedDevices.class));
            }
        });
        // Each shared listener is attached to several related views, so tapping any of them opens
        // the same screen.
        View.OnClickListener OC_MoreDetails = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(activity, MoreDetails.class));
            }
        };
        View.OnClickListener OC_ConnetedDevices = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(activity, ConnectedDevices.class));
            }
        };
        IV_Connection.setOnClickListener(OC_ConnetedDevices);
        IV_Connections.setOnClickListener(OC_ConnetedDevices);
        TV_ConnectionTime.setOnClickListener(OC_ConnetedDevices);
        IV_MoreDetails.setOnClickListener(OC_MoreDetails);
        TV_Battery.setOnClickListener(OC_MoreDetails);
        IV_Battery.setOnClickListener(OC_MoreDetails);
        TV_Signal.setOnClickListener(OC_MoreDetails);
        IV_Signal.setOnClickListener(OC_MoreDetails);
        IV_ChangeWifiPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JF.ChangeSSID_Password(activity, PD);
            }
        });

        RL_NoConnection = findViewById(R.id.RL_No_Connection);
        SV_Details = findViewById(R.id.SV_Connected);
        // Must stay after the views are bound, as BL's callbacks use them.
        jiofi = new JioFi(activity, BL);




        // A swipe asks for a refresh; CallEnd later stops the spinner.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                jiofi.Refresh();
            }
        });

        // The service is started when either the status notification or the anti-lost setting is
        // on, and only if it is not already running, so reopening this screen does not start it
        // again.
        Boolean Show_Notification = basics.GETSP(context, "spn",basics.Default_Setting_SN);
        Boolean AntiLost_Service = basics.GETSP(context, "antilost_service",basics.Default_Setting_EAL);
        if((Show_Notification || AntiLost_Service) &&!basics.isMyServiceRunning(this,RefreshService.class))
        {
            startService(new Intent(this, RefreshService.class));
        }


        checkforupdates();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id)
        {
            case R.id.action_settings: {
                startActivity(new Intent(this, Settings.class));
                return true;
            }
            // This case has no statements and no break, so it falls through to action_surprise and
            // also returns true.
            case R.id.action_rate: {

            }

            // Consumes the item without doing anything else.
            case R.id.action_surprise: {
                return true;
            }
            case R.id.action_about: {
                startActivity(new Intent(this, AboutUs.class));
                return true;
            }
            case R.id.action_wifi: {
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                return true;
            }
            case R.id.action_refresh:{
                jiofi.Refresh();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }



    /**
     * Clearing every pending message first keeps at most one refresh queued, so manual and swipe
     * refreshes do not stack extra timers. The queued refresh is skipped if Dash has been cleared
     * by then.
     */
    private void scheduleNext() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if(MainActivity.Dash!=null)
                {
                    jiofi.Refresh();
                }
            }
        }, 5000);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears Dash only if no newer instance has replaced it. Removing the handler's messages
        // stops the polling, and the update thread ends at its next loop test since Dash no longer
        // equals this.
        if (Dash == this) Dash = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Registers this instance as Dash again.
     */
    public void activityResumed()
    {
        Dash = this;
    }

    public void activityPaused()
    {
    }
    /**
     * Set on the UI thread once the update dialog is shown. The checking thread then stops
     * contacting the server but keeps sleeping until its loop condition fails.
     */
    private Boolean ishowingalert = false;

    /**
     * Polls the update endpoint every 20 seconds on a background thread, sending the app version
     * and the device id. The loop ends when the server answers exactly "no" or when this instance
     * stops being Dash. Failed requests are printed and retried on the next pass.
     */
    public void checkforupdates()
    {
        new Thread(new Runnable() {
            @SuppressLint("MissingPermission")
            @Override
            public void run() {
                Boolean keepChecking = true;
                do {
                    System.out.println("RUNNING THREAD...");
                    // Stays "No Permission" when reading the id throws, for example without the
                    // phone permission.
                    String deviceId = "No Permission";
                    try {
                        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        deviceId = telephonyManager.getDeviceId();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    if(!ishowingalert)
                    {
                        try {
                            String res = GET("https://www.update-server.example/ext/jiofi/?av="+Uri.encode("3.61")+"&device="+Uri.encode(deviceId));
                            System.out.println("RESULT = "+res);
                            if(res!=null) {
                                if (res.contains("update")) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {

                                            // Later checks overwrite earlier ones, so a reply
                                            // containing both "update2" and "update5" gives "5",
                                            // and a reply with only a bare "update" leaves the
                                            // number empty.
                                            String listingNumber ="";

                                            if(res.contains("update1"))
                                            {
                                                listingNumber = "1";
                                            }
                                            if(res.contains("update2"))
                                            {
                                                listingNumber = "2";
                                            }
                                            if(res.contains("update3"))
                                            {

                                                listingNumber = "3";
                                            }
                                            if(res.contains("update4"))
                                            {
                                                listingNumber = "4";
                                            }
                                            if(res.contains("update5"))
                                            {
                                                listingNumber = "5";
                                            }


                                            System.out.println("Ruunning on UI THREAD");
                                            showalert(listingNumber);
                                        }
                                    });
                                }
                                else if(res.equals("no")) {
                                    // Only an exact "no" ends polling; any other reply without
                                    // "update" keeps the loop running.
                                    keepChecking = false;
                                }
                            }
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }


                    }
                    try {
                        // The pause also runs after the alert is shown or a request fails.
                        Thread.sleep(20000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                while (keepChecking && Dash == MainActivity.this);
            }
        }).start();
    }

    /**
     * The dialog cannot be dismissed except through its button. Pressing it opens a store details
     * page whose package id ends with listingNumber, then closes this activity.
     */
    private void showalert(final String listingNumber)
    {
        ishowingalert = true;
        new AlertDialog.Builder(this)
                .setTitle("Good News !")
                .setMessage("New update found with lots of new features !")
                .setCancelable(false)
                .setPositiveButton("Update Now !", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Uri marketUri = Uri.parse("market://details?id=insta.page.tool"+listingNumber);
                        startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
                        finish();
                    }
                })
                .show();

    }



}
