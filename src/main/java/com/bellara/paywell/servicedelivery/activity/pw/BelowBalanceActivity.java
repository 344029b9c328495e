/*
 * Shows merchants whose balance is at most 1000, parsed from the JSON array text in the static
 * MERCHANT_DATA, in a list searchable by outlet name or retailer code. initializeData parses each
 * element into a RetailerList, keeps only the low-balance rows, sorts them by outlet name and
 * binds the static mMerchantList to CustomAdapter. The adapter filters that same list in place
 * from a snapshot copy and formats each balance with two decimals, showing "null" balances as a
 * zero amount. Up simply finishes the activity.
 */
package com.bellara.paywell.servicedelivery.activity.pw;

import android.annotation.SuppressLint;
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

public class BelowBalanceActivity extends AppCompatActivity {

    /**
     * These are the JSON keys read from each element; a missing key throws and stops parsing at
     * that element.
     */
    private static final String TAG_RESPONSE_RID_NAME_OF_OUTLET = "name_of_outlet";
    private static final String TAG_RESPONSE_RID_RETAILER_CODE = "retailer_code";
    private static final String TAG_RESPONSE_RID_AMOUNT = "balance";

    AppHandler mAppHandler;
    private ConstraintLayout mConstrainLayout;
    private ListView mListView;
    private CustomAdapter mCustomAdapter;
    /**
     * Text shown for a "null" balance. initializeData builds it once from the currency string
     * followed directly by "0.00", with no space between them.
     */
    private String forNullBalance;

    /**
     * Static, so initializeData clears it first to avoid duplicate rows when the screen is
     * re-created. It is also the adapter's live list, which filter rewrites.
     */
    public static ArrayList<RetailerList> mMerchantList = new ArrayList<>();
    /**
     * Must hold JSON array text before onCreate runs; only initializeData reads it.
     */
    public static String MERCHANT_DATA;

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

