/*
 * Shows a searchable merchant list, sorted by outlet name and parsed from static JSON strings, and
 * lets the user tag a tapped merchant with a CO, switch its CO or untag it. Tapping a row stores
 * its index and opens a single-choice dialog of CO names. OK starts CheckRequestTask, which POSTs
 * the choice as form parameters and hands the reply's status and message to showTagResult. After a
 * "200" status, confirming that dialog runs GetUpdatedListTask, which fetches fresh merchant and
 * CO arrays, writes them back into the static strings and rebuilds everything through
 * initializeData. The adapter filters mMerchantList in place, so row positions and list indexes
 * refer to the same list.
 */
package com.bellara.paywell.servicedelivery.activity.performance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.MenuItemCompat;

import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.activity.direct.model.MerchantList;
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

/**
 * Network calls run on AsyncTask background threads, and results come back to the UI thread in
 * onPostExecute. Each task field is non-null only while its task runs, so it doubles as a guard
 * against starting a second copy.
 */
public class TagMerchantWithCoActivity extends AppCompatActivity {

    private AppHandler mAppHandler;
    private ConnectionDetector mCd;
    private ConstraintLayout mConstraintLayout;
    /**
     * Set by checkRequest and reset to null in onPostExecute or onCancelled; while it is non-null,
     * further tag requests are ignored rather than queued.
     */
    private CheckRequestTask mCheckRequestTask = null;
    private GetUpdatedListTask mGetUpdatedListTask = null;
    private ListView mListView;
    private static final String TAG_RESPONSE_STATUS = "Status";
    private static final String TAG_RESPONSE_MESSAGE = "StatusName";
    /**
     * Keys of the two arrays in the refresh reply, whose text becomes MERCHANT_DATA and
     * COLLECTOR_DATA.
     */
    private static final String TAG_RESPONSE_MERCHANT_DETAILS_ARRAY = "RIDWiseInfoWithCO";
    private static final String TAG_RESPONSE_CO_DETAILS_ARRAY = "COInfo";
    /**
     * Keys read from each merchant object in MERCHANT_DATA; a missing key makes getString throw,
     * which stops parsing of the remaining merchants.
     */
    private static final String TAG_RESPONSE_MERCHANT_ID = "user_id";
    private static final String TAG_RESPONSE_MERCHANT_CODE = "retailer_code";
    private static final String TAG_RESPONSE_MERCHANT_OUTLET_NAME = "name_of_outlet";
    private static final String TAG_RESPONSE_MERCHANT_AMOUNT = "balance";
    private static final String TAG_RESPONSE_MERCHANT_PHN_NO = "mob_no";
    private static final String TAG_RESPONSE_MERCHANT_CO_ID = "co_id";
    private static final String TAG_RESPONSE_MERCHANT_CO = "co_Name";
    /**
     * Keys read from each CO object in COLLECTOR_DATA.
     */
    private static final String TAG_RESPONSE_CO_ID = "id";
    private static final String TAG_RESPONSE_CO_NAME = "full_name";
    private CustomAdapter mCustomAdapter;
    /**
     * JSON array text that initializeData parses, so it must hold a valid array before onCreate
     * runs; GetUpdatedListTask overwrites it with the server's latest arrays.
     */
    public static String MERCHANT_DATA;
    public static String COLLECTOR_DATA;
    /**
     * Static lists that initializeData clears and refills. mMerchantList is the very list object
     * the adapter displays and filters.
     */
    public static ArrayList<MerchantList> mMerchantList = new ArrayList<>();
    public static ArrayList<COList> mCoList = new ArrayList<>();
    private SearchView searchView;
    /**
     * Only selectedCO is initialised to -1; selectedMerchant starts at 0. selectedMerchant indexes
     * mMerchantList as currently filtered, and selectedCO is a position in mList, not in mCoList.
     */
    int selectedMerchant, selectedCO = -1;
    String mStatus;
    /**
     * Labels of the CO dialog. When the merchant already has a CO, index 0 is "Untag CO" and every
     * CO sits one place later than in mCoList.
     */
    String[] mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_merchant_with_co);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Merchant Details");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mAppHandler = new AppHandler(this);
        mCd = new ConnectionDetector(getApplicationContext());
        // Runs before the menu exists, so the search view is not yet set up when the list is first
        // built.
        initializeData();
    }

    public void initializeData() {
        // Clearing first keeps a refresh from appending duplicates to the previous contents.
        mMerchantList.clear();
        mCoList.clear();
        mConstraintLayout = findViewById(R.id.constraintLayout);
        mListView = findViewById(R.id.listView_merchant_details);
        // A JSON null comes back from getString as the text "null", which later checks compare
        // against. If parsing fails partway, the items already added stay, and the sort and
        // adapter setup below still run.
        try {
            JSONArray mData = new JSONArray(MERCHANT_DATA);
            for (int i = 0; i < mData.length(); i++) {
                MerchantList merchantList = new MerchantList();
                JSONObject jsonObject = mData.getJSONObject(i);
                merchantList.setMerchantId(jsonObject.getString(TAG_RESPONSE_MERCHANT_ID).trim());
                merchantList.setMerchantCode(jsonObject.getString(TAG_RESPONSE_MERCHANT_CODE).trim());
                merchantList.setMerchantOutletName(jsonObject.getString(TAG_RESPONSE_MERCHANT_OUTLET_NAME).trim());
                merchantList.setMerchantAmount(jsonObject.getString(TAG_RESPONSE_MERCHANT_AMOUNT).trim());
                merchantList.setMerchantPhnNo(jsonObject.getString(TAG_RESPONSE_MERCHANT_PHN_NO).trim());
                merchantList.setMerchantCoId(jsonObject.getString(TAG_RESPONSE_MERCHANT_CO_ID).trim());
                merchantList.setMerchantCoName(jsonObject.getString(TAG_RESPONSE_MERCHANT_CO).trim());
                mMerchantList.add(merchantList);
            }
            JSONArray mCo = new JSONArray(COLLECTOR_DATA);
            for (int i = 0; i < mCo.length(); i++) {
                COList coList = new COList();
                JSONObject jsonObject = mCo.getJSONObject(i);
                coList.setCOId(jsonObject.getString(TAG_RESPONSE_CO_ID).trim());
                coList.setCOName(jsonObject.getString(TAG_RESPONSE_CO_NAME).trim());
                mCoList.add(coList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Snackbar snackbar = Snackbar.make(mConstraintLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            snackbar.getView().setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }
        // Case-insensitive sort, so "apex" comes before "Bolt". It runs before the adapter is
        // built, so the adapter's full-list snapshot is sorted too.
        Collections.sort(mMerchantList, new Comparator<MerchantList>() {
            @Override
            public int compare(MerchantList lhs, MerchantList rhs) {
                return lhs.getMerchantOutletName().compareToIgnoreCase(rhs.getMerchantOutletName());
            }
        });
        // Sorting the COs also fixes the order of names in the dialog, and with it the index
        // mapping back into mCoList.
        Collections.sort(mCoList, new Comparator<COList>() {
            @Override
            public int compare(COList lhs, COList rhs) {
                return lhs.getCOName().compareToIgnoreCase(rhs.getCOName());
            }
        });
        // The adapter receives mMerchantList itself, not a copy, so its filtering changes this
        // list.
        mCustomAdapter = new CustomAdapter(mMerchantList, this);
        mListView.setAdapter(mCustomAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is a position in the currently filtered list, which is mMerchantList, so
                // selectedMerchant can be used to index it directly.
                selectedMerchant = i;
                showAlertWithRadioButtons();
            }
        });
    }

    private void showAlertWithRadioButtons() {
        // A merchant already tagged with a CO gets an extra "Untag CO" entry at the top
        if (!mMerchantList.get(selectedMerchant).getMerchantCoName().equalsIgnoreCase("null")) {
            // With 3 COs and a tagged merchant, mList has 4 entries, and dialog position 2 means
            // mCoList.get(1).
            mList = new String[mCoList.size() + 1];
            mList[0]="Untag CO";
            for (int i = 1; i <= mCoList.size(); i++)
                mList[i] = mCoList.get(i-1).getCOName();
        } else {
            mList = new String[mCoList.size()];
            for (int i = 0; i < mCoList.size(); i++)
                mList[i] = mCoList.get(i).getCOName();
        }
        // Reset on every opening so a choice left from an earlier dialog is not reused; pressing
        // OK with nothing picked sends no request.
        selectedCO = -1;
        AlertDialog.Builder builder = new AlertDialog.Builder(TagMerchantWithCoActivity.this);
        builder.setTitle("CO List");
        builder.setSingleChoiceItems(mList, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                selectedCO = position;
            }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (selectedCO != -1)
                    checkRequest();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
        // The dialog closes only through its buttons.
        alert.setCanceledOnTouchOutside(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Filters mMerchantList in place and notifies the list; an empty query restores
                // the full snapshot.
                mCustomAdapter.filter(query.trim());
                mListView.invalidate();
                return true;
            }
        });
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            // Consumed here because the search view expands itself from the action bar.
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back and Up both go explicitly to the performance menu, and finish removes this screen
        // instead of leaving it on the stack.
        startActivity(new Intent(this, PerformanceMenuActivity.class));
        finish();
    }

    /**
     * Returns at once if a tag request is already running; otherwise it needs a connection, or it
     * shows the connection snackbar and sends nothing.
     */
    private void checkRequest() {
        if (mCheckRequestTask != null) {
            return;
        }
        if (mCd.isConnectingToInternet()) {
            mCheckRequestTask = new CheckRequestTask(getString(R.string.tag_co_url));
            mCheckRequestTask.execute();
        } else {
            Snackbar snackbar = Snackbar.make(mConstraintLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            snackbar.getView().setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }
    }

    private class CheckRequestTask extends AsyncTask<Void, Intent, String> {

        private final String mURL;
        ProgressDialog progressDialog;

        private CheckRequestTask(String mURL) {
            this.mURL = mURL;
        }

        @Override
        protected void onPreExecute() {
            // ProgressDialog.show already displays the dialog, and it is dismissed when the task
            // finishes or is cancelled.
            progressDialog = ProgressDialog.show(TagMerchantWithCoActivity.this, "", getString(R.string.loading_msg), true);
            if (!isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                String urlParameters;
                URL urls = new URL(this.mURL);
                // Repeats the "null" test used to build mList, so the offset for "Untag CO"
                // matches. For a tagged merchant, "Untag CO" sends the current co_id with
                // status=0, and any other position p sends mCoList.get(p - 1) with status=1. For
                // an untagged merchant, position p maps straight to mCoList.get(p).
                if (!mMerchantList.get(selectedMerchant).getMerchantCoName().equalsIgnoreCase("null")) {
                    if (mList[selectedCO].equalsIgnoreCase("Untag CO"))
                        urlParameters = "shadowId=" + mAppHandler.getUserShadowID() + "&dealerId=" + mAppHandler.getUserID() + "&collectorId=" + mMerchantList.get(selectedMerchant).getMerchantCoId() + "&retailerId=" + mMerchantList.get(selectedMerchant).getMerchantId() + "&status=0";
                    else
                        urlParameters = "shadowId=" + mAppHandler.getUserShadowID() + "&dealerId=" + mAppHandler.getUserID() + "&collectorId=" + mCoList.get(selectedCO - 1).getCOId() + "&retailerId=" + mMerchantList.get(selectedMerchant).getMerchantId() + "&status=1";
                } else {
                    // Untagged merchant: the dialog has no extra entry, so the position indexes
                    // mCoList directly.
                    urlParameters = "shadowId=" + mAppHandler.getUserShadowID() + "&dealerId=" + mAppHandler.getUserID() + "&collectorId=" + mCoList.get(selectedCO).getCOId() + "&retailerId=" + mMerchantList.get(selectedMerchant).getMerchantId() + "&status=1";
                }
                HttpURLConnection connection = (HttpURLConnection) urls.openConnection();
                connection.setRequestMethod("POST");
                // Both timeouts are 300000 ms, which is five minutes.
                connection.setReadTimeout(300000);
                connection.setConnectTimeout(300000);
                // The request body is the form-style parameter string, written as UTF-8 bytes.
                OutputStream os = connection.getOutputStream();
                os.write(urlParameters.getBytes("UTF-8"));
                connection.getInputStream();
                connection.connect();
                InputStreamReader isr = new InputStreamReader(connection.getInputStream());
                BufferedReader reader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String json;
                // readLine drops line breaks, so the reply is joined into one string, which is
                // fine for JSON.
                while ((json = reader.readLine()) != null) {
                    sb.append(json);
                }
                reader.close();
                isr.close();
                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a timeout or an HTTP error, returns null, and
                // onPostExecute reports it as the generic error.
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String response) {
            // Cleared before the destroyed check, so a later request can start even if this reply
            // is thrown away.
            mCheckRequestTask = null;
            // After the activity is destroyed, the dialog and the views can no longer be touched,
            // so the reply is dropped.
            if (isDestroyed()) return;
            progressDialog.dismiss();
            try {
                JSONObject jObject = new JSONObject(response);
                // A null response or a reply without Status or StatusName makes the JSON code
                // throw, which leads to the generic error snackbar.
                showTagResult(jObject.getString(TAG_RESPONSE_STATUS), jObject.getString(TAG_RESPONSE_MESSAGE));
            } catch (Exception e) {
                e.printStackTrace();
                Snackbar snackbar = Snackbar.make(mConstraintLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                snackbar.getView().setBackgroundColor(Color.parseColor("#5d99c4"));
                snackbar.show();
            }
        }

        @Override
        protected void onCancelled() {
            // Dismissing here keeps the spinner from outliving a cancelled request.
            mCheckRequestTask = null;
            progressDialog.dismiss();
        }
    }

    private void showTagResult(String status, String message) {
        // Kept in a field because the OK listener checks it later, after this method has returned.
        mStatus = status;
        AlertDialog.Builder builder = new AlertDialog.Builder(TagMerchantWithCoActivity.this);
        // Success is the text "200", compared as a string. Any other status shows the server's own
        // message under the failure title.
        if (mStatus.equalsIgnoreCase("200")) {
            builder.setTitle(Html.fromHtml("<font color='#66cc00'>" + getString(R.string.success_msg) + "</font>"));
            builder.setMessage("Successfully request updated");
        } else {
            builder.setTitle(Html.fromHtml("<font color='#e62e00'>" + getString(R.string.request_failed_msg) + "</font>"));
            builder.setMessage(message);
        }
        builder.setPositiveButton(R.string.okay_btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Only a successful change refreshes the lists; after a failure the current data
                // stays as it is.
                if (mStatus.equalsIgnoreCase("200"))
                    UpdateList();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
        alert.setCanceledOnTouchOutside(false);
    }

    /**
     * Uses the same guard pattern as checkRequest: one refresh at a time, and only with a
     * connection.
     */
    public void UpdateList() {
        if (mGetUpdatedListTask != null) {
            return;
        }
        if (mCd.isConnectingToInternet()) {
            mGetUpdatedListTask = new GetUpdatedListTask(getString(R.string.merchant_and_co_list_url));
            mGetUpdatedListTask.execute((Void) null);
        } else {
            Snackbar snackbar = Snackbar.make(mConstraintLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            snackbar.getView().setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }
    }

    private class GetUpdatedListTask extends AsyncTask<Void, Intent, String> {

        private final String mURL;
        ProgressDialog progressDialog;

        GetUpdatedListTask(String mURL) {
            this.mURL = mURL;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(TagMerchantWithCoActivity.this, "", getString(R.string.loading_msg), true);
            if (!isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                URL urls = new URL(this.mURL);
                // The refresh sends only the user's identity parameters, no merchant or CO.
                String urlParameters = "shadowId=" + mAppHandler.getUserShadowID() + "&dealerId=" + mAppHandler.getUserID();
                HttpURLConnection connection = (HttpURLConnection) urls.openConnection();
                connection.setRequestMethod("POST");
                connection.setReadTimeout(300000);
                connection.setConnectTimeout(300000);
                OutputStream os = connection.getOutputStream();
                os.write(urlParameters.getBytes("UTF-8"));
                connection.getInputStream();
                connection.connect();
                InputStreamReader isr = new InputStreamReader(connection.getInputStream());
                BufferedReader reader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String json;
                while ((json = reader.readLine()) != null) {
                    sb.append(json);
                }
                reader.close();
                isr.close();
                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String response) {
            // Unlike CheckRequestTask, this does not check isDestroyed before updating the views.
            mGetUpdatedListTask = null;
            try {
                JSONObject jObject = new JSONObject(response);
                String status = jObject.getString(TAG_RESPONSE_STATUS);
                if (status.equalsIgnoreCase("200")) {
                    JSONArray merchantDetailsArray = jObject.getJSONArray(TAG_RESPONSE_MERCHANT_DETAILS_ARRAY);
                    JSONArray coDetailsArray = jObject.getJSONArray(TAG_RESPONSE_CO_DETAILS_ARRAY);
                    // Both arrays must be non-empty; otherwise the old lists and strings are kept
                    // and a no-data snackbar appears.
                    if (merchantDetailsArray != null && merchantDetailsArray.length() > 0 && coDetailsArray != null && coDetailsArray.length() > 0) {
                        MERCHANT_DATA = merchantDetailsArray.toString();
                        COLLECTOR_DATA = coDetailsArray.toString();
                        // Rebuilds both static lists from the new strings and installs a new
                        // adapter with a fresh full-list snapshot.
                        initializeData();
                        // Setting an empty query triggers onQueryTextChange, which filters the new
                        // adapter with "" and so shows its full list.
                        searchView.setQuery("", false);
                        searchView.clearFocus();
                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                        Snackbar snackbar = Snackbar.make(mConstraintLayout, R.string.no_data_found_error_msg, Snackbar.LENGTH_LONG);
                        snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                        snackbar.getView().setBackgroundColor(Color.parseColor("#5d99c4"));
                        snackbar.show();
                    }
                } else {
                    progressDialog.dismiss();
                    // A non-200 status shows the server's StatusName text; if that key is missing,
                    // the catch below shows the generic error.
                    String message = jObject.getString(TAG_RESPONSE_MESSAGE);
                    Snackbar snackbar = Snackbar.make(mConstraintLayout, message, Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                    snackbar.getView().setBackgroundColor(Color.parseColor("#5d99c4"));
                    snackbar.show();
                }
            } catch (Exception e) {
                // The spinner is dismissed on every path: success, no data, a server error or an
                // exception.
                progressDialog.dismiss();
                e.printStackTrace();
                Snackbar snackbar = Snackbar.make(mConstraintLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                snackbar.getView().setBackgroundColor(Color.parseColor("#5d99c4"));
                snackbar.show();
            }
        }

        @Override
        protected void onCancelled() {
            mGetUpdatedListTask = null;
            progressDialog.dismiss();
        }
    }

    /**
     * Adapter over the activity's merchant list. mData is what is shown and filtered, and
     * arrayList is the full set that filter rebuilds from.
     */
    private class CustomAdapter extends BaseAdapter {

        private List<MerchantList> mData;
        public Context context;
        ArrayList<MerchantList> arrayList;

        private CustomAdapter(List<MerchantList> data, Context context) {
            this.mData = data;
            this.context = context;
            arrayList = new ArrayList<MerchantList>();
            // Snapshot taken once at construction, so filtering mData never shrinks the set that
            // later queries search.
            arrayList.addAll(mData);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position as a boxed integer, not the merchant, so callers that need the
            // row read the list itself.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and caches the text views only for a new row; recycled rows reuse the
            // ViewHolder stored in their tag.
            if (view == null) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.dialog_direct_allocation_to_merchant, null);
                holder = new ViewHolder();

                holder.mMerchantName = (TextView) view
                        .findViewById(R.id.merchant_outlet_name);
                holder.mMerchantRID = (TextView) view
                        .findViewById(R.id.merchant_rid);
                holder.mMerchantAmount = (TextView) view
                        .findViewById(R.id.merchant_amount);
                holder.mMerchantPhn = (TextView) view
                        .findViewById(R.id.merchant_phn);
                holder.mMerchantCo = (TextView) view
                        .findViewById(R.id.merchant_co);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.mMerchantName.setText(mData.get(position).getMerchantOutletName());
            holder.mMerchantRID.setText(mData.get(position).getMerchantCode());
            // The amount is shown after the tk_msg prefix, exactly as received, with no number
            // formatting.
            holder.mMerchantAmount.setText(getString(R.string.tk_msg) + " " + mData.get(position).getMerchantAmount());
            // A phone value of "null" or an empty string leaves the phone field empty.
            if (!mData.get(position).getMerchantPhnNo().equalsIgnoreCase("null") && !mData.get(position).getMerchantPhnNo().isEmpty()) {
                // A "+88" prefix is removed with replace, which also strips any later "+88", so
                // "+880123" becomes "0123". A bare "88" prefix is cut off by position, so "880123"
                // also becomes "0123".
                if (mData.get(position).getMerchantPhnNo().startsWith("+88"))
                    holder.mMerchantPhn.setText(getString(R.string.phn_no) + " " + mData.get(position).getMerchantPhnNo().replace("+88", ""));
                else if (mData.get(position).getMerchantPhnNo().startsWith("88"))
                    holder.mMerchantPhn.setText(getString(R.string.phn_no) + " " + mData.get(position).getMerchantPhnNo().substring(2));
                else
                    holder.mMerchantPhn.setText(getString(R.string.phn_no) + " " + mData.get(position).getMerchantPhnNo());
            } else {
                holder.mMerchantPhn.setText("");
            }
            // The CO line is shown in both cases, with "N/A" standing in for a merchant without a
            // CO.
            if (!mData.get(position).getMerchantCoName().equalsIgnoreCase("null")) {
                holder.mMerchantCo.setText(getString(R.string.co) + " " + mData.get(position).getMerchantCoName());
                holder.mMerchantCo.setVisibility(View.VISIBLE);
            } else {
                holder.mMerchantCo.setText(getString(R.string.co) + " N/A");
                holder.mMerchantCo.setVisibility(View.VISIBLE);
            }
            return view;
        }

        private void filter(String query) {
            // Outlet name and code are compared in lower case, but amount and phone are matched
            // against the raw text, so only the query is lowered for them.
            query = query.toLowerCase(Locale.ENGLISH);
            // mData is the activity's mMerchantList, so this clears the list that row taps index
            // into.
            mData.clear();
            if (query.length() == 0) {
                mData.addAll(arrayList);
            } else {
                // The else-if chain adds each merchant at most once, in the sorted snapshot order.
                // For example, "ab" keeps a merchant whose outlet name or code contains "ab" in
                // any case.
                for (MerchantList merchantList : arrayList) {
                    if (merchantList.getMerchantOutletName().toLowerCase(Locale.ENGLISH).contains(query)) {
                        mData.add(merchantList);
                    } else if (merchantList.getMerchantCode().toLowerCase(Locale.ENGLISH).contains(query)) {
                        mData.add(merchantList);
                    } else if (merchantList.getMerchantAmount().contains(query)) {
                        mData.add(merchantList);
                    } else if (merchantList.getMerchantPhnNo().contains(query)) {
                        mData.add(merchantList);
                    }
                }
            }
            // Makes the ListView ask again for its count and rows from the changed mData.
            notifyDataSetChanged();
        }

        /**
         * Holds the row's five text views so that recycled rows skip findViewById.
         */
        private class ViewHolder {
            TextView mMerchantName;
            TextView mMerchantRID;
            TextView mMerchantAmount;
            TextView mMerchantPhn;
            TextView mMerchantCo;
        }
    }
}
