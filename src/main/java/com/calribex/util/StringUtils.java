/*
 * Builds styled text for Android text views by cutting a string at break offsets and giving each
 * segment a foreground colour or an absolute text size. The two-segment helpers put their breaks
 * into a TreeMap keyed by segment end offset and pass it to the map-based builders. Those builders
 * walk the keys in ascending order, so each span runs from the previous key to the current one.
 * Sizes are given in dp and converted to pixels with the display density.
 */
package com.calribex.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;

import com.calribex.app.lib.R;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

/**
 * Keeps no fields, so the lazily created shared instance behaves like any other; getInstance does
 * no locking.
 */
public class StringUtils {

	public static StringUtils instance;

	public static StringUtils getInstance() {
		if (instance == null) {
			instance = new StringUtils();
		}
		return instance;
	}

	/**
	 * 获取 TreeMap<Integer, Integer> 颜色集合<适用2组本体样式>
	 * 
	 * @param text
	 *            文本
	 * @param num
	 *            断点数
	 * @param textColor
	 *            颜色(若为0,则gray)
	 * @return
	 */
	public SpannableStringBuilder getColorText2(Context ctx, String text,
			int num, int textColor1, int textColor2) {
		// Keys are segment end offsets. With text "Price 99" and num 6 the map is {6: textColor1,
		// 8: textColor2}, which colours [0,6) and [6,8).
		TreeMap<Integer, Integer> map = new TreeMap<Integer, Integer>();
		// A zero colour becomes the gray colour resource id here; getColorText also maps a zero
		// value to gray, so both paths give the same colour.
		textColor1 = textColor1 == 0 ? R.color.TextColorGray : textColor1;
		textColor2 = textColor2 == 0 ? R.color.TextColorGray : textColor2;
		map.put(num, textColor1);
		// If num equals text.length(), this put replaces the first entry and the whole text gets
		// textColor2.
		map.put(text.length(), textColor2);
		return getColorText(ctx, text, map);
	}

	/**
	 * 获取 TreeMap<Integer, Integer> 尺寸集合<适用2组本体样式>
	 * 
	 * @param text
	 *            文本
	 * @param num
	 *            断点数
	 * @param sizeP1
	 *            尺寸(若为0,则14)
	 * @param sizeP2
	 *            尺寸
	 * @return
	 */
	public SpannableString getSizeText2(Context context, String text, int num,
			int sizeP1, int sizeP2) {
		TreeMap<Integer, Integer> map = new TreeMap<Integer, Integer>();
		// A zero size falls back to 14 dp here, whereas getSizeText turns a zero value into a 0 px
		// span.
		sizeP1 = sizeP1 == 0 ? 14 : sizeP1;
		sizeP2 = sizeP2 == 0 ? 14 : sizeP2;
		map.put(num, sizeP1);
		map.put(text.length(), sizeP2);
		return getSizeText(context, text, map);
	}

	/**
	 * 获取带有 颜色尺寸 的spannableString<获取 TreeMap 各种颜色分段数据>
	 * 
	 * @param context
	 *            context
	 * @param text
	 *            文本内容
	 * @param num
	 *            断点数
	 * @param numSize
	 *            断点数
	 * @param textColor
	 *            颜色
	 * @param size
	 *            尺寸
	 * @return
	 */
	public SpannableString getColorSizeText(Context context, String text,
			int num, int numSize, int textColor, int top, int size, int sizeTop) {
		// Colour and size segments have separate breaks (num and numSize), so they need not line
		// up; the last colour segment uses top and the last size segment uses sizeTop.
		TreeMap<Integer, Integer> mcolor = new TreeMap<Integer, Integer>();
		mcolor.put(num, textColor);
		mcolor.put(text.length(), top);
		TreeMap<Integer, Integer> msize = new TreeMap<Integer, Integer>();
		msize.put(numSize, size);
		msize.put(text.length(), sizeTop);
		return getColorSizeText(context, text, mcolor, msize);
	}

	/**
	 * 获取带有颜色的spannableString<获取 TreeMap 各种颜色段数据>
	 * 
	 * @param ctx
	 *            context
	 * @param text
	 *            文本内容
	 * @param map
	 *            各个段落(int , int),若颜色为0则为 @color/TextColorGray
	 * @return
	 */
	public SpannableStringBuilder getColorText(Context ctx, String text,
			TreeMap<Integer, Integer> map) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// Start of the current segment; it moves to each span's end key, so segments are
		// contiguous and never overlap.
		int breakpos = 0;
		Set<Integer> keySet = map.keySet();
		Iterator<Integer> iterator = keySet.iterator();
		// TreeMap iteration is in ascending key order; every key must lie within 0..text.length()
		// for setSpan to accept it.
		while (iterator.hasNext()) {
			Integer key = iterator.next();
			int value = map.get(key);
			// Map values are colour resource ids, turned into ARGB ints by getColor.
			Integer color1 = ctx.getResources().getColor(R.color.TextColorGray);
			if (value != 0) {
				color1 = ctx.getResources().getColor(value);
			}
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps a span from growing when text is inserted at either
			// of its edges.
			builder.setSpan(new ForegroundColorSpan(color1), breakpos, key,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			breakpos = key;
		}
		return builder;
	}

