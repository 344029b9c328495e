/*
 * Payment menu with two image buttons, each of which fetches a balance listing and opens the
 * matching balance screen. A click goes through checkRequest, which allows only one
 * CheckRequestTask at a time and needs a connection. The task shows a progress dialog, POSTs the
 * user's shadow ID, dealer ID, a gateway number and a limit of 50, and returns the raw response
 * text. On Status "200" the raw JSON is handed to the target activity through its static field
 * before that activity starts and this one finishes. Any other status shows StatusName in a
 * snackbar.
 */
package com.bellara.paywell.servicedelivery.activity.payment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.activity.MainMenuActivity;
import com.bellara.paywell.servicedelivery.activity.payment.bkash.BkashBalanceActivity;
import com.bellara.paywell.servicedelivery.activity.payment.sme.SmeBkashBalanceActivity;
import com.bellara.paywell.servicedelivery.app.AppHandler;
import com.bellara.paywell.servicedelivery.utils.ConnectionDetector;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * ****************************************************************************
 * Description : Payment menu that loads bKash and SME balance data
 * ****************************************************************************
 */

public class PaymentMainActivity extends AppCompatActivity implements View.OnClickListener {

    //------------Response Tag
    private static final String TAG_RESPONSE_STATUS = "Status";
    /**
     * Response key whose text is shown to the user when Status is not "200".
     */
    private static final String TAG_RESPONSE_MESSAGE = "StatusName";


    //------------Variables and Objects Declaration
    private static int TAG_REQUEST_BKASH_BALANCE = 1;
    /**
     * Request type codes passed from onClick through checkRequest into the task. There they select
     * the gateway number sent and the activity opened on success.
     */
    private static int TAG_REQUEST_SME_BALANCE = 2;

    private ConnectionDetector mCd;
    private AppHandler mAppHandler;
    private RelativeLayout mRelativeLayout;
    private ImageView iv_activity_bkash;
    private ImageView iv_activity_sme;

