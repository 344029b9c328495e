/*
 * Lists merchants from a JSON array string that callers put in the static MERCHANT_DATA before
 * starting the activity. onCreate calls initializeData, which finds the views, parses each entry
 * into the static mMerchantList, sorts it by outlet name and attaches an adapter. The search box
 * then filters that adapter in place, and Up simply finishes the activity.
 */
package com.bellara.paywell.servicedelivery.activity.payment.bkash;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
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

public class MerchantListBkashActivity extends AppCompatActivity {

    private ConstraintLayout mConstrainLayout;
    private ListView mListView;
    private CustomAdapter mCustomAdapter;
    /**
     * Cleared and refilled by initializeData and then used directly as the adapter's live data, so
     * searching rewrites this list.
     */
    public static ArrayList<RetailerList> mMerchantList = new ArrayList<>();

    /**
     * The user_id value is stored as the retailer id, while retailer_code is what the RID column
     * displays.
     */
    private static final String TAG_RESPONSE_RETAILER_ID = "user_id";
    private static final String TAG_RESPONSE_RETAILER_OUTLET_NAME = "name_of_outlet";
    private static final String TAG_RESPONSE_RETAILER_CODE = "retailer_code";
    private static final String TAG_RESPONSE_RETAILER_AMOUNT = "balance";

    /**
     * Should hold a JSON array of merchant objects before onCreate runs; text that cannot be
     * parsed leaves the list empty or partly filled and shows an error snackbar.
     */
    public static String MERCHANT_DATA;

    AppHandler mAppHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Merchant List");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mAppHandler = new AppHandler(MerchantListBkashActivity.this);

        initializeData();
    }

    private void initializeData() {
        mMerchantList.clear();

        // Looked up before parsing so the snackbar in the catch block has a view to attach to.
        mConstrainLayout = findViewById(R.id.constrainLayout);
        mListView = findViewById(R.id.listView_merchant_list);

        try {
            JSONArray json_array = new JSONArray(MERCHANT_DATA);

            // An entry missing any of the four keys throws and ends the loop, but entries already
            // added stay in the list.
            for (int i = 0; i < json_array.length(); i++) {
                RetailerList retailerList = new RetailerList();
                JSONObject json_data = json_array.getJSONObject(i);

                retailerList.setRetailerId(json_data.getString(TAG_RESPONSE_RETAILER_ID).trim());
                retailerList.setRetailerOutletName(json_data.getString(TAG_RESPONSE_RETAILER_OUTLET_NAME).trim());
                retailerList.setRetailerCode(json_data.getString(TAG_RESPONSE_RETAILER_CODE).trim());
                retailerList.setRetailerAmount(json_data.getString(TAG_RESPONSE_RETAILER_AMOUNT).trim());
                mMerchantList.add(retailerList);
            }

        } catch (Exception e) {
            e.printStackTrace();

            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }

        // Sorted after the catch, so partial results still appear in outlet-name order, and before
        // the adapter is built, so its snapshot is sorted too.
        Collections.sort(mMerchantList, new Comparator<RetailerList>() {
            @Override
            public int compare(RetailerList retailerList, RetailerList t1) {
                return retailerList.getRetailerOutletName().compareToIgnoreCase(t1.getRetailerOutletName());
            }
        });

        mCustomAdapter = new CustomAdapter(mMerchantList, MerchantListBkashActivity.this);
        mListView.setAdapter(mCustomAdapter);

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
                // The trimmed text goes to the adapter's filter, which itself notifies the list of
                // the change.
                mCustomAdapter.filter(newText.trim());
                mListView.invalidate();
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
        if (id == R.id.action_search) {
            return true;
        }

        // Up only finishes this activity; unlike the balance screen, it starts no other activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private class CustomAdapter extends BaseAdapter {

        private List<RetailerList> mData;
        public Context context;
        ArrayList<RetailerList> arrayList;

        /**
         * Keeps mData as the caller's list itself and copies it into arrayList, the unfiltered
         * snapshot that filter rebuilds from.
         */
        private CustomAdapter(List<RetailerList> mData, Context context) {
            this.mData = mData;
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
            // Returns the position rather than the RetailerList at it.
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
                convertView = getLayoutInflater().inflate(R.layout.dialog_merchant_list, null);
                viewHolder = new ViewHolder();

                viewHolder.mOutletName = convertView.findViewById(R.id.merchant_outlet_name);
                viewHolder.mRID = convertView.findViewById(R.id.merchant_rid);
                viewHolder.mAmount = convertView.findViewById(R.id.merchant_amount);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.mOutletName.setText(mData.get(position).getRetailerOutletName());
            viewHolder.mRID.setText(mData.get(position).getRetailerCode());
            // The amount is shown as received, without number formatting, after the currency text
            // and a space.
            viewHolder.mAmount.setText(getString(R.string.tk_msg)+" "+mData.get(position).getRetailerAmount());

            return convertView;
        }

        /**
         * Empty text restores the whole snapshot; otherwise a retailer is kept once if its outlet
         * name, its code or its raw amount contains the text. Name and code are compared
         * lowercased in the English locale, but the amount is matched as stored, so "50" keeps an
         * amount of "1500.00".
         */
        private void filter(String charText) {
            charText = charText.toLowerCase(Locale.ENGLISH);
            mData.clear();

            if (charText.length() == 0) {
                mData.addAll(arrayList);
            } else {
                for (RetailerList retailer : arrayList) {
                    if (retailer.getRetailerOutletName().toLowerCase(Locale.ENGLISH).contains(charText)) {
                        mData.add(retailer);
                    } else if (retailer.getRetailerCode().toLowerCase(Locale.ENGLISH).contains(charText)) {
                        mData.add(retailer);
                    } else if (retailer.getRetailerAmount().contains(charText)) {
                        mData.add(retailer);
                    }
                }
            }

            // Makes the ListView redraw from the rewritten mData.
            notifyDataSetChanged();
        }


        private class ViewHolder {
            private TextView mOutletName, mRID, mAmount;
        }
    }

}
