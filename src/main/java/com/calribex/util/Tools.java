/*
 * Static helpers for user feedback, MD5 hex digests, input checks, screen metrics, clipboard copy
 * and APK install, used without an instance. State kept between calls lives in static fields: one
 * Toast reused so a new message replaces the text on screen, the last message shown, and the time
 * of the last accepted click. Image loading goes through a single loader kept on XmwTimeData and
 * created on first use.
 */
package com.calribex.util;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.widget.ImageView;
import android.widget.Toast;

import com.calribex.data.XmwTimeData;
import com.calribex.network.AsynImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/******************************************************************
 * @Description：工具
 ****************************************************************/
@SuppressWarnings("deprecation")
public class Tools {

	private static final String TAG = "Tools";
	/**
	 * Created with the Context of the first toast() call and kept afterwards; later calls only
	 * change its text and show it again.
	 */
	public static Toast toast = null;
	/**
	 * Text most recently passed to toast().
	 */
	public static String msg = "";

	// 弹出快捷方式
	public static Toast toast(Context ctx, String content) {
		if (toast == null) {
			// toast还没出现 , 新建一个toast
			toast = Toast.makeText(ctx, content, Toast.LENGTH_SHORT);
		} else {
			// toast已经有了，就直接改变dialog的内容
			toast.setText(content);
		}
		msg = content;
		toast.show();
		return toast;
	}
	
