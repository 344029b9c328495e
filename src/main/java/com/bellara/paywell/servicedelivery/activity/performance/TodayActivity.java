/*
 * Shows a searchable list of collector rows parsed from the JSON array text held in the static
 * COLLECTOR_DATA field, and opens a details dialog when a row is tapped. onCreate sets up the
 * action bar and calls initializeData, which parses each object into a COList, sorts the rows by
 * name and hands the static mCOList to CustomAdapter. The adapter keeps that same list as its live
 * data plus a snapshot copy, so the search box's filter rewrites mCOList in place and the click
 * handler reads the filtered rows by position. Back and Up both open PerformanceMenuActivity and
 * finish this screen.
 */
package com.bellara.paywell.servicedelivery.activity.performance;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.MenuItemCompat;

import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.activity.pw.model.COList;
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

public class TodayActivity extends AppCompatActivity {

    /**
     * These are the JSON keys read from each array element. getString throws if any one of them is
     * missing, which ends parsing at that element.
     */
    private static final String TAG_RESPONSE_CO_ID = "Coid";
    private static final String TAG_RESPONSE_CO_NAME = "CoFullName";
    private static final String TAG_RESPONSE_CO_AMOUNT = "CoBalance";
    private static final String TAG_RESPONSE_CO_ALLOCATION = "CoAlloction";
    private static final String TAG_RESPONSE_CO_SALES = "CoSales";
    private static final String TAG_RESPONSE_CO_TOTAL_OUTLET = "CoTotalOutlet";
    private static final String TAG_RESPONSE_CO_LAST_TRX = "CoLastSuccessTrx";

    AppHandler mAppHandler;
    ConstraintLayout mConstrainLayout;
    ListView mListViewCOPerformance;
    private ConnectionDetector mCd;
    private CustomAdapter mCustomAdapter;

