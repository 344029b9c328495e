/*
 * Inflates the list layout and shows merchants through a static adapter on
 * MerchantSmeBalanceActivity. The button copies that activity's static retailer data into
 * BelowSmeBalanceActivity.MERCHANT_DATA, then starts it. Because the data is passed through a
 * static field and not through Intent extras, the field must be set before the activity starts.
 */
package com.bellara.paywell.servicedelivery.activity.payment.sme.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.activity.payment.sme.BelowSmeBalanceActivity;
import com.bellara.paywell.servicedelivery.activity.payment.sme.MerchantSmeBalanceActivity;

/**
 * Lists every merchant's balance. The button opens the merchants at or below 1000.
 */
public class RIDFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rid_wise, container, false);
        ListView mListViewRID = v.findViewById(R.id.listView_rid);
        // Uses an adapter held statically by MerchantSmeBalanceActivity, which must exist
        // before this view is created.
        mListViewRID.setAdapter(MerchantSmeBalanceActivity.mRIDCustomAdapter);
        Button mBelowBalance = v.findViewById(R.id.below_balance_btn);
        mBelowBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set at click time, so the next screen reads whatever RID_WISE_RETAILER_DATA
                // holds then, even null.
                BelowSmeBalanceActivity.MERCHANT_DATA = MerchantSmeBalanceActivity.RID_WISE_RETAILER_DATA;
                startActivity(new Intent(getContext(), BelowSmeBalanceActivity.class));
            }
        });
        return v;
    }
}
