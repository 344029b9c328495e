/*
 * Shows every merchant from the JSON array string in the static MERCHANT_DATA as a searchable list
 * sorted by outlet name. initializeData parses the entries into RetailerList objects in the static
 * mMerchantList, then wraps that same list in CustomAdapter, which keeps its own unfiltered copy.
 * Typing in the search view calls filter, which clears the shared list and refills it from that
 * copy. A row matches on outlet name, retailer code or balance text, so mMerchantList always holds
 * the rows on screen. No row is dropped for its balance, which is shown as the raw string from the
 * JSON.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantListSmeActivity extends AppCompatActivity {

    AppHandler mAppHandler;
    /**
     * Set before this activity starts and parsed once per onCreate. Null or non-array text throws
     * and leaves the list empty with the error snackbar.
     */
    public static String MERCHANT_DATA;
    /**
     * Static and used directly as the adapter's data, so filtering changes its contents. It is
     * cleared at each initializeData so rows do not pile up across launches.
     */
    public static ArrayList<RetailerList> mMerchantList = new ArrayList<>();
    private ConstraintLayout mConstrainLayout;
    private ListView mListView;
    private CustomAdapter mCustomAdapter;

    /**
     * user_id is stored as the retailer id and retailer_code as the code; the code is what the
     * list shows and searches.
     */
    private static final String TAG_RESPONSE_RETAILER_ID = "user_id";
    private static final String TAG_RESPONSE_RETAILER_CODE = "retailer_code";
    private static final String TAG_RESPONSE_RETAILER_OUTLET_NAME = "name_of_outlet";
    private static final String TAG_RESPONSE_RETAILER_AMOUNT = "balance";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Merchant List");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mAppHandler = new AppHandler(this);
        initializeData();
    }

    private void initializeData() {

        mMerchantList.clear();
        mConstrainLayout = findViewById(R.id.constrainLayout);
        mListView = findViewById(R.id.listView_merchant_list);

        try {
            JSONArray mRetailerList = new JSONArray(MERCHANT_DATA);
            // A missing key or a non-object entry throws out of the loop, keeping only the rows
            // added before it.
            for (int i = 0; i < mRetailerList.length(); i++) {
                RetailerList mRetailerOb = new RetailerList();
                JSONObject mRetailerObject = mRetailerList.getJSONObject(i);
                mRetailerOb.setRetailerId(mRetailerObject.getString(TAG_RESPONSE_RETAILER_ID).trim());
                mRetailerOb.setRetailerOutletName(mRetailerObject.getString(TAG_RESPONSE_RETAILER_OUTLET_NAME).trim());
                mRetailerOb.setRetailerCode(mRetailerObject.getString(TAG_RESPONSE_RETAILER_CODE).trim());
                // The balance stays the trimmed JSON text, e.g. "1500.00" or "null", and is never
                // parsed.
                mRetailerOb.setRetailerAmount(mRetailerObject.getString(TAG_RESPONSE_RETAILER_AMOUNT).trim());
                mMerchantList.add(mRetailerOb);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }

        // Runs after the try block, so a partial list is still sorted. compareToIgnoreCase puts
        // "apple" before "Banana".
        Collections.sort(mMerchantList, new Comparator<RetailerList>() {
            @Override
            public int compare(RetailerList o1, RetailerList o2) {
                return o1.getRetailerOutletName().compareToIgnoreCase(o2.getRetailerOutletName());
            }
        });

        // Built after sorting since the constructor snapshots the list; later filters keep this
        // order.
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

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Trimmed input means spaces alone act as an empty query and bring back every row.
                mCustomAdapter.filter(newText.trim());
                mListView.invalidate();
                return true;
            }
        });
        MenuItemCompat.setOnActionExpandListener(searchItem,
                new MenuItemCompat.OnActionExpandListener() {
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


        // Search is only consumed because its action view handles itself; Up finishes the
        // activity.
        if (id == R.id.action_search) {
            return true;
        }
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private class CustomAdapter extends BaseAdapter {

        /**
         * Same object as mMerchantList; filter edits it in place.
         */
        private List<RetailerList> mData;
        public Context context;

        /**
         * Unfiltered snapshot from the constructor that every filter pass starts from.
         */
        ArrayList<RetailerList> arrayList;

        private CustomAdapter(List<RetailerList> mData, Context context) {
            this.mData = mData;
            this.context = context;

            // Create ArrayList and add all elements
            arrayList = new ArrayList<>();
            arrayList.addAll(this.mData);
        }

        @Override
        public int getCount() {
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Inflates only when no recycled view is passed. Otherwise the ViewHolder stored in
            // the tag is reused.
            if (view == null) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.dialog_merchant_list, null);

                holder = new ViewHolder();
                holder.mOutletName = view.findViewById(R.id.merchant_outlet_name);
                holder.mRID = view.findViewById(R.id.merchant_rid);
                holder.mAmount = view.findViewById(R.id.merchant_amount);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.mOutletName.setText(mData.get(i).getRetailerOutletName());
            holder.mRID.setText(mData.get(i).getRetailerCode());
            // The balance is shown as stored, after the tk_msg string and a space, e.g. "1500.00"
            // becomes tk_msg + " 1500.00".
            holder.mAmount.setText(getString(R.string.tk_msg).concat(" " + mData.get(i).getRetailerAmount()));

            return view;
        }

        /**
         * The query is lowercased with English rules, and an empty one restores every row. Outlet
         * name and code are lowercased before matching; the balance text is matched as is.
         */
        private void filter(String strSearch) {
            strSearch = strSearch.toLowerCase(Locale.ENGLISH);
            mData.clear();
            if (strSearch.length() == 0) {
                mData.addAll(arrayList);
            } else {
                for (RetailerList r : arrayList) {
                    String tmpOutletName = r.getRetailerOutletName().toLowerCase(Locale.ENGLISH);
                    // continue stops a row from being added twice when it matches more than one
                    // field.
                    if (tmpOutletName.contains(strSearch)) {
                        mData.add(r);
                        continue;
                    }
                    String tmpRID = r.getRetailerCode().toLowerCase(Locale.ENGLISH);
                    if (tmpRID.contains(strSearch)) {
                        mData.add(r);
                        continue;
                    }
                    // Balance matching is a plain substring test, e.g. query "500" matches both
                    // "1500.00" and "500.25".
                    if (r.getRetailerAmount().contains(strSearch)) {
                        mData.add(r);
                        continue;
                    }
                }
            }
            notifyDataSetChanged();
        }

        private class ViewHolder {
            TextView mOutletName;
            TextView mRID;
            TextView mAmount;
        }
    }
}
