/*
 * Server settings used to reach the web service: namespace, endpoint addresses, a timeout value
 * and a timeout message.
 */
package com.ralviria.tykj.common;

/**
 * 访问服务器地址公用类
 */
public class WebserviceURL {
	
	public static final String nameSpace = "http://www.sttri.com.cn/ns1MobileServices/";
	public static final String serviceURL = "http://mobile.example:9000/cxf/MobileService";
	public static final String serviceURL_OEDER = "http://mobile.example:9000/cxf/WeChatPayServices";
	/**
	 * Not final, so any code can change it while the app runs.
	 */
	public static int TimeOut = 20000;
	public static String TimeOutMsg = "哎呀，网络不给力，请稍后重试";
	public static String TimeOutMsgOther = "哎呀，网络不给力，请稍后重试";
}
