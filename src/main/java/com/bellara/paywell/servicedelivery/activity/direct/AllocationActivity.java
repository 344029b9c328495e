/*
 * Shows a dealer's merchants with their balances, parsed from a JSON array string left in
 * MERCHANT_DATA, and lets the dealer send an amount to one of them. initializeData fills the
 * shared static mMerchantList, sorts it by outlet name and binds it to CustomAdapter, whose filter
 * rewrites that same list in place for the search box. An allocation runs through
 * dialogForAllocateAmount, then checkRequest starts CheckRequestTask, and the reply goes to
 * showTransferMessage. On success, UpdateList starts GetUpdatedListTask, which refetches balances,
 * replaces MERCHANT_DATA and calls initializeData again. Each task field doubles as a
 * one-at-a-time guard and is cleared when its task ends.
 */
package com.bellara.paywell.servicedelivery.activity.direct;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.MenuItemCompat;

import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.activity.direct.model.MerchantList;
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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List rows open MerchantDetailsActivity with a plain intent, so the two screens share the
 * selected merchant through static fields rather than intent extras.
 */
public class AllocationActivity extends AppCompatActivity {

    /**
     * Static so another screen can read the merchant at an index. initializeData clears and
     * refills it, and the adapter filters this very object in place, so its contents follow what
     * the list currently shows.
     */
    public static ArrayList<MerchantList> mMerchantList = new ArrayList<>();

    /**
     * JSON array text of merchant records, which must be set before this screen is created;
     * GetUpdatedListTask overwrites it after a refresh. A null or malformed value makes parsing
     * throw, leaving the list empty or partial and showing an error snackbar.
     */
    public static String MERCHANT_DATA;

    private ListView mListView;
    /**
     * Non-null while an allocation request is in flight; checkRequest refuses to start a second
     * one until onPostExecute or onCancelled resets it to null.
     */
    private CheckRequestTask mCheckRequestTask = null;
    /**
     * Same one-at-a-time guard as above, for the balance refresh started by UpdateList.
     */
    private GetUpdatedListTask mGetUpdatedListTask = null;

    private ConstraintLayout mConstrainLayout;
    private CustomAdapter mCustomAdapter;

    /**
     * Set by the amount dialog on the UI thread, together with mMerchantId, and read later by
     * CheckRequestTask when it builds its request body.
     */
    private String mAmount;
    private String mMerchantId;
    private AppHandler mAppHandler;
    private ConnectionDetector mCd;

    private SearchView searchView;

    /**
     * Keys of the reply envelope; both tasks treat only a Status of "200" as success.
     */
    private static final String TAG_RESPONSE_STATUS = "Status";
    private static final String TAG_RESPONSE_MESSAGE = "StatusName";
    private static final String TAG_RESPONSE_MERCHANT_BALANCE_ARRAY = "RIDWiseBalance";

