/*
 * A menu screen of four image buttons, each opening the report viewer for one report type. A click
 * first writes that type's code into the viewer's static TAG_REPORT_TYPE and then starts
 * ReportViewActivity, which reads the field in its onCreate. Both the Up arrow and Back leave for
 * MainMenuActivity and finish this screen.
 */
package com.bellara.paywell.servicedelivery.activity.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.activity.MainMenuActivity;

public class ReportMenuActivity extends AppCompatActivity implements View.OnClickListener {

    RelativeLayout mRelativeLayout;
    ImageView iv_activity_dormant;
    ImageView iv_activity_low_balance;
    ImageView iv_activity_last_day_sales;
    ImageView iv_activity_retail_activation;
    /**
     * The codes 1 to 4 are what ReportViewActivity compares its static TAG_REPORT_TYPE against.
     * They are public and not final, so reassigning one would change which report the viewer
     * matches.
     */
    public static int TAG_REQUEST_ACTIVITY_DORMANT = 1;
    public static int TAG_REQUEST_ACTIVITY_LOW_BALANCE = 2;
    public static int TAG_REQUEST_ACTIVITY_LAST_DAY_SALES = 3;
    public static int TAG_REQUEST_ACTIVITY_RETAIL_ACTIVATION = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_menu);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Report & Statements");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Must run after setContentView, because findViewById searches the layout just set; run
        // earlier, the lookups return null and setOnClickListener throws.
        initialize();
    }

    public void initialize() {
        mRelativeLayout = findViewById(R.id.relativeLayout);
        iv_activity_dormant = findViewById(R.id.activity_dormant);
        iv_activity_low_balance = findViewById(R.id.activity_low_balance);
        iv_activity_last_day_sales = findViewById(R.id.activity_last_day_sales);
        iv_activity_retail_activation = findViewById(R.id.activity_retail_activation);

        // One listener serves all four buttons, and onClick tells them apart by view id.
        iv_activity_dormant.setOnClickListener(this);
        iv_activity_low_balance.setOnClickListener(this);
        iv_activity_last_day_sales.setOnClickListener(this);
        iv_activity_retail_activation.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // An id that matches no case falls through and does nothing.
        switch (v.getId()) {
            case R.id.activity_dormant:
                // The static field is set before startActivity so the new viewer sees the right
                // code in onCreate. The value stays until the next click overwrites it.
                ReportViewActivity.TAG_REPORT_TYPE = TAG_REQUEST_ACTIVITY_DORMANT;
                startActivity(new Intent(ReportMenuActivity.this, ReportViewActivity.class));
                break;
            case R.id.activity_low_balance:
                ReportViewActivity.TAG_REPORT_TYPE =  TAG_REQUEST_ACTIVITY_LOW_BALANCE;
                startActivity(new Intent(ReportMenuActivity.this, ReportViewActivity.class));
                break;
            case R.id.activity_last_day_sales:
                ReportViewActivity.TAG_REPORT_TYPE =  TAG_REQUEST_ACTIVITY_LAST_DAY_SALES;
                startActivity(new Intent(ReportMenuActivity.this, ReportViewActivity.class));
                break;
            case R.id.activity_retail_activation:
                ReportViewActivity.TAG_REPORT_TYPE =  TAG_REQUEST_ACTIVITY_RETAIL_ACTIVATION;
                startActivity(new Intent(ReportMenuActivity.this, ReportViewActivity.class));
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The Up arrow is routed through onBackPressed, so both exits behave the same way.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Instead of popping the back stack, this starts the main menu explicitly and finishes
        // this screen so it is not left underneath.
        startActivity(new Intent(ReportMenuActivity.this, MainMenuActivity.class));
        finish();
    }
}
