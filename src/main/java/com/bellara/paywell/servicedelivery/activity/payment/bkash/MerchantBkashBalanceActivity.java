/*
 * Shows merchant balances in two tabs, one per CO and one per retailer, built from two JSON array
 * strings that callers place in the public static fields before starting the activity. onCreate
 * finds the root layout, then initializeData parses both strings into the static lists, sorts them
 * by name and wraps each list in an adapter held in a static field; only after that are the two
 * tab fragments added to the pager. The search box sends each query change to the adapter of the
 * tab recorded in tabPosition. Each adapter filters by rewriting the shared static list in place
 * from its own snapshot. Back and Up both open BkashBalanceActivity and close this one.
 */
package com.bellara.paywell.servicedelivery.activity.payment.bkash;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.bellara.paywell.servicedelivery.activity.payment.bkash.fragment.COFragment;
import com.bellara.paywell.servicedelivery.activity.payment.bkash.fragment.RIDFragment;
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

public class MerchantBkashBalanceActivity extends AppCompatActivity {

    private ViewPagerAdapter viewPagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Index of the tab last reported by the listener below; the default 0 matches the CO Wise tab,
     * which is added first, so searches go to the CO adapter until a tab event arrives.
     */
    int tabPosition;

    private static final String TAG_RESPONSE_CO_NAME = "CoFullName";
    private static final String TAG_RESPONSE_CO_ID = "Coid";
    private static final String TAG_RESPONSE_CO_MERCHANT_PW_BALANCE = "CoMarchentBalance";
    private static final String TAG_RESPONSE_CO_TOTAL_OUTLET = "CoTotalOutlet";
    /**
     * Refilled on each initializeData call and then held by the adapters as their live data, so
     * filtering changes these lists too; being static, their contents outlive the activity
     * instance.
     */
    public static ArrayList<COList> mCOWiseList = new ArrayList<>();
    public static ArrayList<RetailerList> mRetailerListRIDWise = new ArrayList<>();

    private static final String TAG_RESPONSE_RID_RETAILER_CODE = "retailer_code";
    private static final String TAG_RESPONSE_RID_NAME_OF_OUTLET = "name_of_outlet";
    private static final String TAG_RESPONSE_RID_AMOUNT = "balance";

    private RelativeLayout mRelativeLayout;

