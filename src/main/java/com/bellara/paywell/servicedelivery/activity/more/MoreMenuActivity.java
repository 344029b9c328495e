/*
 * Shows the "More" layout with an up arrow. Tapping payments starts PaymentMainActivity on top of
 * this screen. The up arrow and the back key both replace this screen with a fresh main menu.
 */
package com.bellara.paywell.servicedelivery.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.activity.MainMenuActivity;
import com.bellara.paywell.servicedelivery.activity.payment.PaymentMainActivity;

/**
 * The bottom navigation's "More" menu; its one entry opens the payments menu.
 */
public class MoreMenuActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_menu);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("More");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        findViewById(R.id.payments).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the payments id is handled; a click from any other view does nothing. This screen
        // is not finished, so back from payments returns here.
        if (v.getId() == R.id.payments) {
            startActivity(new Intent(MoreMenuActivity.this, PaymentMainActivity.class));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Starts a new main menu instead of popping the stack, and finishes itself so it does not
        // linger.
        startActivity(new Intent(MoreMenuActivity.this, MainMenuActivity.class));
        finish();
    }
}
