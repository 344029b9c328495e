/*
 * Turns the JSON array text in MERCHANT_DATA into retailer rows and shows them in a searchable
 * list. The text is parsed once per creation, sorted newest first by its date text, and handed to
 * an inner adapter. The adapter works on the very same list object as the static mRetailerList and
 * keeps a private copy, so filtering empties and refills the shared list. MERCHANT_DATA must be
 * set before this screen opens. Both the back and up actions go to SmeBkashBalanceActivity.
 */
package com.bellara.paywell.servicedelivery.activity.payment.sme;

import android.content.Context;
import android.content.Intent;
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
import com.bellara.paywell.servicedelivery.utils.ConnectionDetector;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmeFromMerchantActivity extends AppCompatActivity {

    /**
     * JSON keys read from each array element; getString throws if any one of them is missing.
     */
    private static final String TAG_RESPONSE_RETAILER_OUTLET_NAME = "name_of_outlet";
    private static final String TAG_RESPONSE_RETAILER_ID = "retailer_code";
    private static final String TAG_RESPONSE_RETAILER_AMOUNT = "amount";
    private static final String TAG_RESPONSE_TRX_DATETIME = "request_datetime";
    /**
     * Static input read by initializeData; the caller must assign it before starting this
     * activity.
     */
    public static String MERCHANT_DATA;
    /**
     * Static, so it outlives each activity instance; the adapter displays and filters this same
     * list object.
     */
    public static ArrayList<RetailerList> mRetailerList = new ArrayList<RetailerList>();
    AppHandler mAppHandler;
    ConstraintLayout mConstrainLayout;
    ListView mListViewFromMerchant;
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
        mAppHandler = new AppHandler(SmeFromMerchantActivity.this);
        mCd = new ConnectionDetector(getApplicationContext());

        initializeData();
    }

    public void initializeData() {
        // Without this clear, rows from an earlier launch would still be in the static list and
        // every row would appear twice.
        mRetailerList.clear();
        mConstrainLayout = findViewById(R.id.constrainLayout);
        mListViewFromMerchant = findViewById(R.id.listView_bkash_merchant_balance);

        try {
            // Getting JSON Array node
            JSONArray moTransactionHistoryList = new JSONArray(MERCHANT_DATA);

            // looping through All Data
            for (int i = 0; i < moTransactionHistoryList.length(); i++) {
                RetailerList retailerList = new RetailerList();
                JSONObject retailerObject = moTransactionHistoryList.getJSONObject(i);

                // Storing each json item in variable
                retailerList.setRetailerId(retailerObject.getString(TAG_RESPONSE_RETAILER_ID).trim());
                // Amount and date stay as trimmed text; nothing is converted to a number or a
                // date.
                retailerList.setRetailerAmount(retailerObject.getString(TAG_RESPONSE_RETAILER_AMOUNT).trim());
                retailerList.setRetailerLastTrxDate(retailerObject.getString(TAG_RESPONSE_TRX_DATETIME).trim());
                retailerList.setRetailerOutletName(retailerObject.getString(TAG_RESPONSE_RETAILER_OUTLET_NAME).trim());
                mRetailerList.add(retailerList);
            }
        } catch (Exception e) {
            // Rows parsed before the failing element stay in the list, and the sort and adapter
            // setup below still run on them.
            e.printStackTrace();
            // Snack bar for Exception Error Message
            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }

        // Compares right to left, so the order is descending by date text, ignoring case. For
        // example, a row dated "b" comes before a row dated "a". The order is only chronological
        // if the date strings sort that way as text.
        Collections.sort(mRetailerList, new Comparator<RetailerList>() {
            @Override
            public int compare(RetailerList left, RetailerList right) {
                return right.getRetailerLastTrxDate().compareToIgnoreCase(left.getRetailerLastTrxDate());
            }
        });

        // The copy the adapter makes here holds the full sorted list, and that copy is what an
        // empty query restores.
        mCustomAdapter = new CustomAdapter(mRetailerList, SmeFromMerchantActivity.this);
        mListViewFromMerchant.setAdapter(mCustomAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Trimming first means a query of only spaces acts as empty and shows every row
                // again.
                mCustomAdapter.filter(newText.trim());
                mListViewFromMerchant.invalidate();
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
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
        // The search item is handled by its action view, so a tap on it is consumed here.
        if (item.getItemId() == R.id.action_search) {
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Opens the balance screen directly instead of going back through the stack, then finishes
        // this one.
        startActivity(new Intent(SmeFromMerchantActivity.this, SmeBkashBalanceActivity.class));
        finish();
    }

    private class CustomAdapter extends BaseAdapter {

        public Context context;
        /**
         * Full set of rows, copied once at construction. It is never cleared, and filter rebuilds
         * mData from it.
         */
        ArrayList<RetailerList> arrayList;
        /**
         * Rows currently shown; this is the same object as the caller's list.
         */
        private List<RetailerList> mData;

        private CustomAdapter(List<RetailerList> data, Context context) {
            super();
            mData = data;
            this.context = context;

            arrayList = new ArrayList<RetailerList>();
            arrayList.addAll(mData);

        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the row object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Inflates and caches the four views only for a new row; a recycled view reuses the
            // holder stored in its tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.dialog_bkash_from_merchant, null);

                holder = new ViewHolder();

                holder.mOutletName = convertView.findViewById(R.id.outlet_name);
                holder.mRID = convertView.findViewById(R.id.merchant_id);
                holder.mAmount = convertView.findViewById(R.id.transfer_amount);
                holder.mDate = convertView.findViewById(R.id.merchant_date);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mOutletName.setText(mData.get(position).getRetailerOutletName());
            holder.mRID.setText(mData.get(position).getRetailerId());
            // The amount is shown with the tk_msg label text in front, separated by a space.
            holder.mAmount.setText(getString(R.string.tk_msg)+" "+mData.get(position).getRetailerAmount());
            holder.mDate.setText(mData.get(position).getRetailerLastTrxDate());

            return convertView;
        }

        private class ViewHolder {
            TextView mOutletName;
            TextView mRID, mAmount, mDate;

        }

        // Filters the shown list by retailer id
        private void filter(String charText) {
            // Both the query and each id are lower-cased with Locale.ENGLISH, so "AB" matches an
            // id such as "xab12".
            charText = charText.toLowerCase(Locale.ENGLISH);
            mData.clear();
            // An empty query restores every row from the saved copy, in the sorted order.
            if (charText.length() == 0) {
                mData.addAll(arrayList);
            } else {
                for (RetailerList retailer : arrayList) {
                    // Only the retailer id is matched, as a substring; outlet name, amount and
                    // date are ignored.
                    if (retailer.getRetailerId().toLowerCase(Locale.ENGLISH).contains(charText)) {
                        mData.add(retailer);
                    }
                }
            }
            // Makes the ListView ask getCount and getView again for the new contents of mData.
            notifyDataSetChanged();
        }
    }
}
