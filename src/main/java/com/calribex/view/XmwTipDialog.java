package com.calribex.view;

import android.app.Activity;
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
 * A tip box with a message, an OK button and a close control. It shows itself when constructed;
 * both buttons dismiss it until a listener is set for them.
 */
public class XmwTipDialog extends Dialog {
	private TextView messageView;
	private Button okButton;
	private TextView closeView;

	public XmwTipDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xmwtip_layout);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		messageView = (TextView) findViewById(R.id.tip_message);
		okButton = (Button) findViewById(R.id.xmwtipa);
		closeView = (TextView) findViewById(R.id.tip_close);
		View.OnClickListener dismissing = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		okButton.setOnClickListener(dismissing);
		closeView.setOnClickListener(dismissing);
		// A finishing activity can no longer show a window.
		if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
			show();
		}
	}

	public void setMessage(String msg) {
		messageView.setText(msg);
	}

	public void setPositiveButton(View.OnClickListener listener) {
		okButton.setOnClickListener(listener);
	}

	public void setcloseButton(View.OnClickListener listener) {
		closeView.setOnClickListener(listener);
	}
}
