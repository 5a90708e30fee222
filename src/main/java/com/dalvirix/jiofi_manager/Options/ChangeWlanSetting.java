/*
 * Activity that only sets its layout, with no other logic of its own.
 */
package com.dalvirix.jiofi_manager.Options;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalvirix.jiofi_manager.R;

public class ChangeWlanSetting extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_wlan_setting);
    }
}
