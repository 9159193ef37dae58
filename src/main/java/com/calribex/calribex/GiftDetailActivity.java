/*
 * Shows a single gift's details in a centered popup-sized window, filled from intent extras, and
 * claims a gift code from the server when the button is tapped. onCreate copies the extras into
 * fields, then initViews sizes the window, binds the views and sets the click listeners. On a tap,
 * getGiftCode sends the access token and gift id to the "/cards/draw" endpoint. A non-empty
 * "cardpass" in the reply marks the gift claimed, notifies CommentActivity's static instance,
 * updates the button and opens XmwWebActivity with the code.
 */
package com.calribex.calribex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calribex.app.lib.R;
import com.calribex.asynchttp.AsyncHttpConnection;
import com.calribex.asynchttp.StringResponseHandler;
import com.calribex.asynchttp.support.ParamsWrapper;
import com.calribex.data.XmwTimeData;
import com.calribex.util.Tools;
import com.calribex.view.RectangleView;

import java.net.URL;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftDetailActivity extends Activity{
	private TextView tv_back,tv_close,tv_title,tv_gift_use,tv_gift_content,tv_gift_time,tv_get_code,tv_resume,tv_gift_title,tv_g_content;
	private RectangleView iv_game_icon;
	/**
	 * Most of these hold raw intent extras. all and resum must be integer strings because
	 * Integer.parseInt reads them in initViews, and is_draw must be non-null because equals is
	 * called on it.
	 */
	private String title,howuse,content,is_draw,url,all,resum,time,giftId;
	private LinearLayout ll_root,ll_root1;
	private ProgressBar pb;
	/**
	 * Intent extra (default 0) handed back, with the gift id, to
	 * CommentActivity.instance.onGiftGet after a successful claim.
	 */
	private int position;
	private Window window;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xmw_act_gift_detail);
		title = getIntent().getStringExtra("title");
		all = getIntent().getStringExtra("all");
		resum = getIntent().getStringExtra("resum");
		content = getIntent().getStringExtra("content");
		howuse = getIntent().getStringExtra("howuse");
		is_draw = getIntent().getStringExtra("is_draw");
		url = getIntent().getStringExtra("url");
		time = getIntent().getStringExtra("time");
		position = getIntent().getIntExtra("position", 0);
		giftId = getIntent().getStringExtra("id");
		// Must come after the extras are read, because initViews binds these fields straight into
		// the views.
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	
	private void initViews(){
		window = getWindow();
		ll_root = (LinearLayout) findViewById(R.id.ll_root);
		ll_root1 = (LinearLayout) findViewById(R.id.ll_root1);
		
		// The casts require ll_root's parent to be a LinearLayout and ll_root1's parent to be a
		// FrameLayout, or a ClassCastException follows.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_root.getLayoutParams();
		android.widget.FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) ll_root1.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		window.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect rect = new Rect();  
		View view = this.getWindow().getDecorView();
		// rect.top is where the visible frame starts, so subtracting it leaves out the status bar
		// area. Portrait example: heightPixels 1920 and top 60 give (1860*69)/100 = 1283, and
		// width 1080*85/100 = 918.
		view.getWindowVisibleDisplayFrame(rect);
		// 横屏与竖屏使用不同的窗口尺寸
		if(XmwTimeData.getInstance().islandscape){
			// Landscape example: heightPixels 1080 and top 0 give 1080*81/100 = 874 after integer
			// division, and width 1920*8/10 = 1536.
			params.height = (dm.heightPixels-rect.top) * 81 / 100;
		    params.width = dm.widthPixels *8/ 10;
		}else{
			params.height = (dm.heightPixels-rect.top) * 69 / 100;
			params.width = dm.widthPixels *85/ 100;
		}
		params1.gravity = Gravity.CENTER;
		params.gravity = Gravity.CENTER;
		
		ll_root.setLayoutParams(params);
		ll_root1.setLayoutParams(params1);
		
		
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_close = (TextView) findViewById(R.id.tv_close);
		tv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tv_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Result code 100 lets the caller tell the close button from the back button,
				// which leaves the result unset.
				setResult(100);
				finish();
			}
		});
		iv_game_icon = (RectangleView) findViewById(R.id.iv_game_icon);
		tv_gift_use = (TextView) findViewById(R.id.tv_gift_use);
		tv_gift_content = (TextView) findViewById(R.id.tv_gift_content);
		tv_gift_time = (TextView) findViewById(R.id.tv_gift_time);
		tv_get_code = (TextView) findViewById(R.id.tv_get_code);
		tv_g_content = (TextView) findViewById(R.id.tv_g_content);
		tv_resume = (TextView) findViewById(R.id.tv_resume);
		tv_gift_title = (TextView) findViewById(R.id.tv_gift_title);
		pb = (ProgressBar) findViewById(R.id.pb);
		iv_game_icon = (RectangleView) findViewById(R.id.iv_game_icon);
		
		
		// "1" means already claimed. Any other value shows the active claim button.
		if(is_draw.equals("1")){
			tv_get_code.setText("已领");
			tv_get_code.setBackgroundResource(R.drawable.xmw_corner_gray);
		}else{
			tv_get_code.setText("领号");
			tv_get_code.setBackgroundResource(R.drawable.slt_btn_yellow_gray);
		}
		Tools.setUrlImg(url, iv_game_icon);
		tv_gift_title.setText(title);
		tv_gift_use.setText(howuse);
		tv_gift_content.setText(content);
		tv_g_content.setText(content);
		tv_gift_time.setText("截止日期："+time);
		// The label shows a rounded percentage, while the bar uses the raw counts: max is all and
		// progress is resum.
		tv_resume.setText("剩余"+getPersent(all,resum)+"%");
		pb.setMax(Integer.parseInt(all));
		pb.setProgress(Integer.parseInt(resum));
		
		tv_get_code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getGiftCode(giftId);
	}
		});
	}
	
	/**
	 * Divides resum by all as doubles and formats the result times 100 with no fraction digits in
	 * the default locale. Example: all "300" and resum "200" give 66.67, shown as "67". An all of
	 * "0" yields infinity or NaN, not an exception.
	 */
	private String getPersent(String all,String resum){
		NumberFormat numberFormat = NumberFormat.getInstance();  
        numberFormat.setMaximumFractionDigits(0);  
        double baiy = Integer.parseInt(resum)*1.0;
        double baiz = Integer.parseInt(all)*1.0;
        double fen = baiy/baiz;
        return numberFormat.format(fen*100);
		
	}
	
	private void getGiftCode(final String id){
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("access_token", XmwTimeData.getInstance().access_token_new);
		params.put("id", id);
		http.Bget(XmwTimeData.getInstance().ohost+"/cards/draw", params, new StringResponseHandler() {
			@Override
			protected void onResponse(String content, URL url, int code) {
				// A "timeout" content is skipped entirely, so no message appears and the screen
				// stays open.
				if(!content.equals("timeout")){
					if(code == 200){
						try {
							// optString returns "" for a missing key, so a 200 reply without
							// cardpass falls through to the failure message.
							String giftcode = new JSONObject(content).optString("cardpass");
							if (!TextUtils.isEmpty(giftcode)) {
								// Set before posting, so the runnable below sees "1" and shows the
								// claimed state.
								is_draw = "1";
								CommentActivity.instance.onGiftGet(position,id);
								// runOnUiThread runs the button update on the main thread
								// whichever thread delivers the response. If it is already the
								// main thread, it runs at once.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if(is_draw.equals("1")){
											tv_get_code.setText("已领");
											tv_get_code.setBackgroundResource(R.drawable.xmw_corner_gray);
										}else{
											tv_get_code.setText("领号");
											tv_get_code.setBackgroundResource(R.drawable.slt_btn_yellow_gray);
										}
									}
								});
								Intent i = new Intent(GiftDetailActivity.this,XmwWebActivity.class);
								i.putExtra("type", "gift1");
								i.putExtra("code",giftcode );
								startActivity(i);
						} else {
								showMessage("领取礼包失败，请稍后再试！");
						}
							
						} catch (JSONException e) {
							// A malformed body is only logged, and the user sees no message.
							e.printStackTrace();
						}
					}else{
						// Any status other than 200 shows a toast and closes the detail screen.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(GiftDetailActivity.this, "获取数据有误，请稍后再试", Toast.LENGTH_SHORT).show();
								finish();
							}
						});
					}
				}
			}
		});
	}
	
	/**
	 * Toasts go through runOnUiThread because the HTTP callback calls this method.
	 */
	private void showMessage(final String msg){
		 runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(GiftDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
				
			}
		});
	}
}
