/*
 * Shows one merchant picked from AllocationActivity's shared merchant list and lets the user
 * allocate balance to it or ask it to return balance. A tap on either action opens an amount
 * dialog. Confirming stores the merchant and amount in fields and starts a background task that
 * POSTs form data to one of two URLs. The task's JSON reply drives a result dialog that ends the
 * screen by going back to the list. Only one request can run at a time, because the task field is
 * cleared only when the task finishes or is cancelled.
 */
package com.bellara.paywell.servicedelivery.activity.direct;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.app.AppHandler;
import com.bellara.paywell.servicedelivery.utils.ConnectionDetector;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class MerchantDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Index into AllocationActivity.mMerchantList; it must be set to a valid entry before this
     * screen starts, since every merchant value here is read through it.
     */
    public static int POSITION;

    /**
     * Request type codes: they choose the amount dialog's action, the target URL, the body format
     * and the success message.
     */
    private static final int TAG_REQUEST_ALLOCATE = 1;
    private static final int TAG_REQUEST_RETURN = 2;
    /**
     * Keys read from the JSON reply; a missing key makes getString throw, which leads to the
     * generic error snackbar.
     */
    private static final String TAG_RESPONSE_STATUS = "Status";
    private static final String TAG_RESPONSE_MESSAGE = "StatusName";
    /**
     * Subject and two message parts for the return request, joined with the amount in
     * doInBackground.
     */
    private static final String TAG_REQUEST_MESSAGE_SUBJECT = "PW Balance Return", TAG_REQUEST_MESSAGE_FIRST = "Your SDA requested to return ", TAG_REQUEST_MESSAGE_SECOND = "Please provide password to confirm";

    private AppHandler mAppHandler;
    private ConnectionDetector mCd;
    private ConstraintLayout mConstraintLayout;
    private TextView tvRid, tvOutletName, tvAmount, tvPhn;
    private TextView tvAllocate, tvReturn;
    /**
     * Non-null only while a request is in flight; checkRequest uses it to refuse a second request.
     */
    private CheckRequestTask mCheckRequestTask = null;

    /**
     * Set when the amount dialog is confirmed and read later on the background thread when
     * building the request body.
     */
    private String mMerchantUsername, mMerchantId, mAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_details);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Details");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mAppHandler = new AppHandler(this);
        mCd = new ConnectionDetector(getApplicationContext());
        initializeData();
    }

    private void initializeData() {
        mConstraintLayout = findViewById(R.id.constraintLayout);
        tvRid = findViewById(R.id.merchant_rid);
        tvOutletName = findViewById(R.id.merchant_outlet_name);
        tvAmount = findViewById(R.id.merchant_amount);
        tvPhn = findViewById(R.id.merchant_phn);
        tvAllocate = findViewById(R.id.balance_allocate);
        tvReturn = findViewById(R.id.balance_return);
        tvAllocate.setOnClickListener(this);
        tvReturn.setOnClickListener(this);
        // Each view is filled straight from the list entry at POSITION, so an index outside the
        // list throws here during onCreate.
        tvRid.setText(AllocationActivity.mMerchantList.get(POSITION).getMerchantCode());
        tvOutletName.setText(AllocationActivity.mMerchantList.get(POSITION).getMerchantOutletName());
        tvAmount.setText(getString(R.string.tk_msg) + " " + AllocationActivity.mMerchantList.get(POSITION).getMerchantAmount());
        tvPhn.setText(AllocationActivity.mMerchantList.get(POSITION).getMerchantPhnNo());
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this listener and route to the same dialog, differing only in the
        // request type passed on.
        int id = view.getId();
        if (id == R.id.balance_allocate)
            dialogForAmount(TAG_REQUEST_ALLOCATE);
        if (id == R.id.balance_return)
            dialogForAmount(TAG_REQUEST_RETURN);
    }

    /**
     * Method to a make an alert dialog to enter the allocated amount
     */
    public void dialogForAmount(final int mType) {
        // Builds a fresh dialog on each call; an empty entry calls this method again, so the
        // prompt reopens until an amount is given or the user cancels.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.amount_title_msg);
        final EditText inputAmount = new EditText(this);
        inputAmount.setGravity(Gravity.CENTER_HORIZONTAL);
        inputAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The raw phone type changes only the keyboard layout, while the numeric input type set
        // just before still governs the field.
        inputAmount.setRawInputType(InputType.TYPE_CLASS_PHONE);
        builder.setView(inputAmount);
        builder.setPositiveButton(R.string.okay_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The emptiness check uses the untrimmed text, while the stored amount below is
                // trimmed.
                if (inputAmount.getText().toString().isEmpty()) {
                    Snackbar snackbar = Snackbar.make(mConstraintLayout, R.string.enter_error_msg, Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(Color.parseColor("#5d99c4"));
                    snackbar.show();
                    dialogForAmount(mType);
                } else {
                    // Merchant identity is captured at confirm time from the same POSITION entry
                    // that the screen shows.
                    mMerchantUsername = AllocationActivity.mMerchantList.get(POSITION).getMerchantUsername();
                    mMerchantId = AllocationActivity.mMerchantList.get(POSITION).getMerchantId();
                    mAmount = inputAmount.getText().toString().trim();
                    checkRequest(mType);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // Touching outside does not close the dialog; only its buttons do.
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Method to send a balance allocation or balance return request to the server
     */
    private void checkRequest(int mType) {
        // A confirm while a request is still running is ignored silently, with no message.
        if (mCheckRequestTask != null)
            return;
        // With no connection, nothing is sent and the fields set by the dialog stay as they are
        // until the next confirm.
        if (mCd.isConnectingToInternet()) {
            // Allocation posts to the balance allocation URL; return posts to a notification URL,
            // so the return is sent as a message for the merchant's side.
            if (mType == TAG_REQUEST_ALLOCATE)
                mCheckRequestTask = new CheckRequestTask(getString(R.string.merchant_balance_allocation_url), TAG_REQUEST_ALLOCATE);
            else if (mType == TAG_REQUEST_RETURN)
                mCheckRequestTask = new CheckRequestTask(getString(R.string.add_notification_url), TAG_REQUEST_RETURN);
            mCheckRequestTask.execute((Void) null);
        } else {
            Snackbar snackbar = Snackbar.make(mConstraintLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }
    }

    /**
     * Method to show dialog message on the transfer status
     *
     * @param mStatus  -> Status code for the transfer
     * @param message  -> Message for the transfer
     * @param mRequest -> Type of the request that was sent
     */
    private void showTransferMessage(final String mStatus, String message, final int mRequest) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Success is decided by string comparison, so only a Status of "200" counts; for example
        // "201" or "OK" shows the failure title with the server's StatusName.
        if (mStatus.equalsIgnoreCase("200")) {
            builder.setTitle(Html.fromHtml("<font color='#66cc00'>" + getString(R.string.success_msg) + "</font>"));
            if (mRequest == TAG_REQUEST_ALLOCATE)
                builder.setMessage(getString(R.string.amount_transfer_msg));
            else
                builder.setMessage(getString(R.string.amount_transfer_initiated_msg));
        } else {
            builder.setTitle(Html.fromHtml("<font color='#e62e00'>" + getString(R.string.request_failed_msg) + "</font>"));
            builder.setMessage(message);
        }
        builder.setPositiveButton(R.string.okay_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only a successful allocation records the flag in AppHandler; a failure or any
                // return request just goes back to the list.
                if (mRequest == TAG_REQUEST_ALLOCATE && mStatus.equalsIgnoreCase("200"))
                    mAppHandler.setStatusOfAllocationTrx("true");
                onBackPressed();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Task to send the balance allocation or balance return request to the server
     */
    private class CheckRequestTask extends AsyncTask<Void, Intent, String> {

        private final String mURL;
        private final int mType;
        ProgressDialog progressDialog;

        private CheckRequestTask(String path, int type) {
            mURL = path;
            mType = type;
        }

        @Override
        protected void onPreExecute() {
            // ProgressDialog.show already displays the dialog; the second show runs only while the
            // activity is not finishing.
            progressDialog = ProgressDialog.show(MerchantDetailsActivity.this, "", getString(R.string.loading_msg), true);
            if (!isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                URL url = new URL(mURL);
                String parameters = "";
                // Allocation sends a standard form body of key=value pairs joined by '&', ending
                // with format=json so the reply comes back as JSON.
                if (mType == TAG_REQUEST_ALLOCATE)
                    parameters = "shadowId=" + mAppHandler.getUserShadowID() +
                            "&dealerId=" + mAppHandler.getUserID() +
                            "&marchentId=" + mMerchantId +
                            "&password=" + mAppHandler.getUserPassword() +
                            "&imeiNo=" + mAppHandler.getImeiNo() +
                            "&amount=" + mAmount +
                            "&format=json";
                else if (mType == TAG_REQUEST_RETURN) {
                    // With amount "500" this gives FIRST, then the tk_msg resource, then "500 ."
                    // and then SECOND, with no space between the period and the second sentence.
                    String mMessage = TAG_REQUEST_MESSAGE_FIRST + getString(R.string.tk_msg) + mAmount + " ." + TAG_REQUEST_MESSAGE_SECOND;
                    // These fields are joined with '@' rather than '&' so the whole set travels as
                    // the single balanceReturnData value instead of splitting into separate form
                    // fields.
                    String mBalanceReturnData =
                            "shadowId=" + mAppHandler.getUserShadowID() +
                                    "@dealerId=" + mAppHandler.getUserID() +
                                    "@marchentId=" + mMerchantId +
                                    "@imeiNo=" + mAppHandler.getImeiNo() +
                                    "@amount=" + mAmount +
                                    "@format=json";
                    parameters =
                            "username=" + mMerchantUsername +
                                    "&user_type=Retailer" +
                                    "&mesType=BalanceReturnPwl" +
                                    "&subject=" + TAG_REQUEST_MESSAGE_SUBJECT +
                                    "&message=" + mMessage +
                                    "&id=" + mMerchantId +
                                    "&balanceReturnData=" + mBalanceReturnData +
                                    "&password=" + mAppHandler.getUserPassword();
                }
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                // Both timeouts are 300000 ms, that is five minutes, so a stalled server keeps the
                // progress dialog up for that long.
                urlConnection.setReadTimeout(300000);
                urlConnection.setConnectTimeout(300000);
                urlConnection.getOutputStream().write(parameters.getBytes("UTF-8"));
                urlConnection.getInputStream();
                urlConnection.connect();
                InputStreamReader isr = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader br = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line;
                // Lines are appended without their line breaks, which does not affect JSON
                // parsing.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                isr.close();
                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception above ends here with null; onPostExecute then fails to parse it inside
            // its try and shows the generic error snackbar.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The guard is cleared before the destroyed check, so a later screen instance or retry
            // is not blocked by a finished task.
            mCheckRequestTask = null;
            // After the activity is destroyed, its dialogs and views can no longer be shown, so
            // the result is dropped.
            if (isDestroyed()) return;
            progressDialog.dismiss();
            try {
                // A reply that is not valid JSON, or that lacks either key, falls to the catch
                // below instead of showing a result dialog.
                JSONObject jsonObject = new JSONObject(result);
                String mStatus = jsonObject.getString(TAG_RESPONSE_STATUS);
                String mStatusName = jsonObject.getString(TAG_RESPONSE_MESSAGE);
                if (mType == TAG_REQUEST_ALLOCATE)
                    showTransferMessage(mStatus, mStatusName, TAG_REQUEST_ALLOCATE);
                else
                    showTransferMessage(mStatus, mStatusName, TAG_REQUEST_RETURN);
            } catch (Exception e) {
                e.printStackTrace();
                Snackbar snackbar = Snackbar.make(mConstraintLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(Color.parseColor("#5d99c4"));
                snackbar.show();
            }
        }

        @Override
        protected void onCancelled() {
            // Cancellation also frees the guard and hides the progress dialog, leaving no result
            // dialog.
            mCheckRequestTask = null;
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back does not just close this screen: it starts AllocationActivity again and then
        // finishes this one.
        startActivity(new Intent(MerchantDetailsActivity.this, AllocationActivity.class));
        finish();
    }
}
