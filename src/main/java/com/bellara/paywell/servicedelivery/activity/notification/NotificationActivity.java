/*
 * Shows a list of notifications parsed from the JSON array text that a caller puts in the static
 * NOTIFICATION_DATA before starting this activity, sorted in descending date-string order. Parsing
 * fills the shared static list mNotification, which the list adapter and the dialog code both
 * index by the same row position. Tapping a row opens a dialog with the message and an optional
 * image, and sends the message id to the status-update URL in the background. Pressing OK marks
 * the row read, recolours it and sets flag, which changes how leaving the screen restarts the main
 * menu.
 */
package com.bellara.paywell.servicedelivery.activity.notification;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.activity.MainMenuActivity;
import com.bellara.paywell.servicedelivery.activity.notification.model.Notification;
import com.bellara.paywell.servicedelivery.app.AppHandler;
import com.bellara.paywell.servicedelivery.utils.ConnectionDetector;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {

    /**
     * Caller sets this before the activity starts, and initializeData parses it as a JSON array.
     * If it cannot be parsed as an array, the catch shows the error snackbar and the list stays
     * empty.
     */
    public static String NOTIFICATION_DATA;
    /**
     * Extra key put on the main-menu intent in onBackPressed; both branches there set it to true.
     */
    public static final String IS_NOTIFICATION_SHOWN = "isNotificationShown";

    //------------Response Tag
    private static final String TAG_RESPONSE_NOTIFICATION_ID = "message_id";
    private static final String TAG_RESPONSE_NOTIFICATION_STATUS = "status";
    private static final String TAG_RESPONSE_NOTIFICATION_SUBJECT = "message_sub";
    private static final String TAG_RESPONSE_NOTIFICATION_MESSAGE = "message";
    private static final String TAG_RESPONSE_NOTIFICATION_DATE = "added_datetime";
    /**
     * The image field may be an empty string. initializeData then stores the literal "empty" in
     * its place, and showNotification adds no image view when it sees that value.
     */
    private static final String TAG_RESPONSE_NOTIFICATION_IMAGE = "image_url";


    //------------Variables Declaration
    int flag = 0;
    //------------Instance Variables Declaration
    ConstraintLayout mConstrainLayout;

    CustomAdapter mCustomAdapter;
    private ConnectionDetector mCd;
    AppHandler mAppHandler;

    /**
     * Non-null while a status POST is in flight. checkRequest ignores new ids until onPostExecute
     * or onCancelled clears it, so a row tapped during that time sends no update.
     */
    private CheckRequestTask mCheckRequestTask = null;

    /**
     * Static, so it outlives a single instance of this activity. initializeData clears it first so
     * rows are not duplicated when the screen reopens, and the adapter wraps this same list
     * object.
     */
    public static ArrayList<Notification> mNotification = new ArrayList<>();

    ListView mListViewNotificationList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Notification");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mAppHandler = new AppHandler(this);
        mCd= new ConnectionDetector(getApplicationContext());


        initializeData();

    }


    //Initialize class variables and widgets
    public void initializeData() {

        //ArrayList Get Init
        mNotification.clear();

        //Widget Reference
        mConstrainLayout = findViewById(R.id.constrainLayout);
        mListViewNotificationList = findViewById(R.id.listView_notification);

        //Get data struct array
        JSONArray jArray; //JSON Array
        try {
            // Each element needs every field read below as a string key. A missing key makes
            // getString throw, which leaves the loop early: rows added so far are kept and the
            // error snackbar is shown.
            jArray = new JSONArray(NOTIFICATION_DATA);
            for (int i = 0; i < jArray.length(); i++) {
                Notification notification = new Notification();
                JSONObject object = jArray.getJSONObject(i);
                notification.setNotificationId(object.getString(TAG_RESPONSE_NOTIFICATION_ID).trim());
                notification.setNotificationStatus(object.getString(TAG_RESPONSE_NOTIFICATION_STATUS).trim());
                notification.setNotificationTitle(object.getString(TAG_RESPONSE_NOTIFICATION_SUBJECT).trim());
                notification.setNotificationMsg(object.getString(TAG_RESPONSE_NOTIFICATION_MESSAGE).trim());
                notification.setNotificationDate(object.getString(TAG_RESPONSE_NOTIFICATION_DATE).trim());
                //Exception for Image
                if (!object.getString(TAG_RESPONSE_NOTIFICATION_IMAGE).isEmpty()) {
                    notification.setNotificationImage(object.getString(TAG_RESPONSE_NOTIFICATION_IMAGE));
                }
                else {
                    // Marker value compared with equals("empty") in showNotification in place of
                    // an image URL.
                    notification.setNotificationImage("empty");
                }

                //Adding Array List item
                mNotification.add(notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
            //Exception Error Message
            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }

        //Sorting Arraylist Based on Date
        Collections.sort(mNotification, new Comparator<Notification>() {
            public int compare(Notification obj1, Notification obj2) {
                // Arguments are swapped to get descending order. The comparison is character by
                // character, ignoring case, on the raw date strings, not on parsed dates.
                return obj2.getNotificationDate().compareToIgnoreCase(obj1.getNotificationDate()); // To compare string values
            }
        });


        //Custom Adapter Object Create
        mCustomAdapter = new CustomAdapter(mNotification, this);
        // The adapter is built after sorting, so its row order matches mNotification's index
        // order.
        mListViewNotificationList.setAdapter(mCustomAdapter);


        //---------------ListView Click
        mListViewNotificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {

                // position indexes mNotification directly; this holds because the adapter renders
                // that same list in the same order.
                showNotification(position);

            }
        });
    }


    //Activity Overridden Method
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow takes the same path as the system back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //Activity Overridden Method
    @Override
    public void onBackPressed() {
        // flag is 1 once any notification dialog has been confirmed with OK. Then the main menu
        // starts with NEW_TASK and CLEAR_TASK, so the existing task's stack is cleared. Otherwise
        // the menu is simply started on top, and in both cases this activity finishes.
        if (flag == 1) {
            Intent mainIntent = new Intent(this, MainMenuActivity.class);
            mainIntent.putExtra(IS_NOTIFICATION_SHOWN, true);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent);
            finish();
        } else {
            Intent mainIntent = new Intent(this, MainMenuActivity.class);
            mainIntent.putExtra(IS_NOTIFICATION_SHOWN, true);
            startActivity(mainIntent);
            finish();
        }
    }



    //------------Custom adapter for the notification list
    private class CustomAdapter extends BaseAdapter {
        /**
         * Holds the same list object as mNotification, so a status changed in the dialog shows
         * here after notifyDataSetChanged.
         */
        private List<Notification> mData;
        private final Context mContext;
        ArrayList<Notification> arrayList;



        private CustomAdapter(List<Notification> data, Context context) {
            this.mData = data;
            this.mContext = context;
            this.arrayList = new ArrayList<>();
            this.arrayList.addAll(this.mData);

        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed values; the click listener works from the
            // position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Layout inflation and view lookups happen only for a new row. A recycled row gets its
            // cached holder back from the view tag.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                view = inflater.inflate(R.layout.dialog_notification, parent, false);

                holder = new ViewHolder();
                holder.mTitle = view.findViewById(R.id.notification_title);
                holder.mDate = view.findViewById(R.id.notification_time);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            //If Unread set this
            if (mData.get(position).getNotificationStatus().equalsIgnoreCase("Unread")) {
                // Titles with status "Unread" (any case) are drawn red and all others near-black.
                // Both branches set a colour, so a recycled row never keeps the previous row's
                // colour.
                holder.mTitle.setTextColor(Color.parseColor("#ff0000"));

            } else {
                holder.mTitle.setTextColor(Color.parseColor("#0d0d0d"));
            }


            //Data Set
            holder.mTitle.setText(mData.get(position).getNotificationTitle());
            // Shows the raw date string as received; no formatting is applied.
            holder.mDate.setText(mData.get(position).getNotificationDate());

            return view;
        }

        private class ViewHolder {
            TextView mTitle;
            TextView mDate;
        }
    }


    //showNotification position
    private void showNotification(final int mPosition) {
        // Builds the dialog for the row at mPosition from that notification's title and message.
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(NotificationActivity.this);
        builder.setTitle(mNotification.get(mPosition).getNotificationTitle());
        builder.setMessage(mNotification.get(mPosition).getNotificationMsg());

        //Notification With Image and Button Click
        if (!mNotification.get(mPosition).getNotificationImage().equals("empty")) {
            ImageView mNotificationImageView = new ImageView(NotificationActivity.this);
            // Picasso loads the image asynchronously into a fresh ImageView, which becomes the
            // dialog's custom view under the message.
            Picasso.get().load(mNotification.get(mPosition).getNotificationImage()).into(mNotificationImageView);
            builder.setView(mNotificationImageView);
        }

        //Click Event of positive button
        builder.setPositiveButton(R.string.okay_btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // The row is marked read locally only when OK is pressed, not when the dialog
                // opens. Closing the dialog another way leaves it unread in the list, although the
                // status POST was already sent.
                mNotification.get(mPosition).setNotificationStatus("Read");
                mCustomAdapter.notifyDataSetChanged();
                // Switches onBackPressed to the branch that clears the task.
                flag = 1;
            }
        });
        AlertDialog dialog = builder.create();

        // The status request and the dialog are both skipped once the activity is finishing, so no
        // update is sent for a dialog that is never shown.
        if (!isFinishing()) {
            checkRequest(mNotification.get(mPosition).getNotificationId());
            dialog.show();
        }

    }

    /**
     * Starts one CheckRequestTask for the given id when a connection is reported. Offline, only a
     * snackbar appears and nothing is sent, but the dialog still opens and OK still marks the row
     * read locally.
     */
    private void checkRequest(String mId) {

        //Skip if a request is already running
        if (mCheckRequestTask != null) {
            return;
        }

        //Check Internet Connection
        if (mCd.isConnectingToInternet()) {
            // The endpoint comes from a string resource, and the id is fixed per task.
            mCheckRequestTask = new CheckRequestTask(getString(R.string.notification_status_update_url), mId);
            mCheckRequestTask.execute((Void) null);
        } else {

            //Connection Error Message
            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }

    }

    //Main Async Class which works on Background Thread
    private class CheckRequestTask extends AsyncTask<Void, Intent, String> {
        private final String mURL;
        private final String mId;

        //Async Task Constructor Initialize
        CheckRequestTask(String url, String message_id) {
            mURL = url;
            mId = message_id;
        }

        /**
         * POSTs a form-encoded body holding the user ID twice (as username and as id), the message
         * id, user_type=SDA and format=json. It then reads the whole response into one string,
         * dropping line breaks, and returns null after printing any exception.
         */
        @Override
        protected String doInBackground(Void... voids) {

            String result = null;
            try {
                URL url = new URL(mURL);

                //String of Parameters to Send
                String data = "username=" + mAppHandler.getUserID() + "&message_id=" + mId +"&id="+ mAppHandler.getUserID()+"&user_type=SDA&format=json";

                HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();

                // set the request method (GET/POST/OPTIONS...etc)
                httpUrlConnection.setRequestMethod("POST");
                // Read and connect timeouts are 300000 ms each, which is five minutes.
                httpUrlConnection.setReadTimeout(300000);

                // set this to determine the max time makes to open the connection or
                // getting the InputStream. if the time is exceeded a SocketTimeoutException will be thrown.
                httpUrlConnection.setConnectTimeout(300000);

                OutputStream outputStream = httpUrlConnection.getOutputStream();
                byte[] dataByte = data.getBytes("UTF-8");
                outputStream.write(dataByte);

                // getInputStream sends the request and waits for the response, so the later
                // connect call has no further effect. A network or HTTP error status throws here
                // and ends in the catch.
                httpUrlConnection.getInputStream();

                httpUrlConnection.connect();
                InputStreamReader streamReader = new InputStreamReader(httpUrlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String jsonString;
                while ((jsonString = reader.readLine()) != null) {
                    stringBuilder.append(jsonString);
                }
                reader.close();
                streamReader.close();
                result = stringBuilder.toString();


            } catch (Exception e) {
                e.printStackTrace();

            }
            return result;

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String result) {
            // The response body is not examined. Clearing the guard is the only effect, so the
            // next tapped row can send its update.
            mCheckRequestTask = null;

        }


        @Override
        protected void onCancelled() {
            // Cleared on cancellation too; otherwise checkRequest would ignore every later tap.
            mCheckRequestTask = null;
        }
    }

}
