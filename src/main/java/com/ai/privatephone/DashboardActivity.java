/*
 * Shows the dashboard layout and adds a HomeFragment to its fragment container only on a fresh
 * start. After a recreation the restored fragment is kept, so no second copy is stacked.
 */
package com.ai.privatephone;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ai.privatephone.fragments.HomeFragment;

public class DashboardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new HomeFragment())
                    .commit();
        }
    }
}
