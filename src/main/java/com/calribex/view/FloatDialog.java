/*
 * Floats a draggable button in a title-less, non-focusable dialog window anchored at the top-left.
 * A drag moves the window by rewriting wmParams.x and y. On release, moveRunnable runs on the
 * shared handler and steps the window 20 px per message toward the nearer side edge, then
 * schedules slowSide, which tucks the button past that edge and dims it. A new touch-down cancels
 * the pending slowSide and restores the button. Tapping without dragging opens the user centre,
 * and dismiss() removes both runnables so neither touches the window afterwards.
 */
package com.calribex.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calribex.app.lib.R;
import com.calribex.control.XmwLog;
import com.calribex.control.XmwMatrix;
import com.calribex.inface.XmwIDispatcherCallback;
import com.calribex.util.DisplayUtil;
import com.calribex.util.Tools;
import com.calribex.webview.AccountActivity;
import com.calribex.calribex.XmwUserCenterActivity;

@SuppressLint("NewApi")
public class FloatDialog extends Dialog {
	/**
	 * Kept by getInstance; the context from its first call is kept, and later contexts are
	 * ignored.
	 */
	private static volatile FloatDialog instance;

	/**
	 * Raw screen coordinates at touch-down, compared with those at release to tell a drag from a
	 * tap.
	 */
	private float startX;
	private float startY;
	/**
	 * Touch-down point inside the button, subtracted from raw coordinates while dragging so the
	 * window keeps the same offset under the finger instead of jumping its corner to it.
	 */
	private int x;
	private int y;

	/**
	 * Double-checked locking on the volatile field: the unsynchronised check skips the lock once
	 * an instance exists.
	 */
	public static FloatDialog getInstance(Context context) {
		if (instance == null) {
			synchronized (FloatDialog.class) {// 多线程同步
				if (instance == null) {
					instance = new FloatDialog(context);
				}
			}
		}
		return instance;
	}

	/**
	 *
	 * @param context
	 * @param theme
	 *            对话框所使用的style
	 */
	private FloatDialog(Context context, int theme) {
		super(context, theme);
	}

	private FloatDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	private Context applicationContext;
	private boolean hasShowAccount = false;
	private Window window;
	private WindowManager.LayoutParams wmParams;
	private static View floatView;
	private ImageView iv_float;
	private RelativeLayout xmw_xmt_msg;
	private int mStateBarHeight;
	private int screenWidth;
	private static boolean ishowfloating = false;// 是否显示浮动窗口

	/**
	 * Each call, including the one from getInstance, builds a fresh window through initView, so
	 * calling it directly bypasses the kept instance.
	 */
	public FloatDialog(Context context) {
		this(context, R.style.SDK_Mydialog);// 使用默认的style
		applicationContext = context;
		initView();
	}

	@Override
	public void dismiss() {
		handler.removeCallbacks(moveRunnable);
		handler.removeCallbacks(slowSide);
		super.dismiss();
	}

