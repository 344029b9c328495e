/*
 * Shows each collector's gateway balance from the JSON array text in COLLECTOR_DATA as a
 * searchable list, and lets the user ask one collector to return all or part of that balance.
 * onCreate calls initializeData, which parses the array into the shared static mCOList, sorts it
 * and binds CustomAdapter. A row's Return button runs validateReturnAmount, then
 * dialogForReturnAmount, which stores mCOId, mUsername and mAmount before checkRequest starts
 * CheckRequestTask; the reply is shown by showTransferMessage. UpdateList starts
 * GetUpdatedListTask, which fetches fresh balances, rewrites COLLECTOR_DATA and rebuilds the list.
 * A field per task lets only one of each kind run at a time.
 */
package com.bellara.paywell.servicedelivery.activity.payment.bkash;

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

public class GatewayBalanceManageActivity extends AppCompatActivity {

    /**
     * Raw JSON array text of collector objects. initializeData parses it, and GetUpdatedListTask
     * overwrites it with the server's array before rebuilding. Being static, it keeps its value
     * across instances of this screen.
     */
    public static String COLLECTOR_DATA;

    // for response
    private static final String TAG_RESPONSE_STATUS = "Status";
    /**
     * Keys read from server JSON. Both tasks read the status and message keys, the refresh reply
     * holds the collector array, and each array element carries the four per-collector keys.
     */
    private static final String TAG_RESPONSE_MESSAGE = "StatusName";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_CO_BALANCE_ARRAY = "CollectionOfficerWiseBalance";
    private static final String TAG_RESPONSE_CO_NAME = "full_name";
    private static final String TAG_RESPONSE_CO_USERNAME = "username";
    private static final String TAG_RESPONSE_CO_AMOUNT = "balance";
    private static final String TAG_RESPONSE_CO_ID = "id";

    // data for notification
    private static final String TAG_REQUEST_MESSAGE_SUBJECT = "bKash Balance Return";
    /**
     * Parts of the notification text built in CheckRequestTask: first part, currency label,
     * amount, " .", then the second part.
     */
    private static final String TAG_REQUEST_MESSAGE_FIRST = "Your SDA requested to return ";
    private static final String TAG_REQUEST_MESSAGE_SECOND = "Please provide password to confirm";

    // UI related
    private ConstraintLayout mConstrainLayout;
    private ListView mListView;
    /**
     * The adapter is built over mCOList itself, not a copy, so filtering rewrites mCOList and
     * visible row positions match mCOList indexes.
     */
    private CustomAdapter mCustomAdapter;
    private SearchView searchView;
    private AlertDialog alert;

    // store COList data
    public static ArrayList<COList> mCOList = new ArrayList<COList>();

    // check internet availability
    private ConnectionDetector mCd;

    // asyncTask related
    private CheckRequestTask mCheckRequestTask = null;
    /**
     * Each task field is non-null only while its task runs. checkRequest and UpdateList return
     * early while it is set, and the task clears it in onPostExecute or onCancelled.
     */
    private GetUpdatedListTask mGetUpdatedListTask = null;

