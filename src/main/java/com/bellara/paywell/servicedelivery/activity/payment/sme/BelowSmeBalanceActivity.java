/*
 * Builds a searchable list of merchants whose balance is at most 1000 from the JSON array string
 * left in the static MERCHANT_DATA before this activity starts. initializeData parses each object
 * into a RetailerList, keeps the qualifying rows in the static mMerchantList and sorts them by
 * outlet name, ignoring case. It then hands that same list to CustomAdapter, which takes a
 * snapshot copy at construction. Each change to the search text refills the shared list from that
 * snapshot, so the static list always holds the rows currently shown.
 */
package com.bellara.paywell.servicedelivery.activity.payment.sme;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.MenuItemCompat;

import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.activity.pw.model.RetailerList;
import com.bellara.paywell.servicedelivery.app.AppHandler;
import com.google.android.material.snackbar.Snackbar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class BelowSmeBalanceActivity extends AppCompatActivity {

    /**
     * Read once per initializeData. It must hold a JSON array of objects with retailer_code,
     * name_of_outlet and balance keys; a missing key stops parsing at that entry.
     */
    public static String MERCHANT_DATA;
    /**
     * Static, and the adapter's live data. It is cleared on every initializeData so a relaunch
     * does not stack old rows.
     */
    public static ArrayList<RetailerList> mMerchantList = new ArrayList<>();

    AppHandler mAppHandler;
    private ConstraintLayout mConstrainLayout;
    private ListView mListView;
    private CustomAdapter mCustomAdapter;
    /**
     * Text shown for a balance stored as "null": the tk_msg string followed directly by "0.00".
     */
    private String forNullBalance;

    private static final String TAG_RESPONSE_RID_RETAILER_CODE = "retailer_code";
    private static final String TAG_RESPONSE_RID_NAME_OF_OUTLET = "name_of_outlet";
    private static final String TAG_RESPONSE_RID_AMOUNT = "balance";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_below_balance);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Merchant List Below 1k");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mAppHandler = new AppHandler(this);
        initializeData();
    }

    private void initializeData() {

        forNullBalance = getResources().getString(R.string.tk_msg).concat("0.00");

        mMerchantList.clear();
        mConstrainLayout = findViewById(R.id.constrainLayout);
        mListView = findViewById(R.id.listView_below_balance_list);

        try {
            // If MERCHANT_DATA is null or not a JSON array, this throws before any row is added,
            // leaving an empty list and the error snackbar.
            JSONArray mRetailerList = new JSONArray(MERCHANT_DATA);
            for (int i = 0; i < mRetailerList.length(); i++) {
                RetailerList mRetailerOb = new RetailerList();
                JSONObject mRetailerObject = mRetailerList.getJSONObject(i);
                mRetailerOb.setRetailerOutletName(mRetailerObject.getString(TAG_RESPONSE_RID_NAME_OF_OUTLET).trim());
                mRetailerOb.setRetailerAmount(mRetailerObject.getString(TAG_RESPONSE_RID_AMOUNT).trim());
                mRetailerOb.setRetailerId(mRetailerObject.getString(TAG_RESPONSE_RID_RETAILER_CODE).trim());
                // A "null" balance counts as zero (shown as 0.00) and an empty one is left out.
                // parseDouble throws on any other non-numeric balance. That ends the loop, keeps
                // only the rows added so far and shows the error snackbar.
                String balance = mRetailerObject.getString(TAG_RESPONSE_RID_AMOUNT).trim();
                double merchantAmount = balance.equalsIgnoreCase("null") || balance.isEmpty() ? 0 : Double.parseDouble(balance);
                // A non-empty balance below 1000 passes the first test and exactly 1000 passes the
                // second. So "999.99" and "1000.00" are kept while "1000.01" is dropped, and a
                // "null" balance counts as 0 and is kept.
                if ((mRetailerObject.getString(TAG_RESPONSE_RID_AMOUNT).trim().length()!=0 && (merchantAmount < 1000))
                        || (merchantAmount == 1000)) {
                    mMerchantList.add(mRetailerOb);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }

        // Sorting runs even after a parse error, so any rows added before it still show in name
        // order.
        Collections.sort(mMerchantList, new Comparator<RetailerList>() {
            @Override
            public int compare(RetailerList o1, RetailerList o2) {
                return o1.getRetailerOutletName().compareToIgnoreCase(o2.getRetailerOutletName());
            }
        });

        // Built after sorting because the constructor takes its snapshot copy here, and every
        // later filter keeps this order.
        mCustomAdapter = new CustomAdapter(mMerchantList, this);
        mListView.setAdapter(mCustomAdapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false leaves submit to the SearchView's default handling; results
                // already follow each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Each keystroke refilters from the snapshot. The query is trimmed, so whitespace
                // alone restores the full list.
                mCustomAdapter.filter(newText.trim());
                mListView.invalidate();
                return true;
            }
        });
        MenuItemCompat.setOnActionExpandListener(searchItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {

                        // Returning true lets the search item expand and collapse.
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


        // The search item opens its action view on its own, so the click is only consumed; the Up
        // arrow closes this screen.
        if (id == R.id.action_search) {
            return true;
        }
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public class CustomAdapter extends BaseAdapter {

        /**
         * The same list object as mMerchantList, so filter changes it in place.
         */
        private List<RetailerList> mData;
        public Context context;

        /**
         * Unfiltered copy made in the constructor; filter always rebuilds mData from it.
         */
        ArrayList<RetailerList> arraylist;

        private CustomAdapter(List<RetailerList> mData, Context context) {
            this.mData = mData;
            this.context = context;

            // Create ArrayList and add all elements
            arraylist = new ArrayList<>();
            arraylist.addAll(this.mData);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, boxed, rather than the row object.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are inflated only when no recycled view is given. A recycled view carries its
            // ViewHolder in its tag, which saves the findViewById lookups.
            if (view == null) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.dialog_rid_wise_data, null);

                holder = new ViewHolder();
                holder.mRetailerID = view.findViewById(R.id.merchant_rid);
                holder.mRetailerName = view.findViewById(R.id.merchant_outlet);
                holder.mRetailerAmount = view.findViewById(R.id.merchant_amount);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Set on each bind, so recycled views always end up white.
            view.setBackgroundColor(Color.parseColor("#ffffff"));

            // "#.00" always prints two decimals but drops a lone leading zero, e.g. 1234.5 gives
            // "1234.50" and 0.5 gives ".50".
            DecimalFormat f = new DecimalFormat("#.00");

            holder.mRetailerID.setText(mData.get(i).getRetailerId());
            holder.mRetailerName.setText(mData.get(i).getRetailerOutletName());

            // Only "null" gets the fixed zero text. Every other stored balance already parsed in
            // initializeData, since unparseable rows were never added, so parseDouble succeeds
            // here.
            if (!(mData.get(i).getRetailerAmount().equalsIgnoreCase("null"))){
                holder.mRetailerAmount.setText(getString(R.string.tk_msg).concat(" " + f.format(Double.parseDouble(mData.get(i).getRetailerAmount()))));
            }else {
                holder.mRetailerAmount.setText(forNullBalance);
            }

            holder.mRetailerID.setTextColor(Color.parseColor("#999900"));
            holder.mRetailerName.setTextColor(Color.parseColor("#336600"));
            holder.mRetailerAmount.setTextColor(Color.parseColor("#ff0000"));

            return view;
        }

        /**
         * An empty query restores the full snapshot. The query, outlet names and retailer ids are
         * lowercased with English rules.
         */
        private void filter(String strSearch) {
            strSearch = strSearch.toLowerCase(Locale.ENGLISH);
            mData.clear();
            if (strSearch.length() == 0) {
                mData.addAll(arraylist);
            } else {
                // A row matching on outlet name skips the id check, so no row is added twice. For
                // example, query "ab" matches outlet "Abc Store" or id "X-AB1".
                for (RetailerList r : arraylist) {
                    String tmpOutletName = r.getRetailerOutletName().toLowerCase(Locale.ENGLISH);
                    if (tmpOutletName.contains(strSearch)) {
                        mData.add(r);
                        continue;
                    }
                    if (r.getRetailerId().toLowerCase(Locale.ENGLISH).contains(strSearch)) {
                        mData.add(r);
                        continue;
                    }
                }
            }
            notifyDataSetChanged();
        }

        private class ViewHolder {
            TextView mRetailerID;
            TextView mRetailerName;
            TextView mRetailerAmount;
        }

    }
}
