/*
 * Shows merchant wallet balances in two tabs, one row per CO and one row per retailer.
 * initializeData parses two static JSON strings into two static lists, sorts each by name, and
 * builds the two adapters, which are kept in public static fields reachable from outside the
 * activity. initializeData runs before the pager is set up, so both adapters exist by the time the
 * CO Wise and RID Wise fragments are added. The tab listener stores the current tab index in
 * tabPosition, and the search listener uses it to choose which adapter to filter. Both Up and Back
 * start PWBalanceActivity and finish this one.
 */
package com.bellara.paywell.servicedelivery.activity.pw;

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
import com.bellara.paywell.servicedelivery.activity.pw.fragment.COFragment;
import com.bellara.paywell.servicedelivery.activity.pw.fragment.RIDFragment;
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

public class MerchantWalletBalanceActivity extends AppCompatActivity {
    private ViewPagerAdapter viewPagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * JSON array text for the CO tab; it must be set before onCreate, since initializeData reads
     * it there.
     */
    public static String CO_WISE_RETAILER_DATA;
    private static final String TAG_RESPONSE_CO_ID = "Coid";
    private static final String TAG_RESPONSE_CO_NAME = "CoFullName";
    private static final String TAG_RESPONSE_CO_TOTAL_OUTLET = "CoTotalOutlet";
    private static final String TAG_RESPONSE_CO_MERCHANT_PW_BALANCE = "CoMarchentBalance";
    /**
     * JSON array text for the retailer tab; it is parsed only if the CO text parsed without
     * throwing.
     */
    public static String RID_WISE_RETAILER_DATA;
    private static final String TAG_RESPONSE_RID_NAME_OF_OUTLET = "name_of_outlet";
    private static final String TAG_RESPONSE_RID_AMOUNT = "balance";
    /**
     * This key is read into the retailer id field, not the retailer code field.
     */
    private static final String TAG_RESPONSE_RID_RETAILER_CODE = "retailer_code";
    public static ArrayList<COList> mCOWiseList = new ArrayList<>();
    public static ArrayList<RetailerList> mRetailerListRIDWise = new ArrayList<>();
    /**
     * Starts at 0, so searches filter the CO Wise tab until a tab event changes it.
     */
    int tabPosition;
    public static MerchantWalletBalanceActivity.COCustomAdapter mCOCustomAdapter;
    public static MerchantWalletBalanceActivity.RIDCustomAdapter mRIDCustomAdapter;
    private RelativeLayout mRelativeLayout;
    /**
     * Placeholder for a balance the server sent as JSON null. It has no space after the currency
     * text, unlike formatted amounts.
     */
    private String forNullBalance;
    /**
     * Placeholder outlet count shown when the server sent null.
     */
    private String forNullMerchant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_wallet_balance);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Merchant Balance");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
        }
        // Found before initializeData because its catch block anchors the snackbar on this layout.
        mRelativeLayout = findViewById(R.id.relativeLayout);
        initializeData();

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFragments(new COFragment(), "CO Wise");
        viewPagerAdapter.addFragments(new RIDFragment(), "RID Wise");
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.white, getTheme()));
        } else {
            //noinspection deprecation
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.white));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabPosition = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // TabLayout reports the old tab as unselected before it reports the new tab as
                // selected, so tabPosition still ends on the newly selected tab.
                tabPosition = tab.getPosition();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                tabPosition = tab.getPosition();
            }
        });
    }

    /*
        Parses the CO wise and RID wise retailer data into the lists and builds their adapters.
        If parsing fails, an error snackbar is shown.
    */
    public void initializeData() {
        // The placeholders are set first so they exist even if parsing below throws.
        forNullBalance = getResources().getString(R.string.tk_msg) + "0.00";
        forNullMerchant = "0";
        // Both lists are static, so they are cleared to keep a repeated call from duplicating
        // rows.
        mCOWiseList.clear();
        mRetailerListRIDWise.clear();
        try {
            // If anything in the CO parsing throws, the retailer parsing below is skipped. The
            // retailer list then stays empty while the CO list keeps the rows parsed so far.
            JSONArray coArray = new JSONArray(CO_WISE_RETAILER_DATA);
            if (coArray.length() > 0) {
                for (int i = 0; i < coArray.length(); i++) {
                    COList list = new COList();
                    JSONObject jsonObject = coArray.getJSONObject(i);
                    // A JSON null value comes back from getString as the text "null", which the
                    // adapters check for before formatting.
                    list.setCOId(jsonObject.getString(TAG_RESPONSE_CO_ID).trim());
                    list.setCOName(jsonObject.getString(TAG_RESPONSE_CO_NAME).trim());
                    list.setCoMerchantNo(jsonObject.getString(TAG_RESPONSE_CO_TOTAL_OUTLET).trim());
                    list.setCoMerchantBalance(jsonObject.getString(TAG_RESPONSE_CO_MERCHANT_PW_BALANCE).trim());
                    mCOWiseList.add(list);
                }
            }

            JSONArray ridArray = new JSONArray(RID_WISE_RETAILER_DATA);
            if (ridArray.length() > 0) {
                for (int j = 0; j < ridArray.length(); j++) {
                    RetailerList list = new RetailerList();
                    JSONObject jsonObject = ridArray.getJSONObject(j);
                    list.setRetailerOutletName(jsonObject.getString(TAG_RESPONSE_RID_NAME_OF_OUTLET).trim());
                    list.setRetailerAmount(jsonObject.getString(TAG_RESPONSE_RID_AMOUNT).trim());
                    // retailer_code is stored as the retailer id; the RID adapter displays and
                    // searches it under that name.
                    list.setRetailerId(jsonObject.getString(TAG_RESPONSE_RID_RETAILER_CODE).trim());
                    mRetailerListRIDWise.add(list);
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

        // Both sorts run even after a parse failure, ordering whatever was parsed by name with
        // case ignored.
        Collections.sort(mCOWiseList, new Comparator<COList>() {
            @Override
            public int compare(COList lhs, COList rhs) {
                return lhs.getCOName().compareToIgnoreCase(rhs.getCOName());
            }
        });

        Collections.sort(mRetailerListRIDWise, new Comparator<RetailerList>() {
            @Override
            public int compare(RetailerList lhs, RetailerList rhs) {
                return lhs.getRetailerOutletName().compareToIgnoreCase(rhs.getRetailerOutletName());
            }
        });

        // Each adapter copies its list now as the full set its filter restores. Calling
        // initializeData again replaces both static adapters with new ones.
        mCOCustomAdapter = new MerchantWalletBalanceActivity.COCustomAdapter(mCOWiseList, MerchantWalletBalanceActivity.this);
        mRIDCustomAdapter = new RIDCustomAdapter(mRetailerListRIDWise, MerchantWalletBalanceActivity.this);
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
                                                     }
        );

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                                              @Override
                                              public boolean onQueryTextSubmit(String s) {
                                                  return false;
                                              }

                                              @Override
                                              public boolean onQueryTextChange(String s) {
                                                  // Index 0 is the CO Wise tab; any other index
                                                  // filters the retailer tab.
                                                  if (tabPosition == 0) {
                                                      mCOCustomAdapter.filter(s.trim());
                                                  } else {
                                                      mRIDCustomAdapter.filter(s.trim());
                                                  }
                                                  return true;
                                              }
                                          }
        );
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
        if (id == R.id.action_search) {
            return true;
        } else if (id == android.R.id.home) {
            // Up is routed through onBackPressed so both exits lead to the same place.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Opens PWBalanceActivity and closes this one, instead of returning to whichever screen is
        // underneath.
        startActivity(new Intent(MerchantWalletBalanceActivity.this, PWBalanceActivity.class));
        finish();
    }

    /**
     * Adapter for the RID wise retailer rows, shown with dialog_rid_wise_data.xml
     */
    public class RIDCustomAdapter extends BaseAdapter {
        /**
         * The same static list object the activity filled; filter clears and refills it in place.
         */
        private List<RetailerList> mData;
        public Context context;
        /**
         * Snapshot of every row taken at construction; filter copies matches from here.
         */
        ArrayList<RetailerList> arraylist;

        private RIDCustomAdapter(List<RetailerList> data, Context context) {
            this.mData = data;
            this.context = context;
            this.arraylist = new ArrayList<>();
            this.arraylist.addAll(this.mData);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position index, not the row object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MerchantWalletBalanceActivity.RIDCustomAdapter.ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.dialog_rid_wise_data, null);
                holder = new MerchantWalletBalanceActivity.RIDCustomAdapter.ViewHolder();
                holder.mRetailerID = convertView.findViewById(R.id.merchant_rid);
                holder.mRetailerName = convertView.findViewById(R.id.merchant_outlet);
                holder.mRetailerAmount = convertView.findViewById(R.id.merchant_amount);
                convertView.setTag(holder);
            } else {
                holder = (MerchantWalletBalanceActivity.RIDCustomAdapter.ViewHolder) convertView.getTag();
            }

            //For two digit after decimal value
            DecimalFormat decimalFormat = new DecimalFormat("#.00");

            holder.mRetailerID.setText(mData.get(position).getRetailerId());
            holder.mRetailerName.setText(mData.get(position).getRetailerOutletName());

            // A non-"null" amount is parsed and formatted to two decimals after the currency text.
            // "1234.5" shows as "1234.50", and "0.5" shows as ".50" because "#" prints no leading
            // zero.
            if (!mData.get(position).getRetailerAmount().equalsIgnoreCase("null")) {
                holder.mRetailerAmount.setText(getString(R.string.tk_msg) + " " + decimalFormat.format(Double.parseDouble(mData.get(position).getRetailerAmount())));
            } else {
                holder.mRetailerAmount.setText(forNullBalance);
            }

            return convertView;
        }

        private class ViewHolder {
            TextView mRetailerID, mRetailerName, mRetailerAmount;
        }

        /**
         * Filters the rows by outlet name or retailer id.
         *
         * @param charText the search query
         */
        private void filter(String charText) {
            // Matches the outlet name or the id, both lowercased, as a substring. The else-if
            // adds each row at most once, and an empty query restores every row.
            charText = charText.toLowerCase(Locale.ENGLISH);
            mData.clear();
            if (charText.length() == 0) {
                mData.addAll(arraylist);
            } else {
                for (RetailerList retailer : arraylist) {
                    if (charText.length() != 0 && retailer.getRetailerOutletName().toLowerCase(Locale.ENGLISH).contains(charText)) {
                        mData.add(retailer);
                    } else if (charText.length() != 0 && retailer.getRetailerId().toLowerCase(Locale.ENGLISH).contains(charText)) {
                        mData.add(retailer);
                    }
                }
            }
            // Redraws the list from the rebuilt mData.
            notifyDataSetChanged();
        }
    }

    /**
     * Adapter for the CO wise rows, shown with dialog_co_wise_data.xml
     */
    public class COCustomAdapter extends BaseAdapter {
        /**
         * Live list of CO rows shown in the CO tab; filter rewrites it in place.
         */
        private List<COList> mData;
        public Context context;
        /**
         * Every CO row as parsed and sorted, kept as the source for filtering.
         */
        ArrayList<COList> arraylist;

        private COCustomAdapter(List<COList> data, Context context) {
            this.mData = data;
            this.context = context;
            this.arraylist = new ArrayList<>();
            this.arraylist.addAll(this.mData);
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
            MerchantWalletBalanceActivity.COCustomAdapter.ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.dialog_co_wise_data, null);
                holder = new MerchantWalletBalanceActivity.COCustomAdapter.ViewHolder();
                holder.mCOName = convertView.findViewById(R.id.co_name);
                holder.mCOMerchant = convertView.findViewById(R.id.co_merchant);
                holder.mCOPWBalance = convertView.findViewById(R.id.co_pw_balance);
                convertView.setTag(holder);
            } else {
                holder = (MerchantWalletBalanceActivity.COCustomAdapter.ViewHolder) convertView.getTag();
            }

            //For two digit after decimal value
            DecimalFormat decimalFormat = new DecimalFormat("#.00");

            holder.mCOName.setText(mData.get(position).getCOName());
            // The outlet count is shown as the raw text from the server, or "0" if the server sent
            // null.
            if (!mData.get(position).getCoMerchantNo().equalsIgnoreCase("null")) {
                holder.mCOMerchant.setText(mData.get(position).getCoMerchantNo());
            } else {
                holder.mCOMerchant.setText(forNullMerchant);
            }

            if (!mData.get(position).getCoMerchantBalance().equalsIgnoreCase("null")) {
                // Same two-decimal formatting as the retailer rows. "250" shows as "250.00" after
                // the currency text and a space.
                holder.mCOPWBalance.setText(getString(R.string.tk_msg) + " " + decimalFormat.format(Double.parseDouble(mData.get(position).getCoMerchantBalance())));
            } else {
                holder.mCOPWBalance.setText(forNullBalance);
            }

            return convertView;
        }


        private class ViewHolder {
            TextView mCOName, mCOMerchant, mCOPWBalance;
        }


        /**
         * Filters the rows by CO name.
         *
         * @param charText the search query
         */
        private void filter(String charText) {
            // Only the CO name is searched, case-insensitively as a substring. "ra" keeps both
            // "Rahim" and "Karan", and balances and counts are never matched.
            charText = charText.toLowerCase(Locale.ENGLISH);
            mData.clear();
            if (charText.length() == 0) {
                mData.addAll(arraylist);
            } else {
                for (COList co : arraylist) {
                    if (charText.length() != 0 && co.getCOName().toLowerCase(Locale.ENGLISH).contains(charText)) {
                        mData.add(co);
                    }
                }
            }
            // Makes the CO tab's list redraw with the filtered rows.
            notifyDataSetChanged();
        }
    }
}