    /**
     * Keys read from each merchant object inside the array; every one of them must be present or
     * parsing stops.
     */
    private static final String TAG_RESPONSE_MERCHANT_ID = "user_id";
    private static final String TAG_RESPONSE_MERCHANT_USERNAME = "username";
    private static final String TAG_RESPONSE_MERCHANT_CODE = "retailer_code";
    private static final String TAG_RESPONSE_MERCHANT_OUTLET_NAME = "name_of_outlet";
    private static final String TAG_RESPONSE_MERCHANT_AMOUNT = "balance";
    private static final String TAG_RESPONSE_MERCHANT_PHN_NO = "mob_no";
    private static final String TAG_RESPONSE_MERCHANT_CO = "co_Name";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_allocation);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Direct Allocation");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mAppHandler = new AppHandler(this);
        mCd = new ConnectionDetector(getApplicationContext());
        initializeData();
    }

    private void initializeData() {
        // Clearing first lets this run again on every refresh without duplicating rows.
        mMerchantList.clear();

        mConstrainLayout = findViewById(R.id.constrainLayout);
        mListView = findViewById(R.id.listView_merchant_balance);

        try {
            // Each key is read with getString, so a missing key throws and ends the loop at that
            // record. A JSON null arrives as the text "null", which getView checks for later.
            JSONArray jArray = new JSONArray(MERCHANT_DATA);
            for (int i = 0; i < jArray.length(); i++) {
                MerchantList data = new MerchantList();
                JSONObject innerObject = jArray.getJSONObject(i);
                data.setMerchantId(innerObject.getString(TAG_RESPONSE_MERCHANT_ID).trim());
                data.setMerchantUsername(innerObject.getString(TAG_RESPONSE_MERCHANT_USERNAME).trim());
                data.setMerchantCode(innerObject.getString(TAG_RESPONSE_MERCHANT_CODE).trim());
                data.setMerchantOutletName(innerObject.getString(TAG_RESPONSE_MERCHANT_OUTLET_NAME).trim());
                data.setMerchantAmount(innerObject.getString(TAG_RESPONSE_MERCHANT_AMOUNT).trim());
                data.setMerchantPhnNo(innerObject.getString(TAG_RESPONSE_MERCHANT_PHN_NO).trim());
                data.setMerchantCoName(innerObject.getString(TAG_RESPONSE_MERCHANT_CO).trim());
                mMerchantList.add(data);
            }

        } catch (Exception ex) {
            // Rows parsed before the failure stay in the list and are still sorted and shown
            // below.
            ex.printStackTrace();
            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }

        // Sorting runs even after a parse error. Names were trimmed above and case is ignored, so
        // "apex" sorts before "Bravo".
        Collections.sort(mMerchantList, new Comparator<MerchantList>() {
            @Override
            public int compare(MerchantList d1, MerchantList d2) {
                return d1.getMerchantOutletName().compareToIgnoreCase(d2.getMerchantOutletName());
            }
        });

        // A new adapter is built on each call, so it also retakes its unfiltered snapshot of the
        // freshly parsed list.
        mCustomAdapter = new CustomAdapter(mMerchantList, AllocationActivity.this);
        mListView.setAdapter(mCustomAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i indexes the list as currently filtered and sorted. That list is the same
                // object as mMerchantList, so the next screen finds the tapped merchant there at
                // that index.
                MerchantDetailsActivity.POSITION = i;
                startActivity(new Intent(AllocationActivity.this, MerchantDetailsActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is stored as a string. It is reset before reloading, so later resumes don't
        // refetch until something sets it to "true" again.
        if (mAppHandler.getStatusOfAllocationTrx().equalsIgnoreCase("true")) {
            mAppHandler.setStatusOfAllocationTrx("false");
            UpdateList();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        // The list is filtered on every keystroke; submit returns false so the search view keeps
        // its default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // The query is trimmed, so one made only of spaces restores the full list.
                mCustomAdapter.filter(newText.trim());
                mListView.invalidate();
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        // Both callbacks return true so the search view is allowed to expand and collapse.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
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
        // The search item works through its action view, so the tap is only consumed here.
        if (item.getItemId() == R.id.action_search) {
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * mPosition is an index into mMerchantList as currently displayed; the merchant id is looked
     * up only when OK is pressed.
     */
    public void dialogForAllocateAmount(final int mPosition) {
        final AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this);
        mAlertDialog.setTitle(R.string.amount_title_msg);

        final EditText inputAmount = new EditText(this);
        inputAmount.setGravity(Gravity.CENTER_HORIZONTAL);
        inputAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The input type is numeric, but the raw input type shows a phone keypad; the text is sent
        // as typed after trimming.
        inputAmount.setRawInputType(InputType.TYPE_CLASS_PHONE);

        mAlertDialog.setView(inputAmount);

        mAlertDialog.setPositiveButton(R.string.okay_btn,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The button has already closed this dialog, so an empty entry shows the
                        // snackbar and then opens a fresh dialog for the same position.
                        if (inputAmount.getText().toString().isEmpty()) {
                            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.enter_error_msg, Snackbar.LENGTH_LONG);
                            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                            View sbView = snackbar.getView();
                            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                            snackbar.show();
                            dialogForAllocateAmount(mPosition);
                        } else {
                            // Both values go into fields because CheckRequestTask reads them from
                            // there rather than taking arguments.
                            mMerchantId = mMerchantList.get(mPosition).getMerchantId();
                            mAmount = inputAmount.getText().toString().trim();
                            checkRequest();
                        }
                    }
                });

        mAlertDialog.setNegativeButton(R.string.cancel_btn,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = mAlertDialog.create();
        alert.show();
        // Touches outside the dialog don't dismiss it.
        alert.setCanceledOnTouchOutside(false);
    }

    private void checkRequest() {

        // A request already in flight makes further OK presses do nothing.
        if (mCheckRequestTask != null) {
            return;
        }
        if (mCd.isConnectingToInternet()) {
            mCheckRequestTask = new CheckRequestTask(getString(R.string.merchant_balance_allocation_url));
            mCheckRequestTask.execute();
        } else {
            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }
    }

    /**
     * mStatus is the server's Status text. Only "200" counts as success: it shows a fixed success
     * text and ignores message. Any other code shows the server's message under a red title.
     */
    private void showTransferMessage(final String mStatus, String message) {
        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this);

        if (mStatus.equalsIgnoreCase("200")) {
            mAlertDialog.setTitle(Html.fromHtml("<font color='#66cc00'>" + getString(R.string.success_msg) + "</font>"));
            mAlertDialog.setMessage(getString(R.string.amount_transfer_msg));
        } else {
            mAlertDialog.setTitle(Html.fromHtml("<font color='#e62e00'>" + getString(R.string.request_failed_msg) + "</font>"));
            mAlertDialog.setMessage(message);
        }

        mAlertDialog.setPositiveButton(R.string.okay_btn,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Balances change after a successful transfer, so the list is refetched
                        // once the user acknowledges the result.
                        if (mStatus.equalsIgnoreCase("200")) {
                            AllocationActivity.this.UpdateList();
                        }
                    }
                });

        AlertDialog alert = mAlertDialog.create();
        alert.show();
        alert.setCanceledOnTouchOutside(false);
    }

    /**
     * Also called from onResume when the allocation flag is set; calls made while a refresh is
     * running are dropped.
     */
    public void UpdateList() {
        if (mGetUpdatedListTask != null) {
            return;
        }
        if (mCd.isConnectingToInternet()) {
            mGetUpdatedListTask = new GetUpdatedListTask(getString(R.string.merchant_balance_url));
            mGetUpdatedListTask.execute();
        } else {
            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }
    }

    private class GetUpdatedListTask extends AsyncTask<Void, Intent, String> {

        ProgressDialog progressDialog;
        private final String mURL;

        GetUpdatedListTask(String url) {
            this.mURL = url;
        }

        @Override
        protected void onPreExecute() {
            // ProgressDialog.show already displays the dialog; the extra show call runs only while
            // the activity is not finishing.
            progressDialog = ProgressDialog.show(AllocationActivity.this, "", getString(R.string.loading_msg), true);
            if (!AllocationActivity.this.isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                URL url = new URL(mURL);

                // Form-style body carrying the stored shadow id, with the user id sent as
                // dealerId.
                String urlParameters = "shadowId="
                        + mAppHandler.getUserShadowID()+"&dealerId="+mAppHandler.getUserID();

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                // Both timeouts are 300000 ms, that is five minutes.
                conn.setReadTimeout(300000);
                conn.setConnectTimeout(300000);

                conn.getOutputStream().write(urlParameters.getBytes("UTF-8"));

                // The first getInputStream call sends the written body and waits for the reply;
                // connect afterwards has no further effect on an established connection.
                conn.getInputStream();
                conn.connect();

                InputStreamReader streamReader = new InputStreamReader(conn.getInputStream());
                //BufferedReader is used to read text from a character-based input stream.
                BufferedReader bufferedReader = new BufferedReader(streamReader);

                StringBuilder stringBuilder = new StringBuilder();
                String line;

                // readLine drops line breaks, so a multi-line reply is joined into one string;
                // JSON text can't hold raw line breaks inside its strings, so parsing is
                // unaffected.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }

                bufferedReader.close();
                streamReader.close();

                return stringBuilder.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            // Cleared first so a new refresh can start whatever the outcome below.
            mGetUpdatedListTask = null;
            try {
                JSONObject jObject = new JSONObject(result);
                String responseStatus = jObject.getString(TAG_RESPONSE_STATUS);

                if (responseStatus.equalsIgnoreCase("200")) {
                    JSONArray merchantArray = jObject.getJSONArray(TAG_RESPONSE_MERCHANT_BALANCE_ARRAY);
                    // getJSONArray throws rather than returning null when the key is missing, so
                    // that case reaches the catch. An empty array keeps the current list and
                    // reports that no data was found.
                    if (merchantArray != null && merchantArray.length() > 0) {

                        // Stored back as text because initializeData only parses MERCHANT_DATA;
                        // that call also rebuilds the adapter and its unfiltered snapshot.
                        MERCHANT_DATA = merchantArray.toString();
                        initializeData();

                        // Clearing the query fires onQueryTextChange with an empty string, so the
                        // new adapter shows every row.
                        searchView.setQuery("", false);
                        searchView.clearFocus();

                        progressDialog.dismiss();

                    } else {
                        progressDialog.dismiss();
                        Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.no_data_found_error_msg, Snackbar.LENGTH_LONG);
                        snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                        snackbar.show();
                    }
                } else {
                    progressDialog.dismiss();
                    // Non-200 replies carry their reason in StatusName, which is shown as sent.
                    String responseMsg = jObject.getString(TAG_RESPONSE_MESSAGE);
                    Snackbar snackbar = Snackbar.make(mConstrainLayout, responseMsg, Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                    snackbar.show();
                }
            } catch (Exception ex) {
                progressDialog.dismiss();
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
            // Clearing the guard here also lets a cancelled refresh be retried.
            mGetUpdatedListTask = null;
            progressDialog.dismiss();
        }
    }

    private class CheckRequestTask extends AsyncTask<Void, Intent, String> {

        ProgressDialog progressDialog;
        private final String mURL;

        CheckRequestTask(String url) {
            this.mURL = url;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(AllocationActivity.this, "", getString(R.string.loading_msg), true);
            if (!AllocationActivity.this.isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                URL url = new URL(mURL);

                // Carries the dealer's stored credentials and device number, plus the merchant and
                // amount captured by the dialog; those two fields were set on the UI thread before
                // execute.
                String urlParameters = "shadowId="
                        + mAppHandler.getUserShadowID() + "&dealerId="
                        + mAppHandler.getUserID() + "&marchentId="
                        + mMerchantId + "&password="
                        + mAppHandler.getUserPassword() + "&imeiNo="
                        + mAppHandler.getImeiNo() + "&amount="
                        + mAmount+ "&format=json";

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setReadTimeout(300000);
                conn.setConnectTimeout(300000);

                conn.getOutputStream().write(urlParameters.getBytes("UTF-8"));

                conn.getInputStream();
                conn.connect();

                InputStreamReader streamReader = new InputStreamReader(conn.getInputStream());
                //BufferedReader is used to read text from a character-based input stream.
                BufferedReader bufferedReader = new BufferedReader(streamReader);

                StringBuilder stringBuilder = new StringBuilder();
                String line;

                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }

                bufferedReader.close();
                streamReader.close();

                return stringBuilder.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before parsing, so it closes on every outcome, including a
            // parse failure. A screen destroyed meanwhile (a rotation) is left alone.
            mCheckRequestTask = null;
            if (isDestroyed()) return;
            progressDialog.dismiss();
            try {
                // Status and StatusName must both be present. If either is missing, no result
                // dialog appears and the generic error is shown instead.
                JSONObject jObject = new JSONObject(result);
                String responseStatus = jObject.getString(TAG_RESPONSE_STATUS);
                String responseMessage = jObject.getString(TAG_RESPONSE_MESSAGE);
                showTransferMessage(responseStatus, responseMessage);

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
            // Clearing the guard lets the user send another allocation after a cancel.
            mCheckRequestTask = null;
            progressDialog.dismiss();
        }
    }

    /**
     * mData is the same object as the activity's mMerchantList, while arrayList is a private copy
     * of all rows taken at construction and serves as the source when filtering.
     */
    private class CustomAdapter extends BaseAdapter {

        private List<MerchantList> mData;
        public Context context;
        ArrayList<MerchantList> arrayList;

        private CustomAdapter(List<MerchantList> list, Context context) {
            this.mData = list;
            this.context = context;
            arrayList = new ArrayList<MerchantList>();
            arrayList.addAll(mData);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the merchant; the click listener works from the index into
            // mMerchantList instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and their views cached in the tag, so recycled rows only
            // rebind their text.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.dialog_direct_allocation_to_merchant, null);
                holder = new ViewHolder();
                holder.mMerchantName = convertView.findViewById(R.id.merchant_outlet_name);
                holder.mMerchantRID = convertView.findViewById(R.id.merchant_rid);
                holder.mMerchantAmount = convertView.findViewById(R.id.merchant_amount);
                holder.mMerchantPhn = convertView.findViewById(R.id.merchant_phn);
                holder.mMerchantCo = convertView.findViewById(R.id.merchant_co);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mMerchantName.setText(mData.get(position).getMerchantOutletName());
            holder.mMerchantRID.setText(mData.get(position).getMerchantCode());
            holder.mMerchantAmount.setText(getString(R.string.tk_msg) + " " + mData.get(position).getMerchantAmount());

            // A JSON null phone arrives as "null". That value or an empty one blanks the field,
            // which also clears text left over in a recycled row.
            if (!mData.get(position).getMerchantPhnNo().equalsIgnoreCase("null") && !mData.get(position).getMerchantPhnNo().isEmpty()) {

                // Strip the country code prefix from the displayed number
                if (mData.get(position).getMerchantPhnNo().startsWith("+88")) {
                    // replace removes every "+88" in the number; for example, "+88017" is shown as
                    // "017".
                    holder.mMerchantPhn.setText(getString(R.string.phn_no) + " " + mData.get(position).getMerchantPhnNo().replace("+88", ""));
                } else if (mData.get(position).getMerchantPhnNo().startsWith("88")) {
                    // Without the plus sign, the first two characters are cut off instead, so
                    // "88017" is shown as "017".
                    holder.mMerchantPhn.setText(getString(R.string.phn_no) + " " + mData.get(position).getMerchantPhnNo().substring(2));
                } else {
                    holder.mMerchantPhn.setText(getString(R.string.phn_no) + " " + mData.get(position).getMerchantPhnNo());
                }
            } else {
                holder.mMerchantPhn.setText("");
            }

            // Only the text "null" hides this line; an empty name still shows the label with
            // nothing after it.
            if (!mData.get(position).getMerchantCoName().equalsIgnoreCase("null")) {
                holder.mMerchantCo.setText(getString(R.string.co) + " " + mData.get(position).getMerchantCoName());
                // Visibility is set in both branches because a recycled row may have been hidden
                // before.
                holder.mMerchantCo.setVisibility(View.VISIBLE);
            } else {
                holder.mMerchantCo.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Rebuilds mData from the arrayList snapshot. Because mData is mMerchantList, this also
         * changes the list whose indexes the detail screen and the amount dialog use.
         */
        private void filter(String search) {
            // Outlet name and code are compared in lower case, so "ab" matches an outlet named "AB
            // Traders". Amount and phone are searched as raw text, so "500" matches a balance of
            // "1500.00".
            search = search.toLowerCase(Locale.ENGLISH);
            mData.clear();
            if (search.length() == 0) {
                mData.addAll(arrayList);
            } else {
                // The else-if chain adds each merchant at most once even when several fields
                // match, and the snapshot's sorted order is kept.
                for (MerchantList wa : arrayList) {
                    if (wa.getMerchantOutletName().toLowerCase(Locale.ENGLISH).contains(search)) {
                        mData.add(wa);
                    } else if (wa.getMerchantCode().toLowerCase(Locale.ENGLISH).contains(search)) {
                        mData.add(wa);
                    } else if (wa.getMerchantAmount().contains(search)) {
                        mData.add(wa);
                    } else if (wa.getMerchantPhnNo().contains(search)) {
                        mData.add(wa);
                    }
                }
            }
            // Tells the ListView to redraw from the rebuilt mData.
            notifyDataSetChanged();
        }

        private class ViewHolder {
            TextView mMerchantName;
            TextView mMerchantRID;
            TextView mMerchantPhn;
            TextView mMerchantCo;
            TextView mMerchantAmount;
        }
    }
}
