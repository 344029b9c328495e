/*
 * Shows merchant balances in two tabs, one per CO and one per retailer, built from two JSON
 * strings that must be stored in static fields before the screen opens. initializeData parses both
 * strings into static lists, sorts each by name ignoring case, and wraps each list in a list
 * adapter held in a static field. The pager then adds the CO and RID fragments as tabs. The search
 * box filters the adapter that matches the tab last recorded by the tab listener. Each adapter
 * keeps a full copy of its rows and rewrites the shared static list on every filter, so the static
 * lists always hold the rows currently shown.
 */
package com.bellara.paywell.servicedelivery.activity.payment.sme;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.activity.payment.sme.fragment.COFragment;
import com.bellara.paywell.servicedelivery.activity.payment.sme.fragment.RIDFragment;
import com.bellara.paywell.servicedelivery.activity.pw.model.COList;
import com.bellara.paywell.servicedelivery.activity.pw.model.RetailerList;
import com.bellara.paywell.servicedelivery.adapter.ViewPagerAdapter;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantSmeBalanceActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;

    /**
     * Static, so they outlive any one activity instance; the adapters display and filter these
     * same list objects, so after a search each holds only the matching rows.
     */
    public static ArrayList<COList> mCOWiseList = new ArrayList<>();
    public static ArrayList<RetailerList> mRetailerListRIDWise = new ArrayList<>();

    /**
     * Rebuilt by every initializeData call and filtered from the search box in
     * onCreateOptionsMenu.
     */
    public static COCustomAdapter mCOCustomAdapter;
    public static RIDCustomAdapter mRIDCustomAdapter;

    /**
     * Placeholder texts for values that arrive as "null", set in initializeData.
     */
    private String forNullBalance, forNullMerchant;
    private RelativeLayout mRelativeLayout;

    private static final String TAG_RESPONSE_RID_NAME_OF_OUTLET = "name_of_outlet";
    private static final String TAG_RESPONSE_RID_AMOUNT = "balance";
    private static final String TAG_RESPONSE_RID_RETAILER_CODE = "retailer_code";
    private static final String TAG_RESPONSE_CO_NAME = "CoFullName";
    private static final String TAG_RESPONSE_CO_TOTAL_OUTLET = "CoTotalOutlet";
    private static final String TAG_RESPONSE_CO_ID = "Coid";
    private static final String TAG_RESPONSE_CO_MERCHANT_PW_BALANCE = "CoMarchentBalance";

    /**
     * Raw JSON array text for each tab, read once per onCreate; text that is not a JSON array ends
     * in the catch block of initializeData.
     */
    public static String CO_WISE_RETAILER_DATA;
    public static String RID_WISE_RETAILER_DATA;

    /**
     * 0 means the CO Wise tab and any other value means RID Wise, following the order the
     * fragments are added; the default 0 matches the first tab.
     */
    int tabPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_merchant_wallet_balance);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Merchant Balance");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
        }

        // Looked up before initializeData because its catch block anchors the Snackbar on this
        // layout.
        mRelativeLayout = findViewById(R.id.relativeLayout);

        // Runs before the pager is built, so both static adapters are assigned before the
        // fragments are added.
        initializeData();

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        // This order fixes the tab indices (CO is 0, RID is 1) that the search dispatch on
        // tabPosition depends on.
        viewPagerAdapter.addFragments(new COFragment(), "CO Wise");
        viewPagerAdapter.addFragments(new RIDFragment(), "RID Wise");

        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // The getColor overload that takes a theme needs API 23; older devices fall back to the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.white, getTheme()));
        } else {
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.white));
        }

        // All three callbacks write tabPosition; on a switch TabLayout reports the unselected tab
        // before the selected one, so the value ends on the newly selected tab.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabPosition = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tabPosition = tab.getPosition();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                tabPosition = tab.getPosition();
            }
        });
    }

    public void initializeData() {

        // Used for "null" balances, and also for "0.00" in the RID list; it has no space after the
        // currency text, while formatted amounts in getView get one.
        forNullBalance = getResources().getString(R.string.tk_msg) + "0.00";
        forNullMerchant = "0";

        // Both lists are static, so without clearing, rows from an earlier visit would appear
        // twice.
        mCOWiseList.clear();
        mRetailerListRIDWise.clear();

        // A single try covers both arrays: if the CO text fails to parse or an object lacks a key,
        // the RID array is never read and rows added so far stay. A JSON null read with getString
        // comes back as the text "null", which getView checks for.
        try {
            JSONArray mRetailerCOArray = new JSONArray(CO_WISE_RETAILER_DATA);
            if (mRetailerCOArray.length() > 0) {
                for (int i = 0; i < mRetailerCOArray.length(); i++) {
                    COList mCOList = new COList();
                    JSONObject mRObject = mRetailerCOArray.getJSONObject(i);
                    mCOList.setCOId(mRObject.getString(TAG_RESPONSE_CO_ID).trim());
                    mCOList.setCOName(mRObject.getString(TAG_RESPONSE_CO_NAME).trim());
                    // The outlet count is stored as text in the merchant-number field and shown as
                    // is.
                    mCOList.setCoMerchantNo(mRObject.getString(TAG_RESPONSE_CO_TOTAL_OUTLET).trim());
                    mCOList.setCoMerchantBalance(mRObject.getString(TAG_RESPONSE_CO_MERCHANT_PW_BALANCE).trim());
                    mCOWiseList.add(mCOList);
                }
            }

            JSONArray mRetailerRIDArray = new JSONArray(RID_WISE_RETAILER_DATA);
            if (mRetailerRIDArray.length() > 0) {
                for (int i = 0; i < mRetailerRIDArray.length(); i++) {
                    RetailerList mRIDList = new RetailerList();
                    JSONObject mRIDObject = mRetailerRIDArray.getJSONObject(i);
                    mRIDList.setRetailerOutletName(mRIDObject.getString(TAG_RESPONSE_RID_NAME_OF_OUTLET).trim());
                    mRIDList.setRetailerAmount(mRIDObject.getString(TAG_RESPONSE_RID_AMOUNT).trim());
                    mRIDList.setRetailerId(mRIDObject.getString(TAG_RESPONSE_RID_RETAILER_CODE).trim());
                    mRetailerListRIDWise.add(mRIDList);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // After the message, execution continues to sorting and adapter creation with whatever
            // rows were parsed.
            Snackbar snackbar = Snackbar.make(mRelativeLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }

        // Sorting happens before the adapters copy the lists, so their full copies are in order
        // too, and an empty query restores alphabetical order: "alpha", "Beta", "charlie".
        Collections.sort(mCOWiseList, new Comparator<COList>() {
            @Override
            public int compare(COList object1, COList object2) {
                return object1.getCOName().compareToIgnoreCase(object2.getCOName());
            }
        });

        Collections.sort(mRetailerListRIDWise, new Comparator<RetailerList>() {
            @Override
            public int compare(RetailerList object1, RetailerList object2) {
                return object1.getRetailerOutletName().compareToIgnoreCase(object2.getRetailerOutletName());
            }
        });

        // Each adapter receives the static list object itself, so filtering through the adapter
        // changes that static list.
        mCOCustomAdapter = new COCustomAdapter(mCOWiseList, this);
        mRIDCustomAdapter = new RIDCustomAdapter(mRetailerListRIDWise, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem mSearchMenuItem = menu.findItem(R.id.action_search);
        final SearchView mMerchantSearch = (SearchView) MenuItemCompat.getActionView(mSearchMenuItem);
        mMerchantSearch.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
            }
        });
        mMerchantSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to SearchView's default handling; filtering
                // already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Trimming means a query of only spaces becomes empty and restores the full list
                // of the current tab.
                if (tabPosition == 0) {
                    mCOCustomAdapter.filter(query.trim());
                } else {
                    mRIDCustomAdapter.filter(query.trim());
                }
                return true;
            }
        });
        // Returning true from both callbacks lets the search item expand and collapse.
        MenuItemCompat.setOnActionExpandListener(mSearchMenuItem,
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
        // The search item is consumed here because its action view handles the input.
        if (item.getItemId() == R.id.action_search) {
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back opens SmeBkashBalanceActivity and finishes this one, instead of returning to
        // whatever screen came before.
        Intent goBackMain = new Intent(this, SmeBkashBalanceActivity.class);
        startActivity(goBackMain);
        finish();
    }

    /**
     * Lists retailers with ID, outlet name and balance; mData is the displayed list and arraylist
     * is the full set used as the filter source.
     */
    public class RIDCustomAdapter extends BaseAdapter {

        private List<RetailerList> mData;
        public Context context;
        ArrayList<RetailerList> arraylist;

        /**
         * The copy made here is the only source for later filters, so rows added to the static
         * list afterwards never come back after a search.
         */
        private RIDCustomAdapter(List<RetailerList> data, Context context) {
            this.mData = data;
            this.context = context;
            this.arraylist = new ArrayList<>();
            this.arraylist.addAll(mData);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the RetailerList at that position.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            ViewHolder holder;

            // A row layout is inflated only when no recycled view is passed in; its TextViews are
            // cached in the tag so reused rows skip findViewById.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.dialog_rid_wise_data, null);
                holder = new ViewHolder();

                holder.mRetailerID = convertView.findViewById(R.id.merchant_rid);
                holder.mRetailerName = convertView.findViewById(R.id.merchant_outlet);
                holder.mRetailerAmount = convertView.findViewById(R.id.merchant_amount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // "#.00" always gives two decimals but drops a zero integer part: 1234.5 becomes
            // "1234.50" and 0.75 becomes ".75".
            DecimalFormat mFormat = new DecimalFormat("#.00");
            holder.mRetailerID.setText(mData.get(position).getRetailerId());
            holder.mRetailerName.setText(mData.get(position).getRetailerOutletName());
            // An amount of "null" or exactly "0.00" shows the placeholder; any other text must
            // parse as a double or parseDouble throws, and "0" is shown as ".00".
            if (mData.get(position).getRetailerAmount().equalsIgnoreCase("null")
                    || mData.get(position).getRetailerAmount().equalsIgnoreCase("0.00")) {
                holder.mRetailerAmount.setText(forNullBalance);
            } else {
                holder.mRetailerAmount.setText(getString(R.string.tk_msg) + " " + mFormat.format(Double.parseDouble(mData.get(position).getRetailerAmount())));
            }
            return convertView;
        }

        private class ViewHolder {
            TextView mRetailerID;
            TextView mRetailerName;
            TextView mRetailerAmount;
        }

        /**
         * Rebuilds mData from the full copy using a case-insensitive substring match on outlet
         * name or retailer ID.
         */
        private void filter(String query) {
            // The query, outlet names and retailer IDs are all lowercased with Locale.ENGLISH.
            query = query.toLowerCase(Locale.ENGLISH);
            // This clears the shared static list too, and the loop below refills it.
            mData.clear();
            if (query.length() == 0) {
                mData.addAll(arraylist);
            } else {
                // The else-if adds a retailer only once when both name and ID match; for example,
                // query "12" keeps a retailer whose ID is "R1203".
                for (RetailerList retailer : arraylist) {
                    if (retailer.getRetailerOutletName().toLowerCase(Locale.ENGLISH).contains(query)) {
                        mData.add(retailer);
                    } else if (retailer.getRetailerId().toLowerCase(Locale.ENGLISH).contains(query)) {
                        mData.add(retailer);
                    }
                }
            }
            // getCount then reads the rebuilt mData, so the list redraws with only the matching
            // rows.
            notifyDataSetChanged();
        }
    }

    /**
     * Lists COs with their outlet count and balance; mData is the shared displayed list and
     * arraylist is the full set taken at construction.
     */
    public class COCustomAdapter extends BaseAdapter {

        private List<COList> mData;
        public Context context;
        ArrayList<COList> arraylist;

        /**
         * As in the RID adapter, the copy made here is the only source for every later filter.
         */
        private COCustomAdapter(List<COList> data, Context context) {
            this.mData = data;
            this.context = context;
            this.arraylist = new ArrayList<>();
            this.arraylist.addAll(mData);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the COList at it.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            ViewHolder holder;

            // Same view-holder reuse as the RID rows, with the CO row layout.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.dialog_co_wise_data, null);
                holder = new ViewHolder();

                holder.mCOName = convertView.findViewById(R.id.co_name);
                holder.mCOMerchant = convertView.findViewById(R.id.co_merchant);
                holder.mCOPWBalance = convertView.findViewById(R.id.co_pw_balance);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DecimalFormat mFormat = new DecimalFormat("#.00");
            holder.mCOName.setText(mData.get(position).getCOName());

            // An outlet count of "null" shows "0"; any other text is shown unchanged.
            if (!mData.get(position).getCoMerchantNo().equalsIgnoreCase("null")) {
                holder.mCOMerchant.setText(mData.get(position).getCoMerchantNo());
            } else {
                holder.mCOMerchant.setText(forNullMerchant);
            }

            // Unlike the RID list, "0.00" is not swapped for the placeholder; it parses to zero
            // and prints as ".00" after the currency text.
            if (!mData.get(position).getCoMerchantBalance().equalsIgnoreCase("null")) {
                holder.mCOPWBalance.setText(getString(R.string.tk_msg) + " " + mFormat.format(Double.parseDouble(mData.get(position).getCoMerchantBalance())));
            } else {
                holder.mCOPWBalance.setText(forNullBalance);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView mCOName;
            TextView mCOMerchant;
            TextView mCOPWBalance;
        }

        /**
         * Matches on CO name only, ignoring case with Locale.ENGLISH; an empty query restores
         * every CO in sorted order.
         */
        private void filter(String query) {
            query = query.toLowerCase(Locale.ENGLISH);
            mData.clear();
            if (query.length() == 0) {
                mData.addAll(arraylist);
            } else {
                for (COList co : arraylist) {
                    if (co.getCOName().toLowerCase(Locale.ENGLISH).contains(query)) {
                        mData.add(co);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }
}
