/*
 * Reads values from the application's manifest meta-data through a Context kept by init. init must
 * run before any getter, because readKey uses that stored context. The typed getters cast whatever
 * raw value readKey returns.
 */
package com.calrania.sanguoage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AndroidUtils {
	static Context context;
	public static void init(Context _context){
		context=_context;
	}
	
	private static Object readKey(String keyName) {
		Object v= null;
		// If the package lookup throws NameNotFoundException, the exception is swallowed and v
		// stays null.
		try {
			ApplicationInfo appi = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = appi.metaData;
			v= bundle.get(keyName);
		} catch (PackageManager.NameNotFoundException e) {

		}
		return v;
	}
	public static int getInt(String keyName){
		return (int)readKey(keyName);
	}
	public static String getString(String keyName){
		return (String)readKey(keyName);
	}
	public static Boolean getBoolean(String keyName){
		return (Boolean)readKey(keyName);
	}
	public static Object get(String keyName){
		 return readKey(keyName);
	}
}
