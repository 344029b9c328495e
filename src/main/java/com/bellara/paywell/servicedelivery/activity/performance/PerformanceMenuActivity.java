/*
 * Menu screen for collection-officer performance with four image tiles; two of them send a POST to
 * the server and, on a successful reply, open the next screen with the returned JSON. onClick maps
 * a tile to a request type, checkPerformance picks the URL for that type and starts
 * CheckPerformanceTask, and onPostExecute branches on the same type to decide which arrays to read
 * and which activity to open. The data is handed over through static string fields of
 * TodayActivity and TagMerchantWithCoActivity. Only one request may run at a time, tracked by
 * mCheckPerformanceTask. Both the Up button and Back go to MainMenuActivity.
 */
package com.bellara.paywell.servicedelivery.activity.performance;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.activity.MainMenuActivity;
import com.bellara.paywell.servicedelivery.app.AppHandler;
import com.bellara.paywell.servicedelivery.utils.ConnectionDetector;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class PerformanceMenuActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG_RESPONSE_STATUS = "Status";
    private static final String TAG_RESPONSE_MESSAGE = "StatusName";
    private static final String TAG_RESPONSE_CO_BALANCE_ARRAY = "CollectionOfficerWiseTodaysPerformance";
    private static final String TAG_RESPONSE_MERCHANT_DETAILS_ARRAY = "RIDWiseInfoWithCO";
    private static final String TAG_RESPONSE_CO_DETAILS_ARRAY = "COInfo";
    /**
     * Request type codes passed from onClick through checkPerformance into the task, where
     * onPostExecute branches on them again to decide how to read the reply.
     */
    private static int TAG_REQUEST_TODAY_PERFORMANCE = 1;
    private static int TAG_REQUEST_PERIODIC_PERFORMANCE = 2;
    private static int TAG_REQUEST_MERCHANT_LIST = 3;
    private ConnectionDetector mCd;
    /**
     * Non-null while a request runs; checkPerformance returns without doing anything while it is
     * set, and the task clears it when it finishes or is cancelled.
     */
    private CheckPerformanceTask mCheckPerformanceTask = null;
    private AppHandler mAppHandler;
    private ImageView mTodayPerformance, mPeriodicPerformance, mTargetSetting, mTagCO;
    private ConstraintLayout mConstrainLayout;
    /**
     * Reused by the two coming-soon tiles in onClick; the other messages in this class build local
     * snackbars.
     */
    Snackbar snackbar;
    View snackBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_menu);

        //set actionBar title
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("CO Performance");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mAppHandler = new AppHandler(this);
        mCd = new ConnectionDetector(getApplicationContext());
        initializeData();

    }

    /**
     * Looks up the layout root used as the snackbar anchor and the four tiles, and registers this
     * activity as the click listener for each tile, so every tile tap ends up in onClick.
     */
    public void initializeData() {
        mConstrainLayout = findViewById(R.id.constrainLayout);
        mTodayPerformance = findViewById(R.id.today_performance);
        mPeriodicPerformance = findViewById(R.id.periodic_performance);
        mTargetSetting = findViewById(R.id.target_setting);
        mTagCO = findViewById(R.id.tag_co);

        mTodayPerformance.setOnClickListener(this);
        mPeriodicPerformance.setOnClickListener(this);
        mTargetSetting.setOnClickListener(this);
        mTagCO.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the today-performance and tag tiles start network requests; the periodic and target
        // tiles just show a coming-soon snackbar, so TAG_REQUEST_PERIODIC_PERFORMANCE is never
        // passed from here.
        switch (view.getId()) {
            case R.id.today_performance:

                checkPerformance(TAG_REQUEST_TODAY_PERFORMANCE);

                break;
            case R.id.periodic_performance:

                snackbar = Snackbar.make(mConstrainLayout, R.string.coming_soon_msg, Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                snackBarView = snackbar.getView();
                snackBarView.setBackgroundColor(Color.parseColor("#5d99c4"));
                snackbar.show();
                break;
            case R.id.target_setting:

                snackbar = Snackbar.make(mConstrainLayout, R.string.coming_soon_msg, Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                snackBarView = snackbar.getView();
                snackBarView.setBackgroundColor(Color.parseColor("#5d99c4"));
                snackbar.show();
                break;
            case R.id.tag_co:

                //send the api request for the merchant and CO lists
                checkPerformance(TAG_REQUEST_MERCHANT_LIST);

                break;
        }

    }

    /**
     * Chooses the endpoint URL for the request type and starts the task, passing the type along so
     * onPostExecute knows how to read the reply. For example, the tag tile passes 3, which selects
     * merchant_and_co_list_url and later the two-array branch. With no connection it shows an
     * error snackbar and starts nothing.
     */
    private void checkPerformance(int mTag) {

        if (mCheckPerformanceTask != null) {
            return;
        }

        if (mCd.isConnectingToInternet()) {

            if (mTag == TAG_REQUEST_TODAY_PERFORMANCE) {

                mCheckPerformanceTask = new CheckPerformanceTask(getString(R.string.co_today_performance_url), TAG_REQUEST_TODAY_PERFORMANCE);
            } else if (mTag == TAG_REQUEST_PERIODIC_PERFORMANCE) {

                mCheckPerformanceTask = new CheckPerformanceTask(getString(R.string.merchant_balance_type_wise_url), TAG_REQUEST_PERIODIC_PERFORMANCE);
            } else if (mTag == TAG_REQUEST_MERCHANT_LIST) {

                mCheckPerformanceTask = new CheckPerformanceTask(getString(R.string.merchant_and_co_list_url), TAG_REQUEST_MERCHANT_LIST);
            }

            mCheckPerformanceTask.execute();
        } else {
            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        // The Up arrow is routed through onBackPressed so both navigations end on the main menu.
        if (itemID == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Starts MainMenuActivity explicitly and finishes this one instead of relying on the back
        // stack, so Back lands on the main menu whichever screen opened this one.
        Intent intent = new Intent(PerformanceMenuActivity.this, MainMenuActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * An asynchronous Task that handles the request
     */
    private class CheckPerformanceTask extends AsyncTask<Void, Intent, String> {
        /**
         * URL and request type are fixed at construction; mType selects the branch onPostExecute
         * takes.
         */
        private final String mURL;
        private final int mType;
        ProgressDialog progressDialog;

        CheckPerformanceTask(String url, int type) {
            mURL = url;
            mType = type;
        }

        @Override
        protected void onPreExecute() {
            // ProgressDialog.show both creates and displays the dialog; it stays up until
            // dismissed in onPostExecute or onCancelled.
            progressDialog = ProgressDialog.show(PerformanceMenuActivity.this, "", getString(R.string.loading_msg), true);
            if (!PerformanceMenuActivity.this.isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String data = null;
            try {
                URL url = new URL(mURL);
                // Every request type sends these same two parameters; only the URL chosen in
                // checkPerformance differs.
                String urlParam = "shadowId=" + mAppHandler.getUserShadowID() + "&dealerId=" + mAppHandler.getUserID();
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();

                urlConn.setRequestMethod("POST");
                // Five-minute timeouts, 300000 ms each.
                urlConn.setReadTimeout(300000);
                urlConn.setConnectTimeout(300000);
                byte[] requestParamBytes = urlParam.getBytes("UTF-8"); //urlParam is just a string with parameters to send
                OutputStream outputStream = urlConn.getOutputStream();
                outputStream.write(requestParamBytes); //Write the bytes in request body
                urlConn.getInputStream();
                //Connect to server
                urlConn.connect();

                InputStreamReader streamReader = new InputStreamReader(urlConn.getInputStream());
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String mString;
                while ((mString = reader.readLine()) != null) {
                    stringBuilder.append(mString);
                }

                reader.close();
                streamReader.close();
                data = stringBuilder.toString();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared before parsing so that a failure anywhere below still lets the next tap
            // start a request.
            mCheckPerformanceTask = null;
            try {

                JSONObject jsonObject = new JSONObject(result);
                // Success is the text "200" in Status, compared ignoring case; any other value
                // shows the server's StatusName message.
                if (jsonObject.getString(TAG_RESPONSE_STATUS).equalsIgnoreCase("200")) {

                    if (mType == TAG_REQUEST_TODAY_PERFORMANCE) {
                        JSONArray jsonArray = jsonObject.getJSONArray(TAG_RESPONSE_CO_BALANCE_ARRAY);

                        // A present but empty array counts as no data and keeps the user on this
                        // menu with a snackbar; a missing key makes getJSONArray throw and ends in
                        // the catch block instead.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // The array goes to TodayActivity through a static string field set
                            // before startActivity; this menu then finishes, so it is no longer on
                            // the back stack behind the next screen.
                            TodayActivity.COLLECTOR_DATA = jsonArray.toString();
                            progressDialog.dismiss();
                            Intent intent = new Intent(PerformanceMenuActivity.this, TodayActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            progressDialog.dismiss();
                            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.no_data_found_error_msg, Snackbar.LENGTH_LONG);
                            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                            View sbView = snackbar.getView();
                            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                            snackbar.show();
                        }
                    } else if (mType == TAG_REQUEST_PERIODIC_PERFORMANCE) {

                    } else if (mType == TAG_REQUEST_MERCHANT_LIST) {

                        JSONArray merchantJsonArray = jsonObject.getJSONArray(TAG_RESPONSE_MERCHANT_DETAILS_ARRAY);
                        JSONArray coJsonArray = jsonObject.getJSONArray(TAG_RESPONSE_CO_DETAILS_ARRAY);

                        // Both arrays must be non-empty to open the tagging screen; if either is
                        // empty the user only gets the no-data message.
                        if (merchantJsonArray != null && merchantJsonArray.length() > 0
                                && coJsonArray != null && coJsonArray.length() > 0) {
                            // Two static fields carry the merchant array and the officer array to
                            // TagMerchantWithCoActivity; both are written before the activity is
                            // started.
                            TagMerchantWithCoActivity.MERCHANT_DATA = merchantJsonArray.toString();
                            TagMerchantWithCoActivity.COLLECTOR_DATA = coJsonArray.toString();
                            progressDialog.dismiss();

                            Intent intent = new Intent(PerformanceMenuActivity.this, TagMerchantWithCoActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            progressDialog.dismiss();
                            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.no_data_found_error_msg, Snackbar.LENGTH_LONG);
                            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                            View sbView = snackbar.getView();
                            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                            snackbar.show();
                        }
                    }

                } else {
                    progressDialog.dismiss();
                    // If the reply lacks StatusName, getString throws and the catch block shows
                    // the generic message instead.
                    String mError = jsonObject.getString(TAG_RESPONSE_MESSAGE);
                    Snackbar snackbar = Snackbar.make(mConstrainLayout, mError, Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                    snackbar.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                snackbar.show();
            }
        }

        @Override
        protected void onCancelled() {
            // Clearing the guard on cancel as well keeps a cancelled request from blocking all
            // later taps.
            mCheckPerformanceTask = null;
            progressDialog.dismiss();
        }
    }
}