    /**
     * Static, so it outlives the activity; initializeData clears it first so that a re-created
     * screen does not append duplicate rows. After setup it is also the adapter's live list and
     * changes with every filter call.
     */
    public static ArrayList<COList> mCOList = new ArrayList<>();
    /**
     * Must hold JSON array text before onCreate runs; initializeData parses it on each call and
     * nothing in this class writes it.
     */
    public static String COLLECTOR_DATA;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_today);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Today's Performance");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mAppHandler = new AppHandler(this);
        mCd = new ConnectionDetector(getApplicationContext());
        initializeData();
    }


    /**
     * Works in order: clear, parse, sort, then attach the adapter and click handler. The views are
     * looked up before the try block because the catch needs mConstrainLayout as the Snackbar
     * anchor.
     */
    public void initializeData(){
        mCOList.clear();

        mConstrainLayout = findViewById(R.id.constrainLayout);
        mListViewCOPerformance = findViewById(R.id.listView_co_performance);

        try {
            JSONArray receiveResponse = new JSONArray(COLLECTOR_DATA);

            for (int i = 0; i < receiveResponse.length(); i++){
                COList mCoList = new COList();
                JSONObject jsonObject = receiveResponse.getJSONObject(i);

                mCoList.setCOId(jsonObject.getString(TAG_RESPONSE_CO_ID).trim());
                mCoList.setCOName(jsonObject.getString(TAG_RESPONSE_CO_NAME).trim());
                mCoList.setCOAmount(jsonObject.getString(TAG_RESPONSE_CO_AMOUNT).trim());
                mCoList.setCoAllocation(jsonObject.getString(TAG_RESPONSE_CO_ALLOCATION).trim());
                mCoList.setCoSales(jsonObject.getString(TAG_RESPONSE_CO_SALES).trim());
                mCoList.setCoOutletNumber(jsonObject.getString(TAG_RESPONSE_CO_TOTAL_OUTLET).trim());
                mCoList.setCoLastTrxDate(jsonObject.getString(TAG_RESPONSE_CO_LAST_TRX).trim());
                mCOList.add(mCoList);
            }
        } catch (Exception e) {
            // A parse failure keeps the rows added before it, shows a Snackbar, and still goes on
            // to sort and display that partial list. For example, if the third of five elements
            // lacks "CoSales", only the first two rows appear.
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
                // The comparison ignores case, so names are ordered as if all were lowercase.
                // Equal names keep their input order because Collections.sort is stable.
                return lhs.getCOName().compareToIgnoreCase(rhs.getCOName());
            }
        });
        // The adapter takes its snapshot here, after sorting, so clearing the search restores the
        // sorted order.
        mCustomAdapter = new CustomAdapter(mCOList, this);
        mListViewCOPerformance.setAdapter(mCustomAdapter);

        mListViewCOPerformance.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(TodayActivity.this);
                // Position i indexes mCOList directly. That is the same list the adapter filters,
                // so i matches the row on screen even while a search is active. Each label and
                // value pair goes on its own line.
                alertDialog.setMessage(TodayActivity.this.getString(R.string.name) + " " + mCOList.get(i).getCOName() + "\n" + TodayActivity.this.getString(R.string.allocation) + " " + mCOList.get(i).getCoAllocation() + "\n" + TodayActivity.this.getString(R.string.sales) + " " + mCOList.get(i).getCoSales() + "\n" + TodayActivity.this.getString(R.string.outlet_number) + " " + mCOList.get(i).getCoOutletNumber() + "\n" + TodayActivity.this.getString(R.string.last_trx) + " " + mCOList.get(i).getCoLastTrxDate());
                alertDialog.setTitle(TodayActivity.this.getString(R.string.details_msg));
                alertDialog.setPositiveButton(R.string.okay_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = alertDialog.create();
                dialog.show();
                // Only the OK button or the back key closes the dialog; taps outside it are
                // ignored.
                dialog.setCanceledOnTouchOutside(false);



            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        getMenuInflater().inflate(R.menu.search_menu, menu);

        // Retrieve the SearchView and attach the search listeners
        final MenuItem item = menu.findItem(R.id.action_search);
        // This relies on the action_search item in search_menu having a SearchView action view,
        // since the listener calls below use it without a null check.
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(item);
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // Each keystroke refilters with the trimmed text, so leading or trailing spaces never
            // change the matches. Returning true marks the change as handled.
            public boolean onQueryTextChange(String newText) {
                mCustomAdapter.filter(newText.trim());
                mListViewCOPerformance.invalidate();
                return true;
            }

            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling; the filtering
                // has already happened while typing.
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
        // A tap on the search item itself is consumed here. Up is routed through onBackPressed so
        // both paths lead to the same screen.
        if (id == R.id.action_search) {
            return true;
        } else if (id == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Always starts PerformanceMenuActivity and closes this one, rather than popping back to
        // whatever screen was below.
        Intent overViewIntent = new Intent(TodayActivity.this, PerformanceMenuActivity.class);
        startActivity(overViewIntent);
        finish();
    }

    /**
     * mData is the list passed in and is mutated by filter. arrayList is a copy made at
     * construction; filter reads from it and never changes it.
     */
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
            // Returns the position rather than the COList; row data is read from the list
            // directly.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;

            // Rows are recycled. A new view is inflated, with its ViewHolder stored as the tag,
            // only when there is no view to reuse.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.dialog_co_list, null);
                viewHolder = new ViewHolder();

                viewHolder.mCOName = view.findViewById(R.id.co_name);
                viewHolder.mCOScore = view.findViewById(R.id.co_amount);
                view.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.mCOName.setText(mData.get(i).getCOName());
            // The second column shows the fixed label "Score" on every row, not a value from
            // COList.
            String score = "Score";

            viewHolder.mCOScore.setText(score);

            return view;
        }

        /**
         * Rebuilds mData from the snapshot. An empty query restores every row; otherwise it keeps
         * the rows whose lowercased name contains the lowercased query, so "ra" keeps "Library"
         * and "Rack".
         */
        private void filter(String charText) {
            // Locale.ENGLISH keeps case folding the same on every device locale, for both the
            // query and the names.
            charText = charText.toLowerCase(Locale.ENGLISH);
            mData.clear();

            if (charText.length() == 0) {
                mData.addAll(arrayList);
            } else {
                for (COList co : arrayList) {
                    if (co.getCOName().toLowerCase(Locale.ENGLISH).contains(charText)) {
                        mData.add(co);
                    }
                }
            }
            // Makes the ListView redraw from the refilled mData.
            notifyDataSetChanged();
        }

        private class ViewHolder {
            TextView mCOName;
            TextView mCOScore;
        }
    }
}
