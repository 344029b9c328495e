/*
 * Lists CO rows from an adapter owned by MerchantBkashBalanceActivity. When a row is tapped, it
 * posts that row's CO id with gateway id 1 to a server URL on a background task. At most one
 * request runs at a time: checkRequest returns early while mCheckRequestTask is set, and the task
 * clears that field when it finishes or is cancelled. A response with Status "200" and a non-empty
 * RIDWiseGatewayBalance array is stored as a string in MerchantListBkashActivity.MERCHANT_DATA,
 * and that activity is opened. Any other outcome shows a snackbar with the server message or a
 * stock error.
 */
package com.bellara.paywell.servicedelivery.activity.payment.bkash.fragment;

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
import com.bellara.paywell.servicedelivery.activity.payment.bkash.MerchantBkashBalanceActivity;
import com.bellara.paywell.servicedelivery.activity.payment.bkash.MerchantListBkashActivity;
import com.bellara.paywell.servicedelivery.app.AppHandler;
import com.bellara.paywell.servicedelivery.utils.ConnectionDetector;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class COFragment extends Fragment {

    AppHandler mAppHandler;
    RelativeLayout mRelativeLayout;
    private ConnectionDetector mCd;
    /**
     * Non-null only while a request is in flight. It is the lock that stops a second tap from
     * starting a parallel request.
     */
    private CheckRequestTask mCheckRequestTask = null;
    /**
     * JSON keys read from the response: the array passed on, the status compared with "200", and
     * the message shown on failure.
     */
    private static final String TAG_RESPONSE_MERCHANT_LIST_ARRAY = "RIDWiseGatewayBalance";
    private static final String TAG_RESPONSE_STATUS = "Status";
    private static final String TAG_RESPONSE_MESSAGE = "StatusName";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_gateway_co_wise, container, false);
        mAppHandler = new AppHandler(getContext());
        mCd = new ConnectionDetector(getContext());
        mRelativeLayout = mView.findViewById(R.id.fragment_co);
        ListView mCOListView = mView.findViewById(R.id.listView_co);
        // The adapter is a static field of MerchantBkashBalanceActivity. Row positions must line
        // up with mCOWiseList, because the tapped position is used to look up the CO id.
        mCOListView.setAdapter(MerchantBkashBalanceActivity.mCOCustomAdapter);
        mCOListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                checkRequest(position);
            }
        });
        return mView;
    }

    /**
     * Needs the views from onCreateView, since both branches use mRelativeLayout, and the task
     * indexes the shared CO list by position. Taps during a pending request are dropped silently.
     * With no connection no task is created, so the slot stays free for a retry.
     */
    public void checkRequest(int position) {

        if (mCheckRequestTask != null) {
            return;
        }

        if (mCd.isConnectingToInternet()) {
            mCheckRequestTask = new CheckRequestTask(getString(R.string.gateway_merchant_list_co_wise_url), position);
            mCheckRequestTask.execute((Void) null);
        } else {
            // Snackbars in this file share one style: white action text on a #5d99c4 background.
            Snackbar snackbar = Snackbar.make(mRelativeLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }
    }

    private class CheckRequestTask extends AsyncTask<Void, Intent, String> {

        private final String mURL;
        private final int mPosition;
        /**
         * Created in onPreExecute on the UI thread and dismissed in onPostExecute or onCancelled.
         */
        ProgressDialog progress;

        CheckRequestTask(String url, int position) {
            mURL = url;
            mPosition = position;
        }

        @Override
        protected void onPreExecute() {

            progress = ProgressDialog.show(getContext(), "",
                    getString(R.string.loading_msg), true);

            progress.show();
        }

        @Override
        protected String doInBackground(Void... args) {
            try {
                // Building Parameters
                URL url = new URL(mURL);
                // Form-style body, e.g. CO id 42 gives "collectorId=42&gatewayId=1". The position
                // is read on the worker thread, so the shared list must still hold that index when
                // the task runs.
                String params = "collectorId=" + MerchantBkashBalanceActivity.mCOWiseList.get(mPosition).getCOId() + "&" + "gatewayId=" + 1;

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                // Both timeouts are 300000 ms, five minutes each.
                conn.setReadTimeout(300000);
                conn.setConnectTimeout(300000);
                conn.getOutputStream().write(params.getBytes("UTF-8"));
                conn.getInputStream();
                conn.connect();

                InputStreamReader bksReader = new InputStreamReader(conn.getInputStream());
                BufferedReader bksBufferedReader = new BufferedReader(bksReader);

                // Lines are joined without separators, which leaves JSON intact because line
                // breaks there are only whitespace.
                StringBuilder json = new StringBuilder();
                String tmp = null;
                while ((tmp = bksBufferedReader.readLine()) != null) {
                    json.append(tmp);
                }

                bksBufferedReader.close();
                bksReader.close();

                return json.toString();

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String json) {

            // Cleared first so the next tap can start a request even if the fragment has been
            // detached. When isAdded is false, the method stops before touching views or starting
            // activities.
            mCheckRequestTask = null;
            if (!isAdded()) return;
            progress.dismiss();

            try {

                JSONObject jsonObject = new JSONObject(json);
                // getString turns a numeric 200 into "200" as well, so either form of the status
                // passes this test.
                if (jsonObject.getString(TAG_RESPONSE_STATUS).equalsIgnoreCase("200")) {
                    JSONArray jsonArray = jsonObject.getJSONArray(TAG_RESPONSE_MERCHANT_LIST_ARRAY);
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // The array reaches the next screen through this static field, not an
                        // Intent extra, so it is set before startActivity.
                        MerchantListBkashActivity.MERCHANT_DATA = jsonArray.toString();
                        startActivity(new Intent(getContext(), MerchantListBkashActivity.class));
                    } else {
                        Snackbar snackbar = Snackbar.make(mRelativeLayout, R.string.no_data_found_error_msg, Snackbar.LENGTH_LONG);
                        snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                        snackbar.show();
                    }
                } else {
                    // A missing StatusName key throws here and falls into the catch, which shows
                    // the generic error instead.
                    String statusMessage = jsonObject.getString(TAG_RESPONSE_MESSAGE);
                    Snackbar snackbar = Snackbar.make(mRelativeLayout, statusMessage, Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                    snackbar.show();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Snackbar snackbar = Snackbar.make(mRelativeLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
                snackbar.show();
            }
        }

        @Override
        protected void onCancelled() {
            mCheckRequestTask = null;
            progress.dismiss();
        }
    }
}