	/**
	 * 获取带有尺寸的spannableString<获取 TreeMap 各种尺寸段数据>
	 * 
	 * @param context
	 *            context
	 * @param text
	 *            文本内容
	 * @param map
	 *            各个段落(int , int),若为0则尺寸为0
	 * @return
	 */
	public SpannableString getSizeText(Context context, String text,
			TreeMap<Integer, Integer> map) {
		// AbsoluteSizeSpan(int) takes pixels, so each dp value goes through dip2px first.
		SpannableString builder = new SpannableString(text);
		int breakpos = 0;
		Set<Integer> keySet = map.keySet();
		Iterator<Integer> iterator = keySet.iterator();
		while (iterator.hasNext()) {
			Integer key = iterator.next();
			int value = map.get(key);
			int size = 0;
			if (value != 0) {
				// At density 2.0, 14 dp becomes (int)(14 * 2.0 + 0.5) = 28 px.
				size = dip2px(context, value);
			}

			builder.setSpan(new AbsoluteSizeSpan(size), breakpos, key,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			breakpos = key;
		}
		return builder;
	}

	/**
	 * 获取带有尺寸的spannableString
	 * 
	 * @param context
	 *            上下文
	 * @param text
	 *            文本内容
	 * @param map
	 *            各个段落(int , int)
	 * @return
	 */
	public SpannableString getSizeText(Context context,
			SpannableStringBuilder text, TreeMap<Integer, Integer> map) {
		// Copying a Spanned into a SpannableString keeps its spans, so colours already set by
		// getColorText survive alongside the new sizes.
		SpannableString builder = new SpannableString(text);
		int breakpos = 0;
		Set<Integer> keySet = map.keySet();
		Iterator<Integer> iterator = keySet.iterator();
		while (iterator.hasNext()) {
			Integer key = iterator.next();
			int value = map.get(key);
			int size = 0;
			if (value != 0) {
				size = dip2px(context, value);
			}

			builder.setSpan(new AbsoluteSizeSpan(size), breakpos, key,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			breakpos = key;
		}
		return builder;
	}

	/**
	 * 获取带有 颜色尺寸 的spannableString
	 * 
	 * @param context
	 *            context
	 * @param text
	 *            文本内容
	 * @param mcolor
	 *            颜色断点数
	 * @param msize
	 *            尺寸断点数
	 * @return
	 */
	public SpannableString getColorSizeText(Context context, String text,
			TreeMap<Integer, Integer> mcolor, TreeMap<Integer, Integer> msize) {
		SpannableString builder = new SpannableString(text);
		int breakpos = 0;
		Set<Integer> keySet = mcolor.keySet();
		Iterator<Integer> iterator = keySet.iterator();
		while (iterator.hasNext()) {
			Integer key = iterator.next();
			int value = mcolor.get(key);
			Integer color1 = context.getResources().getColor(
					R.color.TextColorGray);
			if (value != 0) {
				color1 = context.getResources().getColor(value);
			}
			builder.setSpan(new ForegroundColorSpan(color1), breakpos, key,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			breakpos = key;
		}
		// Sizes are added to a copy that already carries the colour spans; the size pass uses its
		// own break offsets, starting again at 0.
		SpannableString builder2 = new SpannableString(builder);
		int breakpos2 = 0;
		Set<Integer> keySet2 = msize.keySet();
		Iterator<Integer> iterator2 = keySet2.iterator();
		while (iterator2.hasNext()) {
			Integer key = iterator2.next();
			int value = msize.get(key);
			int size = 0;
			if (value != 0) {
				size = dip2px(context, value);
			}

			builder2.setSpan(new AbsoluteSizeSpan(size), breakpos2, key,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			breakpos2 = key;
		}
		return builder2;
	}
	
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// 获取当前手机的像素密度（1个dp对应几个px）
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		float scale = dm.density;

		// Adding 0.5 before the cast rounds non-negative results half up: 9 dp at density 1.5
		// gives 13.5 + 0.5 = 14 px.
		return (int) (dpValue * scale + 0.5f); // 四舍五入取整
	}
		
	/**
	* 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	*/
	public static int px2dip(Context context, float pxValue) {
		//获取当前手机的像素密度（1个dp对应几个px）  
		float scale = context.getResources().getDisplayMetrics().density;  
	    // Reverse of dip2px with the same rounding: 28 px at density 2.0 gives 14 dp.
	    return (int) (pxValue / scale + 0.5f);  
	}
}
