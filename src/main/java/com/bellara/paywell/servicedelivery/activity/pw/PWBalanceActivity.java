/*
 * Shows a dealer's wallet balance summary from JSON handed in through a static field, and lets the
 * user open officer, merchant or zero-balance detail screens. onCreate builds the helpers and
 * calls initialize, which parses PW_BALANCE_DATA, formats five amounts and fills the text views. A
 * tap on one of three detail views goes through onClick to checkWalletBalance. That method picks a
 * URL by request tag and starts a CheckWalletBalanceTask, one at a time. The task POSTs the user's
 * shadow and dealer IDs; on a 200 status it copies the matching JSON array into a static field of
 * the next activity, starts it and finishes this one, and otherwise shows a snackbar.
 */
package com.bellara.paywell.servicedelivery.activity.pw;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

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
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class PWBalanceActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Raw JSON object text read by initialize. It must be set before this activity is created,
     * since a null or malformed value makes parsing throw and only the error snackbar appears.
     */
    public static String PW_BALANCE_DATA = null;

    // Server response tag values
    private static final String TAG_RESPONSE_OPENING_BALANCE = "OpeningBalance";
    private static final String TAG_RESPONSE_LIFTING = "Lifting";
    private static final String TAG_RESPONSE_MASTER_WALLET_AVAILABLE = "SDABalance";
    private static final String TAG_RESPONSE_CO_WALLET = "CollectionOfficerTotalBalance";
    private static final String TAG_RESPONSE_MERCHANT_WALLET = "TotalPwlBalAvailInMarchentWall";
    private static final String TAG_RESPONSE_STATUS = "Status";
    private static final String TAG_RESPONSE_MESSAGE = "StatusName";

    // Passing tag variable for getting multiple server response
    private static int TAG_REQUEST_CO_BALANCE_DETAILS = 1;
    /**
     * Together with the value 1 above, these tags choose the URL in checkWalletBalance and the
     * array that onPostExecute reads, so they only need to be distinct.
     */
    private static int TAG_REQUEST_MERCHANT_BALANCE_DETAILS = 2;
    private static int TAG_REQUEST_ZERO_BALANCE = 3;

    /**
     * Array key read for the collection-officer request; its text is passed on to
     * COBalancePWActivity.
     */
    private static final String TAG_RESPONSE_CO_BALANCE_ARRAY = "CollectionOfficerWiseBalance";

    /**
     * Both merchant arrays are read from the same response, and both are handed to
     * MerchantWalletBalanceActivity together.
     */
    private static final String TAG_RESPONSE_CO_WISE_MERCHANT_BALANCE_ARRAY = "CoWiseMarchentBalance";
    private static final String TAG_RESPONSE_RID_WISE_MERCHANT_BALANCE_ARRAY = "RIDWiseBalance";

    private static final String TAG_RESPONSE_MERCHANT_ZERO_BALANCE_ARRAY = "MarchentZeroPwlBalance";

    /**
     * Non-null while a request is in flight. checkWalletBalance returns early while it is set, and
     * onPostExecute or onCancelled clears it, so at most one request runs at a time.
     */
    private CheckWalletBalanceTask mCheckWalletBalanceTask = null;

    JSONObject jsonObjectForWholeData;

    // Response wallet balance data
    String opening_available, lifting, master_available, co, merchant;

    // UI object
    ConstraintLayout mConstrainLayout;
    TextView mOpeningBalance, mPrimaryLifting, mMasterWallet, mCOWallet, mCOWalletDetails, mMerchantWallet,
            mMerchantWalletDetails, mPWZeroBalance;

    // Common connection detector class
    private ConnectionDetector mCd;

    // Common app handler class
    AppHandler mAppHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pw_balance);

        // For action bar title
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("PW Balance");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Initialized common AppHandler class
        mAppHandler = new AppHandler(this);

        // Initialized common ConnectionDetector class
        mCd = new ConnectionDetector(getApplicationContext());

        initialize();
    }

    /**
     * Binds the views, wires the three detail views to onClick, then fills the five amounts. Every
     * value is parsed before any setText, so a missing key or an unparseable number skips all the
     * setText calls and only the snackbar shows.
     */
    public void initialize(){
        mConstrainLayout = findViewById(R.id.constrainLayout);

        mOpeningBalance = findViewById(R.id.opening_balance);
        mPrimaryLifting = findViewById(R.id.primary_lifting);
        mMasterWallet = findViewById(R.id.master_wallet);
        mCOWallet = findViewById(R.id.co_wallet);
        mCOWalletDetails = findViewById(R.id.co_wallet_details);
        mMerchantWallet = findViewById(R.id.merchant_wallet);
        mMerchantWalletDetails = findViewById(R.id.merchant_wallet_details);
        mPWZeroBalance = findViewById(R.id.pw_zero_balance);

        mCOWalletDetails.setOnClickListener(this);
        mMerchantWalletDetails.setOnClickListener(this);
        mPWZeroBalance.setOnClickListener(this);

        // Server response json data
        try {
            jsonObjectForWholeData = new JSONObject(PW_BALANCE_DATA);

            // getString returns the text "null" for a JSON null, and the checks below map that to
            // 0.00 instead of letting parseDouble throw.
            String openingBalance = jsonObjectForWholeData.getString(TAG_RESPONSE_OPENING_BALANCE);
            String liftingAmount = jsonObjectForWholeData.getString(TAG_RESPONSE_LIFTING);
            String masterWalletAvailable = jsonObjectForWholeData.getString(TAG_RESPONSE_MASTER_WALLET_AVAILABLE);
            String coWallet = jsonObjectForWholeData.getString(TAG_RESPONSE_CO_WALLET);
            String merchantWallet = jsonObjectForWholeData.getString(TAG_RESPONSE_MERCHANT_WALLET);

            // Always two decimals, rounding half-even by default: 1234.5 gives "1234.50" and
            // 1234.567 gives "1234.57".
            DecimalFormat df = new DecimalFormat("#.00");

            if (!openingBalance.equalsIgnoreCase("null")){
                // Prefixes the currency string resource, so an input of 1234.5 shows as that
                // prefix followed by 1234.50.
                opening_available = getString(R.string.tk_msg)+df.format(Double.parseDouble(openingBalance));
            }else
                opening_available = getString(R.string.tk_msg)+"0.00";

            if (!liftingAmount.equalsIgnoreCase("null")){
                lifting = getString(R.string.tk_msg)+df.format(Double.parseDouble(liftingAmount));
            }else
                lifting = getString(R.string.tk_msg)+"0.00";

            if (!masterWalletAvailable.equalsIgnoreCase("null")){
                master_available = getString(R.string.tk_msg)+df.format(Double.parseDouble(masterWalletAvailable));
            }else
                master_available = getString(R.string.tk_msg)+"0.00";

            if (!coWallet.equalsIgnoreCase("null")){
                co = getString(R.string.tk_msg)+df.format(Double.parseDouble(coWallet));
            }else
                co = getString(R.string.tk_msg)+"0.00";

            if (!merchantWallet.equalsIgnoreCase("null")){
                merchant = getString(R.string.tk_msg)+df.format(Double.parseDouble(merchantWallet));
            }else
                merchant = getString(R.string.tk_msg)+"0.00";

            mOpeningBalance.setText(opening_available);
            mPrimaryLifting.setText(lifting);
            mMasterWallet.setText(master_available);
            mCOWallet.setText(co);
            mMerchantWallet.setText(merchant);

        }catch (Exception e){
            e.printStackTrace();
            // Anchored on the root layout; the same white action text and blue background are
            // repeated for every message in this class.
            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            snackbar.getView().setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Each detail view maps to one request tag; taps on any other view do nothing.
        switch (v.getId()){

            case R.id.co_wallet_details:
                checkWalletBalance(TAG_REQUEST_CO_BALANCE_DETAILS);
                break;
            case R.id.merchant_wallet_details:
                checkWalletBalance(TAG_REQUEST_MERCHANT_BALANCE_DETAILS);
                break;
            case R.id.pw_zero_balance:
                checkWalletBalance(TAG_REQUEST_ZERO_BALANCE);
                break;
        }
    }

    private void checkWalletBalance(int mRequestTag){
        // Ignores taps while a request is still running, so repeated taps do not start parallel
        // tasks or stack loading dialogs.
        if (mCheckWalletBalanceTask != null) {
            return;
        }
        // Connectivity is checked before any task is built. When offline, only the connection
        // snackbar shows and the guard field stays null.
        if (mCd.isConnectingToInternet()) {

            if (mRequestTag == TAG_REQUEST_CO_BALANCE_DETAILS){
                mCheckWalletBalanceTask = new CheckWalletBalanceTask(getString(R.string.co_pw_balance_url),
                        TAG_REQUEST_CO_BALANCE_DETAILS);
            }else if (mRequestTag == TAG_REQUEST_MERCHANT_BALANCE_DETAILS){
                mCheckWalletBalanceTask = new CheckWalletBalanceTask(getString(R.string.merchant_balance_type_wise_url),
                        TAG_REQUEST_MERCHANT_BALANCE_DETAILS);
            }else if (mRequestTag == TAG_REQUEST_ZERO_BALANCE){
                mCheckWalletBalanceTask = new CheckWalletBalanceTask(getString(R.string.pw_zero_balance_url),
                        TAG_REQUEST_ZERO_BALANCE);
            }

            // An AsyncTask instance can be executed only once, so each tap builds a fresh task.
            mCheckWalletBalanceTask.execute((Void) null);
        }else{
            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            snackbar.getView().setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }
    }

    // ActionBar back button click event
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens MainMenuActivity as a new start and finishes this screen, rather than relying on the
     * back stack. The action bar Up button takes the same route.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(PWBalanceActivity.this, MainMenuActivity.class));
        finish();
    }

    /**
     * Runs one balance request off the main thread. onPreExecute shows a loading dialog,
     * doInBackground returns the raw response text or null, and onPostExecute then routes the
     * result on the main thread by mType.
     */
    private class CheckWalletBalanceTask extends AsyncTask<Void, Intent, String> {

        ProgressDialog progressDialog;

        private final String mURL;
        private final int mType;

        CheckWalletBalanceTask(String mUrl, int mType) {
            this.mURL = mUrl;
            this.mType = mType;
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate loading dialog; every onPostExecute branch and onCancelled dismiss it.
            progressDialog = ProgressDialog.show(PWBalanceActivity.this,
                    "", getString(R.string.loading_msg), true);
            if (!PWBalanceActivity.this.isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String response = null;
            try {
                URL url = new URL(mURL);

                // Post value set
                String data = "shadowId=" + mAppHandler.getUserShadowID() + "&dealerId=" + mAppHandler.getUserID();

                // Sends a form-style POST body with shadowId and dealerId taken from AppHandler.
                // The connect and read timeouts are each 300000 ms, which is five minutes.
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setReadTimeout(300000);
                httpURLConnection.setConnectTimeout(300000);

                OutputStream outputStream = httpURLConnection.getOutputStream();
                // The ID pair is written as UTF-8 bytes and forms the body of the POST request.
                outputStream.write(data.getBytes("UTF-8"));

                httpURLConnection.getInputStream();
                httpURLConnection.connect();

                InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();

                String str = null;
                // Lines are joined without separators. This keeps a JSON body intact, because line
                // breaks there are only whitespace.
                while ((str = bufferedReader.readLine()) != null) {
                    stringBuilder.append(str);
                }

                bufferedReader.close();
                inputStreamReader.close();

                response = stringBuilder.toString();

            } catch (Exception e) {
                // Any network or read failure yields null, which onPostExecute cannot parse, so it
                // reports the generic error snackbar.
                e.printStackTrace();
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // Cleared first so a new request can start whichever branch follows, including the
            // error paths.
            mCheckWalletBalanceTask = null;

            try {
                JSONObject jsonObject = new JSONObject(response);
                // Status is compared as text, so a numeric 200 and the string "200" both pass. Any
                // other value shows the server's StatusName message.
                String status = jsonObject.getString(TAG_RESPONSE_STATUS);

                // Here for any error checking we are using status code
                // If the status 200 is that means server OK.
                if (status.equalsIgnoreCase("200")) {
                    if (mType == TAG_REQUEST_CO_BALANCE_DETAILS){
                        // getJSONArray throws if the key is absent or not an array, so that case
                        // shows the generic error rather than the no-data message. An empty array
                        // gives the no-data message.
                        JSONArray jsonArray = jsonObject.getJSONArray(TAG_RESPONSE_CO_BALANCE_ARRAY);

                        if (jsonArray != null && jsonArray.length() > 0) {

                            // The array is passed as JSON text through a static field of the next
                            // activity, which is then started while this one finishes.
                            COBalancePWActivity.COLLECTOR_DATA = jsonArray.toString();

                            progressDialog.dismiss();
                            startActivity(new Intent(PWBalanceActivity.this, COBalancePWActivity.class));
                            finish();
                        } else {
                            progressDialog.dismiss();

                            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.no_data_found_error_msg, Snackbar.LENGTH_LONG);
                            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                            snackbar.getView().setBackgroundColor(Color.parseColor("#5d99c4"));
                            snackbar.show();
                        }
                    }else if (mType == TAG_REQUEST_MERCHANT_BALANCE_DETAILS){
                        JSONArray coWiseData = jsonObject.getJSONArray(TAG_RESPONSE_CO_WISE_MERCHANT_BALANCE_ARRAY);
                        JSONArray ridWiseData = jsonObject.getJSONArray(TAG_RESPONSE_RID_WISE_MERCHANT_BALANCE_ARRAY);

                        // Proceeds when either array has rows, for example an empty officer-wise
                        // list with three RID-wise rows; both arrays are still passed on.
                        if ((coWiseData != null && coWiseData.length() > 0)
                                || (ridWiseData != null && ridWiseData.length() > 0)) {

                            MerchantWalletBalanceActivity.CO_WISE_RETAILER_DATA = coWiseData.toString();
                            MerchantWalletBalanceActivity.RID_WISE_RETAILER_DATA = ridWiseData.toString();

                            progressDialog.dismiss();
                            startActivity(new Intent(PWBalanceActivity.this, MerchantWalletBalanceActivity.class));
                            finish();
                        } else {
                            progressDialog.dismiss();

                            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.no_data_found_error_msg, Snackbar.LENGTH_LONG);
                            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                            snackbar.getView().setBackgroundColor(Color.parseColor("#5d99c4"));
                            snackbar.show();
                        }
                    }else if (mType == TAG_REQUEST_ZERO_BALANCE){
                        JSONArray jsonArray = jsonObject.getJSONArray(TAG_RESPONSE_MERCHANT_ZERO_BALANCE_ARRAY);

                        if (jsonArray != null && jsonArray.length() > 0) {

                            // Same hand-off as the other branches: the zero-balance rows go to
                            // ZeroBalancePWActivity as JSON text before it is started.
                            ZeroBalancePWActivity.PW_ZERO_BALANCE_DATA = jsonArray.toString();

                            progressDialog.dismiss();
                            startActivity(new Intent(PWBalanceActivity.this, ZeroBalancePWActivity.class));
                            finish();
                        } else {
                            progressDialog.dismiss();

                            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.no_data_found_error_msg, Snackbar.LENGTH_LONG);
                            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                            snackbar.getView().setBackgroundColor(Color.parseColor("#5d99c4"));
                            snackbar.show();
                        }
                    }
                } else {
                    progressDialog.dismiss();

                    // The status message is read only in this branch; if it is missing, the catch
                    // block shows the generic error instead.
                    String message = jsonObject.getString(TAG_RESPONSE_MESSAGE);

                    Snackbar snackbar = Snackbar.make(mConstrainLayout, message, Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                    snackbar.getView().setBackgroundColor(Color.parseColor("#5d99c4"));
                    snackbar.show();
                }

            } catch (Exception e) {
                e.printStackTrace();

                // Dismissed here too, so a parse failure never leaves the loading dialog on
                // screen.
                progressDialog.dismiss();

                Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                snackbar.getView().setBackgroundColor(Color.parseColor("#5d99c4"));
                snackbar.show();
            }
        }

        @Override
        protected void onCancelled() {
            // Cancellation releases the guard and hides the dialog, since onPostExecute does not
            // run for a cancelled task.
            mCheckWalletBalanceTask = null;
            progressDialog.dismiss();
        }
    }
}
