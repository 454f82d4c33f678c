/*
 * Entry screen that gates on the stored PIN, then calls authClient with the configured scopes and,
 * on a CONNECTED status, routes the user either to SkyDriveActivity or, when launched by a share
 * action, to ReceiveActionSendActivity with a list of local file paths. onCreate builds the auth
 * client and the UI, onStart fires the first callback-based request behind a progress dialog, and
 * the sign-in button retries it. Every CONNECTED result goes through onSessionConnected, which
 * stores the session in the application object. Shared streams are turned into paths by
 * type-specific builders that rely on getFilePathFromUri.
 */
package com.in.skydrive.advancefree;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.ae;
import com.b.a.t;
import com.b.a.u;
import com.b.a.v;
import com.b.a.w;
import com.b.a.x;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.h;
import com.in.skydrive.advancefree.actionsend.ReceiveActionSendActivity;
import com.in.skydrive.advancefree.skydrive.SkyDriveActivity;
import com.in.skydrive.advancefree.util.AppConstants;
import com.in.skydrive.advancefree.util.PinStorage;
import com.in.skydrive.advancefree.util.PrefKeys;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;

public class SignInActivity extends Activity {

	public t authClient;
	private LiveSdkSampleApplication app;
	/**
	 * Set when the user picks offline browsing from the progress dialog; results from the onStart
	 * request are then ignored.
	 */
	private boolean offlineRequested = false;
	private Button signInButton;
	/**
	 * Static so it is visible across screens; reset in onCreate, set by offlineStart, and while
	 * true onSessionConnected discards the session.
	 */
	public static boolean offlineMode;
	private ProgressDialog progressDialog;
	private TextView beginText;
	private Button offlineButton;
	SharedPreferences prefs;
	/**
	 * Guards the sign-in button against starting a second request while one is pending; both
	 * callbacks clear it.
	 */
	boolean signingIn=false;
	PinStorage pinManager;
	Tracker tracker;
	/**
	 * Set only by PinEntry.onPinVerified and cleared on every onCreate, so the isPassCodeOkay
	 * extra alone cannot bypass the PIN.
	 */
	static boolean passCodeVerified = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.signin);
		pinManager=new PinStorage(this);
		PreferenceManager.setDefaultValues(this, R.xml.pref_support, false);
		boolean isPassCodeOkay=false;
		Bundle extra=getIntent().getExtras();
		if (extra!=null)
		isPassCodeOkay=extra.getBoolean("isPassCodeOkay") && (passCodeVerified || savedInstanceState != null);
		passCodeVerified = false;
		if (pinManager.isPinEnabled()&&!isPassCodeOkay){
			Intent intent=new Intent(this,PinEntry.class);
			startActivity(intent);
			// Finishing inside onCreate skips onStart, which depends on fields set only in the
			// else branch.
			finish();
		}

		else {

			prefs = getSharedPreferences("Prefs_ad", MODE_PRIVATE);
			// Resets the showed flag and increments the open count on each launch, so a stored
			// count of 4 becomes 5.
			prefs.edit().putBoolean("showed", false).apply();
			int openCount = prefs.getInt(PrefKeys.OPEN_COUNT, 0) + 1;
			prefs.edit().putInt(PrefKeys.OPEN_COUNT,openCount).apply();
			app = ((LiveSdkSampleApplication) getApplication());
			// Stored in the application so other screens can reach it through getAuthClient.
			authClient = new t(app,
					AppConfig.CLIENT_ID);
			app.setAuthClient(authClient);
			tracker = app.getTracker(LiveSdkSampleApplication.TrackerId.APP_TRACKER);
			// The progress dialog cannot be cancelled; its only button switches to offline
			// browsing.
			progressDialog = new ProgressDialog(this);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setMessage(getResources().getString(R.string.init_message));
			progressDialog.setCancelable(false);
			offlineRequested = false;
			progressDialog.setButton(getResources().getString(R.string.offline_browsing),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The pending result will now be ignored, so the dialog goes away and
							// both the sign-in and offline buttons appear for manual use.
							offlineRequested = true;
							progressDialog.dismiss();
							showSignInButtons();
							offlineButton.setVisibility(View.VISIBLE);
						}
					});
			progressDialog.show();
			((TextView) findViewById(R.id.singin_tv_1)).setTypeface(AppConstants.getTypeface(this));
			((TextView) findViewById(R.id.singin_tv_2)).setTypeface(AppConstants.getTypeface(this));
			((TextView) findViewById(R.id.singin_tv_3)).setTypeface(AppConstants.getTypeface(this));
			offlineButton = (Button) findViewById(R.id.btn_offilnebrowsing);
			offlineMode = false;
			beginText = (TextView) findViewById(R.id.beginTextView);
			beginText.setTypeface(AppConstants.getTypeface(this));
			signInButton = (Button) findViewById(R.id.signInButton);
			signInButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					signInButton.setVisibility(View.INVISIBLE);
					beginText.setText(getResources().getString(R.string.begin));

					if (!signingIn) {
						signingIn = true;
						try {
							authClient.a(
									SignInActivity.this,
									Arrays.asList(AppConfig.SCOPES),
									new v() {

										@Override
										public void a(ae status, x session, Object userState) {
											// Anything other than CONNECTED restores the button
											// and shows the status text.
											if (status == ae.CONNECTED) {
												onSessionConnected(session);
											} else {
												signInButton.setVisibility(View.VISIBLE);
												beginText.setVisibility(View.VISIBLE);
												showMessage(status + "");
											}
											signingIn = false;
										}

										@Override
										public void a(u exception, Object userState) {
											signingIn = false;
											showMessage(exception.getMessage());
											signInButton.setVisibility(View.VISIBLE);
											beginText.setVisibility(View.VISIBLE);
										}
									});
						} catch (IllegalStateException ise) {
							ise.printStackTrace();
						}
					}
				}
			});
		}
    }

	public void offlineStart(View v){
		tracker.b("Use of Offline Functionality");

		tracker
				.a(
						new h.a().a());
		// With the static flag set, any CONNECTED result that still arrives is discarded in
		// onSessionConnected.
		offlineMode = true;
		Intent intent = new Intent(getApplicationContext(), SkyDriveActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Marks a request as pending before it is made, so a tap on the sign-in button cannot
		// start a parallel one.
		signingIn = true;
		// The offline button stays hidden until this request fails or the user asks for offline
		// browsing.
		offlineButton.setVisibility(View.GONE);
		authClient.a(Arrays.asList(AppConfig.SCOPES),
				new v() {

					@Override
					public void a(u exception, Object userState) {
						signingIn = false;
						// Skipped after an offline request, because the dialog is already
						// dismissed and the buttons are shown.
						if (!offlineRequested) {
							if (progressDialog != null && progressDialog.isShowing())
								progressDialog.dismiss();
							showSignInButtons();
							offlineButton.setVisibility(View.VISIBLE);
							showMessage(getResources().getString(R.string.you_can_offline_browsing) + "\n" + exception.getMessage());
						}
					}

					@Override
					public void a(ae status, x session, Object userState) {
						// Buttons are hidden first and shown again only when the status is not
						// CONNECTED and offline was not requested.
						signInButton.setVisibility(View.INVISIBLE);
						beginText.setVisibility(View.INVISIBLE);
						signingIn = false;
						if (!offlineRequested) {
							if (progressDialog != null && progressDialog.isShowing())
								progressDialog.dismiss();
							if (status == ae.CONNECTED)
								onSessionConnected(session);
							else
								showSignInButtons();
						}
					}
				});
	}

	private void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	private void showSignInButtons() {
		signInButton.setVisibility(View.VISIBLE);
		beginText.setVisibility(View.VISIBLE);
	}

	private void onSessionConnected(x session) {

		assert (session != null);
		if (!offlineMode) {
			app.setSession(session);
			app.setConnectClient(new w(session));
			Bundle extras = getIntent().getExtras();
			// Launches carrying EXTRA_STREAM come from a share action and go to handleShareIntent;
			// all others open SkyDriveActivity.
			if (extras != null) {
				if(extras.containsKey(Intent.EXTRA_STREAM)) {
					handleShareIntent();
				} else {
					Intent i = new Intent(getApplicationContext(), SkyDriveActivity.class);
					startActivity(i);
					finish();
				}
			}
			else {
				Intent i = new Intent(getApplicationContext(), SkyDriveActivity.class);
				startActivity(i);
				finish();
			}

		}
	}

	private void handleShareIntent() {
		Intent intent = getIntent();
		String action = intent.getAction();
		String fileType = intent.getType();

		Intent fileIntent = new Intent();

		// A null action or an unmatched MIME type leaves fileIntent as an empty Intent, so
		// ReceiveActionSendActivity is still started without a file list; a text/plain share ends
		// that way, for example.
		if(action != null) {
			if (action.equals(Intent.ACTION_SEND)) {
				if(fileType.startsWith("image/")) {
					fileIntent = buildImageIntent(intent);
				} else if(fileType.startsWith("audio/")) {
					fileIntent = buildAudioIntent(intent);
				} else if(fileType.startsWith("video/")) {
					fileIntent = buildVideoIntent(intent);
				} else if(fileType.equals("application/pdf")
						|| fileType.equals("application/msword")
						|| fileType.equals("application/vnd.ms-powerpoint")
						|| fileType.equals("application/vnd.ms-excel")
						|| fileType.startsWith("application/vnd.openxmlformats-officedocument.")) {
					fileIntent = buildDocumentIntent(intent);
				}
			} else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
				if (fileType.startsWith("image/")) {
					fileIntent = buildMultipleImageIntent(intent);
				} else if(fileType.startsWith("audio/")) {
					fileIntent = buildMultipleAudioIntent(intent);
				} else if (fileType.startsWith("video/")) {
					fileIntent = buildMultipleVideoIntent(intent);
				} else if (fileType.equals("application/pdf")
						|| fileType.equals("application/msword")
						|| fileType.equals("application/vnd.ms-powerpoint")
						|| fileType.equals("application/vnd.ms-excel")
						|| fileType.startsWith("application/vnd.openxmlformats-officedocument.")) {
					fileIntent = buildMultipleDocumentIntent(intent);
				}
			}
		}

		// Null comes only from a builder whose path lookup threw UnsupportedOperationException.
		if(fileIntent == null) {
			showFetchError();
			finish();
		}
		else {
			// setClass keeps the built action and extras while directing the Intent at
			// ReceiveActionSendActivity.
			fileIntent.setClass(getApplicationContext(), ReceiveActionSendActivity.class);

			startActivity(fileIntent);
			finish();
		}
	}

	private Intent buildDocumentIntent(Intent intent) {

		Intent i = new Intent();

		Uri documentUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		ArrayList<String> fileList = new ArrayList<>();

		try {
			// A provider's content uri is resolved to its file; a file uri carries the path.
			String decodedUri = "content".equals(documentUri.getScheme()) ? getFilePathFromUri(documentUri, MediaStore.Files.FileColumns.DATA)
					: URLDecoder.decode(documentUri.toString().substring("file://".length()), "UTF-8");
			fileList.add(decodedUri);
		}  catch (UnsupportedEncodingException e) {
			// If UTF-8 decoding is unavailable, the path is kept still percent-encoded.
			fileList.add(documentUri.toString().substring("file://".length()));
		}

		i.setAction("com.in.skydrive.advancefree.ACTION_FILE_BY_SHARE_BUTTON");
		i.putExtra("files_bundle_list", fileList);

		return i;
	}

	private Intent buildMultipleDocumentIntent(Intent intent) {
		Intent i = new Intent();
		ArrayList<String> fileList = new ArrayList<String>();

		ArrayList<Parcelable> documentUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

		// A missing list or null entries yield a shorter or empty file list, which is still
		// forwarded.
		if(documentUris != null) {
			for (Parcelable documentUriParcel : documentUris) {
				Uri documentUri = (Uri) documentUriParcel;
				if (documentUri != null) {
					try {
						String decodedUri = "content".equals(documentUri.getScheme()) ? getFilePathFromUri(documentUri, MediaStore.Files.FileColumns.DATA)
								: URLDecoder.decode(documentUri.toString().substring("file://".length()), "UTF-8");
						fileList.add(decodedUri);
					} catch (UnsupportedEncodingException e) {
						fileList.add(documentUri.toString().substring("file://".length()));
					}
				}
			}
		}

		i.setAction("com.in.skydrive.advancefree.ACTION_FILE_BY_SHARE_BUTTON");
		i.putExtra("files_bundle_list", fileList);

		return i;
	}

	private Intent buildMultipleImageIntent(Intent intent) {
		Intent i = new Intent();
		// Without EXTRA_STREAM the bare Intent is returned and forwarded as is.
		if(intent.getExtras().containsKey(Intent.EXTRA_STREAM)) {
			ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			ArrayList<String> fileList = new ArrayList<String>();

			try {
				for(int j = 0; j < imageUris.size(); j++) {
					Uri imageUri = imageUris.get(j);

					if(imageUri != null) {
						fileList.add(getFilePathFromUri(imageUri, MediaStore.Images.Media.DATA));
					}
				}
			} catch (UnsupportedOperationException e) {
				// One unreadable item aborts the whole batch: this activity finishes and null is
				// returned, so handleShareIntent also takes its error path.
				Toast.makeText(this, R.string.errorCouldNotFetchFileForSharing, Toast.LENGTH_SHORT).show();
				finish();
				return null;
			}

			i.setAction("com.in.skydrive.advancefree.ACTION_FILE_BY_SHARE_BUTTON");
			i.putExtra("files_bundle_list", fileList);
		}
		return i;
	}

	private Intent buildImageIntent(Intent intent) {

		Intent i = new Intent();
		Bundle extras = intent.getExtras();

		if (extras.containsKey(Intent.EXTRA_STREAM)) {
			Uri imageUri = extras.getParcelable(Intent.EXTRA_STREAM);
			ArrayList<String> fileList = new ArrayList<String>();

			// A null uri gives an empty list; a failed lookup returns null without its own toast,
			// leaving the message to handleShareIntent.
			if(imageUri != null) {
				try {
					fileList.add(getFilePathFromUri(imageUri, MediaStore.Images.Media.DATA));
				} catch (UnsupportedOperationException e) {
					return null;
				}
			}

			i.setAction("com.in.skydrive.advancefree.ACTION_FILE_BY_SHARE_BUTTON");
			i.putExtra("files_bundle_list", fileList);
		}

		return i;
	}

	private Intent buildMultipleVideoIntent(Intent intent) {
		Intent i = new Intent();
		if(intent.getExtras().containsKey(Intent.EXTRA_STREAM)) {
			ArrayList<Uri> videoUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			ArrayList<String> fileList = new ArrayList<String>();

			try {
				// Same per-item rule as buildMultipleImageIntent, reading the video DATA column.
				for(int j = 0; j < videoUris.size(); j++) {
					Uri videoUri = videoUris.get(j);
					if(videoUri != null) {
						fileList.add(getFilePathFromUri(videoUri, MediaStore.Video.Media.DATA));
					}
				}
			} catch(UnsupportedOperationException e) {
				Toast.makeText(this, R.string.errorCouldNotFetchFileForSharing, Toast.LENGTH_SHORT).show();
				finish();
				return null;
			}

			i.setAction("com.in.skydrive.advancefree.ACTION_FILE_BY_SHARE_BUTTON");
			i.putExtra("files_bundle_list", fileList);
		}
		return i;
	}

	private Intent buildVideoIntent(Intent intent) {

		Intent i = new Intent();
		Bundle extras = intent.getExtras();

		// Mirrors buildImageIntent, reading the video DATA column.
		if (extras.containsKey(Intent.EXTRA_STREAM)) {

			Uri videoUri = extras.getParcelable(Intent.EXTRA_STREAM);
			ArrayList<String> fileList = new ArrayList<String>();

			if(videoUri != null) {
				try {
					fileList.add(getFilePathFromUri(videoUri, MediaStore.Video.Media.DATA));
				} catch (UnsupportedOperationException e) {
					return null;
				}
			}

			i.setAction("com.in.skydrive.advancefree.ACTION_FILE_BY_SHARE_BUTTON");
			i.putExtra("files_bundle_list", fileList);

		}

		return i;
	}

	private Intent buildMultipleAudioIntent(Intent intent) {
		Intent i = new Intent();

		if(intent.getExtras().containsKey(Intent.EXTRA_STREAM)) {
			ArrayList<Uri> audioUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			ArrayList<String> fileList = new ArrayList<String>();

			try {
				// Same per-item rule as buildMultipleImageIntent, reading the audio DATA column.
				for(int j = 0; j < audioUris.size(); j++) {
					Uri audioUri = audioUris.get(j);
					if(audioUri != null) {
						fileList.add(getFilePathFromUri(audioUri, MediaStore.Audio.Media.DATA));
					}
				}
			} catch(UnsupportedOperationException e) {
				Toast.makeText(this, R.string.errorCouldNotFetchFileForSharing, Toast.LENGTH_SHORT).show();
				finish();
				return null;
			}

			i.setAction("com.in.skydrive.advancefree.ACTION_FILE_BY_SHARE_BUTTON");
			i.putExtra("files_bundle_list", fileList);
		}
		return i;
	}

	private Intent buildAudioIntent(Intent intent) {

		Intent i = new Intent();
		Bundle extras = intent.getExtras();

		if (extras.containsKey(Intent.EXTRA_STREAM)) {
			Uri audioUri = extras.getParcelable(Intent.EXTRA_STREAM);
			ArrayList<String> fileList = new ArrayList<String>();

			if(audioUri != null) {
				try {
					fileList.add(getFilePathFromUri(audioUri, MediaStore.Audio.Media.DATA));
				} catch (UnsupportedOperationException e) {
					return null;
				}
			}

			i.setAction("com.in.skydrive.advancefree.ACTION_FILE_BY_SHARE_BUTTON");
			i.putExtra("files_bundle_list", fileList);
		}
		return i;
	}

	/**
	 * Prefers the file path stored in the given column of the provider's first row and falls back
	 * to the uri path, returning null only if both are missing.
	 */
	public String getFilePathFromUri(Uri uri, String column) {
		assert (uri != null);
		String filePath = null;
		String filemanagerPath = uri.getPath();
		String [] projection = {};
		String selectedImagePath = null;
		// The uri path was read beforehand, so it is available whatever this query returns; the
		// cursor is closed after the single read.
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		if(cursor != null) {
			// An absent column gives index -1 and an empty cursor fails moveToFirst; both leave
			// selectedImagePath null.
			int column_index = cursor.getColumnIndex(column);
			if (column_index >= 0 && cursor.moveToFirst())
				selectedImagePath = cursor.getString(column_index);
			cursor.close();
		}

		// Fall back to the uri's own path when the provider gave no file path
		if (selectedImagePath != null) {
			filePath = selectedImagePath;
		} else if (filemanagerPath != null) {
			filePath = filemanagerPath;
		}

		return filePath;
	}

	private void showFetchError() {
		Toast.makeText(this, R.string.errorCouldNotFetchFileForSharing,
				Toast.LENGTH_SHORT).show();
	}
}
