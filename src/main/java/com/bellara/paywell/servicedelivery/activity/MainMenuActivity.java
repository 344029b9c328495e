/*
 * Home screen of the app: it shows a looping image slider, the dealer's name, five tiles and a
 * bottom navigation bar. Some taps open screens directly, while others go through checkRequest,
 * which runs one CheckRequestTask at a time to POST form parameters chosen by the request type.
 * That task's onPostExecute reads the JSON "Status" field. On "200" it stores the response, or an
 * array from it, in a static field of the target activity and starts that activity; on anything
 * else it shows a snackbar. onCreate also checks the session age when launched with extras, may
 * ask for the unread notification count, and uploads the Firebase token through PushFirebaseIdTask
 * when it differs from the stored one.
 */
package com.bellara.paywell.servicedelivery.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.bellara.paywell.servicedelivery.R;
import com.bellara.paywell.servicedelivery.activity.direct.AllocationActivity;
import com.bellara.paywell.servicedelivery.activity.manage.BalanceManageActivity;
import com.bellara.paywell.servicedelivery.activity.more.MoreMenuActivity;
import com.bellara.paywell.servicedelivery.activity.notification.NotificationActivity;
import com.bellara.paywell.servicedelivery.activity.payment.bkash.BkashBalanceActivity;
import com.bellara.paywell.servicedelivery.activity.performance.PerformanceMenuActivity;
import com.bellara.paywell.servicedelivery.activity.pw.PWBalanceActivity;
import com.bellara.paywell.servicedelivery.activity.report.ReportMenuActivity;
import com.bellara.paywell.servicedelivery.adapter.MainSliderAdapter;
import com.bellara.paywell.servicedelivery.adapter.PicassoImageLoadingService;
import com.bellara.paywell.servicedelivery.app.AppHandler;
import com.bellara.paywell.servicedelivery.utils.ConnectionDetector;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import ss.com.bannerslider.Slider;

