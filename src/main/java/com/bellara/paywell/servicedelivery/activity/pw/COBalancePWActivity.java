/*
 * Lists collectors with their balances, parsed from the JSON array text in the static
 * COLLECTOR_DATA, sorted by name and searchable by name. onCreate finds the layout and list views,
 * then initializeData fills the static mCOList and binds it to CustomAdapter. The adapter's filter
 * rewrites that same list from a snapshot copy. Back and Up both open PWBalanceActivity and close
 * this screen.
 */
package com.bellara.paywell.servicedelivery.activity.pw;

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
import com.bellara.paywell.servicedelivery.activity.pw.model.COList;
import com.google.android.material.snackbar.Snackbar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class COBalancePWActivity extends AppCompatActivity {

    /**
     * Only the id, name and balance are read into each COList; a missing key throws and stops
     * parsing at that element.
     */
    private static final String TAG_RESPONSE_CO_ID = "id";
    private static final String TAG_RESPONSE_CO_NAME = "full_name";
    private static final String TAG_RESPONSE_CO_AMOUNT = "balance";

    ConstraintLayout mConstrainLayout;
    ListView mListViewCOBalance;
    private CustomAdapter mCustomAdapter;

    /**
     * Static, so initializeData clears it first. It is also the adapter's live list, which filter
     * changes.
     */
    public static ArrayList<COList> mCOList = new ArrayList<>();
    /**
     * Must hold JSON array text before onCreate calls initializeData.
     */
    public static String COLLECTOR_DATA;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_co_balance_pw);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("CO Balance");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Looked up before initializeData so that the error Snackbar has an anchor view and the
        // adapter has a list view to attach to.
        mConstrainLayout = findViewById(R.id.constrainLayout);
        mListViewCOBalance = findViewById(R.id.listView_co_balance);
        initializeData();
    }


    public void initializeData(){
        mCOList.clear();
        try {
            JSONArray jsonArray = new JSONArray(COLLECTOR_DATA);

            for (int i = 0; i < jsonArray.length(); i++){
                COList mCoList = new COList();
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                mCoList.setCOId(jsonObject.getString(TAG_RESPONSE_CO_ID).trim());
                mCoList.setCOName(jsonObject.getString(TAG_RESPONSE_CO_NAME).trim());
                mCoList.setCOAmount(jsonObject.getString(TAG_RESPONSE_CO_AMOUNT).trim());
                mCOList.add(mCoList);
            }
        } catch (Exception e) {
            // A failure keeps the rows parsed before it, shows a Snackbar, and the partial list is
            // still sorted and shown.
            e.printStackTrace();
            Snackbar snackbar = Snackbar.make(mConstrainLayout,
                    R.string.exception_error_msg,
                    Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View snackView = snackbar.getView();
            snackView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }
        // Sort by CO name
        Collections.sort(mCOList, new Comparator<COList>() {
            @Override
            public int compare(COList lhs, COList rhs) {
                // Orders by name, ignoring case. Equal names keep their input order because
                // Collections.sort is stable.
                return lhs.getCOName().compareToIgnoreCase(rhs.getCOName());
            }
        });
        // The snapshot is taken after sorting, so an empty search restores the sorted order.
        mCustomAdapter = new CustomAdapter(mCOList, this);
        mListViewCOBalance.setAdapter(mCustomAdapter);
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
                // Each keystroke refilters with the trimmed text.
                mCustomAdapter.filter(newText.trim());
                mListViewCOBalance.invalidate();
                return true;
            }

            public boolean onQueryTextSubmit(String query) {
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
        } else if (id == android.R.id.home){
            // Up goes through onBackPressed so that both paths reach PWBalanceActivity.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Always starts PWBalanceActivity and finishes this screen, rather than popping back to
        // the previous one.
        Intent overViewIntent = new Intent(COBalancePWActivity.this, PWBalanceActivity.class);
        startActivity(overViewIntent);
        finish();
    }

    private class CustomAdapter extends BaseAdapter {
        private List<COList> mData;
        public Context context;
        ArrayList<COList> arrayList;

        private CustomAdapter(List<COList> data, Context context) {
            this.mData = data;
            this.context = context;

            arrayList = new ArrayList<>();
            arrayList.addAll(this.mData);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position rather than the COList.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;

            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.dialog_co_list, null);
                viewHolder = new ViewHolder();

                viewHolder.mCOName = view.findViewById(R.id.co_name);
                viewHolder.mCOAmount = view.findViewById(R.id.co_amount);
                view.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Every stored balance must parse as a double in the next lines. "#.00" gives two
            // decimals: 1250 becomes "1250.00" and 0.75 becomes ".75".
            DecimalFormat twoDecimals = new DecimalFormat("#.00");

            viewHolder.mCOName.setText(mData.get(i).getCOName());
            viewHolder.mCOAmount.setText(COBalancePWActivity.this.getString(R.string.tk_msg)+" " + twoDecimals.format(Double.parseDouble(mData.get(i).getCOAmount())));

            return view;
        }

        /**
         * An empty query restores every row from arrayList. Otherwise it keeps, in snapshot order,
         * the rows whose lowercased name contains the lowercased query. Locale.ENGLISH keeps case
         * folding fixed across device locales.
         */
        private void filter(String charText) {
            charText = charText.toLowerCase(Locale.ENGLISH);
            mData.clear();

            if (charText.length() == 0) {
                mData.addAll(arrayList);
            } else {
                for (COList co : arrayList) {
                    if (charText.length() != 0 && co.getCOName().toLowerCase(Locale.ENGLISH).contains(charText)) {
                        mData.add(co);
                    }
                }
            }
            // Makes the ListView redraw from the refilled mData.
            notifyDataSetChanged();
        }

        private class ViewHolder {
            TextView mCOName;
            TextView mCOAmount;
        }
    }
}
