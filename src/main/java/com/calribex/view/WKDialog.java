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
 * Each button's listener decides itself whether to dismiss.
 */
public class WKDialog extends Dialog {
	private Button negativeButton;
	private Button positiveButton;

	public WKDialog(Context context, String title, String msg) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xmw_c_wkdialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		((TextView) findViewById(R.id.tv_text01)).setText(title);
		((TextView) findViewById(R.id.tv_text02)).setText(msg);
		negativeButton = (Button) findViewById(R.id.btn_cancel);
		positiveButton = (Button) findViewById(R.id.btn_ok);
	}

	/**
	 * @param negativeLabel text of the negative button
	 * @param positiveLabel text of the positive button
	 */
	public void setButtonText(String negativeLabel, String positiveLabel) {
		negativeButton.setText(negativeLabel);
		positiveButton.setText(positiveLabel);
	}

	public void setPositiveButton(View.OnClickListener listener) {
		positiveButton.setOnClickListener(listener);
	}

	public void setNegitiveButton(View.OnClickListener listener) {
		negativeButton.setOnClickListener(listener);
	}
}