    // operation related data
    private String mAmount;
    /**
     * The chosen collector's id and username and the amount to return. They are set on the UI
     * thread before checkRequest and read on CheckRequestTask's background thread to build the
     * request.
     */
    private String mCOId;
    private String mUsername;
    AppHandler mAppHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_manage);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Pull bKash Balance");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // AppHandler supplies the shadow id, dealer id, IMEI and password placed in request
        // bodies.
        mAppHandler = new AppHandler(this);
        mCd = new ConnectionDetector(getApplicationContext());

        // Must come after setContentView because initializeData looks up views in the inflated
        // layout.
        initializeData();

    }
    // end onCreate()

    private void initializeData() {
        // Clearing first makes a refresh replace the rows rather than append to them. This also
        // empties the list the previous adapter still points at.
        mCOList.clear();

        mConstrainLayout = findViewById(R.id.constrainLayout);
        mListView = findViewById(R.id.listView_co_balance);

        try {
            // Each element must have id, username, full_name and balance as strings, which are
            // trimmed. If COLLECTOR_DATA is null or an element lacks a key, the exception ends the
            // loop. Elements parsed before it stay in the list, and the error snackbar is shown.
            JSONArray baseDataArray = new JSONArray(COLLECTOR_DATA);

            for (int i = 0; i < baseDataArray.length(); i++) {
                COList worker = new COList();

                JSONObject childData = baseDataArray.getJSONObject(i);

                worker.setCOId(childData.getString(TAG_RESPONSE_CO_ID).trim());
                worker.setCoUsername(childData.getString(TAG_RESPONSE_CO_USERNAME).trim());
                worker.setCOName(childData.getString(TAG_RESPONSE_CO_NAME).trim());
                worker.setCOAmount(childData.getString(TAG_RESPONSE_CO_AMOUNT).trim());

                mCOList.add(worker);

            }

        } catch (Exception e) {
            e.printStackTrace();
            final Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }

        // Sorts by name, ignoring case, so "b", "A", "c" becomes "A", "b", "c". It runs before the
        // adapter snapshots the list, so clearing a search restores this order.
        Collections.sort(mCOList, new Comparator<COList>() {
            @Override
            public int compare(COList co1, COList co2) {
                // ascending order
                return co1.getCOName().compareToIgnoreCase(co2.getCOName());
            }
        });

        // A new adapter is made on every call, so its filter snapshot always holds the latest
        // parsed data.
        mCustomAdapter = new CustomAdapter(mCOList, GatewayBalanceManageActivity.this);
        mListView.setAdapter(mCustomAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(myActionMenuItem);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

            }
        });

        // Filters on every keystroke. Trimming means a query of only spaces shows every collector,
        // and submitting does nothing extra.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {

                mCustomAdapter.filter(newText.trim());
                mListView.invalidate();
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        // Returning true from both callbacks lets the search item expand and collapse normally.
        MenuItemCompat.setOnActionExpandListener(myActionMenuItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        return true;
                    }
                });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            // The search item works through its action view, so selecting it is just consumed
            // here.
            return true;
        }

        // The toolbar up arrow takes the same route as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back opens BkashBalanceActivity explicitly and finishes this screen rather than relying
        // on the back stack.
        startActivity(new Intent(GatewayBalanceManageActivity.this, BkashBalanceActivity.class));
        finish();
    }

    /**
     * Binds the collector list to the ListView and filters it in place against a snapshot copy.
     */
    private class CustomAdapter extends BaseAdapter {

        /**
         * mData is the displayed list, the same object as mCOList. arrayList is a copy of its
         * contents taken at construction and is the source every filter pass draws from.
         */
        private List<COList> mData;
        public Context context;
        ArrayList<COList> arrayList;

        private CustomAdapter(List<COList> mData, Context context) {
            this.mData = mData;
            this.context = context;
            this.arrayList = new ArrayList<COList>();
            arrayList.addAll(mData);
        }

        @Override
        public int getCount() {
            // The count follows the filtered list, so hidden collectors produce no rows.
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;

            // Rows are recycled. The holder caches the three child views so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.dialog_gateway_balance_manage, null);
                holder = new ViewHolder();
                holder.mCOName = convertView.findViewById(R.id.manage_name);
                holder.mCOAmount = convertView.findViewById(R.id.manage_amount);
                holder.mReturn = convertView.findViewById(R.id.manage_return);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The displayed balance is the currency label, a space, then the raw balance text, for
            // example label + " 500".
            final String amount = getString(R.string.tk_msg) + " " + mData.get(position).getCOAmount();

            holder.mCOName.setText(mData.get(position).getCOName());
            holder.mCOAmount.setText(amount);
            // The listener is attached again on every bind so a recycled row acts on its current
            // position, not the one it was built for.
            holder.mReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (validateReturnAmount(position)) {
                        dialogForReturnAmount(position);
                    } else {
                        final Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.not_enough_balance_msg, Snackbar.LENGTH_LONG);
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
         * Holds the name, balance and Return views of one row, stored as the row's tag.
         */
        private class ViewHolder {
            TextView mCOName;
            TextView mCOAmount;
            Button mReturn;
        }

        /**
         * True only when the balance parses as an integer above zero: "0" gives false and "250"
         * gives true. This relies on balances being whole-number text.
         */
        private boolean validateReturnAmount(int position) {
            boolean amountStatus = false;

            // Indexing mCOList by the row position matches the row shown because mData and mCOList
            // are the same list.
            if (Integer.parseInt(mCOList.get(position).getCOAmount()) > 0) {
                amountStatus = true;
            }

            return amountStatus;
        }

        // Filter Class
        private void filter(String charText) {
            // Lowercases with a fixed locale so matching does not depend on the device language.
            charText = charText.toLowerCase(Locale.ENGLISH);
            // Rebuilds the shown list from the snapshot on every call. An empty query restores
            // every collector.
            mData.clear();
            if (charText.length() == 0) {
                mData.addAll(arrayList);
            } else {
                // A collector stays if its name contains the query, ignoring case, or else if its
                // balance text contains it; "50" matches a balance of "1500".
                for (COList co : arrayList) {
                    if (co.getCOName().toLowerCase(Locale.ENGLISH).contains(charText)) {
                        mData.add(co);
                    } else if (co.getCOAmount().contains(charText)) {
                        mData.add(co);
                    }
                }
            }
            // Makes the ListView redraw with the new contents.
            notifyDataSetChanged();
        }

    }
    // end of customAdapter


    public void dialogForReturnAmount(final int mPosition) {

        // Stored before the dialog opens, so both the full-amount button and the OK button send
        // for this collector.
        mCOId = mCOList.get(mPosition).getCOId();
        mUsername = mCOList.get(mPosition).getCOUsername();

        final AlertDialog.Builder dialog = new AlertDialog.Builder(GatewayBalanceManageActivity.this);

        dialog.setTitle(R.string.amount_title_msg);
        Context mContext = getApplicationContext();
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(15, 40, 15, 5);

        final Button fullAmount = new Button(mContext);
        fullAmount.setGravity(Gravity.CENTER);
        fullAmount.setText(R.string.full_amount_msg);
        fullAmount.setBackgroundColor(Color.parseColor("#29a3a3"));
        fullAmount.setTextColor(Color.parseColor("#ffffff"));
        layout.addView(fullAmount);
        // Sends the whole balance string unchanged. The Return button already required a balance
        // above zero. The dialog is closed through the stored alert because a plain button inside
        // the layout does not dismiss it.
        fullAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAmount = mCOList.get(mPosition).getCOAmount();
                alert.cancel();
                checkRequest();
            }
        });

        final TextView orLabel = new TextView(mContext);
        orLabel.setText(R.string.or_msg);
        orLabel.setGravity(Gravity.CENTER);
        orLabel.setTextColor(Color.parseColor("#5d99c4"));
        orLabel.setPadding(0, 20, 0, 10);
        layout.addView(orLabel);

        final EditText inputAmount = new EditText(mContext);
        inputAmount.setGravity(Gravity.CENTER_HORIZONTAL);
        // The input type is numeric, and the raw type is then switched to phone, which changes
        // only the keyboard shown.
        inputAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputAmount.setRawInputType(InputType.TYPE_CLASS_PHONE);
        inputAmount.setTextColor(Color.parseColor("#000000"));
        inputAmount.setPadding(0, 30, 0, 30);
        inputAmount.setHint(getString(R.string.tk_msg));
        inputAmount.setHintTextColor(Color.parseColor("#737373"));
        layout.addView(inputAmount);

        dialog.setView(layout);

        dialog.setPositiveButton(R.string.okay_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Accepts non-empty input whose value does not exceed the integer balance. With a
                // balance of "500", "300" is accepted and becomes mAmount, while "600" is
                // rejected.
                if (!inputAmount.getText().toString().isEmpty() && Double.parseDouble(inputAmount.getText().toString()) <= Integer.parseInt(mCOList.get(mPosition).getCOAmount())) {
                    mAmount = inputAmount.getText().toString().trim();

                    checkRequest();
                } else {
                    final Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.enter_correct_error_msg, Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                    snackbar.show();
                    // On rejection a snackbar appears and a fresh dialog opens for the same
                    // collector, since pressing OK already closed this one.
                    dialogForReturnAmount(mPosition);
                }
            }
        });

        dialog.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        // Kept in a field so the full-amount handler can cancel it.
        alert = dialog.create();
        alert.show();
        // Set after show so taps outside do not close the dialog; only its buttons or back do.
        alert.setCanceledOnTouchOutside(false);

    }
    // end dialogForReturnAmount()


    private void checkRequest() {
        // Ignores the request while a previous return request is still running.
        if (mCheckRequestTask != null) {
            return;
        }
        // When offline, only a snackbar is shown and nothing is sent.
        if (mCd.isConnectingToInternet()) {
            mCheckRequestTask = new CheckRequestTask(getString(R.string.add_notification_url));
            mCheckRequestTask.execute((Void) null);
        } else {
            final Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }
    }


    /**
     * Posts the return notification on a background thread. onPreExecute and onPostExecute run on
     * the UI thread, show and hide progress, and pass the result to showTransferMessage.
     */
    private class CheckRequestTask extends AsyncTask<Void, Intent, String> {
        private final String mURL;
        String parameters;
        ProgressDialog progressDialog;

        CheckRequestTask(String url) {
            this.mURL = url;

        }

        @Override
        protected void onPreExecute() {
            // ProgressDialog.show already displays the dialog. The extra show call runs only while
            // the activity is not finishing.
            progressDialog = ProgressDialog.show(GatewayBalanceManageActivity.this, "", getString(R.string.loading_msg), true);
            if (!isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            HttpURLConnection urlConnection = null;
            InputStreamReader isr = null;
            String response = null;

            // For an amount of "300" this builds: first part, currency label, "300", " .", second
            // part.
            String message = TAG_REQUEST_MESSAGE_FIRST + getString(R.string.tk_msg) + mAmount + " ." + TAG_REQUEST_MESSAGE_SECOND;
            // Packs the return details as key=value pairs joined by '@' into one form field, with
            // the gateway id fixed at 1. The outer fields are joined by '&' and include the user's
            // password from AppHandler.
            String balanceReturnData = "shadowId=" + mAppHandler.getUserShadowID() + "@" + "dealerId=" + mAppHandler.getUserID() + "@gatewayId=" + 1 + "@collectorId=" + mCOId + "@imeiNo=" + mAppHandler.getImeiNo() + "@amount=" + mAmount + "@format=json";
            parameters = "username=" + mUsername + "&user_type=" + "Collector" + "&mesType=" + "BalanceReturnGateway" + "&subject=" + TAG_REQUEST_MESSAGE_SUBJECT + "&message=" + message + "&id=" + mCOId + "&balanceReturnData=" + balanceReturnData + "&password=" + mAppHandler.getUserPassword();

            try {
                URL url = new URL(mURL);

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                // Both timeouts are 300000 ms, which is five minutes.
                urlConnection.setReadTimeout(300000);
                urlConnection.setConnectTimeout(300000);
                OutputStream os = urlConnection.getOutputStream();
                os.write(parameters.getBytes("UTF-8"));
                // getInputStream sends the body and waits for the reply. The following connect has
                // no effect because the connection is already open.
                urlConnection.getInputStream();
                urlConnection.connect();

                isr = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(isr);
                StringBuilder buffer = new StringBuilder();
                String line;

                // Lines are joined without separators, which still gives valid JSON text.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                reader.close();
                isr.close();
                response = buffer.toString();
                if (response != null) {
                    return response;
                }

            } catch (Exception e) {
                // Any failure leaves response null, which onPostExecute then fails to parse.
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // The guard field is cleared before the destroyed check, so a new request can start
            // later. If the activity is gone, no dialog or view is touched.
            mCheckRequestTask = null;
            if (isDestroyed()) return;
            progressDialog.dismiss();

            try {
                // A null or non-JSON result throws here and ends in the generic error snackbar.
                JSONObject jsonObject = new JSONObject(result);

                String statusCode = jsonObject.getString(TAG_RESPONSE_STATUS);
                String statusMessage = jsonObject.getString(TAG_RESPONSE_MESSAGE);

                showTransferMessage(statusCode, statusMessage);

            } catch (Exception e) {
                e.printStackTrace();

                final Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                snackbar.show();
            }
        }

        @Override
        protected void onCancelled() {
            // Cancelling also clears the guard field so later requests are not blocked.
            mCheckRequestTask = null;
            progressDialog.dismiss();
        }
    } // end CheckRequestTask


    /**
     * Shows the server's reply as a dialog. Status "200", compared as text ignoring case, gives
     * the fixed success title and message. Any other status gives the failure title with the
     * server's message.
     */
    private void showTransferMessage(String statusCode, String statusMessage) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(GatewayBalanceManageActivity.this);
        if (statusCode.equalsIgnoreCase("200")) {
            dialog.setTitle(Html.fromHtml("<font color='#66cc00'>" + getString(R.string.success_msg) + "</font>"));
            dialog.setMessage(getString(R.string.amount_transfer_initiated_msg));
        } else {
            dialog.setTitle(Html.fromHtml("<font color='#e62e00'>" + getString(R.string.request_failed_msg) + "</font>"));
            dialog.setMessage(statusMessage);
        }

        dialog.setPositiveButton(R.string.okay_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        final AlertDialog alert = dialog.create();
        alert.show();
        alert.setCanceledOnTouchOutside(false);

    }


    /**
     * Re-fetches collector balances with the same guard, connectivity check and offline snackbar
     * as checkRequest.
     */
    public void UpdateList() {
        if (mGetUpdatedListTask != null) {
            return;
        }
        if (mCd.isConnectingToInternet()) {
            mGetUpdatedListTask = new GetUpdatedListTask(getString(R.string.co_gateway_balance_url));
            mGetUpdatedListTask.execute((Void) null);
        } else {
            final Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }
    }

    /**
     * Fetches current per-collector balances and rebuilds the list. Every failure path ends by
     * leaving the screen after a short delay.
     */
    private class GetUpdatedListTask extends AsyncTask<Void, Intent, String> {
        private final String mURL;

        ProgressDialog progressDialog;
        String parameters;

        GetUpdatedListTask(String url) {
            this.mURL = url;

        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(GatewayBalanceManageActivity.this, "", getString(R.string.loading_msg), true);
            if (!isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            HttpURLConnection urlConnection = null;
            InputStreamReader isr = null;
            String response = null;
            // The form fields are shadow id, dealer id and gateway id 1, joined by '&'.
            parameters = "shadowId=" + mAppHandler.getUserShadowID() + "&dealerId=" + mAppHandler.getUserID() + "&gatewayId=" + 1;
            try {
                URL url = new URL(mURL);

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setReadTimeout(300000);
                urlConnection.setConnectTimeout(300000);
                OutputStream os = urlConnection.getOutputStream();
                os.write(parameters.getBytes("UTF-8"));
                urlConnection.getInputStream();
                urlConnection.connect();

                isr = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(isr);
                StringBuilder buffer = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                reader.close();
                isr.close();
                response = buffer.toString();
                if (response != null) {
                    return response;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;

        }

        @Override
        protected void onPostExecute(String result) {
            // Unlike CheckRequestTask, this runs on without checking whether the activity was
            // destroyed.
            mGetUpdatedListTask = null;
            try {

                JSONObject jsonObject = new JSONObject(result);

                String statusCode = jsonObject.getString(TAG_RESPONSE_STATUS);
                if (statusCode.equalsIgnoreCase("200")) {
                    JSONArray jArray = jsonObject.getJSONArray(TAG_RESPONSE_BKASH_GATEWAY_CO_BALANCE_ARRAY);
                    if (jArray != null && jArray.length() > 0) {
                        // Only status "200" with a non-empty array updates the stored text and
                        // rebuilds the list and adapter.
                        COLLECTOR_DATA = jArray.toString();

                        initializeData();
                        // Clearing the query fires onQueryTextChange with empty text. That filters
                        // the new adapter back to its full snapshot, so no stale search stays
                        // applied.
                        searchView.setQuery("", false);
                        searchView.clearFocus();
                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                        final Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.no_data_found_error_msg, Snackbar.LENGTH_LONG);
                        snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                        snackbar.show();
                        // With no collectors, the message is shown and the screen leaves through
                        // onBackPressed after 2000 ms, giving time to read it.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onBackPressed();
                            }
                        }, 2000);
                    }

                } else {
                    progressDialog.dismiss();

                    // For a non-200 status, the server's message is shown, followed by the same
                    // delayed exit.
                    String statusMessage = jsonObject.getString(TAG_RESPONSE_MESSAGE);
                    final Snackbar snackbar = Snackbar.make(mConstrainLayout, statusMessage, Snackbar.LENGTH_LONG);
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
                // Parse failures, including a null result from a failed request, dismiss progress,
                // show the generic message and also leave after 2000 ms.
                progressDialog.dismiss();
                e.printStackTrace();

                final Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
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
            // Clears the guard and hides progress when the refresh is cancelled.
            mGetUpdatedListTask = null;
            progressDialog.dismiss();
        }
    } // end GetUpdatedListTask


}