	/*****
	 * MD5加密
	 * 
	 * @param str
	 * @return
	 */
	public static String getMD5Str(String str) {
		// Hashes the UTF-8 bytes of str with MD5 and returns 32 lowercase hex characters.
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			// Terminates the whole process with status -1 when the platform provides no MD5
			// digest.
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] byteArray = messageDigest.digest();
		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {
			// Bytes below 0x10 give a single hex digit, so a leading 0 is added: 0x0a becomes
			// "0a", keeping two characters per byte.
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			} else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}
		return md5StrBuff.toString();
	}

	/**
	 * Gives the same lowercase hex as getMD5Str but writes the high and low nibble of each byte
	 * with Character.forDigit, so padding is implicit; any failure reaches the caller as an
	 * exception.
	 */
	public static String EncodeMD5Hex(String text) throws Exception {
		// 获得MD5摘要算法的 MessageDigest 对象
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(text.getBytes("UTF-8"));
		byte[] digest = md.digest();
		StringBuffer md5 = new StringBuffer();
		// 16进制数字
		for (int i = 0; i < digest.length; i++) {
			md5.append(Character.forDigit((digest[i] & 0xF0) >> 4, 16));
			md5.append(Character.forDigit((digest[i] & 0xF), 16));
		}
		return md5.toString();
	}

	public String getPaySign() {
		return null;
	}

	// 读取Assets中agent.bin
	public static String ReadAssets(Context con, int index) {
		// Returns the whole agent.bin asset as UTF-8 text, or "" on any IOException, so callers
		// cannot tell a missing asset from an empty one.
		String s = "";
		try {
			InputStream in = con.getAssets().open("agent.bin");
			int size = in.available();
			byte[] buffer = new byte[size];
			in.read(buffer);
			in.close();
			s = new String(buffer, "UTF-8");
		} catch (IOException e) {
		}
		return s;
	}

	/**
	 * Time of the last click accepted by isFastClick, shared by every caller; it starts at 0, so
	 * the first call returns false for any realistic setTime.
	 */
	private static long lastClickTime;
	/**
	 * 判断是否是快速点击
	 * 
	 * @return
	 */
	public synchronized static boolean isFastClick(long setTime) {
		boolean flag = false;
		long time = System.currentTimeMillis();
		// Rejected clicks leave lastClickTime unchanged, so the window counts from the last
		// accepted click: with setTime 500 and an accepted click at t, a click at t+300 returns
		// true and one at t+600 returns false.
		if (time - lastClickTime < setTime) {
			flag = true;
			Log.i("Tools","isFastClick---->"+ (time - lastClickTime));
		} else {
			lastClickTime = time;
		}
		return flag;
	}
	/**
	 * 获取下载更新的apk名
	 * 
	 * @return
	 */
	public static String getApkName(String url) {
		// Returns the text after the last '/'; split drops trailing empty strings, so "dl/x/"
		// gives "x". url must not be null.
		String apkname = "";
		if (!"".equals(url)) {
			String[] names = url.split("/");
			apkname = names[names.length - 1];
		} else {
			apkname = "xmwupdata.apk";
		}
		return apkname;
	}
	
	/**
	 * 安装新的apk
	 */
	public static void installApk(Context context,String mSavePath,String apkname) {
		// Does nothing when the file is absent; FLAG_ACTIVITY_NEW_TASK is what allows
		// startActivity from a Context that is not an Activity.
		File apkfile = new File(mSavePath, apkname);
		System.out.println("sSavepath:" + mSavePath + "  apkname:" + apkname
				+ " sdkname:" + apkfile.toString());

		if (apkfile.exists()) {
			Intent sIntent = new Intent(Intent.ACTION_VIEW);
			sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			sIntent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			context.startActivity(sIntent);
		}
	}
	
	/*
	 * 验证URL
	 */
	public static boolean matchesUrl(CharSequence url) {
		boolean flag = false;
		try {
			// Needs the whole string to match Patterns.WEB_URL; any exception, such as one from a
			// null argument, yields false.
			flag = Patterns.WEB_URL.matcher(url).matches();
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// 获取当前手机的像素密度（1个dp对应几个px）
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		float scale = dm.density;

		return (int) (dpValue * scale + 0.5f); // 四舍五入取整
	}

	// 获取屏幕宽度
	public static int getWidthPx(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	// 获取屏幕高度
	public static int getHeightPx(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	// 用于异步显示图片
	public static void setUrlImg(final String url, ImageView iv) {
		try {
			// The loader is created on first use and kept on XmwTimeData so later calls share it;
			// new Handler() binds to the calling thread's Looper. The URL is stored as the view's
			// tag before loadBitmap receives only the view, and any exception is caught and
			// printed.
			if (XmwTimeData.getInstance().loader2 == null) {
				XmwTimeData.getInstance().loader2 = new AsynImageLoader(new Handler());
			}
			iv.setTag(url);
			XmwTimeData.getInstance().loader2.loadBitmap(iv);
		} catch (Exception e) {
			System.out.println("显示icon图异常!");
		}
	}
	
	/**
	 * 判断手机号码
	 * 
	 * @param mobiles
	 * @return true
	 */
	public static boolean isMobileNO(String mobiles) {
		// Matches exactly 11 digits whose first digit is 1; the second digit may be any digit.
		Pattern p = Pattern.compile("^(1[0-9])\\d{9}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 复制到剪贴板
	 * @param cs 要复制的内容
	 * @param con context
	 */
	@SuppressLint("NewApi")
	public static void copyToClipboard(CharSequence cs,Context con) {
		// API 11 and later use android.content.ClipboardManager with a plain-text ClipData, and
		// earlier versions use the older android.text.ClipboardManager. Both branches report
		// success or failure with their own toast rather than the shared toast(), and never
		// rethrow.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				ClipboardManager clipboard = (ClipboardManager)con.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("key",cs);
				clipboard.setPrimaryClip(clip);
				Toast.makeText(con,"已成功复制到剪贴板!", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(con,"抱歉,复制失败!",Toast.LENGTH_SHORT).show();
			}
		} else {
			try {
		           android.text.ClipboardManager clipboard =(android.text.ClipboardManager)con.getSystemService(Context.CLIPBOARD_SERVICE);	     
		           clipboard.setText(cs);
		           Toast.makeText(con, "已成功复制到剪贴板!", Toast.LENGTH_SHORT).show();
		    } catch (Exception e) {
		    	Toast.makeText(con,"抱歉,复制失败!",Toast.LENGTH_SHORT).show();
		    }	
		}
	}
}