    /**
     * Texts shown when a count or balance is missing; set at the start of initializeData, before
     * the adapters that read them are built.
     */
    private String forNullBalance, forNullMerchant;
    public static COCustomAdapter mCOCustomAdapter;
    public static RIDCustomAdapter mRIDCustomAdapter;
    /**
     * JSON array strings read by initializeData; they should be assigned before this activity is
     * created, and text that cannot be parsed leaves the lists empty or partly filled and shows an
     * error snackbar.
     */
    public static String CO_WISE_RETAILER_DATA = null, RID_WISE_RETAILER_DATA = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_wallet_balance);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Merchant Balance");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
        }

        // Found before initializeData because its error snackbar is anchored on this layout.
        mRelativeLayout = findViewById(R.id.relativeLayout);

        // Runs before the tabs are set up, so both static adapters already exist by the time the
        // fragments are added.
        initializeData();

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFragments(new COFragment(),"CO Wise");
        viewPagerAdapter.addFragments(new RIDFragment(),"RID Wise");
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // The theme-aware getColor overload needs API 23; older versions use the single-argument
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.white, getTheme()));
        }
        else {
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.white));
        }

        // All three callbacks store the tab's position; TabLayout reports the old tab as
        // unselected before the new one as selected, so after a switch tabPosition holds the new
        // tab.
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

    /**
     * Clears both static lists first, so entries never pile up across calls; an exception stops
     * parsing where it happened and keeps the entries added so far.
     */
    public void initializeData(){
        // The resource text is joined directly to "0.00" with no space, whereas formatted balances
        // insert a space after it.
        forNullBalance = getResources().getString(R.string.tk_msg)+"0.00";
        forNullMerchant = "0";

        mCOWiseList.clear();
        mRetailerListRIDWise.clear();

        try {
            JSONArray json_array_co = new JSONArray(CO_WISE_RETAILER_DATA);
            if (json_array_co.length() > 0) {
                for (int i = 0; i < json_array_co.length(); i++) {

                    COList retailerList = new COList();
                    JSONObject json_data = json_array_co.getJSONObject(i);

                    retailerList.setCOId(json_data.getString(TAG_RESPONSE_CO_ID).trim());
                    retailerList.setCOName(json_data.getString(TAG_RESPONSE_CO_NAME).trim());
                    // The outlet count is stored as the CO's merchant number, which getView shows
                    // in the merchant column.
                    retailerList.setCoMerchantNo(json_data.getString(TAG_RESPONSE_CO_TOTAL_OUTLET).trim());
                    retailerList.setCoMerchantBalance(json_data.getString(TAG_RESPONSE_CO_MERCHANT_PW_BALANCE).trim());
                    mCOWiseList.add(retailerList);
                }
            }

            // Reached only if every CO entry parsed; a failure in the CO array skips the RID list
            // entirely.
            JSONArray json_array_rid = new JSONArray(RID_WISE_RETAILER_DATA);
            if (json_array_rid.length() > 0) {
                for (int i = 0; i < json_array_rid.length(); i++) {

                    RetailerList retailerList = new RetailerList();
                    JSONObject json_data = json_array_rid.getJSONObject(i);

                    retailerList.setRetailerOutletName(json_data.getString(TAG_RESPONSE_RID_NAME_OF_OUTLET).trim());
                    retailerList.setRetailerAmount(json_data.getString(TAG_RESPONSE_RID_AMOUNT).trim());
                    retailerList.setRetailerId(json_data.getString(TAG_RESPONSE_RID_RETAILER_CODE).trim());
                    mRetailerListRIDWise.add(retailerList);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

            Snackbar snackbar = Snackbar.make(mRelativeLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }

        // Sorting comes after the catch, so whatever was parsed before a failure still appears in
        // case-insensitive name order.
        Collections.sort(mCOWiseList, new Comparator<COList>() {
            @Override
            public int compare(COList o1, COList o2) {
                return o1.getCOName().compareToIgnoreCase(o2.getCOName());
            }
        });

        Collections.sort(mRetailerListRIDWise, new Comparator<RetailerList>() {
            @Override
            public int compare(RetailerList o1, RetailerList o2) {
                return o1.getRetailerOutletName().compareToIgnoreCase(o2.getRetailerOutletName());
            }
        });

        // New adapters take their snapshot here, after sorting, so clearing a search restores the
        // sorted order.
        mCOCustomAdapter = new COCustomAdapter(mCOWiseList, MerchantBkashBalanceActivity.this);
        mRIDCustomAdapter = new RIDCustomAdapter(mRetailerListRIDWise, MerchantBkashBalanceActivity.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.search_menu, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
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
                // Only position 0 maps to the CO list; any other position goes to the RID list.
                if(tabPosition == 0){
                    // Trimmed so a query of only spaces counts as empty and restores the full
                    // list.
                    mCOCustomAdapter.filter(newText.trim());
                }else {
                    mRIDCustomAdapter.filter(newText.trim());
                }
                return true;
            }
        });

        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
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
        // Consumed here; typing in the search view is handled by the listeners set in
        // onCreateOptionsMenu.
        if (id == R.id.action_search) {
            return true;
        }

        if (id == android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Starts BkashBalanceActivity explicitly and finishes, so both Back and Up, which calls
        // this method, land there rather than on the previous screen.
        startActivity(new Intent(MerchantBkashBalanceActivity.this, BkashBalanceActivity.class));
        finish();
    }

    /**
     * mData is the same list object as mCOWiseList, and filtering rewrites it. arraylist
     * is a full copy taken at construction, used to restore results.
     */
    public class COCustomAdapter extends BaseAdapter {

        private List<COList> mData;
        public Context context;
        ArrayList<COList> arraylist;

        private  COCustomAdapter(List<COList> data, Context context) {
            this.mData = data;
            this.context = context;

            arraylist = new ArrayList<COList>();
            arraylist.addAll(mData);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the COList at it.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;

            if (convertView == null) {
                // Inflated only when no recycled row is passed in; the holder stored in the tag
                // avoids repeated findViewById calls on reuse.
                convertView = getLayoutInflater().inflate(R.layout.dialog_co_wise_data, null);
                viewHolder = new ViewHolder();

                viewHolder.mCOName = convertView.findViewById(R.id.co_name);
                viewHolder.mCOMerchant = convertView.findViewById(R.id.co_merchant);
                viewHolder.mCOPWBalance = convertView.findViewById(R.id.co_pw_balance);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // This pattern drops a leading zero and forces two decimals: 1234.5 becomes "1234.50"
            // and 0.5 becomes ".50".
            DecimalFormat DF = new DecimalFormat("#.00");

            viewHolder.mCOName.setText(mData.get(position).getCOName());

            // A JSON null read with getString arrives as the text "null"; that text, in any case,
            // is replaced by "0".
            if(!mData.get(position).getCoMerchantNo().equalsIgnoreCase("null")) {
                viewHolder.mCOMerchant.setText(mData.get(position).getCoMerchantNo());
            }else {
                viewHolder.mCOMerchant.setText(forNullMerchant);
            }
            if(!mData.get(position).getCoMerchantBalance().equalsIgnoreCase("null")) {
                viewHolder.mCOPWBalance.setText(getString(R.string.tk_msg)+" "+DF.format(Double.parseDouble(mData.get(position).getCoMerchantBalance())));
            }else {
                viewHolder.mCOPWBalance.setText(forNullBalance);
            }

                return convertView;

        }

        /**
         * Empty text puts the whole snapshot back; otherwise only COs whose name contains the text
         * are kept, so "zone" keeps "North Zone". Both sides are lowercased in the English locale,
         * so matching does not depend on the device language.
         */
        private void filter(String charText) {
            charText = charText.toLowerCase(Locale.ENGLISH);
            mData.clear();
            if (charText.length() == 0) {
                mData.addAll(arraylist);
            } else {
                for (COList co : arraylist) {
                    if (co.getCOName().toLowerCase(Locale.ENGLISH).contains(charText)) {
                        mData.add(co);
                    }
                }
            }
            // Tells the attached list to redraw from the rewritten mData.
            notifyDataSetChanged();
        }


        private class ViewHolder {
            private TextView mCOName, mCOMerchant, mCOPWBalance;
        }
    }

    /**
     * Same pattern as COCustomAdapter, for retailers: mData is the static RID list itself and
     * arraylist is the sorted snapshot taken at construction.
     */
    public class RIDCustomAdapter extends BaseAdapter {

        private List<RetailerList> mData;
        public Context context;
        ArrayList<RetailerList> arraylist;

        private  RIDCustomAdapter(List<RetailerList> data, Context context) {
            this.mData = data;
            this.context = context;

            arraylist = new ArrayList<RetailerList>();
            arraylist.addAll(mData);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.dialog_rid_wise_data, null);
                viewHolder = new ViewHolder();

                viewHolder.mRetailerID = convertView.findViewById(R.id.merchant_rid);
                viewHolder.mRetailerName = convertView.findViewById(R.id.merchant_outlet);
                viewHolder.mRetailerAmount = convertView.findViewById(R.id.merchant_amount);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            DecimalFormat DF = new DecimalFormat("#.00");

            viewHolder.mRetailerID.setText(mData.get(position).getRetailerId());
            viewHolder.mRetailerName.setText(mData.get(position).getRetailerOutletName());

            // Both a missing balance and exactly "0.00" show the zero text; another zero spelling
            // such as "0" still goes through the formatter and gives ".00".
            if(mData.get(position).getRetailerAmount().equalsIgnoreCase("null") || mData.get(position).getRetailerAmount().equalsIgnoreCase("0.00")){
                viewHolder.mRetailerAmount.setText(forNullBalance);
            }else {
                viewHolder.mRetailerAmount.setText(getString(R.string.tk_msg)+" "+DF.format(Double.parseDouble(mData.get(position).getRetailerAmount())));
            }


            return convertView;

        }

        /**
         * Matches on outlet name or retailer code, both lowercased; the else-if adds a retailer
         * only once even when both match, so "r10" keeps a retailer whose code contains "R10".
         */
        private void filter(String charText) {
            charText = charText.toLowerCase(Locale.ENGLISH);
            mData.clear();
            if (charText.length() == 0) {
                mData.addAll(arraylist);
            } else {
                for (RetailerList retailer : arraylist) {
                    if (retailer.getRetailerOutletName().toLowerCase(Locale.ENGLISH).contains(charText)) {
                        mData.add(retailer);
                    }else if(retailer.getRetailerId().toLowerCase(Locale.ENGLISH).contains(charText)){
                        mData.add(retailer);
                    }
                }
            }
            notifyDataSetChanged();
        }


        private class ViewHolder {
            TextView mRetailerID, mRetailerName, mRetailerAmount;
        }
    }
}
