/*
 * Renders a detached layout showing an account name and password into a PNG file. createRegistView
 * inflates the layout and fills both text views. It then measures and lays the layout out at a
 * fixed 320 by 200 dp, draws it onto a bitmap and writes the file under the xmwanuser folder,
 * named after the user.
 */
package com.calribex.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calribex.app.lib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a picture of a new account's name and password (layout xmw_c_screenshot) as
 * <external storage>/xmwanuser/<user>.png, so the player keeps a copy of them.
 */
public class ScreenShotUtil {
	private static final int WIDTH_DP = 320;
	private static final int HEIGHT_DP = 200;
	private Activity activity;

	public ScreenShotUtil(Activity activity) {
		this.activity = activity;
	}

	public void createRegistView(String user, String pwd) throws IOException {
		View view = LayoutInflater.from(activity).inflate(R.layout.xmw_c_screenshot, null);
		((TextView) view.findViewById(R.id.xmw_ss_user)).setText("账号：" + user);
		((TextView) view.findViewById(R.id.xmw_ss_pwd)).setText("密码：" + pwd);

		float density = activity.getResources().getDisplayMetrics().density;
		// Converts dp to pixels, rounding to the nearest: at density 2.0 this gives 640 by 400
		// pixels.
		int width = (int) (WIDTH_DP * density + 0.5f);
		int height = (int) (HEIGHT_DP * density + 0.5f);
		// The inflated view has no parent, so it must be measured and laid out by hand; otherwise
		// it has zero size and draws nothing.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		File dir = new File(Environment.getExternalStorageDirectory(), "xmwanuser");
		// An existing folder is reused; if it cannot be created, IOException is thrown before any
		// file is opened.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir.getAbsolutePath());
		}
		// A file already saved for the same user name is overwritten.
		File file = new File(dir, user + ".png");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} finally {
			// Runs even when compress or flush throws, so the bitmap is always freed; it must not
			// be used afterwards.
			out.close();
			bitmap.recycle();
		}
	}
}
