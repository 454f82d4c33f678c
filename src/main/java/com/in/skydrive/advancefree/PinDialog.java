package com.in.skydrive.advancefree;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The PIN dialog. Mode 1 creates a PIN: it is asked for, then asked again (mode 16), and
 * onPinCreated gets it when both match; a mismatch starts over. Mode 2 verifies the stored PIN.
 */
public class PinDialog extends Dialog {
	static final int MODE_CREATE = 1;
	static final int MODE_VERIFY = 2;
	static final int MODE_CONFIRM = 16;

	public interface PinDialogListener {
		void onPinCreated(String pin);

		void onNoPinSet();

		void onPinVerified();

		void onPinIncorrect();

		int getDialogMode();

		String getPin();

		void setPinDialog(PinDialog pinDialog);

		String getModeMessage(int mode);
	}

	private final PinDialogListener listener;
	private TextView message;
	private EditText field;
	private int mode;
	private String firstEntry;

	private PinDialog(Activity activity, PinDialogListener listener) {
		super(activity);
		this.listener = listener;
		listener.setPinDialog(this);
	}

	public static Dialog create(Activity activity, PinDialogListener listener) {
		return new PinDialog(activity, listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pin_dialog);
		message = (TextView) findViewById(R.id.pin_message);
		field = (EditText) findViewById(R.id.pin_field);
		findViewById(R.id.pin_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onEntered(field.getText().toString());
			}
		});
		reset();
	}

	/** Starts again in the listener's mode, with an empty field; PinEntry calls it before the dialog's onCreate too. */
	public void reset() {
		if (field != null)
			setMode(listener.getDialogMode());
	}

	private void setMode(int mode) {
		this.mode = mode;
		message.setText(listener.getModeMessage(mode));
		field.setText("");
	}

	private void onEntered(String pin) {
		if (mode == MODE_VERIFY) {
			String stored = listener.getPin();
			if (stored == null || stored.length() == 0)
				listener.onNoPinSet();
			else if (stored.equals(pin))
				listener.onPinVerified();
			else {
				field.setText("");
				listener.onPinIncorrect();
			}
		} else if (pin.length() == 0) {
			return;
		} else if (mode == MODE_CREATE) {
			firstEntry = pin;
			setMode(MODE_CONFIRM);
		} else if (pin.equals(firstEntry)) {
			listener.onPinCreated(pin);
		} else {
			setMode(MODE_CREATE);
		}
	}
}
