/*
 * Shared constants for the app: the preferences file name, result codes, request codes and message
 * codes. Each value is a compile-time constant, so it is copied into any code that uses it, and
 * that code must be rebuilt when a value changes.
 */
package com.ralviria.tykj.common;

/**
 * 系统变量公用类
 */
public class MessageInfo {

	/**
	 * Same name as the "189tykj" folder used in Path.
	 */
	public static final String SHARED_PREFERENCE_NAME = "189tykj";
	/**
	 * 12301 and 12302 are decimal, so they sit well below the 0x4099–0x4137 codes (16537–16695 in
	 * decimal) and cannot clash with them.
	 */
	public static final int Res_OK=12301;//返回代码
	public static final int Res_ERR=12302;//查找不到记录

	public static final int SHARE_CAMERA = 0x4129;
	/**
	 * Decimal 25, which is 0x19, well apart from the nearby 0x41xx codes.
	 */
	public static final int DVRSET_RESULT_CODE_MSG = 25;
	public static final int MAIN_LOGIN = 0x4128;
	public static final int MODPASS_LOGIN = 0x4125;
	public static final int NOTIFYSET_LOGIN = 0x4127;
	public static final int CODE_DELAY_MOD = 0x4126;
	public static final int MYINFO_LOGIN = 0x4124;
	public static final int ALLOCATIONHELP_LOGIN = 0x4123;
	public static final int COMMENT_LOGIN = 0x4122;
	public static final int ALARMPOLICELIST_LOGIN = 0x4120;
	public static final int ADDALARMPOLICE_LOGIN = 0x4121;
	public static final int ALARMNOTIFY_LOGIN = 0x4118;//查询报警通知
	public static final int SAFESET_TO_NOTIFY = 0x4119;//报警通知到安防设置
	public static final int SAFESET_LOGIN = 0x4117;//安防设置
	public static final int OPEN_CLOUD_TO_HIS = 0x4116;//模拟监控过期，是否开启云存储
	public static final int HISVIDEO_LOGIN = 0x4115;//模拟监控上传到云存储
	public static final int ALBUM_COUNT = 0x4113;//模拟监控云存储图片量
	public static final int SAFE_LOGIN = 0x4114;//模拟监控
	public static final int ADVANCESTEETINGDVR_LOGIN = 0x4112;
	public static final int ADVANCESTEETING_LOGIN = 0x4104;
	public static final int CAMERADETAIL_LOGIN = 0x4106;
	public static final int CAMERAVERSION_LOGIN = 0x4107;
	public static final int STOREQUERY_LOGIN = 0x4105;
	public static final int UPDATE_DELAY = 0x4108;
	public static final int CAMERAWIFI_LOGIN = 0x4109;
	public static final int WIFISET_LOGIN = 0x4110;
	public static final int DVRCAMERA_LOGIN = 0x4111;
	public static final int MY_LOGIN = 0x4103;//添加设备
	public static final int INDEX_LOGIN = 0x4102;//用于分享详情的账号
	public static final int RESETPASS_LOGIN = 0x4101;//修改密码
	public static final int CODE_DELAY = 0x4100;//激活码过期
	public static final int SET_DEVOFF = 0x4131;//分享用户和设备解除绑定
	public static final int SHARE_TIMER = 0x4130;//定时轮询，判断是否有用户需要接收消息
	public static final int SAFSET_ESINGLE_LOGIN = 0x4132;//查询安防设置
	public static final int SAFSET_ESINGLE_LOGIN_TWO = 0x4133;//查询安防设置
	public static final int GIF_SET_LOGIN = 0x4134;//查询gif设置
	public static final int CLOUD_SET_LOGIN = 0x4136;//云存储查询
	public static final int ORDERINFO_LOGIN = 0x4137;//查询订单详情
	public static final int MY_INFO_LOGIN = 0x4135;//查询我的信息
	/**
	 * The lowest code in this group. It sits just below 0x4100 (CODE_DELAY).
	 */
	public static final int CODE_DELAY_REGISTER = 0x4099;

	/**
	 * The MSG_* values are hex. So 0x65 is 101 and the group runs from 0x51 (81) up to 0x91 (145).
	 */
	public static final int MSG_EXIT = 0x65;//退出
	public static final int MSG_PIC_SUCCESS = 0x64;
	public static final int MSG_INIT_FAILED = 0x63;
	public static final int MSG_LOGON_FAILED = 0x62;
	public static final int MSG_LOGON_SUCCESS = 0x61;
	/**
	 * Decimal 18 (0x12), the only MSG_* value below 0x51, so it does not clash with the hex codes.
	 */
	public static final int MSG_RECORDING_STOP = 18;
	public static final int MSG_FRESH_SPEED = 0x51;
	public static final int MSG_RECORDING = 0x52;
	public static final int MSG_SHOWPROGRESS = 0x53;
	public static final int MSG_HIDEPROGRESS = 0x54;
	public static final int MSG_RECORD_ERROR=0x55;
	public static final int MSG_SET_VOLUME = 0x56;
	public static final int MSG_START_PLAY=0x57;
	public static final int MSG_PLAYING=0x58;
	public static final int MSG_PLAY_END=0x59;
	public static final int MSG_FF_FINISH=0x67;
	public static final int MSG_REW_FINISH=0x66;
	public static final int MSG_PLAY_ERROR=0x68;
	public static final int MSG_UPDATING_SEEKBAR=0x69;
	public static final int MSG_DEVICE_ON_LINE = 0x73;
	public static final int SURFACE_SIZE=0x76;
	public static final int MSG_TIMEOUT=0x77;
	public static final int MSG_RECORD_END=0x78;
	public static final int MSG_HIDE_OVERLAY_V=0x79;
	public static final int MSG_H264_DATA=0x74;
	public static final int MSG_MJPEG=0x75;
	public static final int MSG_FILE_NOTFOUND=0x70;
	public static final int MSG_NETWORK_BROKEN=0x71;
	public static final int MSG_PPP_INIT = 0x72;
	/**
	 * Hex 0x80 comes right after 0x79, so 0x7A–0x7F are never used. The same gap shows again
	 * between 0x89 and 0x90.
	 */
	public static final int MSG_HIDE_OVERLAY_H=0x80;
	public static final int MSG_RYHT_SHOW_BMAP=0x81;
	public static final int MSG_SHOW_BUFFERING=0x82;
	public static final int MSG_HIDE_BUFFERING=0x83;
	public static final int MSG_TOAST_BUFFERING=0x84;
	public static final int MSG_NOT_SUPPORT_PTZ = 0x85;

	/**
	 * The zoom codes run from 0x86 to 0x90. That is 134 to 144 in decimal, skipping 0x8A–0x8F.
	 */
	public static final int MSG_ZOOM_IN=0x86;
	public static final int MSG_ZOOM_OUT=0x87;
	public static final int MSG_ZOOM_IN_LIMIT=0x88;
	public static final int MSG_ZOOM_OUT_LIMIT=0x89;
	public static final int MSG_ZOOM_FAULT=0x90;
	public static final int MSG_VIDEO_PROGRESS=0x91;
}
