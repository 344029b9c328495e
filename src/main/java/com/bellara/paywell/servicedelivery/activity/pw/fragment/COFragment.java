/*
 * Lists collectors using the adapter that MerchantWalletBalanceActivity holds statically. Tapping
 * a row posts that collector's id to a URL from resources, on an AsyncTask. If the response has
 * status 200 and a non-empty "RIDWiseBalance" array, the array text is stored in
 * MerchantListActivity.MERCHANT_DATA and that activity is opened. Other statuses show the server's
 * StatusName, and failures show a generic error. mCheckRequestTask is non-null only while a
 * request runs: checkRequest ignores taps in that state, and onPostExecute and onCancelled reset
 * it.
 */
package com.bellara.paywell.servicedelivery.activity.pw.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.activity.pw.MerchantListActivity;
import com.bellara.paywell.servicedelivery.activity.pw.MerchantWalletBalanceActivity;
import com.bellara.paywell.servicedelivery.app.AppHandler;
import com.bellara.paywell.servicedelivery.utils.ConnectionDetector;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class COFragment extends Fragment {

    /**
     * Keys of the JSON response object.
     */
    private static final String TAG_RESPONSE_MESSAGE = "StatusName";
    private static final String TAG_RESPONSE_STATUS = "Status";
    private static final String TAG_RESPONSE_MERCHANT_LIST_ARRAY = "RIDWiseBalance";
    AppHandler mAppHandler;
    private ConnectionDetector mCd;
    RelativeLayout mRelativeLayout;
    /**
     * Non-null while a request is in flight. It acts as the busy flag that checkRequest tests.
     */
    private CheckRequestTask mCheckRequestTask = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_co_wise, container, false);
        mAppHandler = new AppHandler(getContext());
        mCd = new ConnectionDetector(getContext());
        mRelativeLayout = v.findViewById(R.id.fragment_co);
        ListView mListViewCO = v.findViewById(R.id.listView_co);
        // Row positions must line up with MerchantWalletBalanceActivity.mCOWiseList, because
        // doInBackground looks up the collector id by the tapped position.
        mListViewCO.setAdapter(MerchantWalletBalanceActivity.mCOCustomAdapter);
        mListViewCO.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                checkRequest(position);
            }
        });
        return v;
    }

    public void checkRequest(int position) {
        // A tap made while a request is running is dropped, not queued.
        if (mCheckRequestTask != null) {
            return;
        }
        //Connection detector class
        if (mCd.isConnectingToInternet()) {
            //Task Start
            mCheckRequestTask = new CheckRequestTask(getString(R.string.pw_merchant_list_co_wise_url), position);
            // The tapped position travels in the task's constructor, so execute needs no
            // arguments.
            mCheckRequestTask.execute((Void) null);
        } else {
            // Snackbar Action
            final Snackbar snackbar = Snackbar.make(mRelativeLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            snackbar.getView().setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }
    }

    //Async Task to fetch the merchant list of the selected collector
    private class CheckRequestTask extends AsyncTask<Void, Intent, String> {

        private final String mURL;
        private final int mPosition;
        ProgressDialog progressDialog;

        CheckRequestTask(String url, int position) {
            this.mURL = url;
            mPosition = position;
        }

        @Override
        protected void onPreExecute() {
            // ProgressDialog.show already displays the indeterminate dialog.
            progressDialog = ProgressDialog.show(getContext(), "", getString(R.string.loading_msg), true);
            if (!getActivity().isFinishing())
                progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            StringBuilder stringBuilder;
            try {
                URL url = new URL(mURL);
                // Example: a collector id of 17 gives the request body "collectorId=17".
                String urlParams = "collectorId=" + MerchantWalletBalanceActivity.mCOWiseList.get(mPosition).getCOId();
                //create the connection object
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                // Both read and connect timeouts are 300000 ms, which is five minutes.
                con.setReadTimeout(300000); //set the read timeout
                con.setConnectTimeout(300000);
                OutputStream os = con.getOutputStream();
                os.write(urlParams.getBytes("UTF-8"));
                // getInputStream sends the request. A connection failure or error status makes it
                // throw, which lands in the catch and returns null.
                con.getInputStream();
                con.connect();

                InputStream input = con.getInputStream();
                InputStreamReader inputReader = new InputStreamReader(input);
                BufferedReader reader = new BufferedReader(inputReader);
                stringBuilder = new StringBuilder();
                String inputString;
                // Response lines are joined without separators, which still parses as JSON.
                while ((inputString = reader.readLine()) != null) {
                    stringBuilder.append(inputString);
                }
                reader.close();
                inputReader.close();
                return stringBuilder.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // A null result ends up in onPostExecute's catch, which shows the generic error
                // snackbar.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The flag is cleared before the isAdded check, so later taps still work. The check is
            // needed because snackbars and startActivity require the fragment to be attached.
            mCheckRequestTask = null;
            if (!isAdded()) return;
            progressDialog.dismiss();
            try {
                JSONObject json = new JSONObject(result);
                // getString turns a numeric status into text, so both 200 and "200" match.
                if (json.getString(TAG_RESPONSE_STATUS).equalsIgnoreCase("200")) {
                    //Merchant list array
                    JSONArray merchantArray = json.getJSONArray(TAG_RESPONSE_MERCHANT_LIST_ARRAY);
                    // An empty array shows the no-data message instead of opening an empty list.
                    if (merchantArray != null && merchantArray.length() > 0) {
                        //convert merchantArray to string
                        MerchantListActivity.MERCHANT_DATA = merchantArray.toString();
                        startActivity(new Intent(getContext(), MerchantListActivity.class));
                    } else {
                        // Snackbar Action
                        final Snackbar snackbar = Snackbar.make(mRelativeLayout, R.string.no_data_found_error_msg, Snackbar.LENGTH_LONG);
                        snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                        snackbar.getView().setBackgroundColor(Color.parseColor("#5d99c4"));
                        snackbar.show();
                    }
                } else {
                    // If StatusName is missing, getString throws and the generic error is shown
                    // instead.
                    String message = json.getString(TAG_RESPONSE_MESSAGE);
                    // Snackbar Action
                    final Snackbar snackbar = Snackbar.make(mRelativeLayout, message, Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                    snackbar.getView().setBackgroundColor(Color.parseColor("#5d99c4"));
                    snackbar.show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Snackbar Action
                final Snackbar snackbar = Snackbar.make(mRelativeLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                snackbar.getView().setBackgroundColor(Color.parseColor("#5d99c4"));
                snackbar.show();
            }
        }

        @Override
        protected void onCancelled() {
            // Cancellation also clears the busy flag, so the user can tap again.
            mCheckRequestTask = null;
            progressDialog.dismiss();
        }
    }
}
