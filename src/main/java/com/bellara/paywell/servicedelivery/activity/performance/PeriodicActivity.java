/*
 * Shows the periodic performance layout and does nothing else; it loads no data and handles no
 * clicks.
 */
package com.bellara.paywell.servicedelivery.activity.performance;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bellara.paywell.servicedelivery.R;

public class PeriodicActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_periodic);
    }
}
