/*
 * Follows the main menu's More entry into the payments menu and back. Opening More finishes the
 * main menu, so back on the More screen finishes it and starts a new main menu. Back does not
 * return to the finished one.
 */
package com.bellara.paywell.servicedelivery.activity.more;

import static org.junit.Assert.assertTrue;

import com.bellara.paywell.servicedelivery.AppTestBase;
import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.activity.MainMenuActivity;
import com.bellara.paywell.servicedelivery.activity.payment.PaymentMainActivity;

import org.junit.Test;

public class MoreMenuActivityTest extends AppTestBase {

    @Test
    public void paymentsEntryOpensPaymentsMenuAndBackReturnsToMainMenu() {
        MainMenuActivity menu = signIn();
        click(menu.findViewById(R.id.menu_more));
        assertTrue(menu.isFinishing());
        MoreMenuActivity more = next(MoreMenuActivity.class);
        click(more.findViewById(R.id.payments));
        next(PaymentMainActivity.class);
        more.onBackPressed();
        assertTrue(more.isFinishing());
        next(MainMenuActivity.class);
    }
}
