/*
 * Shows a sorted, searchable list of collectors and their balances, parsed from the static
 * COLLECTOR_DATA JSON, and lets the user ask a collector to return all or part of a balance. A
 * row's return button checks the balance and opens an amount dialog. checkRequest then runs
 * CheckRequestTask, which posts a form to the notification URL and shows the outcome through
 * showTransferMessage. UpdateList runs GetUpdatedListTask, which fetches fresh balances, writes
 * them back to COLLECTOR_DATA and rebuilds the list through initializeData. The adapter edits the
 * very list object held in mCOList, so position-based lookups in the activity match the rows on
 * screen, and each task field acts as a guard that allows one request of its kind at a time.
 */
package com.bellara.paywell.servicedelivery.activity.payment.sme;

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
import com.bellara.paywell.servicedelivery.activity.pw.model.COList;
import com.bellara.paywell.servicedelivery.app.AppHandler;
import com.bellara.paywell.servicedelivery.utils.ConnectionDetector;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmeGatewayBalanceManageActivity extends AppCompatActivity {

    AppHandler mAppHandler;
    private ConstraintLayout mConstrainLayout;
    private ConnectionDetector mCd;

    /**
     * Static, so it outlives any one instance. initializeData clears and refills it, and the
     * adapter filters it in place, so it holds the rows currently shown, in display order.
     */
    public static ArrayList<COList> mCOList = new ArrayList<>();
    /**
     * Expected to hold a JSON array of objects with id, username, full_name and balance keys
     * before the activity is created. GetUpdatedListTask overwrites it with refreshed data.
     */
    public static String COLLECTOR_DATA;
    private ListView mListView;
    private CustomAdapter mCustomAdapter;
    private SearchView searchView;

    /**
     * Non-null while a return request is running. checkRequest refuses to start another until
     * onPostExecute or onCancelled sets it back to null.
     */
    private CheckRequestTask mCheckRequestTask = null;
    /**
     * Collector id, username and chosen amount from the dialog. CheckRequestTask reads them on its
     * background thread when it builds the request.
     */
    private String mCOId, mUsername, mAmount;
    /**
     * Kept in a field so the full-amount button can cancel the dialog it sits in.
     */
    private AlertDialog alert;

    /**
     * Non-null while a refresh is running, and the guard that UpdateList checks.
     */
    private GetUpdatedListTask mGetUpdatedListTask = null;

    /**
     * Opening of the notification text. The request appends the tk_msg label, the amount and a
     * confirmation sentence to it.
     */
    private static final String TAG_REQUEST_MESSAGE_FIRST = "Your SDA requested to return ";
    private static final String TAG_REQUEST_MESSAGE_SUBJECT = "bKash Balance Return";
    private static final String TAG_REQUEST_MESSAGE_SECOND = "Please provide password to confirm";
    private static final String TAG_RESPONSE_CO_ID = "id";
    private static final String TAG_RESPONSE_CO_USERNAME = "username";
    private static final String TAG_RESPONSE_CO_NAME = "full_name";
    private static final String TAG_RESPONSE_CO_AMOUNT = "balance";
    private static final String TAG_RESPONSE_STATUS = "Status";
    private static final String TAG_RESPONSE_MESSAGE = "StatusName";
    /**
     * Key of the array in the refresh response whose elements replace COLLECTOR_DATA.
     */
    private static final String TAG_RESPONSE_BKASH_GATEWAY_CO_BALANCE_ARRAY = "CollectionOfficerWiseBalance";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_manage);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Pull SME Balance");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // initialize
        mAppHandler = new AppHandler(this);
        // Checked before each network call, so that when offline the request is skipped and a
        // snackbar is shown instead.
        mCd = new ConnectionDetector(getApplicationContext());

        // Builds the list straight from whatever COLLECTOR_DATA already holds. No request is made
        // on creation.
        initializeData();
    }


    private void initializeData() {

        // Cleared first because the list is static and this method also runs after each refresh.
        // Without this, rows would pile up.
        mCOList.clear();

        mConstrainLayout = findViewById(R.id.constrainLayout);
        mListView = findViewById(R.id.listView_co_balance);

        try {
            // A missing key or malformed JSON lands in the catch below. The rows parsed so far are
            // kept, and a generic error snackbar is shown.
            JSONArray jsonArray =
                    new JSONArray(COLLECTOR_DATA);

            for (int i = 0; i < jsonArray.length(); i++) {
                COList cList = new COList();

                JSONObject obj = jsonArray.getJSONObject(i);

                // Values are trimmed. The balance stays a string and is later parsed with
                // Integer.parseInt, so it is expected to be a whole number such as "500".
                cList.setCOId(obj.getString(TAG_RESPONSE_CO_ID).trim());
                cList.setCoUsername(obj.getString(TAG_RESPONSE_CO_USERNAME).trim());
                cList.setCOName(obj.getString(TAG_RESPONSE_CO_NAME).trim());
                cList.setCOAmount(obj.getString(TAG_RESPONSE_CO_AMOUNT).trim());

                mCOList.add(cList);
            }

        } catch (Exception e) {
            e.printStackTrace();

            Snackbar snackbar = Snackbar
                    .make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }

        // Sorts by name, ignoring case. This happens before the adapter takes its snapshot, so
        // clearing a search brings back the same order.
        Collections.sort(mCOList, new Comparator<COList>() {
            public int compare(COList v1, COList v2) {
                return v1.getCOName().compareToIgnoreCase(v2.getCOName());
            }
        });

        // A new adapter each time, which takes a fresh snapshot of mCOList to filter from.
        mCustomAdapter = new CustomAdapter(mCOList, this);
        mListView.setAdapter(mCustomAdapter);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);

        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(myActionMenuItem);

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke. The query is trimmed, so "  ab " searches for "ab",
                // and an empty query restores every row.
                mCustomAdapter.filter(newText.trim());
                mListView.invalidate();
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returns false so the SearchView handles submit itself, since filtering has
                // already happened while typing.
                return false;
            }
        });

        // Both callbacks return true, so the search action view can expand and collapse.
        MenuItemCompat.setOnActionExpandListener(myActionMenuItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }
                });

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The search item is consumed here because its action view does the work.
        if (id == R.id.action_search) {
            return true;
        } else if (id == android.R.id.home) {
            // Up navigation takes the same path as Back.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // Starts a fresh instance of the balance screen and finishes this one, instead of
        // returning through the back stack.
        Intent backIntent =
                new Intent(SmeGatewayBalanceManageActivity.this, SmeBkashBalanceActivity.class);
        startActivity(backIntent);
        finish();
    }


    /**
     * The position indexes mCOList, which is the adapter's filtered list, so it points to the
     * tapped row even while a search is active.
     */
    public void dialogForReturnAmount(final int mPosition) {

        mCOId = mCOList.get(mPosition).getCOId();
        mUsername = mCOList.get(mPosition).getCOUsername();

        //  declare dialog and dialog layout
        AlertDialog.Builder builder = new AlertDialog.Builder(SmeGatewayBalanceManageActivity.this);
        builder.setTitle(R.string.amount_title_msg);

        Context mContext = getApplicationContext();
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(15, 40, 15, 5);

        //  button
        Button fullAmountButton = new Button(mContext);
        fullAmountButton.setGravity(Gravity.CENTER);
        fullAmountButton.setText(R.string.full_amount_msg);
        fullAmountButton.setBackgroundColor(Color.parseColor("#29a3a3"));
        fullAmountButton.setTextColor(Color.parseColor("#ffffff"));
        layout.addView(fullAmountButton);

        // Returns the whole listed balance with no amount check. The dialog is cancelled by hand
        // because this is a plain button, not a dialog button.
        fullAmountButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mAmount = mCOList.get(mPosition).getCOAmount();
                alert.cancel();
                checkRequest();
            }
        });

        //  textview
        TextView orLabel = new TextView(mContext);
        orLabel.setText(R.string.or_msg);
        orLabel.setGravity(Gravity.CENTER);
        orLabel.setTextColor(Color.parseColor("#5d99c4"));
        orLabel.setPadding(0, 20, 0, 10);
        layout.addView(orLabel);

        //  input text
        final EditText inputAmount = new EditText(mContext);
        inputAmount.setGravity(Gravity.CENTER_HORIZONTAL);
        // Sets the number input type and then the raw phone type, so a phone-style keypad is
        // shown.
        inputAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputAmount.setRawInputType(InputType.TYPE_CLASS_PHONE);
        inputAmount.setTextColor(Color.parseColor("#000000"));
        inputAmount.setPadding(0, 30, 0, 30);
        inputAmount.setHint(getString(R.string.tk_msg));
        inputAmount.setHintTextColor(Color.parseColor("#737373"));
        layout.addView(inputAmount);

        builder.setView(layout);
        builder.setPositiveButton(R.string.okay_btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Accepts a non-empty amount no larger than the listed balance. With a balance of
                // 500, input 300 passes and 600 fails. On failure a snackbar appears and the
                // dialog is rebuilt for the same row, because the dialog has already closed after
                // the button press.
                if (!inputAmount.getText().toString().isEmpty() && (Double.parseDouble(inputAmount.getText().toString())) <= (Integer.parseInt(mCOList.get(mPosition).getCOAmount()))) {
                    mAmount = inputAmount.getText().toString().trim();
                    checkRequest();
                } else {
                    Snackbar snackbar = Snackbar
                            .make(mConstrainLayout, R.string.enter_correct_error_msg, Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                    snackbar.show();

                    dialogForReturnAmount(mPosition);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert = builder.create();
        alert.show();
        // Only taps outside the dialog are blocked. Back can still cancel it.
        alert.setCanceledOnTouchOutside(false);
    }


    /**
     * Starts at most one return request. A second tap while one is running is ignored with no
     * message.
     */
    private void checkRequest() {
        if (mCheckRequestTask != null) {
            return;
        }

        if (mCd.isConnectingToInternet()) {
            mCheckRequestTask =
                    new CheckRequestTask(getString(R.string.add_notification_url));
            mCheckRequestTask.execute((Void) null);
        } else {
            Snackbar snackbar = Snackbar
                    .make(mConstrainLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }
    }


    /**
     * Posts the return request and hands the raw response body to onPostExecute, or null if any
     * step of the request throws.
     */
    private class CheckRequestTask extends AsyncTask<Void, Intent, String> {
        private final String mURL;
        String parameters;
        ProgressDialog progressDialog;

        CheckRequestTask(String url) {
            mURL = url;
        }

        @Override
        protected void onPreExecute() {
            // An indeterminate progress dialog, closed in onPostExecute or onCancelled.
            progressDialog = ProgressDialog.show(SmeGatewayBalanceManageActivity.this, "", getString(R.string.loading_msg), true);

            if (!isFinishing()) {
                progressDialog.show();
            }

        }


        @Override
        protected String doInBackground(Void... params) {

            String response = null;

            try {
                URL url = new URL(mURL);

                // For an amount of 300, the message is the fixed opening, the tk_msg label, 300
                // and then the confirmation sentence.
                String message = TAG_REQUEST_MESSAGE_FIRST + getString(R.string.tk_msg)
                        + mAmount + " .Please provide password to confirm";

                // create parameter
                String subParameter =
                        "shadowId=" + mAppHandler.getUserShadowID()
                        + "@dealerId=" + mAppHandler.getUserID()
                        + "@gatewayId=4@collectorId=" + mCOId
                        + "@imeiNo=" + mAppHandler.getImeiNo()
                        + "@amount=" + mAmount + "@format=json";

                // The inner fields of subParameter are joined with "@", so they travel as one
                // balanceReturnData value inside this "&"-separated form. The gateway id is fixed
                // at 4, and the amount is the dialog's string as entered. The id field repeats the
                // collector id that is also carried inside balanceReturnData.
                parameters = "username=" + mUsername
                        + "&user_type=Collector"
                        + "&mesType=BalanceReturnGateway"
                        + "&subject=" + TAG_REQUEST_MESSAGE_SUBJECT
                        + "&message=" + message
                        + "&id=" + mCOId
                        + "&balanceReturnData=" + subParameter
                        + "&password=" + mAppHandler.getUserPassword();


                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                // Both timeouts are 300000 ms, which is five minutes.
                connection.setReadTimeout(300000);
                connection.setConnectTimeout(300000);

                connection.getOutputStream().write(parameters.getBytes("UTF-8"));
                connection.getInputStream();
                connection.connect();

                InputStream inputStream = connection.getInputStream();
                InputStreamReader isReader = new InputStreamReader(inputStream);
                BufferedReader bufReader = new BufferedReader(isReader);
                String content;
                StringBuilder stringBuilder = new StringBuilder();

                // Lines are appended without separators, so a multi-line body becomes one string.
                // JSON parsing is unaffected.
                while ((content = bufReader.readLine()) != null) {
                    stringBuilder.append(content);
                }

                bufReader.close();
                isReader.close();

                response = stringBuilder.toString();

            } catch (Exception e) {
                // Any failure, such as a bad URL, a timeout or an HTTP error status raised from
                // getInputStream, leaves response null.
                e.printStackTrace();
            }

            return response;
        }


        @Override
        protected void onPostExecute(String data) {
            // Reset before anything else, so a later request can start even if the activity is
            // gone or parsing fails.
            mCheckRequestTask = null;
            // Once the activity is destroyed, the dialog and views are left untouched.
            if (isDestroyed()) return;
            progressDialog.dismiss();

            try {
                // A null or non-JSON response, or a missing Status or StatusName key, ends in the
                // catch with the generic error snackbar.
                JSONObject jObj = new JSONObject(data);

                String responseStatus = jObj.getString(TAG_RESPONSE_STATUS);
                String responseMessage = jObj.getString(TAG_RESPONSE_MESSAGE);

                // The result is shown for any status. Non-200 statuses show the server's
                // StatusName text.
                showTransferMessage(responseStatus, responseMessage);

            } catch (Exception e) {
                e.printStackTrace();

                Snackbar snackbar = Snackbar
                        .make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                snackbar.show();
            }

        }

        /**
         * Clears the guard and closes the progress dialog when the task is cancelled.
         */
        @Override
        protected void onCancelled() {
            mCheckRequestTask = null;
            progressDialog.dismiss();
        }

    }


    /**
     * Success means a Status string equal to "200", ignoring case. Any other value shows a failure
     * title with the server's message. The title colour comes from an inline HTML font tag.
     */
    private void showTransferMessage(String responseStatus, String responseMessage) {

        //  declare dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(SmeGatewayBalanceManageActivity.this);

        //  display dialog if request success
        if (responseStatus.equalsIgnoreCase("200")) {
            builder.setTitle(Html.fromHtml("<font color='#66cc00'>" + getString(R.string.success_msg) + "</font>"));
            builder.setMessage(getString(R.string.amount_transfer_initiated_msg));
        } else {
            builder.setTitle(Html.fromHtml("<font color='#e62e00'>" + getString(R.string.request_failed_msg) + "</font>"));
            builder.setMessage(responseMessage);
        }

        builder.setPositiveButton(R.string.okay_btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }


    /*
     * Reload the collector balance list from the server
     */
    public void UpdateList() {
        // Ignored while a refresh is already running.
        if (mGetUpdatedListTask != null) {
            return;
        }

        if (mCd.isConnectingToInternet()) {
            mGetUpdatedListTask = new GetUpdatedListTask(getString(R.string.co_gateway_balance_url));
            mGetUpdatedListTask.execute((Void) null);
        } else {
            Snackbar snackbar = Snackbar
                    .make(mConstrainLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }
    }

    /**
     * Fetches the current collector balances for gateway 4 and rebuilds the list from them.
     */
    private class GetUpdatedListTask extends AsyncTask<Void, Intent, String> {
        private final String mURL;
        String parameters;
        ProgressDialog progressDialog;

        GetUpdatedListTask(String url) {
            mURL = url;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(SmeGatewayBalanceManageActivity.this, "", getString(R.string.loading_msg), true);

            if (!isFinishing()) {
                progressDialog.show();
            }

        }


        @Override
        protected String doInBackground(Void... params) {

            String response = null;
            try {
                // The body below is a plain "&"-joined form carrying the shadow id, the dealer id
                // and the fixed gateway id 4.
                URL url = new URL(mURL);

                // create parameter
                String requestParameters = "shadowId=" + mAppHandler.getUserShadowID()
                        + "&dealerId=" + mAppHandler.getUserID()
                        + "&gatewayId=4";

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setReadTimeout(300000);
                connection.setConnectTimeout(300000);

                connection.getOutputStream().write(requestParameters.getBytes("UTF-8"));
                connection.getInputStream();
                connection.connect();

                InputStream inputStream = connection.getInputStream();
                InputStreamReader isReader = new InputStreamReader(inputStream);
                BufferedReader bufReader = new BufferedReader(isReader);
                String content;
                StringBuilder stringBuilder = new StringBuilder();

                while ((content = bufReader.readLine()) != null) {
                    stringBuilder.append(content);
                }

                bufReader.close();
                isReader.close();

                response = stringBuilder.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }


        @Override
        protected void onPostExecute(String data) {
            // Reset first, so a later refresh can start whatever happens below.
            mGetUpdatedListTask = null;

            try {
                JSONObject jsonObject = new JSONObject(data);

                String responseStatus = jsonObject.getString(TAG_RESPONSE_STATUS);

                if (responseStatus.equalsIgnoreCase("200")) {
                    JSONArray jsonArray =
                            jsonObject.getJSONArray(TAG_RESPONSE_BKASH_GATEWAY_CO_BALANCE_ARRAY);

                    // Only a non-empty array replaces the data. An empty one is treated as no data
                    // and sends the user back.
                    if ((jsonArray != null) && (jsonArray.length() > 0)) {
                        // Written back to the static string because initializeData only reads
                        // COLLECTOR_DATA.
                        COLLECTOR_DATA = jsonArray.toString();

                        // Rebuilds mCOList and a new adapter, which drops any filtered state.
                        initializeData();

                        // Clears the query without submitting it, so the search box matches the
                        // unfiltered list.
                        searchView.setQuery("", false);
                        searchView.clearFocus();

                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();

                        Snackbar snackbar = Snackbar
                                .make(mConstrainLayout, R.string.no_data_found_error_msg, Snackbar.LENGTH_LONG);
                        snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                        snackbar.show();

                        // Waits 2000 ms while the snackbar shows, then leaves through
                        // onBackPressed.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                onBackPressed();
                            }
                        }, 2000);
                    }

                } else {
                    // A non-200 status shows the server's StatusName text, then leaves after the
                    // same 2000 ms delay.
                    progressDialog.dismiss();

                    String responseMessage = jsonObject.getString(TAG_RESPONSE_MESSAGE);

                    Snackbar snackbar = Snackbar
                            .make(mConstrainLayout, responseMessage, Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                    snackbar.show();

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            onBackPressed();
                        }
                    }, 2000);
                }

            } catch (Exception e) {
                // Any parse failure, including a null response, closes the dialog, reports a
                // generic error and leaves after 2000 ms.
                progressDialog.dismiss();
                e.printStackTrace();

                Snackbar snackbar = Snackbar
                        .make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                snackbar.show();

                new Handler().postDelayed(new Runnable() {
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


    /**
     * Works over a live list and a snapshot. mData is the list passed in, which is mCOList here,
     * and filter edits it in place. arrayList copies every row at construction and is the source
     * that filtering reads.
     */
    private class CustomAdapter extends BaseAdapter {
        public Context context;
        ArrayList<COList> arrayList;
        private List<COList> mData;

        private CustomAdapter(List<COList> data, Context context) {
            mData = data;
            this.context = context;

            arrayList = new ArrayList<>();
            arrayList.addAll(mData);
        }

        @Override
        public int getCount() {
            // The row count follows the filtered list.
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Inflates a row only when no recycled view is offered. Recycled views reuse the
            // holder stored in their tag.
            if (convertView == null) {
                // our custom row layout
                convertView =
                        getLayoutInflater().inflate(R.layout.dialog_gateway_balance_manage, null);

                holder = new ViewHolder();

                holder.mCOName = convertView.findViewById(R.id.manage_name);
                holder.mCOAmount = convertView.findViewById(R.id.manage_amount);
                holder.mReturn = convertView.findViewById(R.id.manage_return);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Shows the amount as the tk_msg label, a space, then the balance string.
            String amountText = getString(R.string.tk_msg) + " "
                    + mData.get(position).getCOAmount();

            holder.mCOName.setText(mData.get(position).getCOName());
            holder.mCOAmount.setText(amountText);
            // A new listener is set on every bind, so a recycled button acts on the position it
            // now shows.
            holder.mReturn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (validateReturnAmount(position)) {
                        dialogForReturnAmount(position);
                    } else {
                        Snackbar snackbar = Snackbar
                                .make(mConstrainLayout, R.string.not_enough_balance_msg, Snackbar.LENGTH_LONG);
                        snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                        snackbar.show();
                    }
                }
            });

            return convertView;
        }


        /**
         * True only when the row's balance parses to more than zero. For example, "0" gives false
         * and leads to the not-enough-balance snackbar. It reads mCOList, which is the list this
         * adapter filters, so the position matches the visible row.
         */
        private boolean validateReturnAmount(int mPosition) {

            int mCOAmount = Integer.parseInt(mCOList.get(mPosition).getCOAmount());
            return mCOAmount > 0;
        }


        /**
         * Rebuilds mData from the snapshot. Empty text restores every row. Otherwise a row stays
         * if its lower-cased name or its balance string contains the text, so "50" keeps a row
         * with balance 1500. Locale.ENGLISH keeps lower-casing independent of the device locale.
         * Because mData is mCOList, this also changes what positions mean elsewhere in the
         * activity.
         */
        private void filter(String charText) {
            charText = charText.toLowerCase(Locale.ENGLISH);
            mData.clear();

            if (charText.length() == 0) {
                mData.addAll(arrayList);
            } else {
                for (COList item : arrayList) {
                    if (item.getCOName().toLowerCase(Locale.ENGLISH).contains(charText)) {
                        mData.add(item);
                    } else if (item.getCOAmount().contains(charText)) {
                        mData.add(item);
                    }
                }
            }

            notifyDataSetChanged();
        }

        /**
         * Holds a row's views so findViewById runs once per inflated row.
         */
        private class ViewHolder {
            TextView mCOName, mCOAmount;
            Button mReturn;
        }

    }

}
