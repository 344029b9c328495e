/*
 * Two login paths. The seeded account reaches the main menu, which shows its dealer name. A wrong
 * password keeps the login screen open, starts nothing and shows the server's status message.
 */
package com.bellara.paywell.servicedelivery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.bellara.paywell.servicedelivery.AppTestBase;
import com.bellara.paywell.servicedelivery.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void signInOpensMainMenuWithDealerName() {
        MainMenuActivity menu = signIn();
        // The welcome text must equal the seeded dealer name.
        assertEquals(server.state().dealer.dealerName, ((TextView) menu.findViewById(R.id.welcome_second)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsStatusNameAndStays() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.findViewById(R.id.username), server.state().dealer.username);
        type(login.findViewById(R.id.password), "wrong");
        click(login.findViewById(R.id.login_btn));
        // The snackbar shows the StatusName the server returned for the failed login.
        assertEquals("Invalid username or password", snackbar(login));
        assertFalse(login.isFinishing());
        // A null intent proves that no activity was started.
        assertNull(nextIntent());
    }
}
