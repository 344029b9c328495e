/*
 * Inflates the list layout and attaches the static adapter kept by MerchantWalletBalanceActivity.
 * The button stores that activity's static retailer data in BelowBalanceActivity.MERCHANT_DATA,
 * then starts BelowBalanceActivity. The data is handed over through static fields, with nothing in
 * the Intent, so the field is written before the start call.
 */
package com.bellara.paywell.servicedelivery.activity.pw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.activity.pw.BelowBalanceActivity;
import com.bellara.paywell.servicedelivery.activity.pw.MerchantWalletBalanceActivity;

/**
 * Lists every merchant's balance. The button opens the merchants at or below 1000.
 */
public class RIDFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rid_wise, container, false);
        ListView mListViewRID = v.findViewById(R.id.listView_rid);
        // Uses an adapter held statically by MerchantWalletBalanceActivity, which must exist
        // before this view is created.
        mListViewRID.setAdapter(MerchantWalletBalanceActivity.mRIDCustomAdapter);
        Button mBelowBalance = v.findViewById(R.id.below_balance_btn);
        mBelowBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the source field when tapped, so the next screen gets its value at that
                // moment, including null.
                BelowBalanceActivity.MERCHANT_DATA = MerchantWalletBalanceActivity.RID_WISE_RETAILER_DATA;
                startActivity(new Intent(getContext(), BelowBalanceActivity.class));
            }
        });
        return v;
    }
}
