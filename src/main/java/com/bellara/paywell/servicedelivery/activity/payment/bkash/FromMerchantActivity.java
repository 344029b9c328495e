/*
 * Shows a searchable list of merchant transfer records that it builds from a JSON array string
 * which callers place in the static MERCHANT_DATA before starting the screen. On create,
 * initializeData parses each array element into a RetailerList, sorts the list, and hands it to an
 * inner BaseAdapter that backs the ListView. Typing in the action-bar SearchView narrows the
 * visible rows by matching retailer code. Back and Up both go to BkashBalanceActivity and finish
 * this screen.
 */
package com.bellara.paywell.servicedelivery.activity.payment.bkash;

import android.content.Context;
import android.content.Intent;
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
import com.bellara.paywell.servicedelivery.utils.ConnectionDetector;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FromMerchantActivity extends AppCompatActivity {

    /**
     * Static and shared with the adapter, whose mData is this same list object, so filtering
     * rewrites its contents in place.
     */
    public static ArrayList<RetailerList> mRetailerList = new ArrayList<>();
    /**
     * Expected to hold a JSON array of objects with the four keys below; it is read once, in
     * initializeData.
     */
    public static String MERCHANT_DATA;
    private static final String TAG_RESPONSE_TRX_DATETIME = "request_datetime";
    private static final String TAG_RESPONSE_RETAILER_ID = "retailer_code";
    private static final String TAG_RESPONSE_RETAILER_AMOUNT = "amount";
    private static final String TAG_RESPONSE_RETAILER_OUTLET_NAME = "name_of_outlet";

    ConstraintLayout mConstrainLayout;
    ListView mListViewFromMerchant;
    AppHandler mAppHandler;

    private ConnectionDetector mCd;

    private CustomAdapter mCustomAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bkash_from_merchant);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("From Merchant");

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mAppHandler = new AppHandler(this);
        mCd = new ConnectionDetector(getApplicationContext());

        initializeData();
    }

    /**
     * Clears the static list first so that entries from an earlier visit are not shown twice.
     */
    public void initializeData() {
        mRetailerList.clear();

        mConstrainLayout = findViewById(R.id.constrainLayout);
        mListViewFromMerchant = findViewById(R.id.listView_bkash_merchant_balance);

        try {
            // A parse failure or a missing key on any element jumps to the catch block, so
            // elements already parsed stay in the list and the rest are dropped.
            JSONArray cO_balanceArray = new JSONArray(MERCHANT_DATA);

            for (int i = 0; i < cO_balanceArray.length(); i++) {
                RetailerList mRetailer = new RetailerList();
                JSONObject jsonObj = cO_balanceArray.getJSONObject(i);
                // getString throws when a key is absent, and every value is trimmed before it is
                // stored.
                mRetailer.setRetailerId(jsonObj.getString(TAG_RESPONSE_RETAILER_ID).trim());
                mRetailer.setRetailerAmount(jsonObj.getString(TAG_RESPONSE_RETAILER_AMOUNT).trim());
                mRetailer.setRetailerLastTrxDate(jsonObj.getString(TAG_RESPONSE_TRX_DATETIME).trim());
                mRetailer.setRetailerOutletName(jsonObj.getString(TAG_RESPONSE_RETAILER_OUTLET_NAME).trim());
                mRetailerList.add(mRetailer);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Shows the generic error message on the root layout instead of closing the screen, so
            // a partial or empty list can still appear.
            Snackbar mSnackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
            mSnackbar.setActionTextColor(Color.parseColor("#ffffff"));
            mSnackbar.getView().setBackgroundColor(Color.parseColor("#5d99c4"));
            mSnackbar.show();

        }

        // Passing the second item first reverses the natural order, so the date strings sort
        // descending and case-insensitively as plain text; for example "b" comes before "a".
        Collections.sort(mRetailerList, new Comparator<RetailerList>() {
            @Override
            public int compare(RetailerList mRetailer, RetailerList mRetailer_) {
                return mRetailer_.getRetailerLastTrxDate().compareToIgnoreCase(mRetailer.getRetailerLastTrxDate());
            }
        });

        // The adapter takes its snapshot for filtering here, after the sort, so cleared searches
        // return the sorted order.
        mCustomAdapter = new CustomAdapter(mRetailerList, FromMerchantActivity.this);
        mListViewFromMerchant.setAdapter(mCustomAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView, since filtering
                // already runs on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Runs on every keystroke with surrounding spaces removed, so a query of only
                // spaces shows every row.
                mCustomAdapter.filter(newText.trim());
                mListViewFromMerchant.invalidate();
                return true;
            }
        });
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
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
        // Consumed here because the SearchView expands from the menu item itself.
        if (id == R.id.action_search) {
            return true;
        }
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Opens the balance screen as a new activity and finishes this one instead of returning
        // through the back stack.
        startActivity(new Intent(FromMerchantActivity.this, BkashBalanceActivity.class));
        finish();
    }

    private class CustomAdapter extends BaseAdapter {
        public Context context;
        private List<RetailerList> mData;
        /**
         * Unfiltered copy taken when the adapter is built; filter always reads from it, so entries
         * added to the list later are never searched.
         */
        ArrayList<RetailerList> arrayList;

        private CustomAdapter(List<RetailerList> data, Context context) {
            this.mData = data;
            this.context = context;
            this.arrayList = new ArrayList<>();
            this.arrayList.addAll(mData);

        }

        @Override
        public int getCount() {
            return mData.size();
        }

        /**
         * Returns the position itself, boxed, not the RetailerList at that position.
         */
        @Override
        public Object getItem(int title) {
            return title;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;

            // A recycled row already carries its ViewHolder as a tag, so lookups only happen when
            // a row is first inflated.
            if (view == null) {
                // inflate the layout
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.dialog_bkash_from_merchant, null);
                // well set up the ViewHolder
                holder = new ViewHolder();
                holder.mOutletName = view.findViewById(R.id.outlet_name);
                holder.mRID = view.findViewById(R.id.merchant_id);
                holder.mAmount = view.findViewById(R.id.transfer_amount);
                holder.mDate = view.findViewById(R.id.merchant_date);

                // store the holder with the view.
                view.setTag(holder);
            } else {
                // we've just avoided calling findViewById() on resource everytime
                holder = (ViewHolder) view.getTag();
            }

            // object item based on the position
            holder.mOutletName.setText(mData.get(position).getRetailerOutletName());
            holder.mRID.setText(mData.get(position).getRetailerId());
            // The amount is shown after the currency label from resources and one space.
            holder.mAmount.setText(getString(R.string.tk_msg) + " " + mData.get(position).getRetailerAmount());
            holder.mDate.setText(mData.get(position).getRetailerLastTrxDate());

            return view;
        }

        /**
         * Matches the query as a substring of the retailer code only; outlet name, amount and date
         * are not searched. For example, "ab" keeps the codes "XAB1" and "ab9" but drops "A1B".
         */
        private void filter(String text) {
            // Both sides use Locale.ENGLISH so case folding does not depend on the device
            // language.
            text = text.toLowerCase(Locale.ENGLISH);
            // Clearing mData also empties the activity's static list, because both names refer to
            // the same list.
            mData.clear();
            if (text.length() == 0) {
                mData.addAll(arrayList);
            } else {
                for (RetailerList retailer : arrayList) {
                    if (retailer.getRetailerId().toLowerCase(Locale.ENGLISH).contains(text)) {
                        mData.add(retailer);
                    }
                }
            }
            // Tells the ListView that mData changed so that getCount and getView pick up the new
            // contents.
            notifyDataSetChanged();
        }

        private class ViewHolder {
            TextView mRID;
            TextView mOutletName;
            TextView mAmount;
            TextView mDate;
        }
    }
}
