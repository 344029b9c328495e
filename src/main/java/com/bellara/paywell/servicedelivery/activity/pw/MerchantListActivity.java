/*
 * Shows a sorted, searchable list of retailer outlets built from the JSON array text in the static
 * MERCHANT_DATA, which must be set before the activity is created. onCreate calls initializeData,
 * which parses each element into a RetailerList and sorts the static mMerchantList by outlet name.
 * It then hands that same list object to CustomAdapter, which keeps a full snapshot of it. Typing
 * in the search menu calls the adapter's filter, which rebuilds mMerchantList in place from that
 * snapshot. So the static list always holds whatever rows are currently shown.
 */
package com.bellara.paywell.servicedelivery.activity.pw;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantListActivity extends AppCompatActivity {
    AppHandler mAppHandler;
    /**
     * JSON keys read from every merchant element; each must be present or getString throws inside
     * the parse loop.
     */
    private static final String TAG_RESPONSE_RETAILER_OUTLET_NAME = "name_of_outlet";
    private static final String TAG_RESPONSE_RETAILER_ID = "user_id";
    private static final String TAG_RESPONSE_RETAILER_CODE = "retailer_code";
    private static final String TAG_RESPONSE_RETAILER_AMOUNT = "balance";
    public static String MERCHANT_DATA;
    /**
     * Static, so it outlives the activity. The adapter also shows and rewrites this exact list
     * object.
     */
    public static ArrayList<RetailerList> mMerchantList = new ArrayList<>();
    private ListView mListView;
    private CustomAdapter mCustomAdapter;
    private ConstraintLayout mConstrainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Merchant List");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mAppHandler = new AppHandler(MerchantListActivity.this);
        initializeData();
    }


    private void initializeData() {
        // The list is static, so clearing it first keeps a second creation of the activity from
        // appending a duplicate copy of every merchant.
        mMerchantList.clear();
        // Looked up before parsing because the catch block anchors its snackbar on this layout.
        mConstrainLayout = findViewById(R.id.constrainLayout);
        mListView = findViewById(R.id.listView_merchant_list);

        try {
            // A missing key throws and stops the loop, but elements parsed before the failure stay
            // in the list. With five elements and a bad third one, two rows remain and the
            // snackbar still shows.
            JSONArray jsonArray = new JSONArray(MERCHANT_DATA);
            for (int i = 0; i < jsonArray.length(); i++) {
                RetailerList retailerListData = new RetailerList();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                retailerListData.setRetailerId(jsonObject.getString(TAG_RESPONSE_RETAILER_ID).trim());
                retailerListData.setRetailerOutletName(jsonObject.getString(TAG_RESPONSE_RETAILER_OUTLET_NAME).trim());
                retailerListData.setRetailerCode(jsonObject.getString(TAG_RESPONSE_RETAILER_CODE).trim());
                retailerListData.setRetailerAmount(jsonObject.getString(TAG_RESPONSE_RETAILER_AMOUNT).trim());
                mMerchantList.add(retailerListData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }

        // Sorting runs after the try, so a partly parsed list is still ordered. Case is ignored,
        // so "apex" sorts before "Beta".
        Collections.sort(mMerchantList, new Comparator<RetailerList>() {
            @Override
            public int compare(RetailerList lhs, RetailerList rhs) {
                return lhs.getRetailerOutletName().compareToIgnoreCase(rhs.getRetailerOutletName());
            }
        });

        // The adapter copies its snapshot in the constructor, so the list must be fully parsed and
        // sorted before this line or filtering would restore a stale set.
        mCustomAdapter = new CustomAdapter(mMerchantList, this);
        mListView.setAdapter(mCustomAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The action view is cast to the AppCompat SearchView, so the menu item must declare that
        // class as its action view.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                                                         @Override
                                                         public void onFocusChange(View v, boolean hasFocus) {

                                                         }
                                                     }
        );

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                                              @Override
                                              public boolean onQueryTextSubmit(String s) {
                                                  return false;
                                              }

                                              @Override
                                              public boolean onQueryTextChange(String s) {
                                                  // Trimming means a query of only spaces acts as
                                                  // empty and restores every row.
                                                  mCustomAdapter.filter(s.trim());
                                                  mListView.invalidate();
                                                  return true;
                                              }
                                          }
        );

        MenuItemCompat.setOnActionExpandListener(searchItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Returning true lets the search item collapse. The expand callback below
                        // likewise allows expanding.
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
        // The search item's tap is consumed here; its expanded action view does the searching.
        if (id == R.id.action_search) {
            return true;
        } else if (id == android.R.id.home) {
            // Up just finishes this activity and returns to whatever screen started it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * mData is the live list the ListView reads, and arrayList is the complete set captured at
     * construction that filter draws from.
     */
    private class CustomAdapter extends BaseAdapter {
        private List<RetailerList> mData;
        public Context context;
        ArrayList<RetailerList> arrayList;

        private CustomAdapter(List<RetailerList> data, Context context) {
            this.mData = data;
            this.context = context;
            arrayList = new ArrayList<>();
            arrayList.addAll(mData);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position index rather than the RetailerList at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Rows are inflated only when no recycled view is offered; the ViewHolder tag then
                // saves repeated findViewById calls.
                convertView = getLayoutInflater().inflate(R.layout.dialog_merchant_list, null);
                holder = new ViewHolder();
                holder.mOutletName = convertView.findViewById(R.id.merchant_outlet_name);
                holder.mRID = convertView.findViewById(R.id.merchant_rid);
                holder.mAmount = convertView.findViewById(R.id.merchant_amount);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mOutletName.setText(mData.get(position).getRetailerOutletName());
            holder.mRID.setText(mData.get(position).getRetailerCode());
            // The amount is shown as stored, after the tk_msg string and one space, with no number
            // formatting.
            holder.mAmount.setText(getString(R.string.tk_msg) + " " + mData.get(position).getRetailerAmount());

            return convertView;
        }

        private class ViewHolder {
            TextView mOutletName, mRID, mAmount;
        }


        /**
         * The query is lowercased with the English locale, then matched as a substring against the
         * lowercased outlet name, the lowercased retailer code, or the raw amount. The else-if
         * chain adds a row at most once. For example, "12" keeps a row with code "R12" or amount
         * "1250". An empty query restores every row in snapshot (sorted) order.
         */
        private void filter(String charText) {
            charText = charText.toLowerCase(Locale.ENGLISH);
            mData.clear();
            if (charText.length() == 0) {
                mData.addAll(arrayList);
            } else {
                for (RetailerList retailer : arrayList) {
                    if (charText.length() != 0 && retailer.getRetailerOutletName().toLowerCase(Locale.ENGLISH).contains(charText)) {
                        mData.add(retailer);
                    } else if (charText.length() != 0 && retailer.getRetailerCode().toLowerCase(Locale.ENGLISH).contains(charText)) {
                        mData.add(retailer);
                    } else if (charText.length() != 0 && retailer.getRetailerAmount().contains(charText)) {
                        mData.add(retailer);
                    }
                }
            }
            // Tells the ListView the count and rows changed so it redraws from the rebuilt mData.
            notifyDataSetChanged();
        }
    }
}
