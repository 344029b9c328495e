/*
 * Shows the bkash balance held in BkashBalanceActivity.bkash_balance and lists earlier transfers
 * parsed from the static TRANSFER_DATA JSON text, sorted by date string. The user types an amount,
 * which is checked against that balance, or confirms a transfer of the whole balance. Either path
 * stores mAmount and calls checkRequest, which runs at most one CheckRequestTask at a time. The
 * task POSTs form parameters to the URL string resource on a background thread. onPostExecute then
 * reads the JSON reply and opens a result dialog titled by status code, whose OK button opens
 * PaymentMainActivity and finishes this screen.
 */
package com.bellara.paywell.servicedelivery.activity.payment.bkash;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PWBalanceTransferActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Must hold a JSON array of objects with amount, status, status_name and add_datetime keys
     * before this activity starts; initializeData parses it on every onCreate.
     */
    public static String TRANSFER_DATA;
    private static final String TAG_RESPONSE_PW_TRANSFER = "SDAGatewayToPaywellBalanceTransfer";
    private static final String TAG_RESPONSE_STATUS = "Status";
    private static final String TAG_RESPONSE_MESSAGE = "Message";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_AMOUNT = "amount";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_DATETIME = "add_datetime";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_STATUS_CODE = "status";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_STATUS_MESSAGE = "status_name";
    /**
     * Static, so it outlives each activity instance; the adapter is given this same list, not a
     * copy.
     */
    public static ArrayList<GatewayBalance> mGatewayBalance = new ArrayList<>();
    CustomAdapter mAdapter;
    AppHandler mAppHandler;
    private ListView mListViewPWTransfers;
    private ConstraintLayout mConstrainLayout;
    private TextView mAvailableBkashBalance, mSubmit;
    private EditText mAmountTransfer;
    private Button mFullAmountTransfer;
    private String mAmount;
    /**
     * Non-null only while a request is running; checkRequest uses it as a guard, and onPostExecute
     * and onCancelled reset it.
     */
    private CheckRequestTask mCheckRequestTask = null;
    private ConnectionDetector mCd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bkash_pw_balance);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("PW Balance");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        mAppHandler = new AppHandler(this);
        mCd = new ConnectionDetector(getApplicationContext());

        initializeData();
    }

    private void initializeData() {
        // The static list would still hold rows from an earlier visit, so without this clear every
        // reopen would append the same transfers again.
        mGatewayBalance.clear();

        mConstrainLayout = findViewById(R.id.constrainLayout);
        mAvailableBkashBalance = findViewById(R.id.bkash_balance_available);
        mAmountTransfer = findViewById(R.id.pw_transfer_amount);
        mFullAmountTransfer = findViewById(R.id.pw_transfer_full_amount);
        mSubmit = findViewById(R.id.submit_btn);
        mListViewPWTransfers = findViewById(R.id.listView_pw_transfers);

        mAmountTransfer.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        // The balance string goes right after the currency prefix with no space, unlike the list
        // rows, which insert one.
        String balance_top = getString(R.string.tk_msg) + BkashBalanceActivity.bkash_balance;
        mAvailableBkashBalance.setText(balance_top);


        mFullAmountTransfer.setOnClickListener(this);
        mSubmit.setOnClickListener(this);


        try {

            // A parse error, or a missing key in any element, jumps to the catch. Rows added
            // before the failure stay in the list, but no adapter is set, so nothing is displayed.
            JSONArray arr = new JSONArray(TRANSFER_DATA);

            // An empty array sets no adapter, so the list view stays blank and no error is shown.
            if (arr.length() > 0) {
                for (int i = 0; i < arr.length(); i++) {
                    GatewayBalance balance = new GatewayBalance();
                    JSONObject obj = arr.getJSONObject(i);
                    balance.setGatewayAmount(obj.getString(TAG_RESPONSE_BKASH_GATEWAY_AMOUNT).trim());
                    balance.setGatewayStatusCode(obj.getString(TAG_RESPONSE_BKASH_GATEWAY_STATUS_CODE).trim());
                    balance.setGatewayStatusMessage(obj.getString(TAG_RESPONSE_BKASH_GATEWAY_STATUS_MESSAGE).trim());
                    balance.setGatewayAddDatetime(obj.getString(TAG_RESPONSE_BKASH_GATEWAY_DATETIME).trim());

                    mGatewayBalance.add(balance);
                }
                // newest transfers first
                Collections.sort(mGatewayBalance, new Comparator<GatewayBalance>() {
                    public int compare(GatewayBalance o1, GatewayBalance o2) {
                        // Arguments are swapped, which gives descending case-insensitive string
                        // order: of "b1" and "a9", "b1" comes first. The result is chronological
                        // only if the datetime text sorts that way character by character.
                        return o2.getGatewayAddDatetime().compareToIgnoreCase(o1.getGatewayAddDatetime());
                    }
                });
                mAdapter = new CustomAdapter(mGatewayBalance, this);
                mListViewPWTransfers.setAdapter(mAdapter);
            }


        } catch (Exception e) {
            e.printStackTrace();

            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_SHORT);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }
    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.pw_transfer_full_amount:
                FullAmountTransferConfirmation();
                break;
            case R.id.submit_btn:
                // On failure the field already carries its error text, so the click ends here and
                // no request starts.
                if (!validateAmount()) {
                    return;
                } else {
                    // The task reads mAmount on its background thread, so it must be set before
                    // checkRequest starts the task.
                    mAmount = mAmountTransfer.getText().toString().trim();
                    checkRequest();
                }
                break;
        }
    }

    private boolean validateAmount() {

        // Blank or whitespace-only input is rejected here, before parseDouble, which would
        // otherwise throw on an empty string.
        if (mAmountTransfer.getText().toString().trim().isEmpty()) {
            mAmountTransfer.setError(Html.fromHtml("<font color='red'>" + getString(R.string.enter_error_msg) + "</font>"));
            return false;
        }
        double amount = Double.parseDouble(mAmountTransfer.getText().toString());
        double balance = Double.parseDouble(BkashBalanceActivity.bkash_balance);
        // An amount equal to the balance passes. Example: balance "500.75" with input "600" fails,
        // while input "500" passes.
        if (amount > balance) {
            mAmountTransfer.setError(Html.fromHtml("<font color='red'>" + getString(R.string.balance_avail_error_msg) + "</font>"));
            return false;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow goes through onBackPressed, so both ways out lead to the same
            // place.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back opens BkashBalanceActivity and finishes this one instead of just popping the stack.
        startActivity(new Intent(PWBalanceTransferActivity.this, BkashBalanceActivity.class));
        finish();
    }

    private void FullAmountTransferConfirmation() {

        // The cast drops the fraction: "500.75" becomes 500, so a full transfer sends "500", and
        // the confirmation shows that same figure.
        int amountTemp = (int) Double.parseDouble(BkashBalanceActivity.bkash_balance);
        final String balance = String.valueOf(amountTemp);
        String balanceText = getString(R.string.transfer_confirmation_msg) + " " + getString(R.string.tk_msg) + balance;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirm_title_msg);
        builder.setMessage(balanceText);
        builder.setPositiveButton(R.string.okay_btn, new
                DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The typed field is ignored on this path and validateAmount is skipped;
                        // the truncated balance becomes the amount.
                        mAmount = balance;
                        checkRequest();

                    }
                });

        builder.setNegativeButton(R.string.cancel_btn, new
                DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
        // Touching outside no longer closes the dialog, so it closes through its buttons or the
        // back key.
        alert.setCanceledOnTouchOutside(false);

    }

    private void checkRequest() {

        // A tap while a request is still running is ignored, so a double tap cannot send two
        // transfers.
        if (mCheckRequestTask != null) {
            return;
        }
        // When offline only a snackbar appears; the guard stays null, so a later tap can retry.
        if (mCd.isConnectingToInternet()) {
            String mURL = getString(R.string.bkash_balance_pw_transfer_url);
            mCheckRequestTask = new CheckRequestTask(mURL);
            mCheckRequestTask.execute((Void) null);
        } else {
            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.connection_error_msg, Snackbar.LENGTH_SHORT);
            // Changing action button text color
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }

    }

    private void showTransferMessage(String status, String message) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(PWBalanceTransferActivity.this);
        // Status codes map to titles: 602 success (green), 600 initiated and 601 processing
        // (cyan), and 603 or any other value failed (red). The message text is shown as it
        // arrives.
        if (status.equalsIgnoreCase("602")) {
            builder.setTitle(Html.fromHtml("<font color='#66cc00'>" + getString(R.string.success_msg) + "</font>"));
        } else if (status.equalsIgnoreCase("600")) {
            builder.setTitle(Html.fromHtml("<font color='#00e6e6'>" + getString(R.string.request_initiated_msg) + "</font>"));
        } else if (status.equalsIgnoreCase("601")) {
            builder.setTitle(Html.fromHtml("<font color='#00e6e6'>" + getString(R.string.request_processing_msg) + "</font>"));
        } else if (status.equalsIgnoreCase("603")) {
            builder.setTitle(Html.fromHtml("<font color='#e62e00'>" + getString(R.string.request_failed_msg) + "</font>"));
        } else {
            builder.setTitle(Html.fromHtml("<font color='#e62e00'>" + getString(R.string.request_failed_msg) + "</font>"));
        }
        builder.setMessage(message);
        builder.setPositiveButton(R.string.okay_btn, new
                DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // Every outcome, failures included, leaves this screen for
                        // PaymentMainActivity once OK is pressed.
                        startActivity(new Intent(PWBalanceTransferActivity.this, PaymentMainActivity.class));
                        finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
        alert.setCanceledOnTouchOutside(false);
    }


    private class CheckRequestTask extends AsyncTask<Void, Intent, String> {
        private final String mURL;
        ProgressDialog progressDialog;

        CheckRequestTask(String url) {

            mURL = url;
        }

        @Override
        protected void onPreExecute() {
            // ProgressDialog.show already builds and displays the indeterminate dialog. The extra
            // show below runs only while the activity is not finishing.
            progressDialog = ProgressDialog.show(PWBalanceTransferActivity.this, "", getString(R.string.loading_msg), true);
            if (!PWBalanceTransferActivity.this.isFinishing()) {
                progressDialog.show();
            }

        }

        @Override
        protected String doInBackground(Void... params) {

            String response = null;
            try {


                URL url = new URL(mURL);

                // The body is built by plain concatenation, with gatewayId fixed at 1. Example for
                // an amount of 500:
                // "shadowId=<shadow>&dealerId=<id>&gatewayId=1&amount=500&format=json".
                String urlParameters = "shadowId=" + mAppHandler.getUserShadowID() + "&dealerId=" + mAppHandler.getUserID() + "&gatewayId=" + "1" + "&amount=" + mAmount + "&format=json";


                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                // Both timeouts are 300000 ms, five minutes each, so a stalled server keeps the
                // progress dialog up that long.
                conn.setReadTimeout(300000);
                conn.setConnectTimeout(300000);

                // The body is written before the response stream is requested; reading the input
                // stream is what sends the request and waits for the reply.
                conn.getOutputStream().write(urlParameters.getBytes("UTF-8"));

                conn.getInputStream();

                conn.connect();
                InputStreamReader in = new InputStreamReader(conn.getInputStream());

                // Read the response
                BufferedReader reader = new BufferedReader(in);
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine drops line breaks, so a multi-line JSON reply becomes one string, which
                // the parser still accepts.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                in.close();
                response = sb.toString();
            } catch (Exception e) {
                // Any network or I/O failure leaves response null. Parsing it in onPostExecute
                // then fails and shows the generic error snackbar.
                e.printStackTrace();
            }


            return response;
        }

        @Override
        protected void onPostExecute(final String response) {
            // The guard is cleared before the destroyed check, so a request that finishes after
            // the activity is gone never blocks later requests.
            mCheckRequestTask = null;
            // Once the activity is destroyed, its dialog and views are no longer touched.
            if (isDestroyed()) return;
            progressDialog.dismiss();

            try {
                JSONObject object = new JSONObject(response);
                String status, message;

                // An outer Status of "200" means the real result is nested under
                // SDAGatewayToPaywellBalanceTransfer. Example:
                // {"Status":"200","SDAGatewayToPaywellBalanceTransfer":{"Status":"602","Message":"m"}}
                // gives a success dialog with text m.
                if (object.getString(TAG_RESPONSE_STATUS).equalsIgnoreCase("200")) {
                    JSONObject obj = object.getJSONObject(TAG_RESPONSE_PW_TRANSFER);
                    status = obj.getString(TAG_RESPONSE_STATUS);
                    message = obj.getString(TAG_RESPONSE_MESSAGE);

                } else {
                    // Any other outer status is shown directly. It usually falls into the red
                    // failed title unless it is 600 to 603.
                    status = object.getString(TAG_RESPONSE_STATUS);
                    message = object.getString(TAG_RESPONSE_MESSAGE);
                }
                showTransferMessage(status, message);

            } catch (Exception e) {
                e.printStackTrace();

                Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_SHORT);
                snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                snackbar.show();
            }
        }

        @Override
        protected void onCancelled() {
            // This is the only other path that resets the guard, so requests can start again after
            // a cancel.
            mCheckRequestTask = null;
            progressDialog.dismiss();
        }
    }

    private class CustomAdapter extends BaseAdapter {
        /**
         * mData is the caller's list and is what getCount and getView read. arraylist is a copy
         * taken at construction and is not read by these methods.
         */
        private List<GatewayBalance> mData = null;
        ArrayList<GatewayBalance> arraylist;
        public Context context;

        private CustomAdapter(List<GatewayBalance> data, Context context) {
            mData = data;
            this.context = context;
            this.arraylist = new ArrayList<GatewayBalance>();
            this.arraylist.addAll(mData);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(final int position) {
            // Returns the boxed position, not the GatewayBalance row, so callers of getItem get an
            // Integer.
            return position;
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A row is inflated only when none is recycled. The ViewHolder in its tag caches the
            // three TextViews, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.dialog_bank_transfer_list, null);
                viewHolder = new ViewHolder();

                viewHolder.mDateTime = convertView.findViewById(R.id.transfer_time);
                viewHolder.mAmount = convertView.findViewById(R.id.transfer_amount);
                viewHolder.mStatus = convertView.findViewById(R.id.transfer_status);


                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }
            String amount = getString(R.string.tk_msg) + " " + mData.get(position).getGatewayAmount();

            viewHolder.mDateTime.setText(mData.get(position).getGatewayAddDatetime());
            viewHolder.mAmount.setText(amount);
            // Mirrors showTransferMessage's colours: 602 green success, 600 or 601 cyan with their
            // own labels.
            if (mData.get(position).getGatewayStatusCode().equalsIgnoreCase("602")) {

                viewHolder.mStatus.setText(getString(R.string.success_msg));
                viewHolder.mStatus.setTextColor(Color.parseColor("#66cc00"));

            } else if (mData.get(position).getGatewayStatusCode().equalsIgnoreCase("600") || mData.get(position).getGatewayStatusCode().equalsIgnoreCase("601")) {
                if (mData.get(position).getGatewayStatusCode().equalsIgnoreCase("600")) {
                    viewHolder.mStatus.setText(getString(R.string.request_initiated_msg));
                } else {
                    viewHolder.mStatus.setText(getString(R.string.request_processing_msg));
                }
                viewHolder.mStatus.setTextColor(Color.parseColor("#00e6e6"));

            } else {

                // Unlike the dialog, other codes show the server's status_name text instead of the
                // fixed failed label, still in red.
                viewHolder.mStatus.setText(mData.get(position).getGatewayStatusMessage());
                viewHolder.mStatus.setTextColor(Color.parseColor("#e62e00"));

            }

            return convertView;
        }

        /**
         * Holds one row's views, stored as that row's tag.
         */
        private class ViewHolder {
            TextView mDateTime, mAmount, mStatus;
        }
    }
}
