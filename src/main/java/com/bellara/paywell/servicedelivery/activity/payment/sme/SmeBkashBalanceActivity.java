/*
 * Shows an SME gateway balance screen built from JSON that another screen stores in the static
 * SME_BALANCE_DATA before launching it. initialize parses that JSON into the shared static
 * mGatewayBalance list, shows the balance, and binds the transfers, newest first, to a ListView
 * through CustomAdapter. Four of the buttons go through checkRequest, which runs at most one
 * CheckRequestTask at a time; the task POSTs to a URL chosen by mode, checks the response Status,
 * and passes the matching JSON array to the next activity through that activity's static field
 * before finishing this one. The bank transfer button opens its screen directly without any
 * request.
 */
package com.bellara.paywell.servicedelivery.activity.payment.sme;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.activity.payment.PaymentMainActivity;
import com.bellara.paywell.servicedelivery.activity.payment.model.GatewayBalance;
import com.bellara.paywell.servicedelivery.app.AppHandler;
import com.bellara.paywell.servicedelivery.utils.ConnectionDetector;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so all five buttons share the single onClick dispatcher below.
 */
public class SmeBkashBalanceActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG_RESPONSE_MESSAGE = "StatusName";
    private static final String TAG_RESPONSE_STATUS = "Status";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_BALANCE_ARRAY = "GatewayBalance";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_TRANSFER_ARRAY = "GatewayTransfers";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_PW_TRANSFER_ARRAY = "GatewayPayWellTransfers";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_CO_BALANCE_ARRAY = "CollectionOfficerWiseBalance";
    private static final String TAG_RESPONSE_BKASH_MERCHANT_PAYMENT_ARRAY = "MarchentCashPaymentRequestProcessed";
    private static final String TAG_RESPONSE_BKASH_BALANCE = "balance";
    private static final String TAG_RESPONSE_GATEWAY_MERCHANT_BALANCE_CO_WISE_ARRAY = "CoWiseGatewayMarchentBalance";
    private static final String TAG_RESPONSE_GATEWAY_MERCHANT_BALANCE_RID_WISE_ARRAY = "RIDWiseGatewayBalance";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_STATUS_MESSAGE = "status_name";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_STATUS_CODE = "status";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_DATETIME = "add_datetime";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_AMOUNT = "amount";
    /**
     * Balance text as formatted in initialize with pattern "#.00", e.g. a server value of 1234.5
     * becomes "1234.50" and 0.5 becomes ".50" because the integer part uses "#".
     */
    public static String bkash_balance;
    /**
     * Raw response JSON that must be set before this activity is created; initialize reads it
     * once, and if it is null or does not parse, the catch shows the generic error snackbar.
     */
    public static String SME_BALANCE_DATA;
    /**
     * Mode codes passed to checkRequest and kept in CheckRequestTask.mType to choose both the
     * request body and how onPostExecute handles the response.
     */
    private static final int TAG_REQUEST_FROM_MERCHANT = 1;
    private static final int TAG_REQUEST_PW_BALANCE = 2;
    private static final int TAG_REQUEST_PULL_BACK = 3;
    private static final int TAG_REQUEST_MERCHANT_BALANCE = 4;
    /**
     * Static, so it outlives the activity; the adapter holds this same list, not a copy, so any
     * later change to it changes what the list shows.
     */
    public static ArrayList<GatewayBalance> mGatewayBalance = new ArrayList<>();
    private ListView mListViewBankTransfers;
    private ConnectionDetector mCd;
    private AppHandler mAppHandler;
    private ConstraintLayout mConstrainLayout;
    private TextView mBKashBalance;
    private Button mFromMerchant, mBankTransfer, mPWBalance, mPullBack, mMerchantBalance;
    private CustomAdapter mAdapter;
    /**
     * Non-null exactly while a request is in flight; checkRequest uses it as a guard, and
     * onPostExecute and onCancelled reset it to null.
     */
    private CheckRequestTask mCheckRequestTask = null;
    private JSONObject jsonObjectForWholeData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bkash_balance);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("SME Balance");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mAppHandler = new AppHandler(this);
        mCd = new ConnectionDetector(getApplicationContext());
        initialize();
    }

    public void initialize() {

        // The list is static, so without clearing it each re-creation of the activity would append
        // the same transfers again.
        mGatewayBalance.clear();

        mConstrainLayout = findViewById(R.id.constrainLayout);
        mBKashBalance = findViewById(R.id.bkash_balance);
        mFromMerchant = findViewById(R.id.from_merchant);
        mBankTransfer = findViewById(R.id.bank_transfer);
        mPWBalance = findViewById(R.id.pw_balance);
        mPullBack = findViewById(R.id.pull_from_merchant);
        mMerchantBalance = findViewById(R.id.merchant_balance);
        mListViewBankTransfers = findViewById(R.id.listView_bank_transfers);

        mFromMerchant.setOnClickListener(this);
        mBankTransfer.setOnClickListener(this);
        mPWBalance.setOnClickListener(this);
        mPullBack.setOnClickListener(this);
        mMerchantBalance.setOnClickListener(this);

        /* Parse the json data */
        try {

            DecimalFormat df = new DecimalFormat("#.00");

            jsonObjectForWholeData = new JSONObject(SME_BALANCE_DATA);
            /* bKash balance */
            JSONArray arrayBalance = jsonObjectForWholeData.getJSONArray(TAG_RESPONSE_BKASH_GATEWAY_BALANCE_ARRAY);
            // Only the first element of the balance array is read; its "balance" string is parsed
            // as a double, so a missing key or non-numeric value throws and skips the rest of the
            // parsing.
            bkash_balance = df.format(Double.parseDouble(arrayBalance.getJSONObject(0).getString(TAG_RESPONSE_BKASH_BALANCE)));
            String balance = " " + getString(R.string.tk_msg) + bkash_balance;
            mBKashBalance.setText(balance);

            // getJSONArray throws when the key is absent, which lands in the catch; an empty array
            // leaves the list with no adapter, so nothing is shown.
            JSONArray arrayTransfers = jsonObjectForWholeData.getJSONArray(TAG_RESPONSE_BKASH_GATEWAY_TRANSFER_ARRAY);

            if (arrayTransfers != null && arrayTransfers.length() > 0) {
                for (int i = 0; i < arrayTransfers.length(); i++) {
                    GatewayBalance dg = new GatewayBalance();

                    JSONObject jsono = arrayTransfers.getJSONObject(i);
                    // Each getString throws if that field is missing, which aborts the whole loop;
                    // rows added before the failure stay in mGatewayBalance but no adapter is
                    // attached.
                    dg.setGatewayAmount(jsono.getString(TAG_RESPONSE_BKASH_GATEWAY_AMOUNT).trim());
                    dg.setGatewayStatusCode(jsono.getString(TAG_RESPONSE_BKASH_GATEWAY_STATUS_CODE).trim());
                    dg.setGatewayStatusMessage(jsono.getString(TAG_RESPONSE_BKASH_GATEWAY_STATUS_MESSAGE).trim());
                    dg.setGatewayAddDatetime(jsono.getString(TAG_RESPONSE_BKASH_GATEWAY_DATETIME).trim());

                    mGatewayBalance.add(dg);
                }

                // Sorts newest first by comparing the datetime strings as text, which matches time
                // order only when every value uses the same zero-padded, year-first layout.
                Collections.sort(mGatewayBalance, new Comparator<GatewayBalance>() {
                    public int compare(GatewayBalance a, GatewayBalance b) {
                        return b.getGatewayAddDatetime().compareToIgnoreCase(a.getGatewayAddDatetime());
                    }
                });

                mAdapter = new CustomAdapter(mGatewayBalance, this);

                mListViewBankTransfers.setAdapter(mAdapter);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // Any parse failure in this block ends up here, so the balance text may already be set
            // while the list stays empty.
            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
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

    /**
     * Back always goes to PaymentMainActivity and finishes this screen instead of returning
     * through the back stack; the toolbar home button reaches this too via onOptionsItemSelected.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(SmeBkashBalanceActivity.this, PaymentMainActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        // Four buttons trigger a network request through checkRequest; bank_transfer switches
        // screens immediately.
        switch (v.getId()) {
            case R.id.from_merchant:
                checkRequest(TAG_REQUEST_FROM_MERCHANT);
                break;
            case R.id.bank_transfer:
                openBankTransfer();
                break;
            case R.id.merchant_balance:
                checkRequest(TAG_REQUEST_MERCHANT_BALANCE);
                break;
            case R.id.pw_balance:
                checkRequest(TAG_REQUEST_PW_BALANCE);
                break;
            case R.id.pull_from_merchant:
                checkRequest(TAG_REQUEST_PULL_BACK);
                break;
        }

    }

    private void openBankTransfer() {
        startActivity(new Intent(SmeBkashBalanceActivity.this, SmeBankTransferActivity.class));
        finish();
    }

    /**
     * Requests the data for the selected button from the server, unless a request is already running.
     */
    private void checkRequest(int mode) {

        // Ignores taps while a request is still running, so repeated presses cannot start parallel
        // tasks.
        if (mCheckRequestTask != null) {
            return;
        }
        if (mCd.isConnectingToInternet()) {

            if (mode == TAG_REQUEST_FROM_MERCHANT) {
                mCheckRequestTask = new CheckRequestTask(getString(R.string.bkash_balance_from_merchant_url), TAG_REQUEST_FROM_MERCHANT);
            } else if (mode == TAG_REQUEST_PW_BALANCE) {
                mCheckRequestTask = new CheckRequestTask(getString(R.string.bkash_balance_pw_transfer_history_url), TAG_REQUEST_PW_BALANCE);
            } else if (mode == TAG_REQUEST_PULL_BACK) {
                mCheckRequestTask = new CheckRequestTask(getString(R.string.co_gateway_balance_url), TAG_REQUEST_PULL_BACK);
            } else if (mode == TAG_REQUEST_MERCHANT_BALANCE) {
                mCheckRequestTask = new CheckRequestTask(getString(R.string.merchant_gateway_balance_type_wise_url), TAG_REQUEST_MERCHANT_BALANCE);
            }

            // The task takes no input, so a single null Void is passed; the URL and mode were
            // fixed in the constructor above.
            mCheckRequestTask.execute((Void) null);
        } else {
            // Offline: shows the connection error and leaves mCheckRequestTask null, so the user
            // can retry later.
            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }

    }

    /**
     * Result is the raw response body, or null when the request or read fails; onPostExecute
     * handles both on the UI thread.
     */
    private class CheckRequestTask extends AsyncTask<Void, Intent, String> {
        private final String mURL;
        private final int mType;
        ProgressDialog progressDialog;

        CheckRequestTask(String url, int type) {
            mURL = url;
            mType = type;
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate dialog that stays up until onPostExecute or onCancelled dismisses it.
            progressDialog = ProgressDialog.show(SmeBkashBalanceActivity.this, "", getString(R.string.loading_msg), true);

            if (!SmeBkashBalanceActivity.this.isFinishing()) {

                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            String pageContent;

            try {
                URL url = new URL(mURL);
                String query;

                // Transfer history requests are limited to the latest 100 entries
                if (mType != TAG_REQUEST_PULL_BACK && mType != TAG_REQUEST_MERCHANT_BALANCE) {
                    query = "shadowId=" + mAppHandler.getUserShadowID() + "&dealerId=" + mAppHandler.getUserID() + "&gatewayId=4&limit=100";
                } else {
                    // Pull-back and merchant-balance requests send the same user and gateway
                    // fields with no limit parameter.
                    query = "shadowId=" + mAppHandler.getUserShadowID() + "&dealerId=" + mAppHandler.getUserID() + "&gatewayId=4";
                }

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                // Both timeouts are 300000 ms, i.e. five minutes each for connecting and for
                // waiting on reads.
                con.setReadTimeout(300000);
                con.setConnectTimeout(300000);
                // The form-encoded body is written as UTF-8 bytes with no explicit Content-Type
                // header set.
                con.getOutputStream().write(query.getBytes("UTF-8"));
                con.getInputStream();
                con.connect();
                InputStreamReader isr = new InputStreamReader(con.getInputStream());
                BufferedReader r = new BufferedReader(isr);
                StringBuilder total = new StringBuilder();
                String line;
                // readLine strips line breaks, so a multi-line body is joined into one string;
                // this does not affect JSON parsing.
                while ((line = r.readLine()) != null) {
                    total.append(line);
                }
                r.close();
                isr.close();

                pageContent = total.toString();

            } catch (Exception e) {
                e.printStackTrace();
                // A null result makes new JSONObject(result) in onPostExecute throw, so every
                // transport failure surfaces as the generic error snackbar.
                pageContent = null;
            }
            return pageContent;
        }

        @Override
        protected void onPostExecute(final String result) {
            // Cleared first so a new request can start even if the activity is gone or the
            // handling below throws.
            mCheckRequestTask = null;
            // Stops before touching views or starting activities from a destroyed activity; the
            // dialog is not dismissed on this path.
            if (isDestroyed()) return;
            progressDialog.dismiss();
            try {
                JSONObject jsonObjectForWholeData = new JSONObject(result);
                JSONArray jsonArray;

                // Status is compared as a string, so "200" and a numeric 200 both match; any other
                // value shows the server's StatusName text.
                if (jsonObjectForWholeData.getString(TAG_RESPONSE_STATUS).equalsIgnoreCase("200")) {
                    if (mType == TAG_REQUEST_FROM_MERCHANT) {
                        jsonArray = jsonObjectForWholeData.getJSONArray(TAG_RESPONSE_BKASH_MERCHANT_PAYMENT_ARRAY);
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // Hands the array to the next screen through its static field and then
                            // finishes, so this screen is not left underneath it.
                            SmeFromMerchantActivity.MERCHANT_DATA = jsonArray.toString();
                            startActivity(new Intent(SmeBkashBalanceActivity.this, SmeFromMerchantActivity.class));
                            finish();
                        } else {
                            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.no_data_found_error_msg, Snackbar.LENGTH_LONG);
                            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                            View sbView = snackbar.getView();
                            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                            snackbar.show();
                        }

                    } else if (mType == TAG_REQUEST_PW_BALANCE) {
                        // Unlike the other branches, an empty transfer array still opens the next
                        // screen.
                        jsonArray = jsonObjectForWholeData.getJSONArray(TAG_RESPONSE_BKASH_GATEWAY_PW_TRANSFER_ARRAY);
                        SmePWBalanceTransferActivity.TRANSFER_DATA = jsonArray.toString();
                        startActivity(new Intent(SmeBkashBalanceActivity.this, SmePWBalanceTransferActivity.class));
                        finish();
                    } else if (mType == TAG_REQUEST_PULL_BACK) {
                        jsonArray = jsonObjectForWholeData.getJSONArray(TAG_RESPONSE_BKASH_GATEWAY_CO_BALANCE_ARRAY);
                        if (jsonArray != null && jsonArray.length() > 0) {
                            SmeGatewayBalanceManageActivity.COLLECTOR_DATA = jsonArray.toString();
                            startActivity(new Intent(SmeBkashBalanceActivity.this, SmeGatewayBalanceManageActivity.class));
                            finish();
                        } else {
                            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.no_data_found_error_msg, Snackbar.LENGTH_LONG);
                            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                            View sbView = snackbar.getView();
                            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                            snackbar.show();
                        }

                    } else if (mType == TAG_REQUEST_MERCHANT_BALANCE) {
                        JSONArray array1 = jsonObjectForWholeData.getJSONArray(TAG_RESPONSE_GATEWAY_MERCHANT_BALANCE_CO_WISE_ARRAY);
                        JSONArray array2 = jsonObjectForWholeData.getJSONArray(TAG_RESPONSE_GATEWAY_MERCHANT_BALANCE_RID_WISE_ARRAY);
                        // Either array being non-empty is enough; both are passed on, so the next
                        // screen can receive one empty array.
                        if ((array1 != null && array1.length() > 0) || (array2 != null && array2.length() > 0)) {
                            MerchantSmeBalanceActivity.CO_WISE_RETAILER_DATA = array1.toString();
                            MerchantSmeBalanceActivity.RID_WISE_RETAILER_DATA = array2.toString();
                            startActivity(new Intent(SmeBkashBalanceActivity.this, MerchantSmeBalanceActivity.class));
                            finish();
                        } else {
                            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.no_data_found_error_msg, Snackbar.LENGTH_LONG);
                            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                            View sbView = snackbar.getView();
                            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                            snackbar.show();
                        }
                    }
                } else {
                    // If StatusName is missing, getString throws and the generic error snackbar
                    // shows instead.
                    String msg = jsonObjectForWholeData.getString(TAG_RESPONSE_MESSAGE);
                    Snackbar snackbar = Snackbar.make(mConstrainLayout, msg, Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                    snackbar.show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                snackbar.show();
            }
        }

        @Override
        protected void onCancelled() {
            // Resets the guard so checkRequest can run again after a cancelled task.
            mCheckRequestTask = null;
            progressDialog.dismiss();
        }
    }

    /**
     * Every count and row lookup goes through mData, which is the shared mGatewayBalance list
     * passed in by initialize.
     */
    private class CustomAdapter extends BaseAdapter {
        private List<GatewayBalance> mData;
        public Context context;
        ArrayList<GatewayBalance> arraylist;

        private CustomAdapter(List<GatewayBalance> data, Context ctx) {
            mData = data;
            context = ctx;
            arraylist = new ArrayList<>();
            arraylist.addAll(mData);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int index) {
            // Returns the position itself rather than the GatewayBalance at that position.
            return index;
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View rowView = null;

            // Inflates and looks up the row's child views only for a new row; recycled rows reuse
            // the ViewHolder stored in their tag.
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                // Inflated with a null parent, so the root layout parameters of the row layout are
                // not applied from the ListView.
                rowView = inflater.inflate(R.layout.dialog_bank_transfer_list, null);

                holder = new ViewHolder();
                holder.mDateTime = rowView.findViewById(R.id.transfer_time);
                holder.mAmount = rowView.findViewById(R.id.transfer_amount);
                holder.mStatus = rowView.findViewById(R.id.transfer_status);

                rowView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (ViewHolder) rowView.getTag();
            }

            // Amount is shown as the currency label, a space, then the amount string exactly as
            // stored, without number formatting.
            String amount = getString(R.string.tk_msg) + " " + mData.get(position).getGatewayAmount();

            holder.mDateTime.setText(mData.get(position).getGatewayAddDatetime());
            holder.mAmount.setText(amount);

            // Status mapping: "602" shows success in green; "600" and "601" show initiated or
            // processing text in cyan; any other code shows the server's own status message in
            // red.
            if (mData.get(position).getGatewayStatusCode().equalsIgnoreCase("602")) {
                holder.mStatus.setText(getString(R.string.success_msg));
                holder.mStatus.setTextColor(Color.parseColor("#66cc00"));
            } else if (mData.get(position).getGatewayStatusCode().equalsIgnoreCase("600") ||
                    mData.get(position).getGatewayStatusCode().equalsIgnoreCase("601")) {
                if (mData.get(position).getGatewayStatusCode().equalsIgnoreCase("600"))
                    holder.mStatus.setText(getString(R.string.request_initiated_msg));
                else
                    holder.mStatus.setText(getString(R.string.request_processing_msg));
                holder.mStatus.setTextColor(Color.parseColor("#00e6e6"));
            } else {
                holder.mStatus.setText(mData.get(position).getGatewayStatusMessage());
                holder.mStatus.setTextColor(Color.parseColor("#e62e00"));
            }

            return rowView;
        }

        /**
         * Caches the three row TextViews so a recycled row needs no repeated findViewById calls.
         */
        private class ViewHolder {
            TextView mDateTime, mAmount, mStatus;
        }

    }
}
