/*
 * Shows an exit prompt through a separate AlertDialog that the constructor builds and shows at
 * once, not through this Dialog itself. Its window gets a transparent background and the exit
 * layout, and the two buttons are tinted with the config's light and dark colours. The exit button
 * takes its text from Positivetext(), and showImage loads the exit advert and opens its link on
 * tap. dismiss() closes that inner AlertDialog.
 */
package com.calribex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calribex.app.lib.R;
import com.calribex.data.XmwConfigData;
import com.calribex.data.XmwTimeData;
import com.calribex.network.AsynImageLoader;

public abstract class ConAlertDialog extends Dialog {
	private AlertDialog ad;// 提示框
	private Activity context;
	public Button qiehuanView;
	public LinearLayout alert_close;
	public Button exitBtn;
	private ImageView xmwexitadvert;
	public ConAlertDialog instance;
	public ConAlertDialog getInstance(){
		return instance;
	}

	public ConAlertDialog(Activity context, int theme) {
		super(context, theme);
		this.context=context;
		instance =this;
		ad = new AlertDialog.Builder(context).create();
		ad.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
		// The content is set after show(), once the alert has built its own layout, so the exit
		// layout replaces it.
		ad.show();
		Window window = ad.getWindow();
		// 设置背景透明
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setContentView(R.layout.xmwalert_exit_layout);
		xmwexitadvert = (ImageView) window.findViewById(R.id.xmw_exit_image);
		qiehuanView = (Button) window.findViewById(R.id.xmwqiehuan);
		// Both button backgrounds must be GradientDrawables and the config colours strings that
		// Color.parseColor accepts, or the constructor throws.
		GradientDrawable drawable1 = (GradientDrawable) qiehuanView.getBackground();
		drawable1.setColor(Color.parseColor(XmwConfigData.getInstance().light));
		exitBtn = (Button) window.findViewById(R.id.xmwtuichu);
		GradientDrawable drawable = (GradientDrawable) exitBtn.getBackground();
		drawable.setColor(Color.parseColor(XmwConfigData.getInstance().dark));
		alert_close = (LinearLayout) window.findViewById(R.id.alert_close);
		// Positivetext() runs inside the constructor, before a subclass's own field initializers,
		// so it can only return values that do not depend on them.
		exitBtn.setText(Positivetext());
		
		// 显示图片
		showImage();
	}
	/**
	 * 显示退出广告的图片
	 */
	public void showImage() {
		try {
			// One loader is shared across dialogs through XmwTimeData, and its Handler binds to
			// the thread running this constructor.
			if (XmwTimeData.getInstance().loader2 == null) {
				XmwTimeData.getInstance().loader2 = new AsynImageLoader(new Handler());
			}
			// loadBitmap is given only the view, so the exit image value travels in its tag.
			xmwexitadvert.setTag(XmwTimeData.getInstance().exitImg);
			XmwTimeData.getInstance().loader2.loadBitmap(xmwexitadvert);

			xmwexitadvert.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse(XmwTimeData.getInstance().exitUrl);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(it);
				}
			});
		} catch (Exception e) {
			System.out.println("显示退出广告图异常!");
		}

	}

	@Override
	public void dismiss() {
		// Closes the inner AlertDialog; super.dismiss() is not called.
		ad.dismiss();
	}

	// 内容
	protected abstract String content();

	// 确定
	protected abstract String Positivetext();

	// 取消
	protected abstract String Negativetext();

	// 标题
	protected abstract String Title();

	// 确定按钮事件
	protected abstract void onPositiveButton();

	// 取消按钮事件
	protected abstract void NegativeButton();

}
