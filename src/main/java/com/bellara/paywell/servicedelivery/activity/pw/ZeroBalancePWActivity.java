/*
 * Shows a searchable, filterable list of retailers parsed from a JSON array string that must be
 * placed in the static PW_ZERO_BALANCE_DATA before this activity starts. onCreate binds the views,
 * then initializeData parses each array element into a RetailerList, collects the distinct
 * collector names and hands the list to CustomAdapter. The search box, the collector dialog and
 * the floating button all call CustomAdapter.filter. That method rebuilds the shown rows from a
 * snapshot the adapter took when it was built. Both the back key and the up arrow start
 * PWBalanceActivity and finish this one.
 */
package com.bellara.paywell.servicedelivery.activity.pw;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.MenuItemCompat;

import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.activity.pw.model.RetailerList;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZeroBalancePWActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read once by initializeData. If the text is malformed, parsing throws, so the list shows
     * only the retailers parsed before the failure, plus an error snackbar.
     */
    public static String PW_ZERO_BALANCE_DATA;
    ConstraintLayout mConstrainLayout;
    ListView mListViewZeroBalance;
    /**
     * The list is static, so it outlives the activity. The adapter also uses this same object as
     * its live row list, which means filtering clears and refills it in place.
     */
    public static ArrayList<RetailerList> mMerchantList = new ArrayList<>();
    /**
     * Distinct collector names in first-seen order, without the text "null". They feed the filter
     * dialog.
     */
    public static ArrayList<String> mCollectorNames = new ArrayList<>();
    /**
     * One collector name per parsed retailer, duplicates included. It is used only to derive
     * mCollectorNames.
     */
    public static ArrayList<String> mAllCollectorNames = new ArrayList<>();
    /**
     * Keys read from each array element. getString throws if any of them is missing, which stops
     * the rest of the parse.
     */
    private static final String TAG_RESPONSE_RETAILER_CODE = "retailer_code";
    private static final String TAG_RESPONSE_RETAILER_CO_NAME = "Collector";
    private static final String TAG_RESPONSE_RETAILER_LAST_TRX_DATE = "LastSuccesfullTransactionDate";
    private CustomAdapter mCustomAdapter;
    FloatingActionButton fab;
    Button btnFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_zero_balance);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Zero PW Balance");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mConstrainLayout = findViewById(R.id.constrainLayout);
        mListViewZeroBalance = findViewById(R.id.listView_zero_balance);
        btnFilter = findViewById(R.id.filter_btn);
        btnFilter.setOnClickListener(this);
        fab = findViewById(R.id.fab_btn);
        initializeData();
    }

    public void initializeData() {
        // All three static lists are cleared first, so a second run does not append to the
        // previous run's data.
        mMerchantList.clear();
        mCollectorNames.clear();
        mAllCollectorNames.clear();
        try {
            JSONArray mMerchantListArray = new JSONArray(PW_ZERO_BALANCE_DATA);
            for (int i = 0; i < mMerchantListArray.length(); i++) {
                RetailerList retailer = new RetailerList();
                JSONObject json = mMerchantListArray.getJSONObject(i);
                // Values are trimmed. A JSON null comes back from getString as the text "null",
                // which getView later turns into "Not assigned" or "Never".
                retailer.setRetailerId(json.getString(TAG_RESPONSE_RETAILER_CODE).trim());
                retailer.setRetailerCOName(json.getString(TAG_RESPONSE_RETAILER_CO_NAME).trim());
                retailer.setRetailerLastTrxDate(json.getString(TAG_RESPONSE_RETAILER_LAST_TRX_DATE).trim());
                mMerchantList.add(retailer);
                mAllCollectorNames.add(json.getString(TAG_RESPONSE_RETAILER_CO_NAME).trim());
            }
            // Example: collector names ["A", "null", "A", "B"] give ["A", "B"]. The contains check
            // drops repeats, and the "null" test drops unassigned retailers.
            for (String item : mAllCollectorNames) {
                if (!mCollectorNames.contains(item) && !(item.equalsIgnoreCase("null"))) {
                    mCollectorNames.add(item);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // On failure the adapter is still installed below, with whatever rows were parsed
            // before the exception.
            final Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            snackbar.getView().setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }
        //Set adapter data. Add mMerchantList to adapter
        mCustomAdapter = new CustomAdapter(mMerchantList, this);
        // The adapter keeps mMerchantList as its live list and copies it once as the full
        // snapshot, so it must be created after parsing has finished.
        mListViewZeroBalance.setAdapter(mCustomAdapter);

        // Filtering with empty text restores every retailer from the snapshot, clearing a
        // collector filter. The button then hides until a collector is picked again.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomAdapter.filter("");
                fab.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat
                .getActionView(searchItem);

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        // Each keystroke re-filters immediately, so the list narrows as the user types.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                //user typed
                // The text is trimmed, so whitespace alone counts as empty and shows every
                // retailer.
                mCustomAdapter.filter(newText.trim());
                mListViewZeroBalance.invalidate();
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling, since
                // filtering already ran on each change.
                return false;
            }
        });

        // Both callbacks return true so the search action view is allowed to expand and collapse
        // normally.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            public boolean onMenuItemActionCollapse(MenuItem item) {
                //user click off
                return true; // Return true to collapse action view
            }

            public boolean onMenuItemActionExpand(MenuItem item) {
                //user click on
                return true; // Return true to expand action view
            }
        });
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item is consumed here because its SearchView handles expansion itself.
        if (item.getItemId() == R.id.action_search) {
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // The up arrow reuses onBackPressed, so both exits lead to the same screen.
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // A new PWBalanceActivity is started explicitly and this one is finished, instead of
        // returning to whatever was below on the stack.
        startActivity(new Intent(ZeroBalancePWActivity.this, PWBalanceActivity.class));
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.filter_btn) {
            //Alert Dialog
            final AlertDialog.Builder builder = new AlertDialog.Builder(ZeroBalancePWActivity.this);
            builder.setTitle(R.string.select_one_msg);
            // Dialog rows come from mCollectorNames, so unassigned retailers cannot be chosen as a
            // filter.
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(ZeroBalancePWActivity.this, android.R.layout.select_dialog_singlechoice);
            for (int i = 0; i < mCollectorNames.size(); i++) {
                arrayAdapter.add(mCollectorNames.get(i));
            }
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String selectedItem = arrayAdapter.getItem(which);
                    //Filter here with name
                    Log.i("Selected Item : ", selectedItem);
                    // The chosen name goes through the general substring filter. Example: picking
                    // "Ali" also keeps retailers of collector "Alim", because "alim" contains
                    // "ali". A retailer whose id or date contains the name would match too.
                    mCustomAdapter.filter(selectedItem);
                    // The button is shown so the user can clear the collector filter.
                    fab.setVisibility(View.VISIBLE);
                }
            });
            // Both buttons only dismiss, because the filter is applied as soon as a row is tapped.
            builder.setPositiveButton(R.string.okay_btn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * mData is the list currently shown, the same object passed in. arrayList is a private copy of
     * all rows taken at construction, and filter rebuilds mData from it.
     */
    private class CustomAdapter extends BaseAdapter {

        private List<RetailerList> mData;
        public Context context;
        ArrayList<RetailerList> arrayList;

        private CustomAdapter(List<RetailerList> Data, Context context) {
            this.mData = Data;
            this.context = context;
            arrayList = new ArrayList<>();
            this.arrayList.addAll(mData);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the retailer. getView reads rows straight from
            // mData.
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
                // The ViewHolder stored in the tag caches the three TextViews, so recycled rows
                // skip the findViewById lookups.
                convertView = getLayoutInflater().inflate(R.layout.dialog_zero_balance_merchant, null);
                holder = new ViewHolder();
                holder.mMerchantID = convertView.findViewById(R.id.merchant_code);
                holder.mMerchantCOName = convertView.findViewById(R.id.merchant_co_name);
                holder.mMerchantLastTrxDate = convertView.findViewById(R.id.last_trx_date);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mMerchantID.setText(mData.get(position).getRetailerId());
            if (!mData.get(position).getRetailerCOName().equalsIgnoreCase("null")) {
                holder.mMerchantCOName.setText(mData.get(position).getRetailerCOName());
            } else {
                holder.mMerchantCOName.setText("Not assigned");
            }
            // The text colour is set in both branches because rows are recycled. Otherwise a
            // reused row could keep the red "Never" colour.
            if (!mData.get(position).getRetailerLastTrxDate().equalsIgnoreCase("null")) {
                holder.mMerchantLastTrxDate.setText(mData.get(position).getRetailerLastTrxDate());
                holder.mMerchantLastTrxDate.setTextColor(Color.parseColor("#737373"));
            } else {
                holder.mMerchantLastTrxDate.setText("Never");
                holder.mMerchantLastTrxDate.setTextColor(Color.parseColor("#ff471a"));
            }
            return convertView;
        }

        private class ViewHolder {
            TextView mMerchantID;
            TextView mMerchantCOName;
            TextView mMerchantLastTrxDate;

        }

        //Filter by retailer id, collector name or last transaction date
        private void filter(String charText) {
            // Lower-casing with Locale.ENGLISH keeps matching independent of the device locale,
            // for example Turkish dotted i rules.
            String charText1 = charText.toLowerCase(Locale.ENGLISH);
            // Clearing mData also empties mMerchantList, since they are the same list.
            mData.clear();
            // Empty text restores all rows in their original order.
            if (charText.length() == 0) {
                mData.addAll(arrayList);
            } else {
                for (RetailerList rl : arrayList) {
                    // The else-if chain adds each retailer at most once. It checks id, then
                    // collector, then date. Example: query "05" matches id "R0051" in the first
                    // branch, and the other two tests are skipped.
                    if (charText1.length() != 0 && rl.getRetailerId().toLowerCase(Locale.ENGLISH).contains(charText1)) {
                        mData.add(rl);
                    } else if (charText1.length() != 0 && rl.getRetailerCOName().toLowerCase(Locale.ENGLISH).contains(charText1)) {
                        mData.add(rl);
                    } else if (charText1.length() != 0 && rl.getRetailerLastTrxDate().toLowerCase(Locale.ENGLISH).contains(charText1)) {
                        mData.add(rl);
                    }
                }
            }
            // The ListView then re-reads getCount and getView for the new contents.
            notifyDataSetChanged();
        }
    }
}
