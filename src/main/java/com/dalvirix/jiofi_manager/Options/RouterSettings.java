/*
 * Screen that only inflates the router settings layout in onCreate; nothing else is wired up here.
 */
package com.dalvirix.jiofi_manager.Options;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalvirix.jiofi_manager.R;

public class RouterSettings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_router_settings);
    }
}
