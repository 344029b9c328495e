/*
 * Shows a name-sorted, searchable list of balances per collector, parsed from the JSON array text
 * in the static COLLECTOR_DATA, which must be set before the activity is created. Each row's
 * buttons open amount dialogs that store the chosen collector id, username and amount in activity
 * fields; checkRequest then starts CheckRequestTask, which posts a form body and passes the JSON
 * reply to showTransferMessage. After a successful allocation, UpdateList runs GetUpdatedListTask,
 * which replaces COLLECTOR_DATA and rebuilds the list through initializeData. Each task field
 * stays non-null while its task runs, and starts made during that time are ignored.
 */
package com.bellara.paywell.servicedelivery.activity.manage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.MenuItemCompat;

import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.activity.MainMenuActivity;
import com.bellara.paywell.servicedelivery.activity.pw.model.COList;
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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class BalanceManageActivity extends AppCompatActivity {

    /**
     * Request type codes. checkRequest uses them to pick the URL, CheckRequestTask uses them to
     * pick the form body, and showTransferMessage uses them to pick the success text and whether
     * to refresh.
     */
    private static final int TAG_REQUEST_ALLOCATION = 1;
    private static final int TAG_REQUEST_RETURN = 2;

    /**
     * Keys read from the top-level reply object. Status is compared as the text "200", and
     * StatusName holds the server's message for the failure dialog or snackbar.
     */
    private static final String TAG_RESPONSE_STATUS = "Status";
    private static final String TAG_RESPONSE_MESSAGE = "StatusName";
    private static final String TAG_RESPONSE_COLLECTOR_BALANCE_ARRAY = "CollectionOfficerWiseBalance";
    /**
     * Keys read from each element of the collector array. A missing key makes getString throw,
     * which ends the parse loop in initializeData and keeps only the entries added before it.
     */
    private static final String TAG_RESPONSE_CO_ID = "id";
    private static final String TAG_RESPONSE_CO_NAME = "full_name";
    private static final String TAG_RESPONSE_CO_AMOUNT = "balance";
    private static final String TAG_RESPONSE_CO_USERNAME = "username";

    /**
     * Parts of the return notification. doInBackground joins them as first part, the tk_msg
     * string, the amount, " ." and then the second part. For an amount of 500 the middle reads
     * tk_msg followed by "500 .".
     */
    private static final String TAG_REQUEST_MESSAGE_FIRST = "Your SDA requested to return ";
    private static final String TAG_REQUEST_MESSAGE_SECOND = "Please provide password to confirm";
    private static final String TAG_REQUEST_MESSAGE_SUBJECT = "PW Balance Return";

    /**
     * Non-null only while a task is running. checkRequest and UpdateList return early in that
     * case, and onPostExecute and onCancelled set the field back to null.
     */
    private CheckRequestTask mCheckRequestTask = null;
    private GetUpdatedListTask mGetUpdatedListTask = null;

    /**
     * Static list shared with CustomAdapter, which holds this same object as its mData. A search
     * filter rewrites this list, so a row position passed to the dialogs indexes the rows
     * currently shown.
     */
    public static ArrayList<COList> mCOList = new ArrayList<>();
    /**
     * JSON array text of collector entries, read by initializeData. GetUpdatedListTask replaces it
     * with the fresh array before rebuilding the list.
     */
    public static String COLLECTOR_DATA;
    private AppHandler mAppHandler;
    private ConnectionDetector mCd;

    private ConstraintLayout mConstrainLayout;
    private ListView mListView;
    private CustomAdapter mCustomAdapter;

    /**
     * Selection chosen in a dialog and held until CheckRequestTask reads it in doInBackground on
     * its worker thread. mUsername is set only by dialogForReturnAmount, because only the return
     * body uses it.
     */
    private String mCOId, mUsername, mAmount;
    private SearchView searchView;

    /**
     * Holds the return dialog so its full-amount button can cancel it. dialogForAllocateAmount and
     * showTransferMessage use their own local dialogs and leave this field alone.
     */
    private AlertDialog alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_manage);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Balance Manage");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // mAppHandler supplies the user ids, password and IMEI for both task bodies. mCd is
        // consulted only by UpdateList.
        mAppHandler = new AppHandler(this);
        mCd = new ConnectionDetector(getApplicationContext());
        initializeData();
    }

    /*------- Method For Initialization------*/
    private void initializeData() {
        // Cleared first so that running this again after GetUpdatedListTask replaces the entries
        // instead of appending duplicates.
        mCOList.clear();
        mConstrainLayout = findViewById(R.id.constrainLayout);
        mListView = findViewById(R.id.listView_co_balance);

        try {
            // If the text is not a JSON array or an element lacks a key, the catch below shows the
            // error snackbar. Any entries parsed before the failure are still sorted and shown.
            JSONArray mArray = new JSONArray(COLLECTOR_DATA);
            for (int i = 0; i < mArray.length(); i++) {
                COList model = new COList();
                JSONObject obj = mArray.getJSONObject(i);
                model.setCOId(obj.getString(TAG_RESPONSE_CO_ID).trim());
                model.setCoUsername(obj.getString(TAG_RESPONSE_CO_USERNAME).trim());
                model.setCOName(obj.getString(TAG_RESPONSE_CO_NAME).trim());
                model.setCOAmount(obj.getString(TAG_RESPONSE_CO_AMOUNT).trim());
                mCOList.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();

            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }

        //Sort List by Name...
        Collections.sort(mCOList, new Comparator<COList>() {
            @Override
            public int compare(COList listFirst, COList listSecond) {
                return listFirst.getCOName().compareToIgnoreCase(listSecond.getCOName());
            }
        });

        // A new adapter is made on each call. It takes mCOList itself plus a copy used as the
        // search snapshot, so after a refresh the search restores the fresh entries.
        mCustomAdapter = new CustomAdapter(mCOList, BalanceManageActivity.this);
        mListView.setAdapter(mCustomAdapter);
    }

    /*------- CREATE SEARCH MENU ------*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem searchViewItem = menu.findItem(R.id.action_search);
        // Kept in a field so GetUpdatedListTask can reset the query after a refresh.
        searchView = (SearchView) MenuItemCompat.getActionView(searchViewItem);

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke using trimmed text, so " ab " searches for "ab".
                // Returning true marks the change as handled.
                mCustomAdapter.filter(newText.trim());
                mListView.invalidate();
                return true;
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchViewItem,
                new MenuItemCompat.OnActionExpandListener() {
                    // Both callbacks return true, which lets the search action view expand and
                    // collapse normally.
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        return true;  // Return true to collapse action view
                    }
                });

        return true;
    }

    /*--------Go back to Previous Screen-------*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item is handled by its action view, so a click on it needs no further
        // handling.
        if (item.getItemId() == R.id.action_search) {
            return true;
        }

        // The toolbar up arrow goes through onBackPressed, so it also leads to MainMenuActivity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /*------Go back to MainMenu Screen------*/
    @Override
    public void onBackPressed() {
        // Back always starts MainMenuActivity and finishes this screen instead of returning to
        // whatever screen opened it.
        Intent intent = new Intent(BalanceManageActivity.this, MainMenuActivity.class);
        startActivity(intent);
        finish();
    }


    /*------Method For Validation------ */
    private boolean validateInputReturnAmount(int position, String amount) {
        // The stored balance is parsed as a whole number and the typed amount as a double. A
        // balance such as "500.00" makes parseInt throw NumberFormatException here.
        int orgAmount = Integer.parseInt(mCOList.get(position).getCOAmount());
        double inputAmount = Double.parseDouble(amount);

        // Equivalent to orgAmount >= inputAmount. With a balance of 500, inputs of 500 and 499.5
        // pass and 500.5 fails.
        return orgAmount > inputAmount || orgAmount == inputAmount;
    }

    /*------Dialog Message For Allocate Amount------*/
    public void dialogForAllocateAmount(final int mPosition) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.amount_title_msg);

        final EditText inputAmount = new EditText(BalanceManageActivity.this);
        inputAmount.setGravity(Gravity.CENTER_HORIZONTAL);
        // The text input type is numeric, but the raw type switches the keyboard to the phone pad.
        inputAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputAmount.setRawInputType(InputType.TYPE_CLASS_PHONE);
        alertDialog.setView(inputAmount);

        alertDialog.setPositiveButton(R.string.okay_btn,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The button has already closed this dialog, so an empty entry shows a
                        // snackbar and opens a fresh dialog for the same row.
                        if (inputAmount.getText().toString().isEmpty()) {
                            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.enter_error_msg, Snackbar.LENGTH_LONG);
                            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                            View sbView = snackbar.getView();
                            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                            snackbar.show();
                            dialogForAllocateAmount(mPosition);
                        } else {
                            // Allocation is not checked against the collector's balance. The id
                            // and typed amount go straight to the request.
                            mCOId = mCOList.get(mPosition).getCOId();
                            mAmount = inputAmount.getText().toString().trim();
                            checkRequest(TAG_REQUEST_ALLOCATION);
                        }
                    }
                });

        alertDialog.setNegativeButton(R.string.cancel_btn,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // A local variable that shadows the field, so the field keeps referring to the last return
        // dialog.
        AlertDialog alert = alertDialog.create();
        alert.show();
        alert.setCanceledOnTouchOutside(false);
    }

    /*------Dialog Message For Return Amount------*/
    public void dialogForReturnAmount(final int mPosition) {

        // Set before building the dialog because both the full-amount path and the typed-amount
        // path send this id and username.
        mCOId = mCOList.get(mPosition).getCOId();
        mUsername = mCOList.get(mPosition).getCOUsername();

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.amount_title_msg);

        final Context mContext = getApplicationContext();
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(15, 40, 15, 5);

        Button fullAmount = new Button(mContext);
        fullAmount.setGravity(Gravity.CENTER);
        fullAmount.setText(R.string.full_amount_msg);
        fullAmount.setBackgroundColor(Color.parseColor("#29a3a3"));
        fullAmount.setTextColor(Color.parseColor("#ffffff"));
        layout.addView(fullAmount);

        fullAmount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The full-amount path sends the stored balance text unchanged and skips
                // validateInputReturnAmount. alert refers to this dialog because it is assigned
                // below before the dialog can be shown and clicked.
                mAmount = mCOList.get(mPosition).getCOAmount();
                alert.cancel();
                checkRequest(TAG_REQUEST_RETURN);
            }
        });

        TextView orTxt = new TextView(mContext);
        orTxt.setText(R.string.or_msg);
        orTxt.setGravity(Gravity.CENTER);
        orTxt.setTextColor(Color.parseColor("#5d99c4"));
        orTxt.setPadding(0, 20, 0, 10);
        layout.addView(orTxt);

        final EditText inputAmount = new EditText(mContext);
        inputAmount.setGravity(Gravity.CENTER_HORIZONTAL);
        inputAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputAmount.setRawInputType(InputType.TYPE_CLASS_PHONE);
        inputAmount.setTextColor(Color.parseColor("#000000"));
        inputAmount.setPadding(0, 30, 0, 30);
        inputAmount.setHint(getString(R.string.tk_msg));
        inputAmount.setHintTextColor(Color.parseColor("#737373"));
        layout.addView(inputAmount);

        alertDialog.setView(layout);
        alertDialog.setPositiveButton(R.string.okay_btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // An empty entry shows a snackbar and reopens the dialog, the same as in
                // dialogForAllocateAmount.
                if (inputAmount.getText().toString().isEmpty()) {
                    Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.enter_error_msg, Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                    snackbar.show();
                    dialogForReturnAmount(mPosition);
                } else {
                    mAmount = inputAmount.getText().toString().trim();

                    // An amount above the balance shows a snackbar and does not reopen the dialog,
                    // so the user must press Return again.
                    if (validateInputReturnAmount(mPosition, mAmount)) {
                        checkRequest(TAG_REQUEST_RETURN);
                    } else {
                        Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.not_enough_balance_msg, Snackbar.LENGTH_LONG);
                        snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                        snackbar.show();
                    }
                }
            }
        });

        alertDialog.setNegativeButton(R.string.cancel_btn,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alert = alertDialog.create();
        alert.show();
        alert.setCanceledOnTouchOutside(false);
    }

    /*------Starting the Request Task for Allocation or Return------*/
    private void checkRequest(int type) {
        // A request already in flight makes this call do nothing, so a second tap while loading is
        // dropped.
        if (mCheckRequestTask != null) {
            return;
        }

        // Allocation posts to the allocation URL. A return posts to the notification URL, which
        // carries the return details inside a notification for the collector.
        if (type == TAG_REQUEST_ALLOCATION) {
            mCheckRequestTask = new CheckRequestTask(getString(R.string.co_balance_allocation_url), TAG_REQUEST_ALLOCATION);
        } else if (type == TAG_REQUEST_RETURN) {
            mCheckRequestTask = new CheckRequestTask(getString(R.string.add_notification_url), TAG_REQUEST_RETURN);
        }
        mCheckRequestTask.execute((Void) null);
    }

    /*------Checking User Request for Balance Allocation and Return------*/
    private class CheckRequestTask extends AsyncTask<Void, Intent, String> {

        private final String mURL;
        private final int mType;
        String parameters;
        ProgressDialog progressDialog;

        CheckRequestTask(String mUrl, int mType) {
            this.mURL = mUrl;
            this.mType = mType;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(BalanceManageActivity.this,
                    "", getString(R.string.loading_msg), true);

            if (!BalanceManageActivity.this.isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                URL url = new URL(mURL);
                // Allocation body: the user's ids and password, the selected collector, the
                // amount, and format=json.
                if (mType == TAG_REQUEST_ALLOCATION) {
                    parameters = "shadowId=" + mAppHandler.getUserShadowID() +
                            "&dealerId=" + mAppHandler.getUserID() +
                            "&collectorId=" + mCOId +
                            "&password=" + mAppHandler.getUserPassword() +
                            "&imeiNo=" + mAppHandler.getImeiNo() +
                            "&amount=" + mAmount +
                            "&format=json";
                } else if (mType == TAG_REQUEST_RETURN) {
                    // Built from the amount chosen in the dialog. For example, 500 gives the first
                    // part, tk_msg, "500 ." and the second part.
                    String mMessage = TAG_REQUEST_MESSAGE_FIRST + getString(R.string.tk_msg) +
                            mAmount + " ." + TAG_REQUEST_MESSAGE_SECOND;

                    // Uses "@" between pairs so the whole string stays inside the single
                    // balanceReturnData form value, because "&" would start a new form field. It
                    // carries the same ids and amount as the allocation body but no password.
                    String mData = "shadowId=" + mAppHandler.getUserShadowID() +
                            "@dealerId=" + mAppHandler.getUserID() +
                            "@collectorId=" + mCOId +
                            "@imeiNo=" + mAppHandler.getImeiNo() +
                            "@amount=" + mAmount +
                            "@format=json";

                    // Notification body that addresses the collector by username and id, with the
                    // message, subject and packed balanceReturnData.
                    parameters = "username=" + mUsername +
                            "&user_type=Collector" +
                            "&mesType=BalanceReturnPwl" +
                            "&subject=" + TAG_REQUEST_MESSAGE_SUBJECT +
                            "&message=" + mMessage +
                            "&id=" + mCOId +
                            "&balanceReturnData=" + mData +
                            "&password=" + mAppHandler.getUserPassword();
                }

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                // Both timeouts are 300000 ms, which is five minutes.
                conn.setReadTimeout(300000 /* milliseconds */);
                conn.setConnectTimeout(300000 /* milliseconds */);
                // getOutputStream opens the connection and getInputStream sends the body and waits
                // for the reply. connect() after that is ignored because the connection is already
                // open.
                OutputStream os = conn.getOutputStream();
                os.write(parameters.getBytes("UTF-8"));
                conn.getInputStream();
                conn.connect();

                InputStreamReader isr = new InputStreamReader(conn.getInputStream());
                BufferedReader in1 = new BufferedReader(isr);
                StringBuilder response = new StringBuilder();
                String inputLine;
                // Lines are joined without separators, which leaves a JSON reply still parseable.
                while ((inputLine = in1.readLine()) != null)
                    response.append(inputLine);

                in1.close();
                isr.close();

                return response.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null result makes the JSONObject constructor in onPostExecute throw, so any
            // network failure ends in the generic error snackbar.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared before the UI work so a new request can start even if parsing fails. If the
            // activity is already destroyed, the method stops before touching any views.
            mCheckRequestTask = null;
            if (isDestroyed()) return;
            progressDialog.dismiss();

            try {
                JSONObject object = new JSONObject(result);
                String status = object.getString(TAG_RESPONSE_STATUS);
                String statusName = object.getString(TAG_RESPONSE_MESSAGE);

                // Both branches pass the same value as mType, so the dialog matches the request
                // that was sent.
                if (mType == TAG_REQUEST_ALLOCATION) {
                    showTransferMessage(status, statusName, TAG_REQUEST_ALLOCATION);
                } else {
                    showTransferMessage(status, statusName, TAG_REQUEST_RETURN);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                snackbar.show();
            }
        }

        @Override
        protected void onCancelled() {
            // Resets the field as onPostExecute does, so a cancelled task does not block later
            // requests.
            mCheckRequestTask = null;
            progressDialog.dismiss();
        }

    }

    private void showTransferMessage(final String status, String message, final int type) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(BalanceManageActivity.this);

        // Compared as text, so only a status of exactly "200" counts as success. On failure the
        // server's StatusName is shown as the message.
        if (status.equalsIgnoreCase("200")) {
            alertDialog.setTitle(Html.fromHtml("<font color=" + "'#66cc00'" + ">" + getString(R.string.success_msg) + "</font>"));
            if (type == TAG_REQUEST_ALLOCATION) {
                alertDialog.setMessage(getString(R.string.amount_transfer_msg));
            } else {
                alertDialog.setMessage(getString(R.string.amount_transfer_initiated_msg));
            }
        } else {
            alertDialog.setTitle(Html.fromHtml("<font color=" + "'#e62e00'" + ">" + getString(R.string.request_failed_msg) + "</font>"));
            alertDialog.setMessage(message);
        }

        alertDialog.setPositiveButton(R.string.okay_btn,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Only a successful allocation refreshes the balances. A return only sends
                        // a notification, so the list is left as it is.
                        if (type == TAG_REQUEST_ALLOCATION && status.equalsIgnoreCase("200")) {
                            UpdateList();
                        }
                    }
                });

        AlertDialog alert = alertDialog.create();
        alert.show();
        alert.setCanceledOnTouchOutside(false);
    }

    /*------Getting Updated List for CO PW Balance------*/
    public void UpdateList() {
        // Refreshes only when no refresh is running and a connection is available. Otherwise it
        // shows a connection snackbar and leaves the list unchanged.
        if (mGetUpdatedListTask != null) {
            return;
        }

        if (mCd.isConnectingToInternet()) {
            mGetUpdatedListTask = new GetUpdatedListTask(getString(R.string.co_pw_balance_url));
            mGetUpdatedListTask.execute((Void) null);
        } else {
            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }
    }

    /**
     * Fetches the current collector balances for this user. Its onPostExecute either rebuilds the
     * list or reports the problem and returns to the main menu after two seconds.
     */
    private class GetUpdatedListTask extends AsyncTask<Void, Intent, String> {

        ProgressDialog progressDialog;
        private final String mURL;

        GetUpdatedListTask(String mUrl) {
            this.mURL = mUrl;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(BalanceManageActivity.this,
                    "", getString(R.string.loading_msg), true);

            if (!BalanceManageActivity.this.isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {

            try {
                URL url = new URL(mURL);

                // The body holds only the user's shadow id and dealer id, with no password or
                // collector fields.
                String parameters = "shadowId=" + mAppHandler.getUserShadowID() +
                        "&dealerId=" + mAppHandler.getUserID();

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setReadTimeout(300000 /* milliseconds */);
                conn.setConnectTimeout(300000 /* milliseconds */);
                OutputStream os = conn.getOutputStream();
                os.write(parameters.getBytes("UTF-8"));
                conn.getInputStream();
                conn.connect();

                InputStreamReader isr = new InputStreamReader(conn.getInputStream());
                BufferedReader in1 = new BufferedReader(isr);
                StringBuilder response = new StringBuilder();
                String inputLine;
                while ((inputLine = in1.readLine()) != null)
                    response.append(inputLine);

                in1.close();
                isr.close();

                return response.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared first so a later UpdateList can run whatever the reply contains.
            mGetUpdatedListTask = null;

            try {
                JSONObject object = new JSONObject(result);

                if (object.getString(TAG_RESPONSE_STATUS).equalsIgnoreCase("200")) {
                    JSONArray mArray = object.getJSONArray(TAG_RESPONSE_COLLECTOR_BALANCE_ARRAY);

                    // A non-empty array replaces COLLECTOR_DATA and rebuilds the list with a new
                    // adapter. setQuery("") fires onQueryTextChange, which calls filter("") on
                    // that adapter and shows every row.
                    if (mArray != null && mArray.length() > 0) {
                        COLLECTOR_DATA = mArray.toString();
                        initializeData();
                        searchView.setQuery("", false);
                        searchView.clearFocus();
                        progressDialog.dismiss();

                    } else {
                        // An empty array is treated as no data. After the snackbar, a 2000 ms
                        // delay leads to onBackPressed and the main menu.
                        progressDialog.dismiss();

                        Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.no_data_found_error_msg, Snackbar.LENGTH_LONG);
                        snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                        snackbar.show();

                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onBackPressed();
                            }
                        }, 2000);
                    }

                } else {
                    // A status other than "200" shows the server's StatusName, then leaves for the
                    // main menu after two seconds.
                    progressDialog.dismiss();
                    String message = object.getString(TAG_RESPONSE_MESSAGE);

                    Snackbar snackbar = Snackbar.make(mConstrainLayout, message, Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                    snackbar.show();

                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onBackPressed();
                        }
                    }, 2000);
                }
            } catch (Exception e) {
                // A null result, bad JSON or a missing key all end here with the generic error and
                // the same delayed return to the main menu.
                progressDialog.dismiss();
                e.printStackTrace();

                Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                snackbar.show();

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                }, 2000);
            }
        }

        @Override
        protected void onCancelled() {
            mGetUpdatedListTask = null;
            progressDialog.dismiss();
        }
    }

    /*-----Custom Adapter Class-----*/
    private class CustomAdapter extends BaseAdapter {

        private List<COList> mData;
        public Context context;
        ArrayList<COList> arrayList;

        private CustomAdapter(List<COList> data, Context context) {
            this.mData = data;
            this.context = context;
            arrayList = new ArrayList<>();
            arrayList.addAll(mData);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the entry. Callers work with positions and index
            // mCOList themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row and its ViewHolder when one is given, and inflates a new row
            // only when convertView is null.
            View v = convertView;
            ViewHolder holder = null;

            if (v == null) {
                LayoutInflater li = getLayoutInflater();
                v = li.inflate(R.layout.dialog_balance_manage, null);
                holder = new ViewHolder();

                holder.mCOName = v.findViewById(R.id.manage_name);
                holder.mCOAmount = v.findViewById(R.id.manage_amount);
                holder.mAllocate = v.findViewById(R.id.manage_allocate);
                holder.mReturn = v.findViewById(R.id.manage_return);

                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            holder.mCOName.setText(mData.get(position).getCOName());
            // The amount text is the tk_msg string, a space, then the stored balance text.
            holder.mCOAmount.setText(getString(R.string.tk_msg) + " " + mData.get(position).getCOAmount());

            // Listeners are replaced on every bind, so a recycled row always acts on its current
            // position.
            holder.mAllocate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogForAllocateAmount(position);
                }
            });

            holder.mReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Return is offered only when the balance parses to more than zero. For
                    // example, "0" shows the not-enough-balance snackbar instead of the dialog.
                    if (validateReturnAmount(position)) {
                        dialogForReturnAmount(position);
                    } else {
                        Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.not_enough_balance_msg, Snackbar.LENGTH_LONG);
                        snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                        snackbar.show();
                    }
                }
            });

            return v;
        }

        private boolean validateReturnAmount(int position) {
            // Reads mCOList, which is the same list this adapter displays, so the position matches
            // the tapped row even while a search is active.
            return Integer.parseInt(mCOList.get(position).getCOAmount()) > 0;
        }

        //do Search
        private void filter(String charText) {
            // Lower-cases the query in the English locale so matching does not depend on the
            // device language. An empty query restores every entry from the snapshot.
            charText = charText.toLowerCase(Locale.ENGLISH);
            mData.clear();
            if (charText.length() == 0) {
                mData.addAll(arrayList);
            } else {
                for (COList s : arrayList) {
                    // A row matches when its lower-cased name contains the query or when its raw
                    // balance text does. For example, "50" matches a balance of "1500".
                    if (s.getCOName().toLowerCase(Locale.ENGLISH).contains(charText)) {
                        mData.add(s);
                    } else if (s.getCOAmount().contains(charText)) {
                        mData.add(s);
                    }
                }
            }
            notifyDataSetChanged();
        }


        /*--------View Holder for Activity--------*/
        private class ViewHolder {
            TextView mCOName, mCOAmount;
            Button mAllocate, mReturn;
        }
    }

}
