/*
 * Edits three persisted switches: the status notification, the anti-lost service and anti-lost
 * force ring. Changing either of the first two rewrites its preference and calls CheckService.
 * CheckService stops or starts RefreshService and shows or hides the status notification to match.
 */
package com.dalvirix.jiofi_manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.dalvirix.jiofi_manager.helper.JioFi;
import com.dalvirix.jiofi_manager.helper.NotificationHelper;
import com.dalvirix.jiofi_manager.helper.basics;

public class Settings extends AppCompatActivity {
    Activity activity;
    Context context;
    SwitchCompat SC_SN, SC_AL_ES, SC_AL_FR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        activity = this;
        context = getApplicationContext();
        getSupportActionBar().setTitle("Settings");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        SC_SN = findViewById(R.id.Settings_SW_NS_SN);
        SC_AL_ES = findViewById(R.id.Settings_SW_AL_SN);
        SC_AL_FR = findViewById(R.id.Settings_SW_AL_REOSM);

        Boolean Show_Notification = basics.GETSP(context, "spn", basics.Default_Setting_SN);
        Boolean AntiLost_Service = basics.GETSP(context, "antilost_service", basics.Default_Setting_EAL);
        Boolean AntiLost_ForceRing = basics.GETSP(context, "antilost_forcering", basics.Default_Setting_AL_ForceRing);

        // The switches take their stored values before any listener is attached, so this first
        // load writes nothing back.
        SC_SN.setChecked(Show_Notification);
        SC_AL_ES.setChecked(AntiLost_Service);
        SC_AL_FR.setChecked(AntiLost_ForceRing);

        SC_SN.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                basics.SETSP(context, "spn", b);
                CheckService();
            }
        });

        SC_AL_ES.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                basics.SETSP(context, "antilost_service", b);
                CheckService();
            }
        });
        SC_AL_FR.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only stored; it does not touch the service.
                basics.SETSP(context, "antilost_forcering", b);
            }
        });
    }

    /**
     * With both settings off, the service is stopped. With exactly one on, it is started if not
     * already running. With both on, it is left as it is. Afterwards, when notifications are on,
     * it creates a JioFi with empty callbacks, so any effect rests with the JioFi constructor.
     * Otherwise it hides the status notification.
     */
    private void CheckService()
    {
        Boolean Show_Notification = basics.GETSP(context, "spn", basics.Default_Setting_SN);
        Boolean AntiLost_Service = basics.GETSP(context, "antilost_service", basics.Default_Setting_EAL);
        if(!Show_Notification && !AntiLost_Service){
            stopService(new Intent(this,RefreshService.class));
        }
        else if((Show_Notification && AntiLost_Service)||(!Show_Notification && !AntiLost_Service))
        {
        }
        else
        {
            if(!basics.isMyServiceRunning(this,RefreshService.class))
            {
                startService(new Intent(this,RefreshService.class));
            }
        }
        if(Show_Notification)
        {
            new JioFi(new JioFi.CustomBacklistner() {
                @Override
                public void CallEnd_Success(JioFi jiofi) {
                }
                @Override
                public void CallEnd_Failed() {
                }
            });
        }
        else
        {
            NotificationHelper.DeviceStatus_HideNotification(context);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
