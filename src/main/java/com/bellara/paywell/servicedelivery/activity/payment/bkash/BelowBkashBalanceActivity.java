/*
 * Lists merchants whose balance is at most 1000, parsed from the JSON text in the static
 * MERCHANT_DATA each time the screen is created. Matching entries go into the static
 * mMerchantList, which is sorted by outlet name and handed to CustomAdapter. The action-bar
 * SearchView sends every query change to the adapter's filter. The filter rebuilds the shown list
 * from a full copy taken at construction, matching on outlet name or retailer code.
 */
package com.bellara.paywell.servicedelivery.activity.payment.bkash;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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

public class BelowBkashBalanceActivity extends AppCompatActivity {
    // JSON Tag for the http
    private static final String TAG_RESPONSE_RID_NAME_OF_OUTLET = "name_of_outlet";
    private static final String TAG_RESPONSE_RID_RETAILER_CODE = "retailer_code";
    /**
     * The balance is read as text; the literal "null" is allowed and handled when parsing and when
     * drawing rows.
     */
    private static final String TAG_RESPONSE_RID_AMOUNT = "balance";

    AppHandler mAppHandler;
    /**
     * JSON array text that has to be placed here before this screen is created, since
     * initializeData parses it on every creation.
     */
    public static String MERCHANT_DATA;

    //ListView
    private ListView mListView;

    //ArrayList
    public static ArrayList<RetailerList> mMerchantList = new ArrayList<>();

    //For Variable
    private String forNullBalance;

    //CustomAdapter
    private CustomAdapter mCustomAdapter;

    //ConstraintLayout
    private ConstraintLayout mConstrainLayout;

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
        // Shown, with the tk_msg prefix, for rows whose balance text is "null".
        forNullBalance = getResources().getString(R.string.tk_msg) + "0.00";
        // Clearing first stops entries from an earlier creation from being listed twice.
        mMerchantList.clear();


        // ConstraintLayout
        mConstrainLayout = findViewById(R.id.constrainLayout);

        // ListView
        mListView = findViewById(R.id.listView_below_balance_list);