    //------------AsyncTask variables Declaration
    private CheckRequestTask mCheckRequestTask = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_main);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Payments");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //------------Class and Objects initialize
        mAppHandler = new AppHandler(this);
        mCd = new ConnectionDetector(getApplicationContext());

        initialize();
    }

    public void initialize() {
        //------------Widget reference
        mRelativeLayout = findViewById(R.id.relativeLayout);
        iv_activity_bkash = findViewById(R.id.activity_bkash);
        iv_activity_sme = findViewById(R.id.activity_sme);

        //------------Quick Set Clicker
        iv_activity_bkash.setOnClickListener(this);
        iv_activity_sme.setOnClickListener(this);

    }

    /**
     * Ignores clicks while a task is running. When a connection is reported, it builds a task for
     * the given type code, and onClick passes only the two defined codes.
     */
    public void checkRequest(int type) {
        //Skip if a request is already running
        if (mCheckRequestTask != null) {
            return;
        }

        //Check Internet Connection
        if (mCd.isConnectingToInternet()) {
            if (type == TAG_REQUEST_BKASH_BALANCE) {
                mCheckRequestTask = new CheckRequestTask(getString(R.string.bkash_balance_info_url), TAG_REQUEST_BKASH_BALANCE);
            } else if (type == TAG_REQUEST_SME_BALANCE) {
                // Uses the same URL resource as the first type; only the gateway number set in
                // doInBackground separates the two requests.
                mCheckRequestTask = new CheckRequestTask(getString(R.string.bkash_balance_info_url), TAG_REQUEST_SME_BALANCE);
            }

            // Runs for either type; the progress dialog appears in onPreExecute before any network
            // work.
            mCheckRequestTask.execute((Void) null);
        } else {
            //Connection Error Message
            Snackbar snackbar = Snackbar.make(mRelativeLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();

        }
    }

    @Override
    public void onClick(View view) {
        // Each image view maps to its request type; other view ids are ignored.
        switch (view.getId()) {

            case R.id.activity_bkash:
                checkRequest(TAG_REQUEST_BKASH_BALANCE);
                break;

            case R.id.activity_sme:
                checkRequest(TAG_REQUEST_SME_BALANCE);
                break;

        }
    }

    //Activity Overridden Method
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //Activity Overridden Method
    @Override
    public void onBackPressed() {
        // Back always starts a new main menu and finishes this activity, instead of returning to
        // whatever was below it.
        Intent mainMenuIntent = new Intent(PaymentMainActivity.this, MainMenuActivity.class);
        startActivity(mainMenuIntent);
        finish();
    }

    //Loads balance data in the background
    private class CheckRequestTask extends AsyncTask<Void, Intent, String> {
        private final String mURL;
        /**
         * Created in onPreExecute and dismissed in onPostExecute or onCancelled.
         */
        private ProgressDialog progressDialog;
        private final int mType;

        //Async Task Constructor Initialize
        CheckRequestTask(String url, int type) {
            mURL = url;
            mType = type;
        }

        @Override
        protected void onPreExecute() {

            //Popup Progress
            progressDialog = ProgressDialog.show(PaymentMainActivity.this, "", getString(R.string.loading_msg), true);

            //Start pop-up
            if (!isFinishing()) {
                // ProgressDialog.show has already displayed the dialog; this repeats the call only
                // while the activity is not finishing.
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {

            String result = null;
            try {
                URL url = new URL(mURL);
                String data = null;

                //String of Parameters to Send
                if (mType == TAG_REQUEST_BKASH_BALANCE) {
                    // Gateway "1" is sent for the first type and "4" for the second; both request
                    // 50 entries.
                    data = "shadowId=" + mAppHandler.getUserShadowID() + "&dealerId=" + mAppHandler.getUserID() + "&gatewayId=" + "1" + "&limit=" + "50";
                } else if (mType == TAG_REQUEST_SME_BALANCE){
                    data = "shadowId=" + mAppHandler.getUserShadowID() + "&dealerId=" + mAppHandler.getUserID() + "&gatewayId=" + "4" + "&limit=" + "50";
                }

                HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();

                // set the request method (GET/POST/OPTIONS...etc)
                httpUrlConnection.setRequestMethod("POST");
                // Read and connect timeouts are 300000 ms, five minutes each.
                httpUrlConnection.setReadTimeout(300000);

                // set this to determine the max time makes to open the connection or
                // getting the InputStream. if the time is exceeded a SocketTimeoutException will be thrown.
                httpUrlConnection.setConnectTimeout(300000);

                OutputStream outputStream = httpUrlConnection.getOutputStream();
                byte[] dataByte = data.getBytes("UTF-8");
                outputStream.write(dataByte);

                // getInputStream sends the body and waits for the reply, so the connect call after
                // it has no further effect. An error status throws here, and null is returned.
                httpUrlConnection.getInputStream();

                httpUrlConnection.connect();
                InputStreamReader streamReader = new InputStreamReader(httpUrlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String jsonString;
                while ((jsonString = reader.readLine()) != null) {
                    stringBuilder.append(jsonString);
                }
                reader.close();
                streamReader.close();
                // All response lines are joined without separators; JSON parsing does not depend
                // on the line breaks.
                result = stringBuilder.toString();


            } catch (Exception e) {
                e.printStackTrace();

            }
            return result;

        }


        @Override
        protected void onPostExecute(String result) {
            // The guard is cleared first so later clicks can start a new request whatever happens
            // below.
            mCheckRequestTask = null;
            // After destroy, the result is dropped without touching the dialog or views.
            if (isDestroyed()) return;
            progressDialog.dismiss();

            JSONObject jsonObject;
            try {
                // Failures in parsing or field lookup, including a result that is not JSON, end in
                // the catch, which shows the generic error snackbar.
                jsonObject = new JSONObject(result);

                // If Status Code is 200, it's  successful
                if (jsonObject.getString(TAG_RESPONSE_STATUS).equalsIgnoreCase("200")) {
                    if (mType == TAG_REQUEST_BKASH_BALANCE) {
                        //We make string as public and use that value on that class
                        BkashBalanceActivity.BKASH_BALANCE_DATA = result;
                        //We need context and class
                        Intent intent = new Intent(PaymentMainActivity.this, BkashBalanceActivity.class);
                        // The target activity reads the static field set just above, so that
                        // assignment must come before startActivity.
                        startActivity(intent);
                        finish();
                    } else if (mType == TAG_REQUEST_SME_BALANCE) {
                        // Same hand-off pattern as the first type, through the second balance
                        // activity's own static field.
                        SmeBkashBalanceActivity.SME_BALANCE_DATA = result;
                        Intent intent = new Intent(PaymentMainActivity.this, SmeBkashBalanceActivity.class);
                        startActivity(intent);
                        finish();
                    }

                } else {
                    //Status Name is sent in the JSON response
                    String jsonMessage = jsonObject.getString(TAG_RESPONSE_MESSAGE);

                    //Message JSONString Response Show In SnackBar
                    Snackbar snackbar = Snackbar.make(mRelativeLayout, jsonMessage, Snackbar.LENGTH_LONG);
                    // Styling matches the connection and error snackbars used elsewhere in this
                    // class.
                    snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                    snackbar.show();
                }


            } catch (Exception e) {
                e.printStackTrace();
                //Exception Error Message
                Snackbar snackbar = Snackbar.make(mRelativeLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                snackbar.show();
            }

        }

        @Override
        protected void onCancelled() {
            // Clears the guard so later clicks are accepted, and closes the dialog opened in
            // onPreExecute.
            mCheckRequestTask = null;
            progressDialog.dismiss();
        }
    }





}
