package com.bellara.paywell.servicedelivery.activity.payment.bkash;

import androidx.appcompat.app.AlertDialog;

import com.bellara.paywell.servicedelivery.AppTestBase;
import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.activity.MainMenuActivity;
import com.bellara.paywell.servicedelivery.activity.more.MoreMenuActivity;
import com.bellara.paywell.servicedelivery.activity.payment.PaymentMainActivity;

/** Reaches the bKash screens as a user does: main menu, More, Payments, the bKash tile. */
abstract class BkashTestBase extends AppTestBase {

    protected PaymentMainActivity payments() {
        MainMenuActivity menu = signIn();
        click(menu.findViewById(R.id.menu_more));
        MoreMenuActivity more = next(MoreMenuActivity.class);
        click(more.findViewById(R.id.payments));
        return next(PaymentMainActivity.class);
    }

    /** From the payments menu, the bKash tile. */
    protected BkashBalanceActivity bkash(PaymentMainActivity payments) {
        click(payments.findViewById(R.id.activity_bkash));
        return next(BkashBalanceActivity.class);
    }

    protected BkashBalanceActivity bkash() {
        return bkash(payments());
    }

    /** OK on the latest dialog. */
    protected static void ok() {
        click(((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }
}
