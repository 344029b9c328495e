/*
 * Three overloads form one chain. The no-argument form signs in, the menu form goes More then
 * Payments, and the payments form taps the SME tile. Tests can join the chain from whichever
 * screen a result dialog has just left them on.
 */
package com.bellara.paywell.servicedelivery.activity.payment.sme;

import com.bellara.paywell.servicedelivery.AppTestBase;
import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.activity.MainMenuActivity;
import com.bellara.paywell.servicedelivery.activity.more.MoreMenuActivity;
import com.bellara.paywell.servicedelivery.activity.payment.PaymentMainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/** Reaches the SME gateway screen as a user does: main menu, More, Payments, the SME tile. */
abstract class SmeTestBase extends AppTestBase {

    protected SmeBkashBalanceActivity openSme() {
        // signIn() supplies the main menu the chain starts from.
        return openSme(signIn());
    }

    protected static SmeBkashBalanceActivity openSme(MainMenuActivity menu) {
        ((BottomNavigationView) menu.findViewById(R.id.navigation)).setSelectedItemId(R.id.menu_more);
        idle();
        click(next(MoreMenuActivity.class).findViewById(R.id.payments));
        return openSme(next(PaymentMainActivity.class));
    }

    protected static SmeBkashBalanceActivity openSme(PaymentMainActivity payments) {
        // Every path ends here, so SmeBkashBalanceActivity is always opened from the Payments
        // screen's SME tile.
        click(payments.findViewById(R.id.activity_sme));
        return next(SmeBkashBalanceActivity.class);
    }
}
