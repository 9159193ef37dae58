/*
 * Keeps the saved login accounts and the current name and password in memory, and persists them as
 * JSON through FileService under "xmwname". initaccount must run first: it stores the callback,
 * creates six ordered maps keyed by user name and loads the saved JSON. It then imports an older
 * single account from SharedPreferences, which happens only once. Each update rewrites the whole
 * file and notifies the callback with code 30. Saving pairs the maps by position, so all six must
 * hold the same keys in the same order.
 */
package com.calribex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.calribex.control.XmwLog;
import com.calribex.inface.ZwkCallback;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XMWUserUtils {
	
	public ZwkCallback call;
	private SharedPreferences yxq_xmw_info;
	/**
	 * mMainNames holds the name shown for each account: the phone number when one is set,
	 * otherwise the user name.
	 */
	private ListOrderedMap mMainNames, mUserNames, mPasswords;//主别名,小名
	private ListOrderedMap mUserPhone,mUsersetguest,mUsertimeless;
	
	public static XMWUserUtils instance;
	/**
	 * The maps stay null until initaccount runs, so updates or saving before it throw
	 * NullPointerException.
	 */
	public static XMWUserUtils getInstance() {
		if (instance == null) {
			instance = new XMWUserUtils();
		}
		return instance;
	}	
	
	public void initaccount(Context ctx,ZwkCallback call){
		// Must be set before openfile, because the legacy import calls call.onCall through
		// setnamepass.
		this.call=call;
		mMainNames = new ListOrderedMap();
		mUserNames = new ListOrderedMap();
		mPasswords = new ListOrderedMap();
		mUserPhone = new ListOrderedMap();
		mUsersetguest = new ListOrderedMap();
		mUsertimeless = new ListOrderedMap();
		openfile(ctx);
		XmwLog.i("mainnames:"+mMainNames.size());
	}
	
	/**
	 * Current account, written as the top-level name and pass of the saved JSON.
	 */
	public String rename="";
	public String repass="";
	
	public void storeAccounts(Context ctx){
		savefile(ctx);
	}
	
	public void savefile(Context ctx) {
		FileService fileService=new FileService(ctx);
		fileService.saveFile("xmwname", getStringParams());
	}
	
	/**
	 * Walks mUserNames in order and reads the other maps at the same index. The result looks like
	 * {"name":…,"pass":…,"lists":"[…]"}, where lists is the array turned into a string, so
	 * openfile has to parse it a second time.
	 */
	public String getStringParams() {
		int tempnum = 0;
		JSONObject js2=new JSONObject();
		JSONArray js = new JSONArray();
		try {
			for (String param : mUserNames.getAllValueList()) {
				JSONObject js1 = new JSONObject();
				js1.put("name", param);
				js1.put("pass", mPasswords.getValue(tempnum));
				js1.put("phone", mUserPhone.getValue(tempnum));
				js1.put("isguest", mUsersetguest.getValue(tempnum));
				js1.put("timeless", mUsertimeless.getValue(tempnum));
				js.put(js1);
				tempnum++;
			}
			js2.put("name", rename);
			js2.put("pass", repass);
			js2.putOpt("lists", js.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js2.toString();
	}
	
	public void updatausers(Context ctx,String userName, String Password) {
		rename=userName;
		repass=Password;
		// A new name gets "0" for phone and both flags; an existing name keeps those and only has
		// its password replaced.
		if (mUserNames.getValue(userName) == null) {
			mUserNames.put(userName, userName);
			mMainNames.put(userName, userName);
			mPasswords.put(userName, Password);
			mUserPhone.put(userName, "0");
			mUsersetguest.put(userName, "0");
			mUsertimeless.put(userName, "0");
		} else {
			mUserNames.put(userName, userName);
			mMainNames.put(userName, userName);
			mPasswords.put(userName, Password);
		}
		// The callback runs before the file is written.
		call.onCall(30);
		storeAccounts(ctx);
	}
	
	public void updatausers(Context ctx,String userName, String Password, String phoneNumber) {
		rename=userName;
		repass=Password;
		int i = 0;
		// Removes at most one account whose user name equals phoneNumber, ignoring case, and then
		// at most one whose stored phone equals it, so an older entry for the same phone gives way
		// to userName. mUserNames is removed last because the other removals look up their key
		// through it by index; each loop breaks right after removing.
		for (String name:mUserNames.getAllValueList()) {
			if (name.equalsIgnoreCase(phoneNumber)) {
				mMainNames.remove(mUserNames.getValue(i));
				mUserPhone.remove(mUserNames.getValue(i));
				mPasswords.remove(mUserNames.getValue(i));
				mUsersetguest.remove(mUserNames.getValue(i));
				mUsertimeless.remove(mUserNames.getValue(i));
				mUserNames.remove(mUserNames.getValue(i));
				break;
			}
			i++;
		}
		i = 0;
		for (String phone:mUserPhone.getAllValueList()) {
			if (phone.equalsIgnoreCase(phoneNumber)) {
				mMainNames.remove(mUserNames.getValue(i));
				mUserPhone.remove(mUserNames.getValue(i));
				mPasswords.remove(mUserNames.getValue(i));
				mUsersetguest.remove(mUserNames.getValue(i));
				mUsertimeless.remove(mUserNames.getValue(i));
				mUserNames.remove(mUserNames.getValue(i));
				break;
			}
			i++;
		}
		mUserNames.put(userName, userName);
		mPasswords.put(userName, Password);
		mUserPhone.put(userName,phoneNumber);
		// Phone-based accounts are stored with isguest "1"; mMainNames then shows the phone unless
		// it is "0".
		mUsersetguest.put(userName, "1");
		mUsertimeless.put(userName, "0");
		if(!phoneNumber.equals("0"))
			mMainNames.put(userName, phoneNumber);
		else
			mMainNames.put(userName, userName);
		call.onCall(30);
		storeAccounts(ctx);
	}
	

	private void openfile(Context ctx) {
		yxq_xmw_info = ctx.getSharedPreferences("yxq_xmw_info", ctx.MODE_PRIVATE);
		// Non-short-circuit & on two plain null checks gives the same result as &&.
		if (mUserNames != null & mPasswords != null) {
			mMainNames.clear();
			mUserNames.clear();
			mPasswords.clear();
			mUserPhone.clear();
			mUsersetguest.clear();
			mUsertimeless.clear();
		}
		FileService fileService=new FileService(ctx);
		String content=fileService.readFile("xmwname");
		// With nothing saved only the legacy import runs; after a successful load it runs too, and
		// its isnewsdk flag limits it to once.
		if (content==null) {
			getoldname();
		} else {
			try {
				JSONObject jsonobj = new JSONObject(content);
				rename=jsonobj.optString("name","");
				repass=jsonobj.optString("pass","");
				// A missing "lists" yields "" here, which throws JSONException; it is caught below
				// and entries already added stay.
				JSONArray jsonarray = new JSONArray(jsonobj.optString("lists"));
				for(int i=0;i<jsonarray.length();i++){
					String name=jsonarray.getJSONObject(i).optString("name","");
					String pass=jsonarray.getJSONObject(i).optString("pass","");
					String phone=jsonarray.getJSONObject(i).optString("phone","0");
					String guest=jsonarray.getJSONObject(i).optString("isguest","0");
					String timeless=jsonarray.getJSONObject(i).optString("timeless","0");
					mUserNames.put(name, name);
					mPasswords.put(name, pass);
					mUserPhone.put(name, phone);
					mUsersetguest.put(name,guest);
					mUsertimeless.put(name, timeless);
					if(!phone.equals("0"))
						mMainNames.put(name, phone);
					else
						mMainNames.put(name, name);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			getoldname();
		}
		
	}
	
	/*
	 * 获取旧数据，使老用户登录成功后能有上次登录的账号
	 */
	
	private void getoldname() {
		String Cname = "";
		String Cpass = "";
		// The stored password is Base64 text, decoded and passed through
		// SimpleCrypto.des3DecodeECB before it becomes a normal account and the current one.
		// isnewsdk is set only after that succeeds, so a failure or an empty stored name means the
		// import is tried again on the next openfile.
		boolean isnewsdk = yxq_xmw_info.getBoolean("isnewsdk", false);
		if (!isnewsdk) {
			Cname = yxq_xmw_info.getString("username", "");
			if (!"".equalsIgnoreCase(Cname)) {
				try {
					Cpass = yxq_xmw_info.getString("password", "");
					byte[] btspass = Cpass.getBytes("UTF-8");
					byte[] decoded = Base64.decode(btspass, Base64.DEFAULT);
					decoded = SimpleCrypto.des3DecodeECB(decoded);
					Cpass = new String(decoded, "UTF-8");
					mMainNames.put(Cname, Cname);
					mUserNames.put(Cname, Cname);
					mPasswords.put(Cname, Cpass);
					mUserPhone.put(Cname,"0");
					mUsersetguest.put(Cname, "0");
					mUsertimeless.put(Cname, "0");
					setnamepass(Cname,Cpass);
					yxq_xmw_info.edit().putBoolean("isnewsdk", true).commit();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void setnamepass(String name,String pass){
		rename=name;
		repass=pass;
		// Makes the imported account current and notifies the callback without saving; the file is
		// rewritten only on the next update.
		call.onCall(30);
	}
	
}
