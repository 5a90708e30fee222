/*
 * Shows router details as key/value rows behind a non-cancelable progress dialog that stays up
 * until the first CallEnd dismisses it. onCreate builds a JioFi with the listener BL. Each CallEnd
 * schedules jiofi.Refresh one second later, so the loop advances only through CallEnd and only
 * while Dash is set. CallEnd_Success shows the list and rebuilds it with SetData, while
 * CallEnd_Failed swaps in the no-connection panel. SetData reads jiofi.dp and either creates
 * ListViewAdapter_Details or replaces its rows and notifies.
 */
package com.dalvirix.jiofi_manager.Options;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvirix.jiofi_manager.R;
import com.dalvirix.jiofi_manager.helper.JioFi;
import com.dalvirix.jiofi_manager.helper.basics;

import java.util.ArrayList;

/**
 * Shows router details as key/value rows. The data is refreshed about once a second for as long as
 * requests keep completing, until the screen is destroyed.
 */
public class MoreDetails extends AppCompatActivity {


    Activity activity;
    Context appContext;

    ListView List;

    public JioFi jiofi;

    ProgressDialog PD;

    ListViewAdapter_Details Adapter;

    /**
     * Static handle to the latest instance. updatedata and the refresh loop reach the screen
     * through it; it is set in onCreate and activityResumed, and cleared in onDestroy.
     */
    public static MoreDetails Dash;

    TextView TV_WifiSettings;

    /**
     * Created in onCreate on the main thread, so delayed refresh runnables run there. onDestroy
     * empties its queue.
     */
    Handler mHandler;
    RelativeLayout RL_NoConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_details);

        activity=this;
        Dash=this;
        appContext=getApplicationContext();

        mHandler = new Handler();

        getSupportActionBar().setTitle("Device Details");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        PD=new ProgressDialog(activity);
        PD.setMessage("Please wait..");
        // Not cancelable, so the screen stays covered until CallEnd dismisses it.
        PD.setCancelable(false);
        PD.show();

        TV_WifiSettings=findViewById(R.id.TV_WifiSettings);
        TV_WifiSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the system Wi-Fi settings screen.
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));

            }
        });

        RL_NoConnection=findViewById(R.id.RL_No_Connection);

        List=findViewById(R.id.LV);

        // BL is a field initializer, so it already exists by the time onCreate passes it here.
        jiofi=new JioFi(activity,BL);

        
    }

    /**
     * CallEnd drives the refresh loop. The two outcome callbacks toggle between the list and the
     * no-connection panel.
     */
    public JioFi.Backlistner BL=new JioFi.Backlistner() {
        @Override
        public void CallStart() {

        }

        @Override
        public void CallEnd() {

            if(PD!=null & PD.isShowing())
            {
                PD.dismiss();
            }
            // Scheduled on every CallEnd, whichever outcome callback also ran.
            scheduleNext();
        }

        @Override
        public void CallEnd_Success() {

            // Dash is null after onDestroy, so a late callback leaves the destroyed views alone.
            if(Dash!=null)
            {
                basics.SETSP(appContext,"isjiofi",true);

                List.setVisibility(View.VISIBLE);

                RL_NoConnection.setVisibility(View.GONE);

                SetData();

            }

        }

        @Override
        public void CallEnd_Failed() {

            if(Dash!=null)
            {
                RL_NoConnection.setVisibility(View.VISIBLE);
                List.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Builds the detail rows from jiofi.dp. Any field that is null is left out.
     */
    public void SetData()
    {

        // A fresh list on each call, so rows keep the order below and a row drops out whenever its
        // value is null.
        ArrayList<List_Details> Details=new ArrayList<List_Details>();

        //Put all details here

        String Value=jiofi.dp.LAN_ssid;
        String Key="SSID";
        if(Value!=null)
        {
            Details.add(new List_Details(Key,Value));
        }

        Value=jiofi.dp.LAN_user_cnt;
        Key="Connected Devices";
        if(Value!=null)
        {
            Details.add(new List_Details(Key,Value));
        }

        Value=jiofi.dp.DEVICE_PhoneNumber;
        Key="Phone Number";
        if(Value!=null)
        {
            Details.add(new List_Details(Key,Value));
        }


        Value=jiofi.dp.WAN_t_tx;
        Key="Total Uploaded";
        if(Value!=null)
        {
            Details.add(new List_Details(Key,Value));
        }

        Value=jiofi.dp.WAN_t_rx;
        Key="Total Downloaded";
        if(Value!=null)
        {
            Details.add(new List_Details(Key,Value));
        }

        Value=jiofi.dp.SYSTEM_curr_tx;
        Key="Uploading Speed";
        if(Value!=null)
        {
            Details.add(new List_Details(Key,Value));
        }

        Value=jiofi.dp.SYSTEM_curr_rx;
        Key="Downloading Speed";
        if(Value!=null)
        {
            Details.add(new List_Details(Key,Value));
        }
        
        Value=jiofi.dp.DEVICE_model;
        Key="Device Model";
        if(Value!=null)
        {
            Details.add(new List_Details(Key,Value));
        }

        Value=jiofi.dp.DEVICE_imei;
        Key="Device IMEI";
        if(Value!=null)
        {
            Details.add(new List_Details(Key,Value));
        }

        Value=jiofi.dp.DEVICE_imsi;
        Key="Device IMSI";
        if(Value!=null)
        {
            Details.add(new List_Details(Key,Value));
        }

        Value=jiofi.dp.DEVICE_batt_per+" %";
        Key="Device Battery";
        if(Value!=null)
        {
            Details.add(new List_Details(Key,Value));
        }

        Value=jiofi.dp.WAN_wan_ip;
        Key="IPV4 Address";
        if(Value!=null)
        {
            Details.add(new List_Details(Key,Value));
        }

        Value=jiofi.dp.WAN_wan_ipv6;
        Key="IPV6 Address";
        if(Value!=null)
        {
            Details.add(new List_Details(Key,Value));
        }


        // The first call installs the adapter. Later calls replace its AllDetails list and notify,
        // so the ListView keeps the same adapter.
        if(Adapter==null) {
            Adapter = new ListViewAdapter_Details(activity, Details);

            List.setAdapter(Adapter);
        }
        else
        {
            Adapter.AllDetails=Details;
            Adapter.notifyDataSetChanged();
        }
        
        
        
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean val=false;
        switch (item.getItemId()) {

            case android.R.id.home:
                // The Up arrow finishes this screen rather than navigating to a parent.
                finish();
                val= true;
                break;

            default:
                val= super.onOptionsItemSelected(item);

        }

        return val;
    }

    private void scheduleNext()
    {
        // Each posted runnable issues one Refresh; the next one is posted only from the following
        // CallEnd.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(Dash!=null)
                {
                    jiofi.Refresh();

                }

            }
        },1000);
    }

    /**
     * Lets code on any thread request a redraw: SetData is posted to the current Dash's UI thread,
     * and nothing happens when no instance is registered.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points here, so a newer instance registered in onCreate or
        // activityResumed is kept.
        if (Dash == this) Dash = null;
        // Drops any pending refresh so jiofi.Refresh is not called after this screen is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void activityResumed() {
        Dash = this;
    }

    public void activityPaused() {

    }
}
