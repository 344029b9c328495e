package com.bellara.paywell.servicedelivery.activity.pw;

import android.app.Activity;

import com.bellara.paywell.servicedelivery.AppTestBase;
import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.activity.MainMenuActivity;

/** Reaches the PW Balance screens as a user does: sign in, then the main menu's PW Balance tile. */
abstract class PwTestBase extends AppTestBase {

    protected PWBalanceActivity summary() {
        MainMenuActivity menu = signIn();
        click(menu.findViewById(R.id.pw_balance));
        return next(PWBalanceActivity.class);
    }

    /** The summary's detail link, then the screen it opens. */
    protected <T extends Activity> T open(int link, Class<T> screen) {
        PWBalanceActivity summary = summary();
        click(summary.findViewById(link));
        return next(screen);
    }
}
