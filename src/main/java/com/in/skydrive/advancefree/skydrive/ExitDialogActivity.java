/*
 * Shows an exit confirmation screen that also asks the user to rate the app, and reports the
 * outcome to the caller through the activity result. onCreate wires the buttons and reads the
 * stored rate preference once to choose between two layouts: the normal one, and a "never" one
 * where exitRow is hidden, the later button becomes a cancel and the never button becomes an exit
 * button. Every button except that cancel ends in finishWithOk, so the caller gets RESULT_OK; the
 * later and never buttons first store their choice in PrefsHelper. onResume sets up the +1 button
 * only when Google Play services report success, and otherwise hides it and shows the services
 * error dialog.
 */
package com.in.skydrive.advancefree.skydrive;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusOneButton;
import com.in.skydrive.advancefree.R;
import com.in.skydrive.advancefree.util.AppConstants;
import com.in.skydrive.advancefree.util.PrefsHelper;

public class ExitDialogActivity extends Activity {
	Button confirmButton;
	TextView messageText;
	LinearLayout exitRow;
	Button laterButton;
	Button neverButton;
	Button rateButton;

	/**
	 * Attached to the later button only when the stored preference is not RATE_NEVER, so the next
	 * launch still shows the full rating layout.
	 */
	View.OnClickListener laterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PrefsHelper.setRatePreference(getApplicationContext(),
					AppConstants.RATE_LATER);
			finishWithOk();
		}
	};

	/**
	 * Used in the RATE_NEVER layout, where the later button is relabelled cancel; it is the only
	 * path that returns RESULT_CANCELED.
	 */
	View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setResult(RESULT_CANCELED);
			finish();
		}
	};
	// Request code for the +1 button and the Play services dialog.
	private static final int REQUEST_CODE = 100;
	// Plus One button.
	private PlusOneButton plusOneButton;
	// The URL to +1.
	private static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.in.skydrive.advancefree";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because the framework rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_dialog);

		messageText = (TextView) findViewById(R.id.ed_text);
		exitRow = (LinearLayout) findViewById(R.id.ll_exit_row_1);
		confirmButton = (Button) findViewById(R.id.ed_btn_1);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithOk();
			}
		});

		rateButton = (Button) findViewById(R.id.ed_btn_3);
		rateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The market scheme is opened with the running package name; if no app handles it,
				// a toast is shown and the activity still finishes with RESULT_OK.
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(ExitDialogActivity.this,
							"Couldn't launch the market", Toast.LENGTH_LONG).show();
				}
				finishWithOk();
			}
		});

		plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_standard_button);

		laterButton = (Button) findViewById(R.id.ed_btn_later);
		neverButton = (Button) findViewById(R.id.ed_btn_never);
		neverButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PrefsHelper.setRatePreference(getApplicationContext(),
						AppConstants.RATE_NEVER);
				finishWithOk();
			}
		});
		// equals is called on the returned value, so this needs a non-null preference string.
		String laterPrefs = PrefsHelper
				.getRatePreference(getApplicationContext());
		if (laterPrefs.equals(AppConstants.RATE_NEVER)) {
			exitRow.setVisibility(View.GONE);
			laterButton.setOnClickListener(cancelClickListener);
			laterButton.setText(getResources().getString(R.string.cancel));
			neverButton.setText(getResources().getString(R.string.exit));
			messageText.setText(getResources().getString(
					R.string.exit_message_2));
		} else {
			laterButton.setOnClickListener(laterClickListener);
		}
	}

	@Override
	protected void onResume() {

		// Checked on every resume, not only once. Any exception inside the try block is ignored,
		// so super.onResume() is still reached.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		try{			// Check that Google Play services are available.
			if (status == ConnectionResult.SUCCESS) {
				// Initialize the PlusOneButton with the URL to +1.
				plusOneButton.initialize(PLAY_STORE_URL, REQUEST_CODE);
			} else {
				// Hide the PlusOne button.
				plusOneButton.setVisibility(View.GONE);
				// Show the Play services error dialog.
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
						status,
						this, REQUEST_CODE);
				dialog.show();
			}
		} catch (Exception e) {}
		super.onResume();
	}

	/**
	 * Shared exit path for confirm, rate, later and never; the caller only sees RESULT_OK, not
	 * which button was pressed.
	 */
	public void finishWithOk() {
		setResult(RESULT_OK);
		finish();
	}
}
