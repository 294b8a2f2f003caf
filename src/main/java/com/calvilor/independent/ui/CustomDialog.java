/*
 * Builds its dialog from R.layout.download_custom_dialog and fills that layout's title, message,
 * custom frame and two buttons through setters. Builder records only a title, a custom view and
 * the positive button, so a message or negative button is set on the dialog after create, as
 * callers do. Every button click runs the caller's listener, if there is one, and then dismisses,
 * so the dismiss listeners run after the click handler.
 */
package com.calvilor.independent.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvivio.android.font.bympzhxs.R;

/**
 * The app's own dialog: a title, an optional message and custom view, and up to two buttons.
 * A button runs its listener and then closes the dialog.
 */
public class CustomDialog extends Dialog {
	private final TextView mTitle;
	private final TextView mMessage;
	private final FrameLayout mCustom;
	private final Button mPositive;
	private final Button mNegative;

	public CustomDialog(Context context) {
		super(context);
		// This must come before setContentView; Android refuses window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download_custom_dialog);
		mTitle = (TextView) findViewById(R.id.title);
		mMessage = (TextView) findViewById(R.id.message);
		mCustom = (FrameLayout) findViewById(R.id.custom);
		mPositive = (Button) findViewById(R.id.ok);
		mNegative = (Button) findViewById(R.id.cancel);
	}

	@Override
	public void setTitle(int titleId) {
		mTitle.setText(titleId);
	}

	public void setMessage(int messageId) {
		setMessage(getContext().getString(messageId));
	}

	public void setMessage(String message) {
		mMessage.setText(message);
		// The message and the buttons are only ever made visible here, so until they are set they
		// keep the visibility the layout gives them.
		mMessage.setVisibility(View.VISIBLE);
	}

	public void setView(View view) {
		// The frame holds one custom view at a time; a second call replaces the first.
		mCustom.removeAllViews();
		mCustom.addView(view);
	}

	public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		setButton(mPositive, text, listener, DialogInterface.BUTTON_POSITIVE);
	}

	public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		setButton(mNegative, text, listener, DialogInterface.BUTTON_NEGATIVE);
	}

	private void setButton(Button button, String text,
			final DialogInterface.OnClickListener listener, final int which) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null listener the button still dismisses the dialog.
				if (listener != null) {
					// which is BUTTON_POSITIVE or BUTTON_NEGATIVE, matching what AlertDialog
					// passes to its listeners.
					listener.onClick(CustomDialog.this, which);
				}
				dismiss();
			}
		});
	}

	/**
	 * Also applies to buttons that were never set and so may not be visible.
	 */
	public void setFont(Typeface font) {
		mTitle.setTypeface(font);
		mMessage.setTypeface(font);
		mPositive.setTypeface(font);
		mNegative.setTypeface(font);
	}

	public static class Builder {
		private final Context mContext;
		private int mTitleId;
		private View mView;
		private int mPositiveTextId;
		private DialogInterface.OnClickListener mPositiveListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(int titleId) {
			mTitleId = titleId;
			return this;
		}

		public Builder setView(View view) {
			mView = view;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			mPositiveTextId = textId;
			mPositiveListener = listener;
			return this;
		}

		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(mContext);
			// Resource id 0 is never valid, so an id left at 0 means that part was not set; the
			// button's text is resolved only when the dialog is created.
			if (mTitleId != 0) {
				dialog.setTitle(mTitleId);
			}
			if (mView != null) {
				dialog.setView(mView);
			}
			if (mPositiveTextId != 0) {
				dialog.setPositiveButton(mContext.getString(mPositiveTextId), mPositiveListener);
			}
			return dialog;
		}
	}
}
