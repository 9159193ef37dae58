/*
 * Wraps one private SharedPreferences file for typed reads and writes, and stores values that are
 * not primitives as Base64 strings: Java-serialized objects and JPEG-compressed bitmaps. Every
 * accessor reopens the preferences through getSp, and every write uses a fresh Editor committed
 * synchronously, with boolean-returning writers passing on commit's result. Values saved by
 * putObject must be read with getObject and images with getDrawable, since both are plain string
 * entries under their key.
 */
package com.calribex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class WKSPUtil {


		/**
		 * XMWUserUtils opens the same file name directly, so keys written here share a namespace
		 * with its legacy account entries.
		 */
		private static final String SP_NAME = "yxq_xmw_info";// xml_文件名字

		 public static SharedPreferences getSp(Context ctx) {
		     return ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		 }

		 public static SharedPreferences.Editor getEditor(Context ctx) {
		     return getSp(ctx).edit();
		 }

		 ///////////////////////////////////////String/////////////////////////////////

		 public static String getString(Context ctx, String key, String defValue) {
		     return getSp(ctx).getString(key, defValue);
		 }

		 ///////////////////////////////////////Boolean/////////////////////////////////
		 
		 public static boolean getBoolean(Context ctx, String key, boolean defValue) {
		     return getSp(ctx).getBoolean(key, defValue);
		 }

		 ///////////////////////////////////////Int/////////////////////////////////
		 
		 public static int getInt(Context ctx, String key, int defValue) {
		     return getSp(ctx).getInt(key, defValue);
		 }
		///////////////////////////////////////Long/////////////////////////////////
		 
		 public static Long getLong(Context ctx, String key, Long defValue) {
		     // The Long default is unboxed for SharedPreferences.getLong, so a null defValue
		     // throws NullPointerException.
		     return getSp(ctx).getLong(key, defValue);
		 }
		 
		 public static boolean putString(Context ctx, String key, String value) {
		     return getEditor(ctx).putString(key, value).commit();
		 }

		 public static boolean putBoolean(Context ctx, String key, boolean value) {
		     return getEditor(ctx).putBoolean(key, value).commit();
		 }
		 
		 public static boolean putInt(Context ctx, String key, int value) {
		     return getEditor(ctx).putInt(key, value).commit();
		 }
		 
		 public static boolean putLong(Context ctx, String key, Long value) {
		     // A null value is unboxed here and throws NullPointerException before anything is
		     // written.
		     return getEditor(ctx).putLong(key, value).commit();
		 }
		 
		 /**
		  * 存入一个Object对象
		       * @Title: putObject
		  * @param ctx
		  * @param key
		  * @param object
		  * @return
		  * @return boolean
		  * @throws IOException
		  */
		 public static boolean putObject(Context ctx, String key, Object object) throws IOException {  
		        // object and everything it references must be Serializable, or writeObject throws
		        // and nothing is stored.
		        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		        ObjectOutputStream oos = new ObjectOutputStream(baos);  
		        oos.writeObject(object);  
		        // 将对象放到OutputStream中  
		        // 将对象转换成byte数组，并将其进行base64编码  
		        String objectBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));  
		        return getEditor(ctx).putString(key, objectBase64).commit();
		 }  
		 
		 /**
	     * 获取SharedPreferences中的对象
	     * @param ctx
	     * @return
	     * @throws Exception
	     */
		@SuppressWarnings("unused")
		 public static Object getObject(Context ctx, String key, Object defaultValue) throws Exception {
	        // Returns defaultValue unchanged when the key is absent; a stored string that is not a
	        // serialized object makes decoding or readObject throw to the caller.
	        String objectBase64 = getSp(ctx).getString(key, null);
	        if(objectBase64 != null){
	        	 byte[] bytearray = Base64.decode(objectBase64,Base64.DEFAULT);  
		         ByteArrayInputStream bis = new ByteArrayInputStream(bytearray);  
		         ObjectInputStream ois = new ObjectInputStream(bis);
		         defaultValue = ois.readObject();  
	        }
	        return defaultValue;
	    }
		 
		 /**
		  * 获取图片
		 * @Title: getDrawable
		 * @param ctx
		 * @param key
		 * @return
		 * @return Drawable
		  */
		public static Drawable getDrawable(Context ctx,String key){
			Drawable drawable=null;
			String imageBase64 = getSp(ctx).getString(key, null);
			// Returns null when the key is absent; createFromStream may also return null when the
			// bytes do not decode as an image.
			if(imageBase64 != null){
		        byte[] bytearray = Base64.decode(imageBase64,Base64.DEFAULT);  
		        drawable=Drawable.createFromStream(new ByteArrayInputStream(bytearray), "image");
			}
			return drawable;
		} 
		/**
		 * 存储图片，将Drawable转BitMap，然后压缩成JPEG格式的字符串
		 */
		public synchronized static void putDrawable(Context ctx,String key,Drawable headicon) throws IOException{
			// Only a BitmapDrawable is accepted, other Drawables fail the cast; JPEG at quality 50
			// keeps no alpha channel, and the class-level lock stops two image writes from
			// interleaving.
			ByteArrayOutputStream bo=new ByteArrayOutputStream();
			((BitmapDrawable) headicon).getBitmap().compress(Bitmap.CompressFormat.JPEG,50,bo);
			byte[] bytearray= bo.toByteArray();
			String imageBase64 = new String(Base64.encode(bytearray, Base64.DEFAULT));  
			getEditor(ctx).putString(key, imageBase64).commit();
			bo.close();
		}
}
