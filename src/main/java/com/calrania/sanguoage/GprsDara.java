/*
 * Holds one position fix as public fields, with coordinates scaled to integers and the time kept
 * as a fixed-width string.
 */
package com.calrania.sanguoage;

public class GprsDara {
	
	//类型：1表示GPS模块返回的格式，2表示基站返回的格式
	public int InfoType; 
	public int Longitude;    //单位：度，用经度*10^6表示，保留6位小数
	public int Latitude;    //单位：度，用纬度*10^6表示，保留6位小数
	public double Speed;    //单位：米/秒
	public double Direct;       //单位：度，即角度
	public double High;   //单位：米，即海拔高度，单位：米
	public String GpsTime;  //标准时间，格式：固定为14位的整数YYYYMMDDHHMMSS
	
}
