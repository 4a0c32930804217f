/*
 * Result codes for share actions. Success and error codes come in pairs, in hex from 0x0550 up.
 */
package com.ralviria.tykj.common;

/**
 * 返回信息常量
 */
public class ShareHandlerInfo {

	// 查询分享成功返回值
	public final static int QUERY_SHARE_OK = 0x0550;
	// 查询分享失败返回值
	public final static int QUERY_SHARE_ERROR = 0x0551;
	// 分享成功返回值
	public static final int SAVE_SHARE_OK = 0x0552;
	// 分享失败返回值
	public final static int SAVE_SHARE_ERROR = 0x0553;

	// 重置分享成功返回值
	public final static int RESET_SHARE_OK = 0x0554;
	// 重置分享失败返回值
	public final static int RESET_SHARE_ERROR = 0x0555;
	//查询分享返回结果为空
	public final static int QUERY_SHARE_NULL=0x0556;
	// 查询分享成功返回值
	public final static int QUERY_SHAREPLAY_OK = 0x0557;
	// 查询分享失败返回值
	public final static int QUERY_SHAREPLAY_ERROR = 0x0558;

	// 取消分享成功返回值
	public final static int CANCEL_SHARE_OK = 0x0559;
	// 取消分享失败返回值
	public final static int CANCEL__SHARE_ERROR = 0x0560;

	/**
	 * The codes count up in hex, so 0x0559 is followed by 0x0560 and 0x055A–0x055F are skipped.
	 * 0x0561 is 1377 in decimal.
	 */
	public final static int LOGININ_TIMEOUT = 0x0561;
	
	public final static int LOGININ_ON_OTHER = 0x0562;

}