    private void initializeData(){
        // Resolved before any row is drawn, because getView reads it for "null" balances.
        forNullBalance = getResources().getString(R.string.tk_msg) + "0.00";
        mMerchantList.clear();
        mConstrainLayout = findViewById(R.id.constrainLayout);
        mListView = findViewById(R.id.listView_below_balance_list);

        try {
            JSONArray receiveResponse = new JSONArray(MERCHANT_DATA);

            for (int i = 0; i < receiveResponse.length(); i++){
                RetailerList mRetailerList = new RetailerList();
                JSONObject jsonObject = receiveResponse.getJSONObject(i);
                mRetailerList.setRetailerOutletName(jsonObject.getString(TAG_RESPONSE_RID_NAME_OF_OUTLET).trim());
                mRetailerList.setRetailerAmount(jsonObject.getString(TAG_RESPONSE_RID_AMOUNT).trim());
                mRetailerList.setRetailerId(jsonObject.getString(TAG_RESPONSE_RID_RETAILER_CODE).trim());

                double retailerBalance;
                // A "null" balance counts as zero (shown as 0.00) and an empty one is left out by
                // the test below. Any other non-numeric balance throws here and stops the loop.
                String balance = jsonObject.getString(TAG_RESPONSE_RID_AMOUNT).trim();
                retailerBalance = balance.equalsIgnoreCase("null") || balance.isEmpty() ? 0 : Double.parseDouble(balance);
                // Java groups this as (non-empty and below 1000) or exactly 1000, so balances up
                // to and including 1000 pass. For example, "999.5" and "1000" are kept and
                // "1000.01" is dropped.
                if (jsonObject.getString(TAG_RESPONSE_RID_AMOUNT).trim().length() != 0 && retailerBalance < 1000 || retailerBalance == 1000) {
                    mMerchantList.add(mRetailerList);
                }
            }
        } catch (Exception e) {
            // On failure the rows accepted so far stay, a Snackbar reports the error, and the
            // partial list is still sorted and shown.
            e.printStackTrace();
            Snackbar snackbar = Snackbar.make(mConstrainLayout,
                    R.string.exception_error_msg,
                    Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View snackView = snackbar.getView();
            snackView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }
        // Sort by outlet name
        Collections.sort(mMerchantList, new Comparator<RetailerList>() {
            @Override
            public int compare(RetailerList lhs, RetailerList rhs) {
                // Orders by outlet name, ignoring case. Equal names keep their input order because
                // Collections.sort is stable.
                return lhs.getRetailerOutletName().compareToIgnoreCase(rhs.getRetailerOutletName());
            }
        });
        // The snapshot is taken after the balance check and the sort, so search only covers
        // low-balance rows, in sorted order.
        mCustomAdapter = new CustomAdapter(mMerchantList, this);
        mListView.setAdapter(mCustomAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        getMenuInflater().inflate(R.menu.search_menu, menu);

        // Retrieve the SearchView and attach the search listeners
        final MenuItem item = menu.findItem(R.id.action_search);
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(item);
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            public boolean onQueryTextChange(String newText) {
                // Refilters on every keystroke with the trimmed text, then asks the list to
                // redraw.
                mCustomAdapter.filter(newText.trim());
                mListView.invalidate();
                return true;
            }

            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling.
                return false;
            }
        });
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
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
        if (id == R.id.action_search) {
            return true;
        } else if (id == android.R.id.home) {
            // Up just closes this screen, returning to whatever is below it in the back stack; the
            // back key is not overridden here.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * mData is the list passed in and is rewritten by filter. arraylist is the copy taken at
     * construction, which filter reads from.
     */
    public class CustomAdapter extends BaseAdapter {
        private List<RetailerList> mData;
        public Context context;
        ArrayList<RetailerList> arraylist;

        private CustomAdapter(List<RetailerList> data, Context context) {
            this.mData = data;
            this.context = context;

            arraylist = new ArrayList<RetailerList>();
            arraylist.addAll(this.mData);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position rather than the RetailerList.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;

            // Inflates a row and caches its three TextViews in a ViewHolder tag only when no
            // recycled view is offered.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.dialog_rid_wise_data, null);
                viewHolder = new ViewHolder();

                viewHolder.mRetailerID = view.findViewById(R.id.merchant_rid);
                viewHolder.mRetailerName = view.findViewById(R.id.merchant_outlet);
                viewHolder.mRetailerAmount = view.findViewById(R.id.merchant_amount);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // The background and text colors are set on every call, so a recycled view always
            // carries the same styling.
            view.setBackgroundColor(Color.parseColor("#ffffff"));
            // "#.00" always prints two decimals but drops a zero integer part: 512.5 shows as
            // "512.50" and 0.5 as ".50".
            DecimalFormat twoDecimals = new DecimalFormat("#.00");

            viewHolder.mRetailerID.setText(mData.get(i).getRetailerId());
            viewHolder.mRetailerName.setText(mData.get(i).getRetailerOutletName());
            // Any amount other than "null" is parsed here. initializeData kept only rows whose
            // amount was "null" or parsed as a number, so stored amounts arrive in one of those
            // two forms.
            if (!mData.get(i).getRetailerAmount().equalsIgnoreCase("null")) {
                viewHolder.mRetailerAmount.setText(BelowBalanceActivity.this.getString(R.string.tk_msg) + " " + twoDecimals.format(Double.parseDouble(mData.get(i).getRetailerAmount())));
            } else {
                viewHolder.mRetailerAmount.setText(forNullBalance);
            }

            viewHolder.mRetailerID.setTextColor(Color.parseColor("#999900"));
            viewHolder.mRetailerName.setTextColor(Color.parseColor("#336600"));
            viewHolder.mRetailerAmount.setTextColor(Color.parseColor("#ff0000"));

            return view;
        }

        /**
         * Keeps rows whose lowercased outlet name or retailer code contains the query. An empty
         * query brings back every row.
         */
        private void filter(String charText) {

            charText = charText.toLowerCase(Locale.ENGLISH);
            mData.clear();

            if (charText.length() == 0) {
                mData.addAll(arraylist);
            } else {
                for (RetailerList retailer : arraylist) {
                    // Because of the else-if, a row whose name and code both match is added only
                    // once. The repeated length checks always pass inside this branch.
                    if (charText.length() != 0 && retailer.getRetailerOutletName().toLowerCase(Locale.ENGLISH).contains(charText)) {
                        mData.add(retailer);
                    } else if (charText.length() != 0 && retailer.getRetailerId().toLowerCase(Locale.ENGLISH).contains(charText)) {
                        mData.add(retailer);
                    }
                }
            }
            // Makes the ListView redraw from the refilled mData.
            notifyDataSetChanged();
        }

        private class ViewHolder {
            TextView mRetailerID;
            TextView mRetailerName;
            TextView mRetailerAmount;
        }
    }
}
