/*
 * Shows a list of collection officers and, when a row is tapped, posts that officer's id to a
 * server and opens MerchantListSmeActivity with the returned merchant array. Both the list's
 * adapter and its backing list are static fields of MerchantSmeBalanceActivity, so that activity
 * must have filled them before this fragment is used. A tap goes through checkRequest, which
 * starts CheckRequestTask; the task does the HTTP POST off the main thread and handles the JSON in
 * onPostExecute. The field mCheckRequestTask is the shared guard: it is non-null while a request
 * runs and is cleared when the task finishes or is cancelled.
 */
package com.bellara.paywell.servicedelivery.activity.payment.sme.fragment;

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
import com.bellara.paywell.servicedelivery.activity.payment.sme.MerchantListSmeActivity;
import com.bellara.paywell.servicedelivery.activity.payment.sme.MerchantSmeBalanceActivity;
import com.bellara.paywell.servicedelivery.app.AppHandler;
import com.bellara.paywell.servicedelivery.utils.ConnectionDetector;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class COFragment extends Fragment {

    private static final String TAG_RESPONSE_STATUS = "Status";
    private static final String TAG_RESPONSE_MESSAGE = "StatusName";
    private static final String TAG_RESPONSE_MERCHANT_LIST_ARRAY = "RIDWiseGatewayBalance";
    /**
     * Holds the running request task, or null when idle; checkRequest refuses to start a second
     * request while this is set, so repeated taps during a request start nothing.
     */
    private CheckRequestTask mCheckRequestTask = null;
    AppHandler mAppHandler;
    RelativeLayout mRelativeLayout;
    private ConnectionDetector mCd;

    public COFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_gateway_co_wise, container, false);
        mAppHandler = new AppHandler(getContext());
        mCd = new ConnectionDetector(getContext());
        mRelativeLayout = rootView.findViewById(R.id.fragment_co);
        ListView listView = rootView.findViewById(R.id.listView_co);
        // The adapter is the static instance owned by MerchantSmeBalanceActivity, not one created
        // here, so the rows shown are whatever that activity put in it.
        listView.setAdapter(MerchantSmeBalanceActivity.mCOCustomAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position is also used as an index into
                // MerchantSmeBalanceActivity.mCOWiseList, so the adapter and that list
                // must stay in the same order.
                checkRequest(i);
            }
        });
        return rootView;
    }

    /**
     * Starts a lookup for the officer at the given list position, or does nothing if one is
     * already running. Without a connection it only shows a snackbar and creates no task, so the
     * guard stays null and the next tap can retry.
     */
    public void checkRequest(int position) {

        if (mCheckRequestTask != null) {
            return;
        }

        if (mCd.isConnectingToInternet()) {
            mCheckRequestTask = new CheckRequestTask(getString(R.string.gateway_merchant_list_co_wise_url), position);
            mCheckRequestTask.execute((Void) null);
        } else {
            Snackbar snackbar = Snackbar.make(mRelativeLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }
    }

    /**
     * Runs one POST for one list position: onPreExecute shows a progress dialog, doInBackground
     * returns the raw response body or null on any failure, and onPostExecute parses it on the
     * main thread.
     */
    private class CheckRequestTask extends AsyncTask<Void, Intent, String> {
        private final String mURL;
        private final int mPosition;
        ProgressDialog progressDialog;

        CheckRequestTask(String url, int position) {
            mURL = url;
            mPosition = position;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getContext(), "", getString(R.string.loading_msg), true);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String data = null;
            try {
                URL url = new URL(mURL);
                // The body is form-style text built from the officer id at mPosition and a gateway
                // id fixed at 4; mPosition must still be a valid index into mCOWiseList when this
                // runs on the background thread.
                String urlParam = "collectorId=" + MerchantSmeBalanceActivity.mCOWiseList.get(mPosition).getCOId() + "&gatewayId=" + 4;
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();

                urlConn.setRequestMethod("POST");
                // Both timeouts are 300000 ms, that is five minutes each.
                urlConn.setReadTimeout(300000);
                urlConn.setConnectTimeout(300000);
                byte[] requestParamBytes = urlParam.getBytes("UTF-8"); //urlParam is just a string with parameters to send
                OutputStream outputStream = urlConn.getOutputStream();
                outputStream.write(requestParamBytes); //Write the bytes in request body
                urlConn.getInputStream();
                //Connect to server
                urlConn.connect();

                InputStreamReader streamReader = new InputStreamReader(urlConn.getInputStream());
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String mString;
                while ((mString = reader.readLine()) != null) {
                    stringBuilder.append(mString);
                }

                reader.close();
                streamReader.close();
                data = stringBuilder.toString();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared before the attachment check so that a later tap can start a new request even
            // when this method returns early.
            mCheckRequestTask = null;
            if (!isAdded()) return;
            progressDialog.dismiss();
            try {

                // A null result from a failed request makes this constructor throw, sending
                // control to the catch block and its generic error message.
                JSONObject jsonObject = new JSONObject(result);
                // Status is compared as text; only "200" counts as success, and any other value
                // shows the server's StatusName message.
                if (jsonObject.getString(TAG_RESPONSE_STATUS).equalsIgnoreCase("200")) {
                    JSONArray jsonArray = jsonObject.getJSONArray(TAG_RESPONSE_MERCHANT_LIST_ARRAY);

                    if (jsonArray != null && jsonArray.length() > 0) {
                        // The array reaches the next screen through a static string field rather
                        // than Intent extras, and it is written before startActivity.
                        MerchantListSmeActivity.MERCHANT_DATA = jsonArray.toString();

                        Intent intent = new Intent(getContext(), MerchantListSmeActivity.class);
                        startActivity(intent);
                    } else {
                        Snackbar snackbar = Snackbar.make(mRelativeLayout, R.string.no_data_found_error_msg, Snackbar.LENGTH_LONG);
                        snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                        snackbar.show();
                    }
                } else {
                    // If StatusName is absent, getString throws and the catch block shows the
                    // generic message instead.
                    String mError = jsonObject.getString(TAG_RESPONSE_MESSAGE);
                    Snackbar snackbar = Snackbar.make(mRelativeLayout, mError, Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                    snackbar.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Snackbar snackbar = Snackbar.make(mRelativeLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                snackbar.show();
            }
        }

        @Override
        protected void onCancelled() {
            // Clearing the guard here too keeps a cancelled request from blocking all later taps.
            mCheckRequestTask = null;
            progressDialog.dismiss();
        }
    }
}
