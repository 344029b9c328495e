/*
 * Shows one remote report in a WebView, chosen by the static TAG_REPORT_TYPE that
 * ReportMenuActivity sets before launching it. onCreate uses that code to pick the title and a URL
 * string resource, appends the user's shadow ID and user ID from AppHandler as query parameters,
 * and hands the URL to startWebView. If there is no connection, or anything in that path throws, a
 * snackbar shows the connection error instead. Back and Up return to ReportMenuActivity.
 */
package com.bellara.paywell.servicedelivery.activity.report;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.app.AppHandler;
import com.bellara.paywell.servicedelivery.utils.ConnectionDetector;
import com.google.android.material.snackbar.Snackbar;

public class ReportViewActivity extends AppCompatActivity {

    ConstraintLayout mConstraintLayout;
    AppHandler mAppHandler;
    private ConnectionDetector mCd;
    WebView webView = null;
    /**
     * Static, so it holds whatever ReportMenuActivity wrote last. The default 0 matches none of
     * the four codes, so the title stays unchanged and no page is loaded.
     */
    public static int TAG_REPORT_TYPE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_view);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // These titles follow the same code order as the URL chain below.
            if (TAG_REPORT_TYPE == ReportMenuActivity.TAG_REQUEST_ACTIVITY_DORMANT) {
                getSupportActionBar().setTitle("Dormant List");
            } else if (TAG_REPORT_TYPE == ReportMenuActivity.TAG_REQUEST_ACTIVITY_LOW_BALANCE) {
                getSupportActionBar().setTitle("Low Balance");
            } else if (TAG_REPORT_TYPE == ReportMenuActivity.TAG_REQUEST_ACTIVITY_LAST_DAY_SALES) {
                getSupportActionBar().setTitle("Last Day Sales");
            } else if (TAG_REPORT_TYPE == ReportMenuActivity.TAG_REQUEST_ACTIVITY_RETAIL_ACTIVATION) {
                getSupportActionBar().setTitle("Retail Activation");
            }
        }
        // AppHandler supplies the shadow ID and user ID appended to every report URL.
        mAppHandler = new AppHandler(ReportViewActivity.this);
        mCd = new ConnectionDetector(getApplicationContext());
        mConstraintLayout = findViewById(R.id.constrainLayout);
        webView = findViewById(R.id.webView);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Any exception from the connection check, the ID lookups or startWebView lands in the
        // catch and shows the same message as being offline.
        try {
            if (mCd.isConnectingToInternet()) {
                if (TAG_REPORT_TYPE == ReportMenuActivity.TAG_REQUEST_ACTIVITY_DORMANT) {
                    // Example: with a shadow ID of 7 and a user ID of 42, the URL becomes the
                    // resource string followed by ?shadowId=7&dealerId=42.
                    startWebView(getString(R.string.report_dormant_url) + "?shadowId=" + mAppHandler.getUserShadowID() + "&dealerId=" + mAppHandler.getUserID());
                } else if (TAG_REPORT_TYPE == ReportMenuActivity.TAG_REQUEST_ACTIVITY_LOW_BALANCE) {
                    startWebView(getString(R.string.report_low_balance_url) + "?shadowId=" + mAppHandler.getUserShadowID() + "&dealerId=" + mAppHandler.getUserID());
                } else if (TAG_REPORT_TYPE == ReportMenuActivity.TAG_REQUEST_ACTIVITY_LAST_DAY_SALES) {
                    startWebView(getString(R.string.report_last_day_sales_url) + "?shadowId=" + mAppHandler.getUserShadowID() + "&dealerId=" + mAppHandler.getUserID());
                } else if (TAG_REPORT_TYPE == ReportMenuActivity.TAG_REQUEST_ACTIVITY_RETAIL_ACTIVATION) {
                    startWebView(getString(R.string.report_retail_activation_url) + "?shadowId=" + mAppHandler.getUserShadowID() + "&dealerId=" + mAppHandler.getUserID());
                }
            } else {
                // Shown on mConstraintLayout with white action text on a blue background, and it
                // disappears after Snackbar.LENGTH_LONG.
                Snackbar snackbar = Snackbar.make(mConstraintLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                View SnackView = snackbar.getView();
                SnackView.setBackgroundColor(Color.parseColor("#5d99c4"));
                snackbar.show();
            }
        } catch (Exception ex) {
            Snackbar snackbar = Snackbar.make(mConstraintLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View SnackView = snackbar.getView();
            SnackView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }
    }


    /**
     * The client is installed and JavaScript is enabled before loadUrl, so the very first load
     * already uses both.
     */
    private void startWebView(String url) {


        //Create new webview Client to show progress dialog
        webView.setWebViewClient(new WebViewClient() {
            // Belongs to this one client instance. It is created on the first resource load and
            // never reset to null, so the dialog appears at most once for each startWebView call.
            ProgressDialog progressDialog;

            //Keep links inside this webview instead of opening them in an external browser
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps every navigation inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }

            //Show loader on url load
            @Override
            public void onLoadResource(WebView view, String url) {
                // The null check stops each sub-resource request from opening another dialog.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(ReportViewActivity.this);
                    progressDialog.setMessage(getString(R.string.loading_msg));
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }
            }

            // Overrides WebViewClient.onPageFinished by signature. If it runs before any resource
            // has loaded, progressDialog is still null, and the resulting exception is caught and
            // printed.
            public void onPageFinished(WebView view, String url) {
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

            }

        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Opens the report menu again and finishes this viewer so it does not stay on the back
        // stack.
        startActivity(new Intent(ReportViewActivity.this, ReportMenuActivity.class));
        finish();
    }
}
