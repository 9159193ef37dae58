package com.calribex.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/** Links to other apps. */
public class AppUtilConstants {

	/** Opens a QQ chat with the given number; tells the user when QQ is not installed. */
	public static void QQ(Context context, String qq) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
			// Starting an activity from a context that is not an activity needs a new task, or
			// Android throws.
			if (!(context instanceof android.app.Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "未安装QQ或QQ版本不支持", Toast.LENGTH_SHORT).show();
		}
	}
}
