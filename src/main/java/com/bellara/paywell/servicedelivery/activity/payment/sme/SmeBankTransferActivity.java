/*
 * Lets the user move a wallet balance to a bank, either as a typed amount or as the whole balance,
 * by posting a form to a server URL taken from a string resource. The balance comes from the
 * static balance string of SmeBkashBalanceActivity and is used for display, validation and the
 * full-amount option. Both buttons lead to onClick, then checkRequest. The submit path validates
 * first, and the full-amount path asks for confirmation first. Each path sets mAmount before
 * calling checkRequest, because the background task reads that field. The task parses the JSON
 * reply and shows a result dialog that leads to the main menu.
 */
package com.bellara.paywell.servicedelivery.activity.payment.sme;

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
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class SmeBankTransferActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Non-null while a request is in flight, which makes checkRequest return early. onPostExecute
     * and onCancelled reset it, so repeated taps send at most one request at a time.
     */
    private CheckRequestTask mCheckRequestTask = null;
    private ConstraintLayout mConstrainLayout;
    private TextView mAvailableBkashBalance;
    private EditText mAmountTransfer;
    private Button mFullAmountTransfer;
    AppHandler mAppHandler;
    private TextView mSubmit;
    /**
     * Amount sent to the server: the trimmed typed text on submit, or the whole-number balance on
     * full-amount confirm. It is read on the background thread.
     */
    private String mAmount;
    private ConnectionDetector mCd;

    /**
     * Key of the nested object that holds the transfer's own status and message when the top-level
     * Status is "200".
     */
    private static final String TAG_RESPONSE_BANK_TRANSFER = "SDAGatewayToBankBalanceTransfer";
    private static final String TAG_RESPONSE_STATUS = "Status";
    private static final String TAG_RESPONSE_MESSAGE = "Message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bkash_bank_transfer);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Bank Transfer");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mAppHandler = new AppHandler(this);
        mCd = new ConnectionDetector(getApplicationContext());
        initializeData();
    }

    private void initializeData() {
        mConstrainLayout = findViewById(R.id.constrainLayout);
        mAvailableBkashBalance = findViewById(R.id.bkash_balance_available);
        mAmountTransfer = findViewById(R.id.bank_transfer_amount);
        mFullAmountTransfer = findViewById(R.id.bank_transfer_full_amount);
        mSubmit = findViewById(R.id.submit_btn);
        // Only the keyboard layout changes to a phone keypad; the field's text is not restricted
        // by this.
        mAmountTransfer.setRawInputType(InputType.TYPE_CLASS_PHONE);
        // Label is the currency prefix resource followed by the balance string exactly as stored.
        String AvailableText = getString(R.string.tk_msg) + SmeBkashBalanceActivity.bkash_balance;
        mAvailableBkashBalance.setText(AvailableText);

        mFullAmountTransfer.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bank_transfer_full_amount:
                FullAmountTransferConfirmation();
                break;
            case R.id.submit_btn:
                if (!validateAmount()) {
                    return;
                }
                mAmount = mAmountTransfer.getText().toString().trim();
                checkRequest();

                break;
        }
    }

    private boolean validateAmount() {
        // Empty or whitespace-only input fails. Otherwise the typed amount is compared numerically
        // with the balance. With a balance of "450.75", 500 fails and 450.75 passes, since only a
        // strictly greater amount is rejected.
        if (mAmountTransfer.getText().toString().trim().isEmpty()) {
            mAmountTransfer.setError(Html.fromHtml("<font color='red'>" + getString(R.string.enter_error_msg) + "</font>"));
            return false;
        } else if (Double.parseDouble(mAmountTransfer.getText().toString()) > Double.parseDouble(SmeBkashBalanceActivity.bkash_balance)) {
            mAmountTransfer.setError(Html.fromHtml("<font color='red'>" + getString(R.string.balance_avail_error_msg) + "</font>"));
            return false;
        }
        return true;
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
     * Both the back key and the toolbar up arrow start the balance screen and finish this one,
     * rather than just popping the back stack.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, SmeBkashBalanceActivity.class);
        startActivity(intent);
        finish();
    }


    private void FullAmountTransferConfirmation() {
        // The cast drops the fraction, so "450.75" becomes 450 and the full-amount request sends
        // "450".
        int mFullBalance = (int) Double.parseDouble(SmeBkashBalanceActivity.bkash_balance);
        final String mbalance = String.valueOf(mFullBalance);
        String str_balance = getString(R.string.tk_msg) + mbalance;
        String mConfirmationText = getString(R.string.transfer_confirmation_msg) + " " + str_balance;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirm_title_msg);
        builder.setMessage(mConfirmationText);

        builder.setPositiveButton(R.string.okay_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Only the OK button starts a request; Cancel merely closes the dialog.
                mAmount = mbalance;
                checkRequest();
            }
        });
        builder.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The user must pick a button; tapping outside does not close the dialog.
        alertDialog.setCanceledOnTouchOutside(false);
    }


    //Bkash Balance Transfer Async Code
    private void checkRequest() {
        if (mCheckRequestTask != null) {
            return;
        }
        // When offline no task is created, so mCheckRequestTask stays null and a later tap can
        // retry.
        if (mCd.isConnectingToInternet()) {
            mCheckRequestTask = new CheckRequestTask(getString(R.string.bkash_balance_bank_transfer_url));
            mCheckRequestTask.execute();
        } else {
            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View snackBarView = snackbar.getView();
            snackBarView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }
    }

    private class CheckRequestTask extends AsyncTask<Void, Intent, String> {
        private final String mURL;
        ProgressDialog pd;

        CheckRequestTask(String url) {
            mURL = url;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected String doInBackground(Void... arg) {
            String result = null;
            try {

                URL url = new URL(mURL);
                // Form body with the amount, the dealer id from AppHandler and a fixed gatewayId
                // of 4, for example "amount=450&dealerId=...&gatewayId=4".
                String urlParameters = "amount=" + mAmount + "&dealerId=" + mAppHandler.getUserID()
                        + "&gatewayId=" + 4;

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                // 300000 ms is five minutes, for the read timeout and the connect timeout alike.
                connection.setReadTimeout(300000);
                connection.setConnectTimeout(300000);
                connection.getOutputStream().write(urlParameters.getBytes("UTF-8"));
                // Asking for the input stream sends the request and waits for the reply. The later
                // connect() call has no effect on an already connected HttpURLConnection.
                connection.getInputStream();

                connection.connect();

                InputStreamReader isr = new InputStreamReader(connection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(isr);
                StringBuilder builder = new StringBuilder();
                String responseString;
                // Lines are joined without separators; the JSON parse that follows does not need
                // them.
                while ((responseString = bufferedReader.readLine()) != null) {
                    builder.append(responseString);
                }
                bufferedReader.close();
                isr.close();
                result = builder.toString();
            } catch (Exception ex) {
                // Any failure is printed and leaves result null, and onPostExecute receives that
                // null.
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            // Cleared before the destroyed check so a new request stays possible. The early return
            // keeps a destroyed activity's views and dialogs untouched.
            mCheckRequestTask = null;
            if (isDestroyed()) return;
            dismissProgressDialog();

            try {
                JSONObject jsonResponse = new JSONObject(response);
                // Status is checked at two levels. A top-level "200" hands the nested status and
                // message to showTransferMessage. Any other top-level status shows the top-level
                // Message in a snackbar.
                String mStatus = jsonResponse.getString(TAG_RESPONSE_STATUS);

                if (mStatus.equalsIgnoreCase("200")) {
                    JSONObject jsonObject = jsonResponse.getJSONObject(TAG_RESPONSE_BANK_TRANSFER);
                    String mApiStatus = jsonObject.getString(TAG_RESPONSE_STATUS);
                    String mApiMessage = jsonObject.getString(TAG_RESPONSE_MESSAGE);
                    showTransferMessage(mApiStatus, mApiMessage);

                } else {
                    String mApiMessage = jsonResponse.getString(TAG_RESPONSE_MESSAGE);
                    Snackbar snackbar = Snackbar.make(mConstrainLayout, mApiMessage, Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                    View snackBarView = snackbar.getView();
                    snackBarView.setBackgroundColor(Color.parseColor("#5d99c4"));
                    snackbar.show();
                }

            } catch (Exception ex) {
                // Reached when the response cannot be parsed or a required key is missing; a
                // generic error snackbar is shown.
                ex.printStackTrace();
                Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                View snackBarView = snackbar.getView();
                snackBarView.setBackgroundColor(Color.parseColor("#5d99c4"));
                snackbar.show();
            }

        }

        @Override
        protected void onCancelled() {
            // Same reset as onPostExecute, so a cancelled task does not block later requests.
            mCheckRequestTask = null;
            dismissProgressDialog();
        }

        private void showProgressDialog() {
            // Stored in pd, which dismissProgressDialog closes. It is set in onPreExecute, which
            // runs before either callback that dismisses it.
            pd = ProgressDialog.show(SmeBankTransferActivity.this, "", getString(R.string.loading_msg), true);
            if (!isFinishing()) {
                pd.show();
            }
        }

        private void dismissProgressDialog() {
            pd.dismiss();
        }
    }


    private void showTransferMessage(String mApiStatus, String mMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Nested status decides the title and its colour: "602" success in green, "600" initiated
        // and "601" processing in cyan, and "603" or any other value failed in red. The body is
        // the server's message.
        if (mApiStatus.equalsIgnoreCase("602")) {
            builder.setTitle(Html.fromHtml("<font color='#66cc00'>" + getString(R.string.success_msg) + "</font>"));

        } else if (mApiStatus.equalsIgnoreCase("600")) {
            builder.setTitle(Html.fromHtml("<font color='#00e6e6'>" + getString(R.string.request_initiated_msg) + "</font>"));

        } else if (mApiStatus.equalsIgnoreCase("601")) {
            builder.setTitle(Html.fromHtml("<font color='#00e6e6'>" + getString(R.string.request_processing_msg) + "</font>"));

        } else if (mApiStatus.equalsIgnoreCase("603")) {
            builder.setTitle(Html.fromHtml("<font color='#e62e00'>" + getString(R.string.request_failed_msg) + "</font>"));

        } else {
            builder.setTitle(Html.fromHtml("<font color='#e62e00'>" + getString(R.string.request_failed_msg) + "</font>"));

        }

        builder.setMessage(mMessage);

        builder.setPositiveButton(R.string.okay_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // After any result, OK opens the main menu and finishes this screen, so the
                // transfer form is not reused.
                Intent mIntent = new Intent(SmeBankTransferActivity.this, MainMenuActivity.class);
                startActivity(mIntent);
                finish();

            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

}
