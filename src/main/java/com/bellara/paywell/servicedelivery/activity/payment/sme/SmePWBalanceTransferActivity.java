/*
 * Shows the available gateway balance and a list of earlier transfers, and lets the user send part
 * or all of that balance to the PW balance with a POST to a configured URL. The history comes from
 * the static TRANSFER_DATA JSON string and the balance from SmeBkashBalanceActivity.bkash_balance,
 * both read when the screen is built. Either the submit button, after validation, or the
 * full-amount confirmation dialog stores the amount in mAmount and then calls checkRequest, which
 * starts one CheckRequestTask. That task posts the amount off the main thread, parses the reply
 * and passes its status code and message to showTransferMessage, whose dialog leads on to
 * PaymentMainActivity.
 */
package com.bellara.paywell.servicedelivery.activity.payment.sme;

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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmePWBalanceTransferActivity extends AppCompatActivity
        implements View.OnClickListener {

    /**
     * JSON keys read from each history entry in TRANSFER_DATA.
     */
    private static final String TAG_RESPONSE_BKASH_GATEWAY_AMOUNT = "amount";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_STATUS_CODE = "status";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_STATUS_MESSAGE = "status_name";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_DATETIME = "add_datetime";
    /**
     * JSON keys read from the transfer reply in CheckRequestTask.onPostExecute.
     */
    private static final String TAG_RESPONSE_PW_TRANSFER = "SDAGatewayToPaywellBalanceTransfer";
    private static final String TAG_RESPONSE_STATUS = "Status";
    private static final String TAG_RESPONSE_MESSAGE = "Message";

    /**
     * Static, so its contents outlive any one instance of this activity.
     */
    public static ArrayList<GatewayBalance> mGatewayBalance = new ArrayList<>();
    /**
     * Read once in initializeData and parsed as a JSON array, so it must be set before this
     * activity starts. A null or malformed value ends in the error snackbar, and no list is shown.
     */
    public static String TRANSFER_DATA;
    CustomAdapter mAdapter;
    AppHandler mAppHandler;
    private Button mFullAmountTransfer;
    private TextView mAvailableBkashBalance;
    private TextView mSubmit;
    private ConstraintLayout mConstrainLayout;
    private EditText mAmountTransfer;
    private ListView mListViewPWTransfers;
    /**
     * Amount sent by CheckRequestTask. Both entry paths set it before they call checkRequest, and
     * the background thread reads it when it builds the request body.
     */
    private String mAmount;
    private ConnectionDetector mCd;
    /**
     * Non-null while a request is in flight. checkRequest uses it to refuse a second request, and
     * the task sets it back to null when it finishes or is cancelled.
     */
    private CheckRequestTask mCheckRequestTask = null;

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


    /**
     * Ui view initialization and data setting
     */
    private void initializeData() {
        // The static list still holds entries from any earlier visit. Without this clear, each
        // opening of the screen would append a second copy of every entry.
        mGatewayBalance.clear();

        mConstrainLayout = findViewById(R.id.constrainLayout);
        mAvailableBkashBalance = findViewById(R.id.bkash_balance_available);
        mAmountTransfer = findViewById(R.id.pw_transfer_amount);
        mFullAmountTransfer = findViewById(R.id.pw_transfer_full_amount);
        mSubmit = findViewById(R.id.submit_btn);
        mListViewPWTransfers = findViewById(R.id.listView_pw_transfers);

        // Only numbers
        mAmountTransfer.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        // Shows the balance string as received, after the currency label. The same string is later
        // parsed as a number in validateAmount and FullAmountTransferConfirmation.
        String mMessage = getString(R.string.tk_msg) + SmeBkashBalanceActivity.bkash_balance;
        mAvailableBkashBalance.setText(mMessage);

        mFullAmountTransfer.setOnClickListener(this);
        mSubmit.setOnClickListener(this);

        //Set data to ListView
        try {
            JSONArray jsonArray = new JSONArray(TRANSFER_DATA);

            // An empty array skips the adapter, so the list stays blank and no error is shown.
            if (jsonArray.length() > 0) {

                for (int i = 0; i < jsonArray.length(); i++) {
                    GatewayBalance gatewayBalance = new GatewayBalance();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    gatewayBalance.setGatewayAmount(jsonObject.getString(TAG_RESPONSE_BKASH_GATEWAY_AMOUNT).trim());
                    gatewayBalance.setGatewayStatusCode(jsonObject.getString(TAG_RESPONSE_BKASH_GATEWAY_STATUS_CODE).trim());
                    gatewayBalance.setGatewayStatusMessage(jsonObject.getString(TAG_RESPONSE_BKASH_GATEWAY_STATUS_MESSAGE).trim());
                    gatewayBalance.setGatewayAddDatetime(jsonObject.getString(TAG_RESPONSE_BKASH_GATEWAY_DATETIME).trim());

                    mGatewayBalance.add(gatewayBalance);
                }

                // Sort the list, newest first
                Collections.sort(mGatewayBalance, new Comparator<GatewayBalance>() {
                    @Override
                    public int compare(GatewayBalance balance1, GatewayBalance balance2) {
                        // Compares the datetime strings as text with the arguments swapped, which
                        // gives descending order. For "b" and "a", compare("a", "b") returns a
                        // positive value, so "b" is placed first. This puts the newest entry first
                        // only when the timestamps are formatted so that text order matches time
                        // order.
                        return balance2.getGatewayAddDatetime().compareToIgnoreCase(
                                balance1.getGatewayAddDatetime());
                    }
                });

                // The adapter keeps a reference to the same static list, so getCount and getView
                // read mGatewayBalance directly.
                mAdapter = new CustomAdapter(mGatewayBalance, this);
                mListViewPWTransfers.setAdapter(mAdapter);
            }

        } catch (Exception e) {
            // A parse failure, including a missing key in one entry, lands here after the earlier
            // entries were already added. The adapter is never set, so none of those entries are
            // displayed.
            e.printStackTrace();

            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            snackbar.getView().setBackgroundColor(Color.parseColor("#5d99c4"));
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
                // The amount is read only after validation passes, and the trimmed text becomes
                // the amount sent.
                if (!validateAmount()) {
                    return;

                } else {
                    mAmount = mAmountTransfer.getText().toString().trim();
                    checkRequest();
                }
                break;
        }
    }


    /**
     * validate the amount
     *
     * @return true if valid
     */
    private boolean validateAmount() {
        // Blank or whitespace-only input is rejected first, so the later parse never sees an empty
        // string.
        if (mAmountTransfer.getText().toString().trim().isEmpty()) {
            mAmountTransfer.setError(Html.fromHtml("<font color='red'>" + getString(R.string.enter_error_msg) + "</font>"));
            return false;
        }

        // Compares the entered amount with the balance as doubles. With a balance of "450.5",
        // entering 500 fails here and 450 passes.
        if (Double.parseDouble(mAmountTransfer.getText().toString()) > Double.parseDouble(SmeBkashBalanceActivity.bkash_balance)) {
            mAmountTransfer.setError(Html.fromHtml("<font color='red'>" + getString(R.string.balance_avail_error_msg) + "</font>"));
            return false;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the default back behaviour: it opens SmeBkashBalanceActivity as a new screen and
     * finishes this one. The toolbar home button routes here too.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, SmeBkashBalanceActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * For full amount bkash balance
     */
    private void FullAmountTransferConfirmation() {
        // Casting to int drops the fraction, so the full amount offered is a whole number: a
        // balance of "1250.75" becomes "1250". This final local shadows the field, and it is
        // copied into the field only when the user confirms.
        final String mAmount = String.valueOf((int) Double.parseDouble(SmeBkashBalanceActivity.bkash_balance));
        String mMessage = getString(R.string.transfer_confirmation_msg) + " " + getString(R.string.tk_msg) + mAmount;

        // initializing alert dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirm_title_msg);
        builder.setMessage(mMessage);

        builder.setPositiveButton(R.string.okay_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SmePWBalanceTransferActivity.this.mAmount = mAmount;
                checkRequest();
            }
        });

        builder.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Taps outside the dialog do not dismiss it.
        alertDialog.setCanceledOnTouchOutside(false);
    }


    /**
     * Checking availability of internet connection and call the URL for data transfer
     */
    private void checkRequest() {
        // While a task is running, further clicks are ignored rather than queued, so a double tap
        // cannot send two transfers.
        if (mCheckRequestTask != null) {
            return;
        }

        // With no connection, no task is created and the guard field stays null, so the user can
        // try again later.
        if (mCd.isConnectingToInternet()) {
            // Internet access available, so start the transfer request
            mCheckRequestTask = new CheckRequestTask(getString(R.string.bkash_balance_pw_transfer_url));
            mCheckRequestTask.execute((Void) null);

        } else {
            // No internet connection, show a message
            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            snackbar.getView().setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }
    }


    /**
     * Showing different kind of messages
     *
     * @param mStatusCode for identifying the status message
     * @param mMessage    from server
     */
    private void showTransferMessage(String mStatusCode, String mMessage) {
        // initializing alert dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Maps the server status code to a coloured title, using the same codes and colours as the
        // list rows. 602 gets the success title, 600 and 601 get the initiated and processing
        // titles, and 603 or any other code gets the failed title. The server message is used as
        // the body in every case.
        if (mStatusCode.equalsIgnoreCase("602")) {
            builder.setTitle(Html.fromHtml("<font color='#66cc00'>" + getString(R.string.success_msg) + "</font>"));

        } else if (mStatusCode.equalsIgnoreCase("600")) {
            builder.setTitle(Html.fromHtml("<font color='#00e6e6'>" + getString(R.string.request_initiated_msg) + "</font>"));

        } else if (mStatusCode.equalsIgnoreCase("601")) {
            builder.setTitle(Html.fromHtml("<font color='#00e6e6'>" + getString(R.string.request_processing_msg) + "</font>"));

        } else if (mStatusCode.equalsIgnoreCase("603")) {
            builder.setTitle(Html.fromHtml("<font color='#e62e00'>" + getString(R.string.request_failed_msg) + "</font>"));

        } else {
            builder.setTitle(Html.fromHtml("<font color='#e62e00'>" + getString(R.string.request_failed_msg) + "</font>"));
        }

        builder.setMessage(mMessage);

        // Pressing OK moves on to PaymentMainActivity and finishes this screen, whatever the
        // status was.
        builder.setPositiveButton(R.string.okay_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(SmePWBalanceTransferActivity.this, PaymentMainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }


    /**
     * ListView custom adapter for inflating to view
     */
    private class CustomAdapter extends BaseAdapter {

        public Context context;
        private List<GatewayBalance> mData;
        /**
         * A separate copy of the entries, taken at construction. Later changes to mData do not
         * reach it.
         */
        ArrayList<GatewayBalance> arraylist;

        private CustomAdapter(List<GatewayBalance> data, Context ctx) {
            mData = data;
            context = ctx;
            this.arraylist = new ArrayList<GatewayBalance>();
            this.arraylist.addAll(mData);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the GatewayBalance at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            // A new row is inflated only when no recycled view is passed in. The ViewHolder stored
            // in the tag spares reused rows the findViewById lookups.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.dialog_bank_transfer_list,
                        null);

                viewHolder = new ViewHolder();
                viewHolder.mDateTime = convertView.findViewById(R.id.transfer_time);
                viewHolder.mAmount = convertView.findViewById(R.id.transfer_amount);
                viewHolder.mStatus = convertView.findViewById(R.id.transfer_status);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String mAmount = getString(R.string.tk_msg) + " " + mData.get(position).getGatewayAmount();

            viewHolder.mDateTime.setText(mData.get(position).getGatewayAddDatetime());
            viewHolder.mAmount.setText(mAmount);

            // Status 602 shows the success label in green (#66cc00). 600 and 601 show the
            // initiated or processing label in cyan (#00e6e6). Any other code shows the entry's
            // own status_name in red (#e62e00).
            if (mData.get(position).getGatewayStatusCode().equalsIgnoreCase("602")) {
                viewHolder.mStatus.setText(getString(R.string.success_msg));
                viewHolder.mStatus.setTextColor(Color.parseColor("#66cc00"));

            } else if (mData.get(position).getGatewayStatusCode().equalsIgnoreCase("600") ||
                    mData.get(position).getGatewayStatusCode().equalsIgnoreCase("601")) {

                if (mData.get(position).getGatewayStatusCode().equalsIgnoreCase("600")) {
                    viewHolder.mStatus.setText(getString(R.string.request_initiated_msg));

                } else {
                    viewHolder.mStatus.setText(getString(R.string.request_processing_msg));
                }

                viewHolder.mStatus.setTextColor(Color.parseColor("#00e6e6"));

            } else {
                viewHolder.mStatus.setText(mData.get(position).getGatewayStatusMessage());
                viewHolder.mStatus.setTextColor(Color.parseColor("#e62e00"));
            }

            return convertView;
        }

        private class ViewHolder {
            TextView mDateTime;
            TextView mAmount;
            TextView mStatus;
        }
    }

    /**
     * Sends one transfer request off the main thread and shows its outcome. The activity keeps at
     * most one running instance, tracked through mCheckRequestTask.
     */
    private class CheckRequestTask extends AsyncTask<Void, Intent, String> {

        private final String mURL;
        ProgressDialog progressDialog;

        CheckRequestTask(String serviceUrl) {
            mURL = serviceUrl;
        }

        @Override
        protected void onPreExecute() {
            // Creates and displays an indeterminate loading dialog, which stays up until
            // onPostExecute or onCancelled dismisses it.
            progressDialog = ProgressDialog.show(SmePWBalanceTransferActivity.this, "",
                    getString(R.string.loading_msg), true);

            if (!isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String res = null;

            try {
                // The body built below is made of key=value pairs joined by &. The shadow id, user
                // id, a fixed gateway id and mAmount are inserted as they are, with no encoding
                // step.
                URL url = new URL(mURL);

                // data to send and convert to utf-8 format
                String request = "shadowId=" + mAppHandler.getUserShadowID()
                        + "&dealerId=" + mAppHandler.getUserID()
                        + "&gatewayId=4" + "&amount=" + mAmount
                        + "&format=json";

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                // Both timeouts are 300000 ms, five minutes each. A stalled server can keep the
                // progress dialog up that long before the catch leaves the result null.
                conn.setReadTimeout(300000 /* milliseconds */);
                conn.setConnectTimeout(300000 /* milliseconds */);

                // Send information to the web service
                OutputStream os = conn.getOutputStream();
                // The body is sent as UTF-8 bytes on the request's output stream, and the reply is
                // then read from the input stream.
                os.write(request.getBytes("UTF-8"));

                conn.getInputStream();
                conn.connect();
                InputStreamReader isr = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();

                String line;
                // Lines are joined without separators, so the reply text reaches the JSON parser
                // with its line breaks removed.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();
                isr.close();
                res = sb.toString();

            } catch (Exception e) {
                // On any network or read error the result stays null, and onPostExecute handles
                // that case.
                e.printStackTrace();
            }

            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            // The guard is cleared before the destroyed check, so a new request can start even
            // when this result is dropped. If the activity is already destroyed, no dialog or view
            // is touched.
            mCheckRequestTask = null;
            if (isDestroyed()) return;
            progressDialog.dismiss();

            try {
                // A null result, or a reply that lacks the expected keys, throws here and falls
                // through to the generic error snackbar.
                JSONObject jsonObject = new JSONObject(result);

                String mStatus, mMessage = "";
                String mStatusReceived = jsonObject.getString(TAG_RESPONSE_STATUS);

                // When the top-level Status is 200, the outcome is read from the nested
                // SDAGatewayToPaywellBalanceTransfer object's own Status and Message. Otherwise
                // the top-level Status and Message are shown directly.
                if (mStatusReceived.equalsIgnoreCase("200")) {
                    JSONObject jsonResponse = jsonObject.getJSONObject(TAG_RESPONSE_PW_TRANSFER);

                    mStatus = jsonResponse.getString(TAG_RESPONSE_STATUS);
                    mMessage = jsonResponse.getString(TAG_RESPONSE_MESSAGE);

                } else {
                    mStatus = jsonObject.getString(TAG_RESPONSE_STATUS);
                    mMessage = jsonObject.getString(TAG_RESPONSE_MESSAGE);
                }

                showTransferMessage(mStatus, mMessage);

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
            // Releases the guard so the user can retry, and removes the loading dialog.
            mCheckRequestTask = null;
            progressDialog.dismiss();
        }
    }
}
