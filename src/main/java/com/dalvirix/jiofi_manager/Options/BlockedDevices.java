/*
 * Screen that lists blocked devices. onCreate wires the views, a non-cancellable progress dialog
 * and two listener objects, then calls Refresh. Refresh reads rows from jf.GetBlockedDevices on a
 * worker thread, fills a fresh adapter, and switches back to the UI thread to show either the list
 * or the empty text and close the dialog. The jiofi failure callback swaps in the no-connection
 * layout with an alert. The jf credentials callback opens a login prompt and reloads only when
 * nothing has been loaded yet.
 */
package com.dalvirix.jiofi_manager.Options;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvirix.jiofi_manager.R;
import com.dalvirix.jiofi_manager.helper.JF;
import com.dalvirix.jiofi_manager.helper.JioFi;
import com.dalvirix.jiofi_manager.helper.NetworkHelper;
import com.dalvirix.jiofi_manager.helper.basics;

import java.util.ArrayList;

public class BlockedDevices extends AppCompatActivity {
    JF jf;
    JioFi jiofi;
    Activity a;
    /**
     * Rebuilt on every Refresh call; the login callback reads its AllDevices to decide whether a
     * reload is still needed.
     */
    ListViewAdapter_Divices Adapter;
    ListView List;
    RelativeLayout RL_No_Connection;
    TextView TV_Empty;
    /**
     * One dialog reused for every load on this screen and handed to the adapter and the JF
     * helpers; being non-cancellable, it stays until code dismisses it.
     */
    ProgressDialog PD;
    Context c;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_devices);
        a = this;
        c = a.getApplicationContext();
        getSupportActionBar().setTitle("Blocked Devices");
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        List = findViewById(R.id.LV);
        RL_No_Connection = findViewById(R.id.RL_No_Connection);
        TV_Empty = findViewById(R.id.TV_Empty);
        // Created once here; each Refresh only changes its message before showing it.
        PD = new ProgressDialog(a);
        PD.setMessage("");
        PD.setCancelable(false);


        // Only the failure callback acts, and it posts its view changes with runOnUiThread because
        // views may only be changed on the UI thread.
        jiofi = new JioFi(a, new JioFi.Backlistner() {
            @Override
            public void CallStart() {

            }

            @Override
            public void CallEnd() {

            }

            @Override
            public void CallEnd_Success() {

            }

            @Override
            public void CallEnd_Failed() {
                a.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hide both the list and the empty text so the no-connection layout is the
                        // only one visible.
                        List.setVisibility(View.GONE);
                        TV_Empty.setVisibility(View.GONE);
                        RL_No_Connection.setVisibility(View.VISIBLE);


                        // Show NO CONNECTION ALERT
                        basics.ShowAlert(a, "No JioFi Device found !", "Connect a JioFi device to see all Blocked Devices !", false, "OKAY", null);

                    }
                });
            }
        });

        jf = new JF(a, new JF.Main_Backlistner() {
            @Override
            public void CallEnd_InvalidUsernamePassword() {

                a.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Prompts for credentials using the shared dialog; after a successful
                        // login the list is reloaded only if no adapter exists yet or it holds no
                        // rows, so a list that already loaded is kept.
                        JF.NoUsername_PasswordFound(a, PD, new JF.Login_Backlistner() {
                            @Override
                            public void CallEnd_LoginSuccess() {
                                if (Adapter == null || Adapter.AllDevices.size() == 0) Refresh();
                            }
                        });
                    }
                });

            }

            @Override
            public void CallEnd_NoJioFiDeviceFound() {
                a.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });
        // The first load starts as soon as the screen is built.
        Refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * Shows the dialog, then does the network work on a new thread so the UI thread is not
     * blocked; each call builds a new adapter, so repeated refreshes replace the old rows instead
     * of appending to them.
     */
    private void Refresh() {
        PD.setMessage("Loading Blocked devices..");
        PD.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetworkHelper.getMACAddress("wlan0");

                // A new adapter per call whose AllDevices starts empty, so rows from earlier calls
                // never carry over.
                Adapter = new ListViewAdapter_Divices(a, new ArrayList<List_Devices>(), PD, jf, jiofi);
                Adapter.AllDevices = new ArrayList<List_Devices>();

                // Each inner list is one blocked device, and Device.get(1) is passed before
                // Device.get(0), with blanks and false for the other fields; a null result is
                // treated as no devices.
                ArrayList<ArrayList<String>> AllBlockedUsers =  jf.GetBlockedDevices();
                if (AllBlockedUsers!=null ) {
                    for (ArrayList<String> Device : AllBlockedUsers) {
                        Adapter.add(new List_Devices(Adapter.Type_BlockedDevices, Device.get(1), Device.get(0), "", "",false,""));
                    }
                }


                // Back on the UI thread: a non-empty result shows the list with the new adapter,
                // otherwise only the empty text is shown; either way the dialog is closed.
                a.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Adapter != null && Adapter.AllDevices.size() > 0) {
                            TV_Empty.setVisibility(View.GONE);
                            RL_No_Connection.setVisibility(View.GONE);
                            List.setVisibility(View.VISIBLE);
                            List.setAdapter(Adapter);
                        } else {
                            List.setVisibility(View.GONE);
                            RL_No_Connection.setVisibility(View.GONE);
                            TV_Empty.setVisibility(View.VISIBLE);
                        }

                        if (PD != null && PD.isShowing()) PD.dismiss();
                    }
                });
            }
        }).start();


    }

        /**
         * Home closes the screen, refresh reloads the list, and add hands the dialog and jf to
         * JF.Add_Device_To_BlockList; other items go to the superclass, whose result is returned.
         */
        @Override
        public boolean onOptionsItemSelected (MenuItem item){
            boolean result = true;
            switch (item.getItemId()) {
                case android.R.id.home: {
                    finish();
                    break;
                }
                case R.id.action_refresh: {
                    Refresh();
                    break;
                }
                case R.id.action_add:{
                    JF.Add_Device_To_BlockList(a,PD,jf);
                    break;
                }
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
            return result;
        }
        @Override
        public boolean onCreateOptionsMenu (Menu menu){
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_blockeddevices, menu);
            // Returning true makes the inflated menu visible.
            return true;
        }
    }
