package com.calribex.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.calribex.app.lib.R;

/**
 * Two-button question dialog: a title, a message, a negative and a positive button.
 * setButtonText puts its first label on the negative button and its second on the positive one.
 * A button whose listener was not set just dismisses the dialog; a set listener decides itself
 * whether to dismiss.
 */
public class WKDialog extends Dialog {
	private TextView titleView;
	private TextView messageView;
	private Button negativeButton;
	private Button positiveButton;
	private View.OnClickListener positiveListener;
	private View.OnClickListener negativeListener;

	public WKDialog(Context context, String title, String msg) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xmw_c_wkdialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		titleView = (TextView) findViewById(R.id.tv_text01);
		messageView = (TextView) findViewById(R.id.tv_text02);
		negativeButton = (Button) findViewById(R.id.btn_cancel);
		positiveButton = (Button) findViewById(R.id.btn_ok);
		if (title != null) {
			titleView.setText(title);
		}
		if (msg != null) {
			messageView.setText(msg);
		}
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (positiveListener != null) {
					positiveListener.onClick(v);
				} else {
					dismiss();
				}
			}
		});
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (negativeListener != null) {
					negativeListener.onClick(v);
				} else {
					dismiss();
				}
			}
		});
	}

	/**
	 * @param negativeLabel text of the negative button
	 * @param positiveLabel text of the positive button
	 */
	public void setButtonText(String negativeLabel, String positiveLabel) {
		if (negativeLabel != null) {
			negativeButton.setText(negativeLabel);
		}
		if (positiveLabel != null) {
			positiveButton.setText(positiveLabel);
		}
	}

	public void setPositiveButton(View.OnClickListener listener) {
		positiveListener = listener;
	}

	public void setNegitiveButton(View.OnClickListener listener) {
		negativeListener = listener;
	}
}