	/**
	 * 真正创建悬浮窗口的地方
	 */
	private void initView() {
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 不显示对话框标题
		setCancelable(false);// 不允许点击屏幕以外的地方以及点击后退键关闭对话框
		window = getWindow();
		floatView = View.inflate(applicationContext, R.layout.xmt_view, null);
		window.setContentView(floatView);
		// getAttributes returns the window's own params object, so later edits, including setFlags
		// below, land in wmParams and take effect on setAttributes.
		wmParams = window.getAttributes();
		
		Point outSize = new Point();
		WindowManager wm = window.getWindowManager();
		wm.getDefaultDisplay().getSize(outSize);
		screenWidth = outSize.x;
		int screenheight = outSize.y;
		
		mStateBarHeight = DisplayUtil.getStatusBarHeight(applicationContext);// 获取状态栏高度
		window.getDecorView().setBackgroundColor(Color.TRANSPARENT);// 设置弹窗的背景为透明
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// RGBA_8888 lets the transparent background blend.
		wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式
		// The assignment replaces any flags already present; FLAG_FULLSCREEN is added after it by
		// setFlags.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; // 不能抢占聚焦点
		wmParams.gravity = Gravity.LEFT | Gravity.TOP; // 将重心设置在左上角
		wmParams.x = 0;
		// Starts one eighth of the way down the screen, e.g. y = 240 on a display 1920 px tall.
		wmParams.y = screenheight / 8;

		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置window为全屏
		window.setAttributes(wmParams);

		ishowfloating = true;
		this.iv_float = (ImageView) floatView.findViewById(R.id.xm_btn);
		this.xmw_xmt_msg = (RelativeLayout) floatView.findViewById(R.id.xmw_xmt_msg);

		// 设置触摸监听事件
		iv_float.setOnTouchListener(mTouchListener);
		
		// Fires only when the touch listener returns false on release, that is for movements of 19
		// px or less.
		iv_float.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(applicationContext, XmwUserCenterActivity.class);
				applicationContext.startActivity(i);
			}
		});
		// After 2 seconds without a touch, slowSide tucks the button partly off the edge and dims
		// it.
		handler.postDelayed(slowSide, 2000);
	}

	/**
	 * 触摸监听器
	 */
	@SuppressLint("ClickableViewAccessibility")
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Clears the tuck margin and restores full opacity so the whole button is under
				// the finger before dragging.
				FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) iv_float.getLayoutParams();
				params2.gravity = Gravity.LEFT;
				params2.setMargins(0, 0, 0, 0);
				iv_float.setLayoutParams(params2);
				iv_float.setAlpha(1f);
				handler.removeCallbacks(slowSide);
				x = (int) event.getX();
				y = (int) event.getY();
				startX = event.getRawX();
				startY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Once hidden here, the panel no longer stops slowSide from tucking.
				xmw_xmt_msg.setVisibility(View.GONE);
				// 更新浮动窗口位置参数
				wmParams.x = (int) event.getRawX() - x;
				wmParams.y = (int) event.getRawY() - y;// 当手指移动时，根据手指坐标重新设置窗口位置
				window.setAttributes(wmParams);
				break;
			case MotionEvent.ACTION_UP:
				lastX = event.getRawX();
				lastY = event.getRawY();
				// Snapping starts on every release, taps included, and ends by rescheduling
				// slowSide.
				handler.post(moveRunnable);
				// Returning true consumes the release so the click listener is skipped; e.g.
				// moving from (100,100) to (112,116) gives 20 > 19, a drag.
				ret = Math.sqrt((lastX - startX) * (lastX - startX) + (lastY - startY) * (lastY - startY)) > 19 ? true : false;
				break;
			default:
				break;
			}
			return ret;
		}

	};
	Handler handler = new Handler();
	private float lastX;
	private float lastY;
	/**
	 * Side the button last snapped to, read by slowSide to pick gravity and which margin goes
	 * negative.
	 */
	private boolean blongLeft = true;
	/**
	 * 吸边动画
	 */
	private Runnable moveRunnable = new Runnable() {

		@Override
		public void run() {
			Point outSize = new Point();
			window.getWindowManager().getDefaultDisplay().getSize(outSize);
			screenWidth = outSize.x;

			// The side is chosen from the window's left edge against half the width: on a 1080 px
			// screen, x = 500 goes left and x = 600 goes right.
			if (wmParams.x <= screenWidth / 2) {
				wmParams.x = wmParams.x - 20;// 速度可修改
				// The last step can overshoot, e.g. 10 becomes -10, and that value is applied as
				// is.
				if (wmParams.x <= 0) {
					handler.removeCallbacks(this);// 这个runnable不在执行
					window.setAttributes(wmParams);
					blongLeft = true;
					handler.postDelayed(slowSide, 2000);
				} else {
					window.setAttributes(wmParams);
					// Reposting with no delay moves the window one step per pass of the message
					// queue.
					handler.post(this);
				}
			} else {
				wmParams.x = wmParams.x + 20;// 速度可修改
				// E.g. a 1080 px width and a 120 px button stop once x reaches 960; x is then set
				// to the full screen width, not the stop value.
				if (wmParams.x >= (screenWidth - floatView.getMeasuredWidth())) {
					handler.removeCallbacks(this);// 这个runnable不在执行
					wmParams.x = screenWidth;
					window.setAttributes(wmParams);
					blongLeft = false;
					handler.postDelayed(slowSide, 2000);
				} else {
					window.setAttributes(wmParams);
					handler.post(this); // 递归调用
				}
			}

		}
	};
	private Runnable slowSide = new Runnable() {
		@Override
		public void run() {
			// Does not tuck while the message panel is showing; a 20 dp negative margin hides part
			// of the button beyond the edge.
			if (xmw_xmt_msg.getVisibility() != View.VISIBLE) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iv_float.getLayoutParams();
				if (blongLeft) {
					params.gravity = Gravity.LEFT;
					params.setMargins(-Tools.dip2px(applicationContext, 20), 0, 0, 0);
					iv_float.setLayoutParams(params);
					iv_float.setAlpha(0.5f);
				} else {
					params.gravity = Gravity.RIGHT;
					params.setMargins(0, 0, -Tools.dip2px(applicationContext, 20), 0);
					iv_float.setLayoutParams(params);
					iv_float.setAlpha(0.5f);
				}
			}
		}
	};

	/**
	 * 打开一个网页
	 *
	 * @param title
	 *            网页标题
	 * @param titleurl
	 *            网址
	 */
	public void OpenWeb(String title, String titleurl) {
		// FLAG_ACTIVITY_NEW_TASK lets the start succeed when the stored context is not an
		// Activity.
		Intent intent = new Intent(applicationContext, AccountActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("title", title);
		intent.putExtra("titleurl", titleurl);
		applicationContext.startActivity(intent);
	}

	private void showDialog() {
		// Built on XmwMatrix's stored context, not this dialog's context.
		final WKDialog d = new WKDialog(XmwMatrix.getInstance().mcontext, "切换账号", "是否确定切换当前登录账号？");
		d.setButtonText("确定", "取消");
		d.setCancelable(false);
		d.setPositiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ishowfloating = true;
				d.dismiss();
			}
		});
		d.setNegitiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				// Logs out first; the switch state is recorded only when the callback reports
				// error_code 0.
				XmwMatrix.getInstance().logoutXMW(XmwMatrix.getInstance().mcontext, new XmwIDispatcherCallback() {

					@Override
					public void onFinished(int error_code, String data) {
						if (error_code == 0) {
							ishowfloating = false;
							// 标记切换账户的状态
							SharedPreferences sp = applicationContext.getSharedPreferences("xmw", Context.MODE_PRIVATE);
							// commit() writes synchronously, so the flag is stored before closeXmw
							// and the account-change callback run.
							sp.edit().putString("isqiehuan", "1").commit();
							XmwLog.e("xmt中切换账号");
							XmwMatrix.getInstance().closeXmw(XmwMatrix.getInstance().mcontext);
							XmwMatrix.getInstance().changeUserCallback.onFinished(1, "切换账号");
						}
					}

				});
			}
		});
		d.show();
	}
}
