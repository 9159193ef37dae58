/*
 * Keeps a local copy of downloaded game assets in step with a version number on a server. init
 * creates the working folders and requests JSON holding versioncode, url and size, then checkNext
 * decides whether to download. A download runs as a chain of callbacks: DownLoadUtil fetches the
 * zip, ClearUtil empties the old assets folder, ZipUtil unpacks into it, and the zip is deleted.
 * The caller's WKCallback receives true when the assets are current or the chain finishes, and
 * false when parsing, downloading or unzipping fails.
 */
package com.calrania.sanguoage.hot;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.torvoro.xmw.R;
import com.calrania.sanguoage.T;
import com.calribex.asynchttp.AsyncHttpConnection;
import com.calribex.asynchttp.StringResponseHandler;
import com.calribex.asynchttp.support.ParamsWrapper;

import java.io.File;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class HotUpdate {

	private String packageName = "com.torvoro.xmw";
	/**
	 * Paths are fixed when the object is built. file_assets and versionPath lie inside dir_assets,
	 * so clearing that folder removes them too.
	 */
	private String root = Environment.getExternalStorageDirectory().toString() + "/Android/data/" + packageName;
	private String dir_hot = root + "/hotupdate";
	private String dir_assets = dir_hot + "/assets";
	private String dir_zip = dir_hot + "/zip";

	private String file_zip = dir_zip + "/assets.zip";
	private String file_assets = dir_hot + "/assets/assets";

	private String versionPath = file_assets + "/versioncode.txt";

	// 服务器文件
	public String checkHotUrl = "https://update.example/Update/getversion";
	public String downLoadUrl = "https://download.example/assets.zip";
	private String size = "20MB";

	public WKCallback call;

	private Activity instance;

	private int netVersion = 10000;

	public void init(Activity ctx, WKCallback call) {
		System.out.println(root);
		instance = ctx;
		packageName = ctx.getPackageName();
		this.call = call;
		System.out.println("初始化..");
		createDir(dir_assets);
		createDir(dir_zip);
		checkRes();
	}

	private void createDir(String path) {
		File f = new File(path);
		if (!f.exists()) {
			boolean mkdirs = f.mkdirs();
			if (mkdirs) {
				System.out.println("创建文件夹成功：" + path);
			} else {
				System.out.println("创建文件夹失败：" + path);
			}
		}
	}

	private void checkRes() {
		checkHotVersion();
	}

	/**
	 * onResponse parses the body; a JSONException reports false to the caller and stops the chain.
	 */
	private void checkHotVersion() {
		System.out.println("正在检测版本..");
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		http.get(checkHotUrl, new ParamsWrapper(), new StringResponseHandler() {
			@Override
			public void onResponse(String content, URL url, int code) {
				System.out.println("checkHotUrl：" + content);
				try {
					JSONObject jo = new JSONObject(content);
					String vc = jo.optString("versioncode");
					// Replaces the defaults with server values: url is used by the download, and
					// size is shown in the network dialog.
					netVersion = Integer.valueOf(vc);
					downLoadUrl = jo.optString("url");
					size = jo.optString("size");
					System.out.println("下载资源大小=" + size);
					checkNext();
				} catch (JSONException e) {
					e.printStackTrace();
					call.onCall(false);
				}

			}
		});
	}

	/**
	 * Three cases. With no assets folder, it downloads for the first time. With a readable version
	 * file, it compares the file's number with the server's: local "12" against 15 triggers a
	 * download, while 15 or more reports success. With the version file missing, it clears
	 * dir_assets and then downloads whether or not the clear succeeded.
	 */
	private void checkNext() {
		File f = new File(file_assets);
		if (!f.exists()) {
			System.out.println("游戏资源不存在");
			downLoadAssets();
		} else {
			File vFile = new File(versionPath);
			if (vFile.exists()) {
				String versionCode = HotUpdateUtil.txt2String(vFile);
				System.out.println("当前版本：" + versionCode);
				System.out.println("最新版本：" + netVersion);
				if (Integer.parseInt(versionCode.trim()) < netVersion) {
					System.out.println("检测到最新版本:v" + netVersion);
					downLoadAssets();
				} else {
					System.out.println("已是最新版本");
					call.onCall(true);
				}

			} else {
				System.out.println("版本说明文件不存在，清空重下");
				new ClearUtil(instance, new File(dir_assets)).ClearOldDir(new WKCallback() {
					@Override
					public void onCall(boolean suc) {
						if (suc) {
							System.out.println("清空旧资源成功！");
						}
						downLoadAssets();
					}
				});
			}
		}
	}

	private void downLoadAssets() {
		// When T.isWifi returns true the download starts at once; otherwise the user is asked
		// first.
		if (T.isWifi(instance)) {
			downLoadAssets2();
		} else {
			showNetWorkTip();
		}
	}

	private void showNetWorkTip() {
		T.e("显示网络提示");
		// The dialog is built on the UI thread. Cancel ends the whole process through System.exit,
		// and confirm starts the download.
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final AlertDialog dlg = new AlertDialog.Builder(instance).create();
				dlg.setCancelable(false);
				dlg.show();
				Window window = dlg.getWindow();
				window.setContentView(R.layout.dialog_update_assets);
				TextView content = (TextView) window.findViewById(R.id.content);

				content.setText(Html
						.fromHtml("<font color=#fdfacb>检测到新版本，本次更新约</font><font color=#ff9416>" + size
								+ "</font>"));

				window.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.cancel();
						System.exit(0);
					}
				});

				window.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						downLoadAssets2();
						dlg.cancel();
					}
				});
			}
		});
	}

	private void downLoadAssets2() {
		System.out.println("开启下载..");
		System.out.println("目标文件夹：" + dir_zip);
		DownLoadUtil downLoadUtil = new DownLoadUtil(instance, downLoadUrl, file_zip);
		downLoadUtil.downNewAssets(new WKCallback() {
			@Override
			public void onCall(boolean suc) {
				if (suc) {
					System.out.println("zip下载完成");
					File f = new File(file_zip);
					if (f.exists()) {
						System.out.println("zip文件存在！");
						deleteOldRes();
					} else {
						System.out.println("zip文件不存在！");
					}
				} else {
					System.out.println("zip下载失败");
					call.onCall(false);
				}
			}
		});
	}

	private void deleteOldRes() {
		File f = new File(dir_assets);
		if (f.exists()) {
			// The callback ignores the clear result, so unzipping goes ahead even if deletion
			// failed.
			new ClearUtil(instance, f).ClearOldDir(new WKCallback() {
				@Override
				public void onCall(boolean suc) {
					if (suc) {
						System.out.println("清空旧资源成功！");
					}
					UnZip();
				}
			});
		} else {
			UnZip();
		}
	}

	private void UnZip() {
		System.out.println("正在解压zip资源，过程不耗流量");
		new ZipUtil(instance, file_zip, dir_assets + "/").UnZip(new WKCallback() {
			@Override
			public void onCall(boolean suc) {
				if (suc) {
					System.out.println("解压完成");
					deleteZip();
				} else {
					System.out.println("解压失败");
					call.onCall(false);
				}
			}
		});
	}

	private void deleteZip() {
		File zipfile = new File(file_zip);
		if (zipfile.exists()) {
			zipfile.delete();
			System.out.println("删除zip完成:" + file_zip);
		} else {
			System.out.println("zip没找到:" + file_zip);
		}
		// Success is reported even when the zip was already gone.
		call.onCall(true);
	}

}
