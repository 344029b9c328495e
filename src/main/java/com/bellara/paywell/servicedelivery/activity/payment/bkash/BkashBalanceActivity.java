/*
 * Shows a gateway balance screen built from JSON that an earlier screen must put in the static
 * BKASH_BALANCE_DATA before this activity starts. initialize formats the balance, sorts the
 * transfer entries newest-first and shows them in the list through CustomAdapter. Four buttons
 * each send one POST through CheckRequestTask, and the fifth opens BankTransferActivity with no
 * request. When the response status is "200", the task copies the needed JSON array into a static
 * field of the next activity, starts it and finishes this one; otherwise a snackbar reports the
 * problem. Only one request runs at a time, because checkRequest does nothing while
 * mCheckRequestTask is set, and the task clears it when it ends.
 */
package com.bellara.paywell.servicedelivery.activity.payment.bkash;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class BkashBalanceActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Request type tags passed to checkRequest and CheckRequestTask; each picks the URL, the POST
     * parameters and the branch of onPostExecute that reads the reply.
     */
    private static final int TAG_REQUEST_FROM_MERCHANT = 1;
    private static final int TAG_REQUEST_PW_BALANCE = 2;
    private static final int TAG_REQUEST_PULL_BACK = 3;
    private static final int TAG_REQUEST_MERCHANT_BALANCE = 4;

    /**
     * Envelope keys of every reply: Status is compared with "200", and StatusName is shown to the
     * user when it differs.
     */
    private static final String TAG_RESPONSE_MESSAGE = "StatusName";
    private static final String TAG_RESPONSE_STATUS = "Status";

    /**
     * Top-level array keys; each request type reads one array, except the merchant balance
     * request, which reads the two last keys together.
     */
    private static final String TAG_RESPONSE_BKASH_MERCHANT_PAYMENT_ARRAY = "MarchentCashPaymentRequestProcessed";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_BALANCE_ARRAY = "GatewayBalance";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_TRANSFER_ARRAY = "GatewayTransfers";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_PW_TRANSFER_ARRAY = "GatewayPayWellTransfers";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_CO_BALANCE_ARRAY = "CollectionOfficerWiseBalance";
    private static final String TAG_RESPONSE_GATEWAY_MERCHANT_BALANCE_CO_WISE_ARRAY = "CoWiseGatewayMarchentBalance";
    private static final String TAG_RESPONSE_GATEWAY_MERCHANT_BALANCE_RID_WISE_ARRAY = "RIDWiseGatewayBalance";

    /**
     * Keys read from each entry of the GatewayTransfers array; each value is trimmed before it is
     * stored in a GatewayBalance.
     */
    private static final String TAG_RESPONSE_BKASH_GATEWAY_AMOUNT = "amount";
    private static final String TAG_RESPONSE_BKASH_BALANCE = "balance";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_STATUS_CODE = "status";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_STATUS_MESSAGE = "status_name";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_DATETIME = "add_datetime";

    /**
     * Filled by another screen before launch and parsed in initialize; if it is not valid JSON,
     * the catch shows the generic error and the screen stays empty.
     */
    public static String BKASH_BALANCE_DATA;

    /**
     * Rewritten on each initialize with the balance formatted as "#.00", e.g. "1234.5" becomes
     * "1234.50" and "0.5" becomes ".50".
     */
    public static String bkash_balance;

    private AppHandler mAppHandler;
    private ConnectionDetector mCd;
    /**
     * Non-null only while a request is pending; checkRequest uses it to drop extra taps.
     */
    private CheckRequestTask mCheckRequestTask = null;

    private ConstraintLayout mConstrainLayout;
    private Button mFromMerchant, mBankTransfer, mPWBalance, mPullBack, mMerchantBalance;
    private TextView mBKashBalance;
    private JSONObject  jsonObjectForWholeData;

    private CustomAdapter mAdapter;
    private ListView mListViewBankTransfers;

    /**
     * Static list shared with CustomAdapter, which keeps this same reference, so it must only
     * change on the UI thread before the adapter is set.
     */
    public static ArrayList<GatewayBalance> mGatewayBalance = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bkash_balance);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("bKash Balance");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mAppHandler = new AppHandler(BkashBalanceActivity.this);

        mCd = new ConnectionDetector(getApplicationContext());

        initialize();
    }

    public void initialize(){
        // Cleared first because the list is static and outlives the activity; without it,
        // reopening the screen would append the transfers again.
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

        // One try covers all the parsing, so a missing key or a bad number stops at that point and
        // leaves the list without an adapter.
        try {
            DecimalFormat formatter = new DecimalFormat("#.00");
            jsonObjectForWholeData = new JSONObject(BKASH_BALANCE_DATA);

            // Only the first entry of the balance array is read; its string is parsed to a double
            // before formatting, so a non-numeric value throws into the catch below.
            bkash_balance = formatter.format(Double.parseDouble(jsonObjectForWholeData.getJSONArray(TAG_RESPONSE_BKASH_GATEWAY_BALANCE_ARRAY).getJSONObject(0).getString(TAG_RESPONSE_BKASH_BALANCE)));
            mBKashBalance.setText(" "+ getString(R.string.tk_msg) + bkash_balance);

            JSONArray mJSONArray = jsonObjectForWholeData.getJSONArray(TAG_RESPONSE_BKASH_GATEWAY_TRANSFER_ARRAY);
            // With an empty transfer array no adapter is attached, so the list stays blank with no
            // message.
            if (mJSONArray != null && mJSONArray.length() > 0) {
                for (int i = 0; i < mJSONArray.length(); i++) {

                    GatewayBalance data = new GatewayBalance();
                    JSONObject singleJsonObject = mJSONArray.getJSONObject(i);
                    data.setGatewayAmount(singleJsonObject.getString(TAG_RESPONSE_BKASH_GATEWAY_AMOUNT).trim());
                    data.setGatewayStatusCode(singleJsonObject.getString(TAG_RESPONSE_BKASH_GATEWAY_STATUS_CODE).trim());
                    data.setGatewayStatusMessage(singleJsonObject.getString(TAG_RESPONSE_BKASH_GATEWAY_STATUS_MESSAGE).trim());
                    data.setGatewayAddDatetime(singleJsonObject.getString(TAG_RESPONSE_BKASH_GATEWAY_DATETIME).trim());

                    mGatewayBalance.add(data);
                }
                // Sorts newest-first by comparing the datetime strings as text, ignoring case;
                // this matches time order only when every string uses the same fixed-width,
                // largest-unit-first format.
                Collections.sort(mGatewayBalance, new Comparator<GatewayBalance>() {
                    @Override
                    public int compare(final GatewayBalance p1, final GatewayBalance p2) {
                        return p2.getGatewayAddDatetime().compareToIgnoreCase(p1.getGatewayAddDatetime());
                    }
                });

                // The adapter is built after sorting, so it shows the list in the sorted order.
                mAdapter = new CustomAdapter(mGatewayBalance, this);
                mListViewBankTransfers.setAdapter(mAdapter);
            }
        }catch (Exception e){
            e.printStackTrace();

            // Same styling as every other snackbar on this screen: white action text on a blue
            // background.
            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            snackbar.getView().setBackgroundColor(Color.parseColor("#5d99c4"));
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

    @Override
    public void onBackPressed() {
        startActivity(new Intent(BkashBalanceActivity.this, PaymentMainActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        // Bank transfer navigates at once; the other four buttons go through checkRequest with
        // their tag.
        switch (v.getId()){
            case R.id.bank_transfer:
                openBankTransfer();
                break;
            case R.id.from_merchant:
                checkRequest(TAG_REQUEST_FROM_MERCHANT);
                break;
            case R.id.merchant_balance:
                checkRequest(TAG_REQUEST_MERCHANT_BALANCE);
                break;
            case R.id.pull_from_merchant:
                checkRequest(TAG_REQUEST_PULL_BACK);
                break;
            case R.id.pw_balance:
                checkRequest(TAG_REQUEST_PW_BALANCE);
                break;
        }
    }

    private void openBankTransfer() {
        startActivity(new Intent(BkashBalanceActivity.this, BankTransferActivity.class));
        finish();
    }

    private void checkRequest(int tag) {
        // A request is already running, so the tap is ignored rather than starting a second task.
        if (mCheckRequestTask != null) {
            return;
        }

        // Without a connection no task is created and only the connection snackbar appears.
        if (mCd.isConnectingToInternet()) {

            if(tag == TAG_REQUEST_FROM_MERCHANT){
                mCheckRequestTask = new CheckRequestTask(getString(R.string.bkash_balance_from_merchant_url), TAG_REQUEST_FROM_MERCHANT);
            }else if(tag == TAG_REQUEST_PW_BALANCE){
                mCheckRequestTask = new CheckRequestTask(getString(R.string.bkash_balance_pw_transfer_history_url), TAG_REQUEST_PW_BALANCE);
            }else if(tag == TAG_REQUEST_PULL_BACK){
                mCheckRequestTask = new CheckRequestTask(getString(R.string.co_gateway_balance_url), TAG_REQUEST_PULL_BACK);
            }else if(tag == TAG_REQUEST_MERCHANT_BALANCE){
                mCheckRequestTask = new CheckRequestTask(getString(R.string.merchant_gateway_balance_type_wise_url), TAG_REQUEST_MERCHANT_BALANCE);
            }

            // onClick only passes the four known tags, so one branch above has always set the task
            // by this point.
            mCheckRequestTask.execute();
        } else {
            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            snackbar.getView().setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }
    }

    /**
     * Runs one POST on a background thread; the result is the raw response body, or null on any
     * failure.
     */
    private class CheckRequestTask extends AsyncTask<Void, Intent, String> {
        private final int mType;
        private final String mURL;
        ProgressDialog progressDialog;

        CheckRequestTask(String url, int type) {
            mURL = url;
            mType = type;
        }

        @Override
        protected void onPreExecute() {
            // ProgressDialog.show already displays the dialog; it is indeterminate and uses the
            // loading message.
            progressDialog = ProgressDialog.show(BkashBalanceActivity.this, "", getString(R.string.loading_msg), true);
            if (!isFinishing()){
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                URL url = new URL( mURL );

                String parameter;

                // Pull back and merchant balance send only shadowId, dealerId and gatewayId=1; the
                // other two types also add "&limit=100" to cap the history.
                if(mType == TAG_REQUEST_PULL_BACK || mType == TAG_REQUEST_MERCHANT_BALANCE){
                    parameter = "shadowId=" + mAppHandler.getUserShadowID() + "&dealerId=" + mAppHandler.getUserID()
                            + "&gatewayId=1";
                }else{
                    parameter = "shadowId=" + mAppHandler.getUserShadowID() + "&dealerId=" + mAppHandler.getUserID()
                            + "&gatewayId=1&limit=" + 100;
                }

                // Both timeouts are 300000 ms, which is five minutes, so a stalled server keeps
                // the dialog up that long.
                HttpURLConnection httpCon = (HttpURLConnection)url.openConnection();
                httpCon.setRequestMethod( "POST" );
                httpCon.setReadTimeout(300000);
                httpCon.setConnectTimeout( 300000 );
                // The form body is written as UTF-8 bytes; values from AppHandler are not
                // URL-encoded.
                httpCon.getOutputStream().write( parameter.getBytes("UTF-8") );
                httpCon.getInputStream();
                httpCon.connect();

                // Lines are joined without separators, which keeps a JSON body intact.
                InputStreamReader is = new InputStreamReader(httpCon.getInputStream());
                BufferedReader br = new BufferedReader(is);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                is.close();
                return sb.toString();
            } catch( Exception e ) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            // Cleared before the destroyed check, so a new request is allowed even if this result
            // is thrown away.
            mCheckRequestTask = null;
            // If the activity is gone, the result is dropped before any dialog or view is touched.
            if (isDestroyed()) return;
            progressDialog.dismiss();

            try {
                JSONObject jsonObjectForWholeData = new JSONObject(result);

                // Status is read as a string and compared case-insensitively with "200"; any other
                // value takes the error branch.
                if(jsonObjectForWholeData.getString(TAG_RESPONSE_STATUS).equalsIgnoreCase("200")){

                    if(mType == TAG_REQUEST_FROM_MERCHANT) {
                        JSONArray mJSONArray = jsonObjectForWholeData.getJSONArray(TAG_RESPONSE_BKASH_MERCHANT_PAYMENT_ARRAY);
                        if (mJSONArray != null && mJSONArray.length() > 0) {
                            // The array is passed as a string in a static field of the target
                            // activity, set before startActivity so it is ready when that screen
                            // is created.
                            FromMerchantActivity.MERCHANT_DATA = mJSONArray.toString();
                            startActivity(new Intent(BkashBalanceActivity.this, FromMerchantActivity.class));
                            finish();
                        } else {
                            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.no_data_found_error_msg, Snackbar.LENGTH_LONG);
                            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                            snackbar.getView().setBackgroundColor(Color.parseColor("#5d99c4"));
                            snackbar.show();
                        }
                    }else if(mType == TAG_REQUEST_PW_BALANCE) {
                        // Unlike the other branches, this one opens the next screen even when the
                        // array is empty; a missing key throws into the catch.
                        PWBalanceTransferActivity.TRANSFER_DATA = jsonObjectForWholeData.getJSONArray(TAG_RESPONSE_BKASH_GATEWAY_PW_TRANSFER_ARRAY).toString();
                        startActivity(new Intent(BkashBalanceActivity.this, PWBalanceTransferActivity.class));
                        finish();
                    }else if(mType == TAG_REQUEST_PULL_BACK) {
                        JSONArray mJSONArray = jsonObjectForWholeData.getJSONArray(TAG_RESPONSE_BKASH_GATEWAY_CO_BALANCE_ARRAY);
                        if (mJSONArray != null && mJSONArray.length() > 0) {
                            GatewayBalanceManageActivity.COLLECTOR_DATA = mJSONArray.toString();
                            startActivity(new Intent(BkashBalanceActivity.this, GatewayBalanceManageActivity.class));
                            finish();
                        } else {
                            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.no_data_found_error_msg, Snackbar.LENGTH_LONG);
                            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                            snackbar.getView().setBackgroundColor(Color.parseColor("#5d99c4"));
                            snackbar.show();
                        }
                    }else if(mType == TAG_REQUEST_MERCHANT_BALANCE) {
                        JSONArray coWiseDataArray = jsonObjectForWholeData.getJSONArray(TAG_RESPONSE_GATEWAY_MERCHANT_BALANCE_CO_WISE_ARRAY);
                        JSONArray ridWiseDataArray = jsonObjectForWholeData.getJSONArray(TAG_RESPONSE_GATEWAY_MERCHANT_BALANCE_RID_WISE_ARRAY);

                        // One non-empty array is enough; both arrays are still passed, and an
                        // empty one goes as "[]".
                        if ((coWiseDataArray != null && coWiseDataArray.length() > 0) || (ridWiseDataArray != null && ridWiseDataArray.length() > 0)) {
                            MerchantBkashBalanceActivity.CO_WISE_RETAILER_DATA = coWiseDataArray.toString();
                            MerchantBkashBalanceActivity.RID_WISE_RETAILER_DATA = ridWiseDataArray.toString();
                            startActivity(new Intent(BkashBalanceActivity.this, MerchantBkashBalanceActivity.class));
                            finish();

                        } else {
                            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.no_data_found_error_msg, Snackbar.LENGTH_LONG);
                            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                            snackbar.getView().setBackgroundColor(Color.parseColor("#5d99c4"));
                            snackbar.show();
                        }
                    }
                }else {
                    // The server's own StatusName text is shown; if that key is missing, the catch
                    // shows the generic error instead.
                    String errorMSG = jsonObjectForWholeData.getString(TAG_RESPONSE_MESSAGE);

                    Snackbar snackbar = Snackbar.make(mConstrainLayout, errorMSG, Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                    snackbar.getView().setBackgroundColor(Color.parseColor("#5d99c4"));
                    snackbar.show();

                }
            } catch (Exception e) {
                e.printStackTrace();

                Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                snackbar.getView().setBackgroundColor(Color.parseColor("#5d99c4"));
                snackbar.show();
            }
        }

        @Override
        protected void onCancelled() {
            // Cancellation also frees the slot and closes the dialog, so later taps can start a
            // new request.
            mCheckRequestTask = null;
            progressDialog.dismiss();
        }
    }

    /**
     * Feeds the sorted transfer list to the ListView, one row per GatewayBalance, with the row
     * count taken from the list given to it.
     */
    private class CustomAdapter extends BaseAdapter {

        private List<GatewayBalance> mData;

        public Context context;
        ArrayList<GatewayBalance> arraylist;

        private CustomAdapter(List<GatewayBalance> data, Context context) {
            this.mData = data;
            this.context = context;
            this.arraylist = new ArrayList<>();
            this.arraylist.addAll(mData);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when there is no view to recycle and keeps its TextViews in a
            // ViewHolder tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.dialog_bank_transfer_list, null);

                holder = new ViewHolder();

                holder.mDateTime = convertView.findViewById(R.id.transfer_time);
                holder.mAmount = convertView.findViewById(R.id.transfer_amount);
                holder.mStatus = convertView.findViewById(R.id.transfer_status);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The amount is shown after the currency string and a space, exactly as it arrived in
            // the JSON after trimming.
            String Amount = getString(R.string.tk_msg) +" "+ mData.get(position).getGatewayAmount();

            holder.mDateTime.setText(mData.get(position).getGatewayAddDatetime());
            holder.mAmount.setText(Amount);

            // Status "602" shows the success text in green; "600" shows the initiated text and
            // "601" the processing text, both in cyan; any other code shows the server's
            // status_name in red.
            if(mData.get(position).getGatewayStatusCode().equalsIgnoreCase("602")){
                holder.mStatus.setText(getString(R.string.success_msg));
                holder.mStatus.setTextColor(Color.parseColor("#66cc00"));
            }else if(mData.get(position).getGatewayStatusCode().equalsIgnoreCase("600") || mData.get(position).getGatewayStatusCode().equalsIgnoreCase("601")){
                if(mData.get(position).getGatewayStatusCode().equalsIgnoreCase("600")) {
                    holder.mStatus.setText(getString(R.string.request_initiated_msg));
                }else{
                    holder.mStatus.setText(getString(R.string.request_processing_msg));
                }
                holder.mStatus.setTextColor(Color.parseColor("#00e6e6"));
            }else{
                holder.mStatus.setText(mData.get(position).getGatewayStatusMessage());
                holder.mStatus.setTextColor(Color.parseColor("#e62e00"));
            }

            return convertView;
        }

        private class ViewHolder {
            TextView mDateTime;
            TextView mAmount;
            TextView mStatus;
        }
    }
}