public class MainMenuActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Request type codes passed to checkRequest and kept by CheckRequestTask as mType; each code
	 * picks the URL resource, the POST parameters and the response branch, so the values must stay
	 * distinct.
	 */
	private static int
			TAG_REQUEST_PW_BALANCE = 1,
			TAG_REQUEST_BKASH_BALANCE = 2,
			TAG_REQUEST_BALANCE_MANAGE = 3,
			TAG_REQUEST_DIRECT_ALLOCATION = 4,
			TAG_REQUEST_NOTIFICATION_LIST = 5,
			TAG_REQUEST_NOTIFICATION_COUNT = 6;

	/**
	 * JSON keys read in CheckRequestTask.onPostExecute; note the top-level "Status" and the nested
	 * "status" inside NotificationDetails differ only in case, and both are matched exactly.
	 */
	private static final String
			TAG_RESPONSE_MESSAGE = "StatusName",
			TAG_RESPONSE_STATUS = "Status",
			TAG_RESPONSE_COLLECTOR_BALANCE_ARRAY = "CollectionOfficerWiseBalance",
			TAG_RESPONSE_MERCHANT_BALANCE_ARRAY = "RIDWiseBalance",
			TAG_RESPONSE_UNREAD_NOTIFICATION = "UnreadNotificationCount",
			TAG_RESPONSE_NOTIFICATION_OBJECT = "NotificationDetails",
			TAG_RESPONSE_NOTIFICATION_STATUS = "status",
			TAG_RESPONSE_NOTIFICATION_ARRAY = "detail_message";

	/**
	 * Anchor view for every snackbar shown by this activity and its tasks.
	 */
	private CoordinatorLayout mCoordinateLayout;
	private TextView tv_welcome;
	private ImageView iv_pw_balance, iv_allocate_balance, iv_direct_allocation,
			iv_co_performance, iv_bkash_balance, iv_reports;


    private Menu menu;
    /**
     * Bottom-navigation notification item, kept so its icon can be swapped to the dotted drawable
     * when the unread count is above zero.
     */
    private MenuItem mNotificationItem;



    private Slider mSlider;

	private AppHandler mAppHandler;
	private ConnectionDetector mCd;

	/**
	 * Non-null only while a token upload is running; it acts as a guard so a second upload is not
	 * started, and is reset in onPostExecute and onCancelled.
	 */
	private PushFirebaseIdTask mPushFirebaseIdTask = null;
	/**
	 * Non-null only while a request runs; checkRequest returns early while it is set, and the task
	 * clears it in onPostExecute and onCancelled.
	 */
	private CheckRequestTask mCheckRequestTask = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_menu);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("SDA App");
        setSupportActionBar(toolbar);


        // Registers the static image loader the Slider uses; it must be set before the adapter is
        // attached in initializeSlider, and onDestroy clears the static field again.
        Slider.init(new PicassoImageLoadingService(this));
        mSlider = findViewById(R.id.view_pager_auto);
        initializeSlider();

        // Both helpers must exist before initialize reads the dealer name and before any
        // checkRequest call below.
        mAppHandler = new AppHandler(this);
        mCd = new ConnectionDetector(getApplicationContext());
        initialize();

        boolean openNotifications = false;
        // The session check runs only when the activity was started with extras, such as from a
        // push notification; a plain launch skips it.
        if (getIntent().getExtras() != null) {

            // the session stays valid for 12 hours
            if (((System.currentTimeMillis() / 1000L) >= (mAppHandler.getSession() + 43200L)) || (mAppHandler.getUsername().equalsIgnoreCase("unknown"))) {
                // getSession() is compared in seconds: a session stamped at 1,000 expires once the
                // current time reaches 44,200. An expired session or the "unknown" username set on
                // logout sends the user to login with the back stack cleared.
                Intent intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else {
                // Only an extra named "Notification" whose string value equals "True" exactly
                // triggers the list request; any other extra is ignored.
                for (String keyName : getIntent().getExtras().keySet()) {
                    String msg = getIntent().getExtras().getString(keyName);
                    if (keyName.equals("Notification") && msg.equals("True")) {
                        openNotifications = true;
                        checkRequest(TAG_REQUEST_NOTIFICATION_LIST);
                    }
                }
            }

        }
        // The count request is skipped when the list is already being fetched, when finish() was
        // called for an expired session, or when the caller set IS_NOTIFICATION_SHOWN.
        if (!openNotifications && !isFinishing() && !getIntent().getBooleanExtra(NotificationActivity.IS_NOTIFICATION_SHOWN, false)) {
            checkRequest(TAG_REQUEST_NOTIFICATION_COUNT);
        }

		// Runs on every create, including the path above that already called finish().
		subscribeToPushService();
    }

	/**
	 * Binds views, sets the welcome text and wires click listeners; it relies on mAppHandler
	 * already being created.
	 */
	public void initialize() {
		mCoordinateLayout = findViewById(R.id.coordinateLayout);
		tv_welcome = findViewById(R.id.welcome_second);
		iv_pw_balance = findViewById(R.id.pw_balance);
		iv_allocate_balance = findViewById(R.id.allocate_balance);
		iv_direct_allocation = findViewById(R.id.direct_allocation);
		iv_co_performance = findViewById(R.id.co_performance);
		iv_reports = findViewById(R.id.reports);


		tv_welcome.setText(mAppHandler.getDealerName());
		iv_pw_balance.setOnClickListener(this);
		iv_allocate_balance.setOnClickListener(this);
		iv_direct_allocation.setOnClickListener(this);
		iv_co_performance.setOnClickListener(this);
		iv_reports.setOnClickListener(this);




        BottomNavigationView navigation = findViewById(R.id.navigation);
        // A null tint keeps each icon's own colours, so the dotted notification drawable appears
        // as drawn.
        navigation.setItemIconTintList(null);
        mNotificationItem = navigation.getMenu().findItem(R.id.menu_notifications);

        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_chat:
                        startChatActivity();
                        break;
                    case R.id.menu_notifications:
                        checkRequest(TAG_REQUEST_NOTIFICATION_LIST);
                        break;
                    case R.id.menu_more:
                        startMoreActivity();
                        break;
                }
                // Returning false leaves the tapped item unselected, so the bar never stays
                // highlighted on an item.
                return false;
            }
        });

	}

	/**
	 * Finishes this activity after starting chat, so going back does not return to this instance.
	 */
	private void startChatActivity() {
		Intent intent = new Intent(this, ChatActivity.class);
		startActivity(intent);
		finish();
	}

    private void startMoreActivity() {
        Intent intent = new Intent(this, MoreMenuActivity.class);
        startActivity(intent);
        finish();
    }

	@Override
	public void onClick(View v) {
		// Three tiles fetch data through checkRequest before their screen opens; performance and
		// reports open directly with no network call.
		switch (v.getId()) {
			case R.id.pw_balance:
				checkRequest(TAG_REQUEST_PW_BALANCE);
				break;
			case R.id.allocate_balance:
				checkRequest(TAG_REQUEST_BALANCE_MANAGE);
				break;
			case R.id.direct_allocation:
				checkRequest(TAG_REQUEST_DIRECT_ALLOCATION);
				break;
			case R.id.co_performance:
                startActivity(new Intent(this, PerformanceMenuActivity.class));
				break;
			case R.id.reports:
                startActivity(new Intent(this, ReportMenuActivity.class));
				break;

		}

	}

    /**
     * Starts at most one CheckRequestTask; a tap while one is loading is dropped, not queued.
     * Offline, only a snackbar is shown. type must be one of the TAG_REQUEST_ codes.
     */
    public void checkRequest(int type) {
        if (mCheckRequestTask != null) {
            return;
        }

        if (mCd.isConnectingToInternet()) {
            if (type == TAG_REQUEST_PW_BALANCE) {
                mCheckRequestTask = new CheckRequestTask(getString(R.string.pw_balance_info_url), TAG_REQUEST_PW_BALANCE);
            } else if (type == TAG_REQUEST_BKASH_BALANCE) {
                mCheckRequestTask = new CheckRequestTask(getString(R.string.bkash_balance_info_url), TAG_REQUEST_BKASH_BALANCE);
            } else if (type == TAG_REQUEST_BALANCE_MANAGE) {
                mCheckRequestTask = new CheckRequestTask(getString(R.string.co_pw_balance_url), TAG_REQUEST_BALANCE_MANAGE);
            } else if (type == TAG_REQUEST_DIRECT_ALLOCATION) {
                mCheckRequestTask = new CheckRequestTask(getString(R.string.merchant_balance_url), TAG_REQUEST_DIRECT_ALLOCATION);
            } else if (type == TAG_REQUEST_NOTIFICATION_LIST) {
                mCheckRequestTask = new CheckRequestTask(getString(R.string.notification_url), TAG_REQUEST_NOTIFICATION_LIST);
            } else if (type == TAG_REQUEST_NOTIFICATION_COUNT) {
                // The unread count comes from the login endpoint: the task re-sends username and
                // password and reads UnreadNotificationCount from the reply.
                mCheckRequestTask = new CheckRequestTask(getString(R.string.login_url), TAG_REQUEST_NOTIFICATION_COUNT);
            }
            mCheckRequestTask.execute();

        } else {
            Snackbar snackbar = Snackbar.make(mCoordinateLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View snackBarView = snackbar.getView();
            snackBarView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }
    }

	private void initializeSlider() {

		// Builds three image URLs numbered 0, 1 and 2 for the slider.
		String[] images = new String[3];

		for (int i=0;i<3;i++){
			images[i] = "https://promo.example/retailerPromotionImage/retailer_pic_" + i + ".jpg";
		}


		mSlider.setAdapter(new MainSliderAdapter(getApplicationContext(), images));
		// A 2000 ms auto-advance interval; onPause sets it to 0 to stop sliding and onResume
		// restores 2000, so the two values must be kept in step.
		mSlider.setInterval(2000);
		mSlider.hideIndicators();
		mSlider.setLoopSlides(true);
	}


	@Override
	protected void onPause() {
		super.onPause();
		mSlider.setInterval(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSlider.setInterval(2000);
	}

    @Override
    protected void onDestroy() {
        // Cancelling makes each task run onCancelled, which dismisses its dialog and clears its
        // guard, instead of onPostExecute.
        if (mCheckRequestTask != null) {
            mCheckRequestTask.cancel(true);
        }
		if (mPushFirebaseIdTask != null) {
			mPushFirebaseIdTask.cancel(true);
		}
		if (mSlider != null) {
			// Clears the static loader that was built with this activity in onCreate.
			Slider.imageLoadingService = null;
			mSlider = null;
		}
        super.onDestroy();
    }

	private void showNewNotificationDialog(int count) {
		// With a count of 3 the message is the first string, " 3 ", then the second string.
		String message = getString(R.string.notification_count_first_msg) + " " + count + " " + getString(R.string.notification_count_second_msg);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notification_title_msg);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.okay_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Confirming the dialog leads straight into fetching the notification list.
                checkRequest(TAG_REQUEST_NOTIFICATION_LIST);
            }
        });

        AlertDialog alertDialog = builder.create();
		// The dialog is not shown once the activity is finishing.
		if (!isFinishing()) {
			alertDialog.show();
		}
	}

	private void subscribeToPushService() {
		// Subscribes to the "news" topic on every call, before the token comparison.
		FirebaseMessaging.getInstance().subscribeToTopic("news");
		String token = FirebaseInstanceId.getInstance().getToken();

		// The stored id is compared case-insensitively with the current token; a match means the
		// server already has it, so no request is made.
		if (mAppHandler.getFirebaseId().equalsIgnoreCase(token)) {
			return;
		}

		// An upload already in flight blocks a second one.
		if (mPushFirebaseIdTask != null) {
			return;
		}

		if (mCd.isConnectingToInternet()) {
			mPushFirebaseIdTask = new PushFirebaseIdTask(getString(R.string.notification_token_url), token);
			mPushFirebaseIdTask.execute((Void) null);
		} else {
			Snackbar snackbar = Snackbar.make(mCoordinateLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
			snackbar.setActionTextColor(Color.parseColor("#ffffff"));
			View snackBarView = snackbar.getView();
			snackBarView.setBackgroundColor(Color.parseColor("#5d99c4"));
			snackbar.show();
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_log_out) {
            // Setting "unknown" makes the onCreate session check send the user to login next time.
            mAppHandler.setUsername("unknown");
            mAppHandler.deleteSessionData();
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

	/**
	 * Uploads the Firebase token as a JSON body with username, usertype "SDA", format and token.
	 * When the reply's lowercase "status" is "200" it stores the token, which makes later
	 * subscribeToPushService calls skip the upload.
	 */
	private class PushFirebaseIdTask extends AsyncTask<Void, Intent, String> {

		private final String mURL;
		private final String mToken;
		private ProgressDialog progressDialog;

		PushFirebaseIdTask(String url, String token) {
			mURL = url;
			mToken = token;
		}

		@Override
		protected void onPreExecute() {
			// An indeterminate progress dialog with an empty title, dismissed in onPostExecute or
			// onCancelled.
			progressDialog = ProgressDialog.show(MainMenuActivity.this, "", getString(R.string.updating_msg), true);
			if (!isFinishing()) {
				progressDialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... strings) {
			String data = null;
			try {
				URL url = new URL(mURL);
				JSONObject json = new JSONObject();
				json.put("username", mAppHandler.getUsername());
				json.put("usertype", "SDA");
				json.put("format", "json");
				json.put("token", mToken);

				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("POST");
				// Both timeouts are 300000 ms, that is five minutes.
				connection.setReadTimeout(300000);
				connection.setConnectTimeout(300000);
				connection.getOutputStream().write(json.toString().getBytes("UTF-8"));
				connection.getInputStream();
				connection.connect();
				StringBuilder output = new StringBuilder();
				InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream());
				BufferedReader in = new BufferedReader(inputStreamReader);
				String inputLine;
				// Lines are joined without separators, which does not affect JSON parsing.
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
			// The guard is cleared first so a later call can start a new upload even if parsing
			// fails below.
			mPushFirebaseIdTask = null;
			progressDialog.dismiss();
			try {
				// A reply without a "status" key throws and lands in the catch below, leaving the
				// stored Firebase id unchanged.
				JSONObject json = new JSONObject(response);
				String status = json.getString("status");
				if (status.equalsIgnoreCase("200")) {
					mAppHandler.setFirebaseId(mToken);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Snackbar snackbar = Snackbar.make(mCoordinateLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
				snackbar.setActionTextColor(Color.parseColor("#ffffff"));
				View snackBarView = snackbar.getView();
				snackBarView.setBackgroundColor(Color.parseColor("#5d99c4"));
				snackbar.show();
			}
		}

		@Override
		protected void onCancelled() {
			// Clears the guard so a later create can upload again.
			mPushFirebaseIdTask = null;
			progressDialog.dismiss();
		}
	}

	/**
	 * Runs one of the request types in mType: it sends the parameters for that type as a form body
	 * and dispatches on the reply in onPostExecute.
	 */
	private class CheckRequestTask extends AsyncTask<Void, Intent, String> {

		private final String mURL;
		private final int mType;
		private ProgressDialog progressDialog;

		CheckRequestTask(String url, int type) {
			mURL = url;
			mType = type;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(MainMenuActivity.this, "", getString(R.string.loading_msg), true);
			if (!isFinishing()) {
				progressDialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... strings) {
			String data = null;
			try {
				URL url = new URL(mURL);
				String parameter = null;
				// Parameters are built as key=value pairs joined by "&"; the three balance types
				// send shadowId and dealerId, and the bkash type adds gatewayId=1 and limit=50.
				if (mType == TAG_REQUEST_PW_BALANCE) {
					parameter = "shadowId=" + mAppHandler.getUserShadowID()
							+ "&dealerId=" + mAppHandler.getUserID();
				} else if (mType == TAG_REQUEST_BKASH_BALANCE) {
					parameter = "shadowId=" + mAppHandler.getUserShadowID()
							+ "&dealerId=" + mAppHandler.getUserID()
							+ "&gatewayId=1&limit=50";
				} else if (mType == TAG_REQUEST_BALANCE_MANAGE) {
					parameter = "shadowId=" + mAppHandler.getUserShadowID()
							+ "&dealerId=" + mAppHandler.getUserID();
				} else if (mType == TAG_REQUEST_DIRECT_ALLOCATION) {
					parameter = "shadowId=" + mAppHandler.getUserShadowID()
							+ "&dealerId=" + mAppHandler.getUserID();
				} else if (mType == TAG_REQUEST_NOTIFICATION_LIST) {
					// The notification list is requested with username, a fixed userType of SDA
					// and the user id.
					parameter = "username=" + mAppHandler.getUsername()
							+ "&userType=SDA&id=" + mAppHandler.getUserID();
				} else if (mType == TAG_REQUEST_NOTIFICATION_COUNT) {
					parameter = "username=" + mAppHandler.getUsername()
							+ "&password=" + mAppHandler.getUserPassword();
				}

				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("POST");
				connection.setReadTimeout(300000);
				connection.setConnectTimeout(300000);
				// The form body is written as UTF-8 bytes.
				connection.getOutputStream().write(parameter.getBytes("UTF-8"));
				connection.getInputStream();
				connection.connect();
				StringBuilder output = new StringBuilder();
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
			// The guard is cleared before the destroyed check so no stale task blocks later
			// requests; once the activity is destroyed no UI is touched.
			mCheckRequestTask = null;
			if (isDestroyed()) return;
			progressDialog.dismiss();
			try {
				JSONObject json = new JSONObject(response);
				String status = json.getString(TAG_RESPONSE_STATUS);
				// The status is compared as a string, case-insensitively, against "200".
				if (status.equalsIgnoreCase("200")) {
					if (mType == TAG_REQUEST_PW_BALANCE) {
						// Data reaches the next screen through static fields on the target
						// activity, not intent extras, so each field must be set before
						// startActivity.
						PWBalanceActivity.PW_BALANCE_DATA = response;
						startActivity(new Intent(MainMenuActivity.this, PWBalanceActivity.class));
						finish();
					} else if (mType == TAG_REQUEST_BKASH_BALANCE) {
						BkashBalanceActivity.BKASH_BALANCE_DATA = response;
						startActivity(new Intent(MainMenuActivity.this, BkashBalanceActivity.class));
						finish();
					} else if (mType == TAG_REQUEST_BALANCE_MANAGE) {
						// An empty or absent array shows "no data" instead of opening an empty
						// screen; a missing key throws and is caught below.
						JSONArray array = json.getJSONArray(TAG_RESPONSE_COLLECTOR_BALANCE_ARRAY);
						if (array != null && array.length() > 0) {
							BalanceManageActivity.COLLECTOR_DATA = array.toString();
							startActivity(new Intent(MainMenuActivity.this, BalanceManageActivity.class));
							finish();
						} else {
							Snackbar snackbar = Snackbar.make(mCoordinateLayout, R.string.no_data_found_error_msg, Snackbar.LENGTH_LONG);
							snackbar.setActionTextColor(Color.parseColor("#ffffff"));
							View snackBarView = snackbar.getView();
							snackBarView.setBackgroundColor(Color.parseColor("#5d99c4"));
							snackbar.show();
						}
					} else if (mType == TAG_REQUEST_DIRECT_ALLOCATION) {
						JSONArray array = json.getJSONArray(TAG_RESPONSE_MERCHANT_BALANCE_ARRAY);
						if (array != null && array.length() > 0) {
							AllocationActivity.MERCHANT_DATA = array.toString();
							// Unlike the other branches, direct allocation does not finish this
							// activity, so back returns here.
							startActivity(new Intent(MainMenuActivity.this, AllocationActivity.class));
						} else {
							Snackbar snackbar = Snackbar.make(mCoordinateLayout, R.string.no_data_found_error_msg, Snackbar.LENGTH_LONG);
							snackbar.setActionTextColor(Color.parseColor("#ffffff"));
							View snackBarView = snackbar.getView();
							snackBarView.setBackgroundColor(Color.parseColor("#5d99c4"));
							snackbar.show();
						}
					} else if (mType == TAG_REQUEST_NOTIFICATION_LIST) {
						// The list reply nests its own status and message array under
						// NotificationDetails; both statuses must be "200" and the array non-empty
						// to open the list.
						JSONObject notification = json.getJSONObject(TAG_RESPONSE_NOTIFICATION_OBJECT);
						String status_string = notification.getString(TAG_RESPONSE_NOTIFICATION_STATUS);
						if (status_string.equalsIgnoreCase("200")) {
							JSONArray array = notification.getJSONArray(TAG_RESPONSE_NOTIFICATION_ARRAY);
							if (array != null && array.length() > 0) {
								NotificationActivity.NOTIFICATION_DATA = array.toString();
								startActivity(new Intent(MainMenuActivity.this, NotificationActivity.class));
								finish();
							} else {
								Snackbar snackbar = Snackbar.make(mCoordinateLayout, R.string.no_data_found_error_msg, Snackbar.LENGTH_LONG);
								snackbar.setActionTextColor(Color.parseColor("#ffffff"));
								View snackBarView = snackbar.getView();
								snackBarView.setBackgroundColor(Color.parseColor("#5d99c4"));
								snackbar.show();
							}

						} else {
							Snackbar snackbar = Snackbar.make(mCoordinateLayout, R.string.no_data_found_error_msg, Snackbar.LENGTH_LONG);
							snackbar.setActionTextColor(Color.parseColor("#ffffff"));
							View snackBarView = snackbar.getView();
							snackBarView.setBackgroundColor(Color.parseColor("#5d99c4"));
							snackbar.show();
						}
					} else if (mType == TAG_REQUEST_NOTIFICATION_COUNT) {
						// The count arrives as a string and is parsed; for "2" the icon gets a dot
						// and the dialog reports 2, while a non-numeric value throws into the
						// catch block.
						int notification_count = Integer.parseInt(json.getString(TAG_RESPONSE_UNREAD_NOTIFICATION));
						if (notification_count > 0) {
                            mNotificationItem.setIcon(R.drawable.ic_notification_with_dot);
							showNewNotificationDialog(notification_count);
						}
					}
				} else {
					// For a non-200 status the server's StatusName text is shown as is.
					String message = json.getString(TAG_RESPONSE_MESSAGE);
					Snackbar snackbar = Snackbar.make(mCoordinateLayout, message, Snackbar.LENGTH_LONG);
					snackbar.setActionTextColor(Color.parseColor("#ffffff"));
					View snackBarView = snackbar.getView();
					snackBarView.setBackgroundColor(Color.parseColor("#5d99c4"));
					snackbar.show();
				}
			} catch (Exception e) {
				// Malformed JSON, a null reply from a failed request, or a missing key all end
				// here with the generic error snackbar.
				e.printStackTrace();
				Snackbar snackbar = Snackbar.make(mCoordinateLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
				snackbar.setActionTextColor(Color.parseColor("#ffffff"));
				View snackBarView = snackbar.getView();
				snackBarView.setBackgroundColor(Color.parseColor("#5d99c4"));
				snackbar.show();
			}
		}

		@Override
		protected void onCancelled() {
			// Clears the guard and dismisses the dialog when onDestroy cancels the task.
			mCheckRequestTask = null;
			progressDialog.dismiss();
		}
	}
}
