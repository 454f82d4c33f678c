/*
 * Shows a PIN dialog that either creates and stores a new PIN or checks the stored one before
 * letting the user into SignInActivity. The activity picks the dialog mode from its launch extras,
 * records it in a PinDialogCallbacks instance, and shows the single managed dialog, which reports
 * back through that callbacks object. The stored PIN is loaded once in onCreate and replaced in
 * memory when a new one is created.
 */
package com.in.skydrive.advancefree;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.h;
import com.in.skydrive.advancefree.util.AppConstants;
import com.in.skydrive.advancefree.util.PinStorage;

public class PinEntry extends AppCompatActivity {

    private static final int PIN_DIALOG_ID = 1;
    private String pin;
    private PinDialogCallbacks dialogCallbacks;
    boolean isCreatingPin = false;
    PinStorage pinStorage;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_entry);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView)findViewById(R.id.singin_tv_1)).setTypeface(AppConstants.getTypeface(this));
        ((TextView)findViewById(R.id.singin_tv_2)).setTypeface(AppConstants.getTypeface(this));
        ((TextView)findViewById(R.id.textView1)).setTypeface(AppConstants.getTypeface(this));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        dialogCallbacks = new PinDialogCallbacks();
        pinStorage = new PinStorage(this);
        pin = pinStorage.getPin();
        Bundle extra = getIntent().getExtras();
        // Any extras select create mode unless isCreatePinFromSetting is explicitly false, in
        // which case no dialog opens until enterpasscode is invoked; no extras at all means the
        // stored PIN is verified.
        if (extra != null) {
            isCreatingPin = extra.getBoolean("isCreatePinFromSetting", true);

            if (isCreatingPin) {
                showCreatePinDialog();
            }
        } else {
            showVerifyPinDialog();
        }
        Tracker t = ((LiveSdkSampleApplication) getApplication())
                .getTracker(
                        LiveSdkSampleApplication.TrackerId.APP_TRACKER);
        t.b(getClass().getSimpleName());
        t.a(new h.a().a());
    }


    public void enterpasscode(View view) {

        showVerifyPinDialog();
    }

    private void showCreatePinDialog() {
        // The mode is stored before showDialog because the managed dialog is built once and shares
        // this callbacks object, so later shows read the current mode.
        dialogCallbacks.setDialogMode(PinDialog.MODE_CREATE);
        showDialog(PIN_DIALOG_ID);
    }

    public void showVerifyPinDialog() {
        // Verification needs a non-empty stored PIN; a null or empty one only shows a toast.
        if (pin != null && pin.length() != 0) {
            dialogCallbacks
                    .setDialogMode(PinDialog.MODE_VERIFY);
            showDialog(PIN_DIALOG_ID);
        } else {
            Toast.makeText(this, getResources().getString(R.string.pin_create_first), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Every id gets a PinDialog, though only PIN_DIALOG_ID is ever shown here.
        return PinDialog.create(this, dialogCallbacks);
    }

    @Override
    protected void onPrepareDialog(int id, @NonNull Dialog dialog) {
        // Clears the previous entry each time the dialog is shown; pinEntryDialog must already
        // have been supplied through setPinDialog.
        if (id == PIN_DIALOG_ID) {
            dialogCallbacks.pinEntryDialog.reset();
        }
    }

    public class PinDialogCallbacks implements PinDialog.PinDialogListener {

        private PinDialog pinEntryDialog;
        private int dialogMode;

        public void setDialogMode(int pinDialogMode) {
            dialogMode = pinDialogMode;
        }

        /**
         * Saves the new PIN and finishes with RESULT_OK so the caller can see that creation
         * succeeded.
         */
        public void onPinCreated(String pin) {
            PinEntry.this.pin = pin;

            Toast.makeText(PinEntry.this, getResources().getString(R.string.pin_created), Toast.LENGTH_SHORT).show();
            pinStorage.savePin(PinEntry.this.pin);

            dismissDialog(PIN_DIALOG_ID);
            setResult(RESULT_OK);
            finish();

        }

        public void onNoPinSet() {
            Toast.makeText(PinEntry.this, getResources().getString(R.string.pin_no_pin), Toast.LENGTH_SHORT).show();

        }

        /**
         * Sets both the isPassCodeOkay extra and SignInActivity's static flag; SignInActivity
         * skips the PIN screen only when the extra arrives together with the flag or with saved
         * state.
         */
        public void onPinVerified() {
            Toast.makeText(PinEntry.this, getResources().getString(R.string.pin_correct), Toast.LENGTH_SHORT).show();
            dismissDialog(PIN_DIALOG_ID);
            finish();

            Intent intent = new Intent(PinEntry.this, SignInActivity.class);
            intent.putExtra("isPassCodeOkay", true);
            SignInActivity.passCodeVerified = true;
            startActivity(intent);
        }

        public void onPinIncorrect() {
            Toast.makeText(PinEntry.this, getResources().getString(R.string.pin_incorrect), Toast.LENGTH_SHORT).show();
        }

        public int getDialogMode() {
            return dialogMode;
        }

        public String getPin() {
            return pin;
        }

        @Override
        public void setPinDialog(PinDialog pinEntryDialog) {

            this.pinEntryDialog = pinEntryDialog;
        }

        @Override
        public String getModeMessage(int mode) {
            // Modes other than create, confirm and verify return null.
            String result = null;
            switch (mode) {
                case PinDialog.MODE_CREATE:
                    result = getResources().getString(R.string.pin_mode_create);
                    break;
                case PinDialog.MODE_CONFIRM:
                    result = getResources().getString(R.string.pin_mode_confirm);
                    break;
                case PinDialog.MODE_VERIFY:
                    result = getResources().getString(R.string.pin_mode_verify);
                    break;
            }
            return result;
        }
    }
}
