/*
 * Screen that lists the devices held in jiofi.dp.AllUsers and flags the row whose address matches
 * this device's wlan0 MAC. Loading is driven by the jiofi callbacks: CallStart shows the progress
 * dialog, and CallEnd_Success either calls Refresh directly or, when the model is JMR540, logs in
 * through jf on a worker thread, fetches devices with JioFi2 into jiofi.dp.AllUsers, then calls
 * Refresh. Refresh builds a new adapter from that list on a background thread and shows either the
 * list or the empty view. Neither onCreate nor the menu calls the local Refresh; it runs only from
 * these callbacks.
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
import android.widget.Toast;

import com.dalvirix.jiofi_manager.Devices.JioFi2;
import com.dalvirix.jiofi_manager.R;
import com.dalvirix.jiofi_manager.helper.JF;
import com.dalvirix.jiofi_manager.helper.JioFi;
import com.dalvirix.jiofi_manager.helper.NetworkHelper;
import com.dalvirix.jiofi_manager.helper.basics;

import java.util.ArrayList;

public class ConnectedDevices extends AppCompatActivity {

    JF jf;
    JioFi jiofi;
    Activity a;
    /**
     * Replaced by every Refresh call.
     */
    ListViewAdapter_Divices Adapter;
    ListView List;
    RelativeLayout RL_No_Connection;
    TextView TV_Empty;
    /**
     * One dialog shared by every load path in this screen; it is non-cancellable, so each path
     * must dismiss it itself.
     */
    ProgressDialog PD;
    Context c;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connected_devices);
        a = this;
        c = a.getApplicationContext();
        getSupportActionBar().setTitle("Connected Devices");
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        List = findViewById(R.id.LV);
        RL_No_Connection = findViewById(R.id.RL_No_Connection);
        TV_Empty = findViewById(R.id.TV_Empty);
        PD = new ProgressDialog(a);
        PD.setMessage("");
        PD.setCancelable(false);

        // When jf reports bad credentials a login prompt is shown; after it succeeds, only a
        // JMR540 starts a new fetch, and other models get no reload from this path.
        jf = new JF(a, new JF.Main_Backlistner() {
            @Override
            public void CallEnd_InvalidUsernamePassword() {

                a.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        JF.NoUsername_PasswordFound(a, PD, new JF.Login_Backlistner() {
                            @Override
                            public void CallEnd_LoginSuccess() {

                                if(jiofi.dp.DEVICE_model.equals("JMR540"))
                                {
                                    // Posted to the UI thread because only that thread may show
                                    // the dialog.
                                    a.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            PD.setMessage("Searching Connected devices..");
                                            PD.show();
                                        }
                                    });


                                    // The fetch runs on a worker thread; its result overwrites
                                    // jiofi.dp.AllUsers, which Refresh reads, so Refresh must be
                                    // called only after this assignment.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            JioFi2 JF2 = new JioFi2(jf.UC);
                                            jiofi.dp.AllUsers = JF2.GetConnectedDevices();



                                            a.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Refresh starts its own thread, so the dialog is
                                                    // dismissed here at once; Refresh later dismisses it
                                                    // only if it is showing again.
                                                    Refresh();
                                                    PD.dismiss();
                                                }
                                            });
                                        }
                                    }).start();
                                }
                            }
                        });
                    }
                });

            }

            @Override
            public void CallEnd_NoJioFiDeviceFound() {

            }
        });

        jiofi = new JioFi(a, new JioFi.Backlistner() {
            @Override
            public void CallStart() {
                // Shows the dialog as soon as a lookup starts; Refresh, the JMR540 branch or the
                // failure callback closes it.
                a.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PD.setMessage("Searching Connected devices..");
                        PD.show();
                    }
                });
            }

            @Override
            public void CallEnd() {

            }

            @Override
            public void CallEnd_Success() {

                // For JMR540 the list comes from a separate logged-in fetch; for any other model
                // jiofi.dp.AllUsers is read as it stands and Refresh runs directly.
                if(jiofi.dp.DEVICE_model.equals("JMR540"))
                {
                    a.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PD.setMessage("Searching Connected devices..");
                            PD.show();
                        }
                    });


                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Login runs on this worker thread; the fetch and Refresh run only
                            // when it returns true.
                            Boolean is_loggedin = jf.Login();
                            if(is_loggedin)
                            {
                                JioFi2 JF2 = new JioFi2(jf.UC);
                                jiofi.dp.AllUsers = JF2.GetConnectedDevices();



                                a.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Refresh();
                                        PD.dismiss();
                                    }
                                });
                            }
                        }
                    }).start();
                }
                else
                {
                    Refresh();
                }
            }

            @Override
            public void CallEnd_Failed() {
                // Shows the no-connection layout alone, closes the dialog if it is open and raises
                // an alert.
                a.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List.setVisibility(View.GONE);
                        TV_Empty.setVisibility(View.GONE);
                        RL_No_Connection.setVisibility(View.VISIBLE);

                        if (PD != null && PD.isShowing()) PD.dismiss();

                        // Show NO CONNECTION ALERT
                        basics.ShowAlert(a, "No JioFi Device found !", "Connect a JioFi device to see all Blocked Devices !", false, "OKAY", null);
                    }
                });
            }
        });

    }

    /**
     * Builds the rows on a new thread from jiofi.dp.AllUsers, then posts the view update to the UI
     * thread; a null AllUsers gives no rows and the empty view.
     */
    private void Refresh() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String MacAddress = NetworkHelper.getMACAddress("wlan0");
                // A null MAC becomes an empty string so the comparison below can call trim on it;
                // then only a device whose address trims to empty would match.
                if (MacAddress == null)MacAddress = "";


                Adapter = new ListViewAdapter_Divices(a, new ArrayList<List_Devices>(), PD, jf, jiofi);
                Adapter.AllDevices = new ArrayList<List_Devices>();

                ArrayList<ArrayList<String>> AllUsers =  jiofi.dp.AllUsers;
                if (AllUsers!=null ) {
                    // Each inner list is one device, passed as indexes 0, 2, 1, 3 in that order;
                    // the boolean marks the row whose index-2 address, upper-cased with dashes
                    // turned to colons, equals the local MAC. Example: "aa-bb-cc-dd-ee-ff" becomes
                    // "AA:BB:CC:DD:EE:FF" and matches a local "aa:bb:cc:dd:ee:ff".
                    for (ArrayList<String> Device : AllUsers) {
                        Adapter.add(new List_Devices(
                                Adapter.Type_ConnectedDevies,
                                Device.get(0),
                                Device.get(2),
                                Device.get(1),
                                Device.get(3),
                                (Device.get(2).trim().toUpperCase().replace("-",":").equals(MacAddress.trim().toUpperCase())),""));
                    }
                }

                // Non-empty: show the list with the new adapter. Empty: show a toast and the empty
                // text. The dialog is closed either way.
                a.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Adapter != null && Adapter.AllDevices.size() > 0 ) {
                            TV_Empty.setVisibility(View.GONE);
                            RL_No_Connection.setVisibility(View.GONE);
                            List.setVisibility(View.VISIBLE);
                            List.setAdapter(Adapter);
                        } else {
                            Toast.makeText(c,"No Connected Device found !",Toast.LENGTH_LONG).show();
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

    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            // jiofi.Refresh is called instead of the local Refresh, which only re-reads
            // jiofi.dp.AllUsers.
            case R.id.action_refresh: {
                jiofi.Refresh();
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
        getMenuInflater().inflate(R.menu.menu_connecteddevices, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

}
