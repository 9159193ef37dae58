/*
 * Holds a debug flag and two gateway URLs as mutable statics, one URL for release and one for
 * testing.
 */
package com.calrania.sanguoage;

public class SanguoEnvironment {
	//补充DEBUG环境
	public static boolean DEBUG = false; 
	
	//正式
	public static String OFFICIALHTTP = "http://gateway.example/game_gateway/http.do";//正式地址用于发布
	
	//测试
	public static String DEBUGHTTP = "http://203.0.113.12:8889/game_gateway/http.do";
	
}
