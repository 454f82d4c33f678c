package com.in.skydrive.advancefree.actionsend;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.b.a.u;
import com.b.a.w;
import com.in.skydrive.advancefree.LiveSdkSampleApplication;
import com.in.skydrive.advancefree.R;
import com.in.skydrive.advancefree.skydrive.SkyDriveActivity;

import java.io.File;
import java.util.ArrayList;

/** Uploads the files shared into the app ("files_bundle_list", local paths) to the drive's root folder. */
public class ReceiveActionSendActivity extends Activity {
	public static boolean isActive;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ArrayList<String> files = getIntent().getStringArrayListExtra("files_bundle_list");
		if (files == null || files.isEmpty()) {
			Toast.makeText(this, R.string.errorCouldNotFetchFileForSharing, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(getString(R.string.uploading));
		progressDialog.setMax(files.size());
		progressDialog.setCancelable(false);
		progressDialog.show();
		final w client = ((LiveSdkSampleApplication) getApplication()).getConnectClient();
		new Thread(new Runnable() {
			@Override
			public void run() {
				int uploaded = 0;
				for (String path : files) {
					try {
						if (path != null) {
							client.a(SkyDriveActivity.ROOT_FOLDER, new File(path));
							uploaded++;
						}
					} catch (u e) {
						Log.e("ReceiveActionSend", e.getMessage());
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.incrementProgressBy(1);
						}
					});
				}
				final int count = uploaded;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						if (count < files.size())
							Toast.makeText(ReceiveActionSendActivity.this, R.string.errorCouldNotFetchFileForSharing, Toast.LENGTH_SHORT).show();
						Toast.makeText(ReceiveActionSendActivity.this, getString(R.string.uploaded_count, count), Toast.LENGTH_LONG).show();
						finish();
					}
				});
			}
		}).start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		isActive = true;
	}

	@Override
	protected void onStop() {
		isActive = false;
		super.onStop();
	}
}
