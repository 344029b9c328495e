/*
 * Reads the username and password, checks for a network, then posts them to the login URL from an
 * AsyncTask. The reply is parsed as JSON. If its status is "200", the credentials and three reply
 * fields are stored through AppHandler and this screen is replaced by the main menu. Any other
 * status shows the reply's own message in a snackbar, and a missing or unparsable reply shows a
 * generic error. The click handler and the task share mLoginTask: it is set when a request starts
 * and cleared when the request ends or is cancelled, so only one request runs at a time.
 */
package com.bellara.paywell.servicedelivery.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.app.AppHandler;
import com.bellara.paywell.servicedelivery.utils.ConnectionDetector;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The launcher: signs the SDA in, stores what the other screens read through AppHandler and
 * opens the main menu.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These keys must match the reply exactly. getString throws when a key is absent, and that
     * throw ends in the generic error snackbar.
     */
    private static final String
            TAG_RESPONSE_MESSAGE = "StatusName",
            TAG_RESPONSE_STATUS = "Status",
            TAG_RESPONSE_USER_ID = "UserId",
            TAG_RESPONSE_SHADOW_ID = "ShadowId",
            TAG_RESPONSE_DEALER_NAME = "DealerName";

    private CoordinatorLayout mCoordinateLayout;
    private EditText et_username, et_password;

    private AppHandler mAppHandler;
    private ConnectionDetector mCd;

    /**
     * Non-null only while a request is running. onClick, onDestroy and the task's callbacks all
     * read or reset it.
     */
    private LoginTask mLoginTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mAppHandler = new AppHandler(this);
        mCd = new ConnectionDetector(getApplicationContext());

        mCoordinateLayout = findViewById(R.id.coordinateLayout);
        et_username = findViewById(R.id.username);
        et_password = findViewById(R.id.password);
        Button btn_login = findViewById(R.id.login_btn);
        btn_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A second tap while a request runs is ignored, so no second request is queued.
        if (mLoginTask != null) {
            return;
        }

        if (mCd.isConnectingToInternet()) {
            // The username is trimmed, but the password is sent exactly as typed, so leading or
            // trailing spaces count as part of it.
            mLoginTask = new LoginTask(getString(R.string.login_url), et_username.getText().toString().trim(), et_password.getText().toString());
            mLoginTask.execute((Void) null);
        } else {
            showSnackbar(getString(R.string.connection_error_msg));
        }
    }

    @Override
    protected void onDestroy() {
        // After cancel, onCancelled runs instead of onPostExecute, so no result reaches the
        // destroyed screen.
        if (mLoginTask != null) {
            mLoginTask.cancel(true);
        }
        super.onDestroy();
    }

    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(mCoordinateLayout, message, Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.parseColor("#ffffff"));
        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(Color.parseColor("#5d99c4"));
        snackbar.show();
    }

    /**
     * doInBackground runs on a worker thread. onPreExecute, onPostExecute and onCancelled run on
     * the main thread.
     */
    private class LoginTask extends AsyncTask<Void, Intent, String> {

        private final String mURL;
        private final String mUsername;
        private final String mPassword;
        private ProgressDialog progressDialog;

        LoginTask(String url, String username, String password) {
            mURL = url;
            mUsername = username;
            mPassword = password;
        }

        @Override
        protected void onPreExecute() {
            // ProgressDialog.show already displays the spinner. It stays up until onPostExecute or
            // onCancelled dismisses it.
            progressDialog = ProgressDialog.show(LoginActivity.this, "", getString(R.string.loading_msg), true);
            if (!isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            String data = null;
            try {
                URL url = new URL(mURL);
                // Builds form-style text. For user "ali" and password "pw", the body is
                // username=ali&password=pw.
                String parameter = "username=" + mUsername + "&password=" + mPassword;

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                // Both timeouts are 300000 ms, which is five minutes. The progress dialog stays up
                // that long on a stalled server.
                connection.setReadTimeout(300000);
                connection.setConnectTimeout(300000);
                connection.getOutputStream().write(parameter.getBytes("UTF-8"));
                StringBuilder output = new StringBuilder();
                // Lines are joined without line breaks. JSON needs no line breaks between tokens,
                // so the parse below still works.
                InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream());
                BufferedReader in = new BufferedReader(inputStreamReader);
                String inputLine;
                while ((inputLine = in.readLine()) != null)
                    output.append(inputLine);
                in.close();
                inputStreamReader.close();
                data = output.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String response) {
            // Cleared first, so the button works again whatever the outcome.
            mLoginTask = null;
            progressDialog.dismiss();
            try {
                // A null reply throws here and ends in the catch below.
                JSONObject json = new JSONObject(response);
                // getString also turns a numeric 200 into "200", so a status sent as a number or
                // as a string both pass.
                if (json.getString(TAG_RESPONSE_STATUS).equalsIgnoreCase("200")) {
                    // Stores the credentials as typed, plus UserId, ShadowId and DealerName from
                    // the reply. setLoginData also starts the session clock.
                    mAppHandler.setLoginData(mUsername, mPassword, json.getString(TAG_RESPONSE_USER_ID),
                            json.getString(TAG_RESPONSE_SHADOW_ID), json.getString(TAG_RESPONSE_DEALER_NAME));
                    startActivity(new Intent(LoginActivity.this, MainMenuActivity.class));
                    // Finishing removes the login screen, so back from the menu does not return
                    // here.
                    finish();
                } else {
                    showSnackbar(json.getString(TAG_RESPONSE_MESSAGE));
                }
            } catch (Exception e) {
                e.printStackTrace();
                showSnackbar(getString(R.string.exception_error_msg));
            }
        }

        @Override
        protected void onCancelled() {
            // Cleared so that a later attempt can start.
            mLoginTask = null;
            progressDialog.dismiss();
        }
    }
}
