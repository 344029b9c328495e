/*
 * Lets a dealer move bKash balance to a bank. The screen shows the balance held in
 * BkashBalanceActivity.bkash_balance, and the amount to send comes from one of two places: a typed
 * amount checked against that balance, or the whole balance cut to whole units after a
 * confirmation dialog. Either way it becomes mAmount, and checkRequest starts CheckRequestTask,
 * which posts the amount, the AppHandler user id and gateway 1 to the configured URL off the main
 * thread. onPostExecute reads the JSON reply and shows either a titled result dialog that leads to
 * the main menu or a snackbar. mCheckRequestTask is the shared guard that keeps at most one
 * request running.
 */
package com.bellara.paywell.servicedelivery.activity.payment.bkash;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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

import org.json.JSONObject;

public class BankTransferActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The "Status" key is read at two levels: the outer value picks the branch in onPostExecute,
     * and the inner one, inside the transfer object, picks the result dialog title.
     */
    private static final String TAG_RESPONSE_STATUS = "Status";
    private static final String TAG_RESPONSE_MESSAGE = "Message";
    /**
     * Key of the nested object that holds the transfer outcome when the outer status is "200".
     */
    private static final String TAG_RESPONSE_BANK_TRANSFER = "SDAGatewayToBankBalanceTransfer";

    // Data sent to the bank transfer url
    AppHandler mAppHandler;
    /**
     * Set from the typed text or from the whole-number full balance just before checkRequest, and
     * read later on the background thread as the "amount" form field.
     */
    private String mAmount;

    // EditText
    private EditText mAmountTransfer;

    //Adapter
    private ArrayAdapter adapter;


    // Running request task
    private CheckRequestTask mCheckRequestTask = null;


    // Button
    private Button mFullAmountTransfer;


    // ConstraintLayout
    private ConstraintLayout mConstrainLayout;

    // TextView Menu
    private TextView mSubmit;
    private TextView mAvailableBkashBalance;

    // Other Class
    private ConnectionDetector mCd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bkash_bank_transfer);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Bank Transfer");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mAppHandler = new AppHandler(this);

        // Connection detector
        mCd = new ConnectionDetector(getApplicationContext());

        initializeData();
    }

    private void initializeData() {
        // ConstraintLayout
        mConstrainLayout = findViewById(R.id.constrainLayout);

        // TextView Manu
        mAvailableBkashBalance = findViewById(R.id.bkash_balance_available);

        // EditText and Button
        mAmountTransfer = findViewById(R.id.bank_transfer_amount);
        mFullAmountTransfer = findViewById(R.id.bank_transfer_full_amount);

        //TextView Manu
        mSubmit = findViewById(R.id.submit_btn);

        //Setup Input TYPE
        mAmountTransfer.setRawInputType(InputType.TYPE_CLASS_PHONE);

        // The balance text is built once, at creation; both validateAmount and the full-amount
        // dialog parse the same static value again when they run.
        String balance = getString(R.string.tk_msg) + BkashBalanceActivity.bkash_balance;
        mAvailableBkashBalance.setText(balance);

        // Both views route to onClick, which tells them apart by view id.
        mFullAmountTransfer.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick (View view){
        switch (view.getId()) {
            case R.id.bank_transfer_full_amount:
                FullAmountTransferConfirmation();
                break;
            case R.id.submit_btn:
                // The typed value is used only after validation passes; the trimmed text becomes
                // mAmount, so "  250 " is sent as "250".
                if (!validateAmount()) {
                    return;
                }
                mAmount = mAmountTransfer.getText().toString().trim();
                checkRequest();
                break;
        }
    }

    // Validation
    private boolean validateAmount() {
        if (mAmountTransfer.getText().toString().trim().isEmpty()) {
            mAmountTransfer.setError(Html.fromHtml("<font color='red'>" + getString(R.string.enter_error_msg) + "</font>"));
            return false;
        } else if (Double.parseDouble(mAmountTransfer.getText().toString()) > Double.parseDouble(BkashBalanceActivity.bkash_balance)) {
            mAmountTransfer.setError(Html.fromHtml("<font color='red'>" + getString(R.string.balance_avail_error_msg) + "</font>"));
            return false;
        } else {
            return true;
        }
    }

    // ActionBar back button goes back to the balance screen
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back starts BkashBalanceActivity explicitly and closes this screen; the toolbar home button
     * also comes through here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(BankTransferActivity.this,BkashBalanceActivity.class);
        startActivity(intent);
        finish();
    }

    // Confirmation for transferring the full balance
    private void FullAmountTransferConfirmation() {
        // The cast drops the fraction: a balance of "1234.75" parses to 1234.75 and becomes
        // "1234", so the full-amount request sends whole units only.
        final String tAmount = String.valueOf((int) Double.parseDouble(BkashBalanceActivity.bkash_balance));

        String message = getString(R.string.transfer_confirmation_msg) + " " + getString(R.string.tk_msg) + tAmount;

        AlertDialog.Builder builder = new AlertDialog.Builder(BankTransferActivity.this);
        builder.setTitle(R.string.confirm_title_msg);
        builder.setMessage(message);

        // Okay button click
        builder.setPositiveButton(R.string.okay_btn, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // mAmount is set only after the user confirms; Cancel leaves it untouched and
                // sends nothing.
                mAmount = tAmount;
                checkRequest();
            }
        });

        //cancel button click
        builder.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
    }

    private void checkRequest() {

        // The field stays non-null from here until onPostExecute or onCancelled clears it, so
        // repeated taps while a transfer runs are ignored.
        if (mCheckRequestTask != null) {
            return;
        }
        if (mCd.isConnectingToInternet()) {
            // Connected, create AsyncTask
            mCheckRequestTask = new CheckRequestTask(getString(R.string.bkash_balance_bank_transfer_url));
            mCheckRequestTask.execute((Void) null);
        } else {
            // Snack bar without action
            Snackbar mSnackbar = Snackbar.make(mConstrainLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
            mSnackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View snackBarView = mSnackbar.getView();
            snackBarView.setBackgroundColor(Color.parseColor("#5d99c4"));
            mSnackbar.show();
        }
    }

    // Asynctask to do the request in background
    private class CheckRequestTask extends AsyncTask<Void, Intent, String> {
        ProgressDialog progressDialog;
        private final String mURL;


        CheckRequestTask(String url) {
            mURL = url;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(BankTransferActivity.this, "", getString(R.string.loading_msg), true);
            if (!BankTransferActivity.this.isFinishing()) {
                //show dialog
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            String result = null;
            try {
                // Preparing post params
                URL url = new URL(mURL);
                // Form-encoded body; for an amount of 500 it reads "amount=500&dealerId=" plus the
                // AppHandler user id, then "&gatewayId=1". The gateway is fixed at 1 here.
                String data = "amount=" + mAmount +
                        "&dealerId=" + mAppHandler.getUserID() +
                        "&gatewayId=" + 1;


                // Both timeouts below are 5 * 60 * 1000 = 300000 ms.
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Setting request method to POST
                conn.setRequestMethod("POST");

                // Setting connection read timeout to 5 min
                conn.setReadTimeout(5 * 60 * 1000);

                // Setting connection timeout to 5 min
                conn.setConnectTimeout(5 * 60 * 1000);

                // Writing the data in the output stream
                OutputStream os = conn.getOutputStream();
                os.write(data.getBytes("UTF-8"));

                conn.getInputStream();
                // Connect to url server
                conn.connect();

                // Reading response
                InputStreamReader tmp = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(tmp);
                StringBuilder builder = new StringBuilder();
                String line;
                // Lines are joined without separators, which is enough for a single JSON document.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();
                tmp.close();
                // Returning the response message
                result = builder.toString();
            } catch (Exception e) {
                // Any failure along the way leaves result null and is only printed, so
                // onPostExecute then receives null.
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(final String theResponse) {
            // The guard is cleared first so a new request can start later. When the activity is
            // destroyed, the method returns before touching any view.
            mCheckRequestTask = null;
            if (isDestroyed()) return;
            progressDialog.dismiss();

            try {
                JSONObject obj = new JSONObject(theResponse);
                String status = obj.getString(TAG_RESPONSE_STATUS);

                // The reply has two levels. An outer Status of "200" means the transfer's own
                // status and message sit in the nested object; any other outer status shows the
                // outer Message in a snackbar.
                if (status.equalsIgnoreCase("200")) {
                    JSONObject data = obj.getJSONObject(TAG_RESPONSE_BANK_TRANSFER);
                    String newStatus = data.getString(TAG_RESPONSE_STATUS);
                    String newMessage = data.getString(TAG_RESPONSE_MESSAGE);

                    showTransferMessage(newStatus, newMessage);
                } else {
                    String msg = obj.getString(TAG_RESPONSE_MESSAGE);
                    Snackbar snackbar = Snackbar.make(mConstrainLayout, msg, Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                    View snackBarView = snackbar.getView();
                    snackBarView.setBackgroundColor(Color.parseColor("#5d99c4"));
                    snackbar.show();
                }
            } catch (Exception e) {
                // A missing key or an unparsable reply lands here and shows the generic error
                // text.
                e.printStackTrace();
                Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                View snackBarView = snackbar.getView();
                snackBarView.setBackgroundColor(Color.parseColor("#5d99c4"));
                snackbar.show();
            }
        }


        @Override
        protected void onCancelled() {
            // The guard is cleared here too, so cancelling does not block later requests.
            mCheckRequestTask = null;
            progressDialog.dismiss();
        }
    }

    private void showTransferMessage(String status, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The status only chooses the title: "602" is success in green, "600" initiated and "601"
        // processing in cyan, and "603" or any other value is failed in red. The server message is
        // shown unchanged.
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

        // Okay button click
        builder.setPositiveButton(R.string.okay_btn, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK always leads to the main menu and closes this screen, whatever the status, so
                // a "600" or "601" transfer is not followed any further here.
                dialog.dismiss();
                // Finish activity and then redirect to main menu
                startActivity(new Intent(BankTransferActivity.this, MainMenuActivity.class));
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }
}