        try {
            //Array
            JSONArray merchantData = new JSONArray(MERCHANT_DATA);
            double mAmount;

            // A "null" balance counts as zero (the adapter shows it as 0.00) and an empty one is
            // left out. Any other parse error stops the loop. Entries added before it are still
            // sorted and shown, below the error snackbar.
            for (int i = 0; i < merchantData.length(); i++) {
                RetailerList mlist = new RetailerList();
                JSONObject retailerData = merchantData.getJSONObject(i);

                mlist.setRetailerOutletName(retailerData.getString(TAG_RESPONSE_RID_NAME_OF_OUTLET).trim());
                mlist.setRetailerAmount(retailerData.getString(TAG_RESPONSE_RID_AMOUNT).trim());
                mlist.setRetailerId(retailerData.getString(TAG_RESPONSE_RID_RETAILER_CODE).trim());
                // The balance is read again here only to decide inclusion; the text stored above
                // is what the adapter later formats.
                String balance = retailerData.getString(TAG_RESPONSE_RID_AMOUNT).trim();
                mAmount = balance.equalsIgnoreCase("null") || balance.isEmpty() ? 0 : Double.parseDouble(balance);

                // Operator precedence groups this as (non-empty and below 1000) or exactly 1000:
                // "999.5" and "1000" are kept, and "1000.01" is dropped.
                if ((retailerData.getString(TAG_RESPONSE_RID_AMOUNT).trim().length()) != 0 && mAmount < 1000 || mAmount == 1000) {
                    mMerchantList.add(mlist);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View snackBarView = snackbar.getView();
            snackBarView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }

        // Sort by outlet name
        Collections.sort(mMerchantList, new Comparator<RetailerList>() {
            @Override
            public int compare(final RetailerList object1, final RetailerList object2) {
                // compareToIgnoreCase orders "apex" before "Bazar", even though a plain compareTo
                // would put uppercase first.
                return object1.getRetailerOutletName().compareToIgnoreCase(object2.getRetailerOutletName());
            }
        });

        // Adapter integrated
        mCustomAdapter = new CustomAdapter(mMerchantList, this);
        mListView.setAdapter(mCustomAdapter);
    }

    // Adapter Class
    public class CustomAdapter extends BaseAdapter {

        private List<RetailerList> mData;
        ArrayList<RetailerList> arraylist;
        public Context context;


        /**
         * mData is the caller's list itself, the static mMerchantList, and it is what the ListView
         * shows. arraylist is a separate copy of every entry at construction, and filter rebuilds
         * mData from it.
         */
        private CustomAdapter(List<RetailerList> results, Context aContext) {
            mData = results;
            context = aContext;

            arraylist = new ArrayList<>();
            arraylist.addAll(mData);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the RetailerList; code that needs the entry has to index
            // mData.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;

            // Rows are inflated once and their TextViews are cached in a ViewHolder tag, then the
            // row is reused for later positions.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.dialog_rid_wise_data, null);
                holder = new ViewHolder();

                holder.mRetailerID = view.findViewById(R.id.merchant_rid);
                holder.mRetailerName = view.findViewById(R.id.merchant_outlet);
                holder.mRetailerAmount = view.findViewById(R.id.merchant_amount);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Background, text and colors are set on every call because a recycled row still
            // carries the values of its previous position.
            view.setBackgroundColor(Color.parseColor("#ffffff"));

            // "#.00" always gives two decimals but no forced leading zero: 5 becomes "5.00" and
            // 0.5 becomes ".50".
            DecimalFormat formatter = new DecimalFormat("#.00");
            holder.mRetailerID.setText(mData.get(position).getRetailerId());
            holder.mRetailerName.setText(mData.get(position).getRetailerOutletName());
            // Only the literal text "null" gets the fixed zero string; any other text is parsed as
            // a number.
            if (!mData.get(position).getRetailerAmount().equalsIgnoreCase("null")) {
                holder.mRetailerAmount.setText(getString(R.string.tk_msg) + " " + formatter.format(Double.parseDouble(mData.get(position).getRetailerAmount())));
            }else {
                holder.mRetailerAmount.setText(forNullBalance);
            }

            holder.mRetailerID.setTextColor(Color.parseColor("#999900"));
            holder.mRetailerName.setTextColor(Color.parseColor("#336600"));
            holder.mRetailerAmount.setTextColor(Color.parseColor("#ff0000"));

            return view;
        }

        private class ViewHolder {
            TextView mRetailerID;
            TextView mRetailerName;
            TextView mRetailerAmount;
        }

        // Filter by outlet name or retailer id
        private void filter(String charText) {
            // The query is lowercased once. Outlet names and retailer codes are lowercased before
            // matching.
            charText = charText.toLowerCase(Locale.ENGLISH);
            mData.clear();
            // An empty query restores every entry from the copy. Otherwise an entry is added once
            // if its outlet name or its retailer code contains the query, for example "12" matches
            // code "R1203".
            if (charText.length() == 0) {
                mData.addAll(arraylist);
            } else {
                for (RetailerList retailer : arraylist) {
                    if (retailer.getRetailerOutletName().toLowerCase(Locale.ENGLISH).contains(charText)) {
                        mData.add(retailer);
                    } else if (retailer.getRetailerId().toLowerCase(Locale.ENGLISH).contains(charText)) {
                        mData.add(retailer);
                    }
                }
            }
            // Makes the ListView redraw from the changed mData.
            notifyDataSetChanged();
        }
    }

    // ActionBar menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // The SearchView is the action view of the search menu item.
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(item);

        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean queryTextFocused) {
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filter List
                mCustomAdapter.filter(newText.trim());
                mListView.invalidate();
                return true;
            }
        });
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Both expand and collapse return true, so the action view opens and closes.
                return true;  // Return true to collapse action view
            }
        });

        return true;
    }

    // Menu option clicked event
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The search item is consumed here because its action view does the work.
        if (id == R.id.action_search) {
            return true;
        }
        // Home only finishes, returning to the screen below.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
