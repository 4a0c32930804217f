/*
 * Wraps calls to one SOAP mobile service and turns the replies into plain values. Each request
 * method builds a nested JSON description of typed fields, and callWs turns it into a ksoap2
 * request, posts it and flattens the raw XML reply into nested maps. The caller then reads Body,
 * then the operation's response map, then its Result. Login state sits in static fields on
 * Windows: reLogin writes them and delGif reads them, while the other calls take account and
 * session as arguments. The request methods catch and print their exceptions, returning -1, null
 * or an empty string instead. callWs blocks on network I/O, which Android refuses on the main
 * thread, so these methods must run off it.
 */
package com.ralviria.tykj.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ralviria.tykj.common.WebserviceURL;
import com.ralviria.tykj.component.db.DbUtil;
import com.ralviria.tykj.model.ShareEntity;
import com.ralviria.tykj.model.Windows;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WsUtil {

	/**
	 * Expects parameters shaped as {requestName: {field: {"type": t, "value": v}, nestedName:
	 * {subField: {"type": t, "value": v}}}}. When parameters are given, nameSpace and methodName
	 * are ignored: the request element takes the first JSON key as its name and a fixed namespace.
	 * A null parameters object sends an empty element named by nameSpace and methodName. Returns
	 * the parsed reply map, or null when the envelope has no response.
	 */
	public static Map<String, Object> callWs(String url, String nameSpace,
			String methodName, int soapEnvelopeVersion,
			JSONObject paramenters, String soapAction) throws Exception {
		HttpTransportSE ht = new HttpTransportSE(url, WebserviceURL.TimeOut);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				soapEnvelopeVersion);
		SoapObject rpc;
		if (paramenters != null) {
			// Only the first key is used, so the outer object is expected to hold exactly one
			// entry, the request wrapper.
			String reqName = (String) paramenters.keys().next();
			JSONObject params = paramenters.getJSONObject(reqName);
			rpc = new SoapObject("http://ws.vendor.example/ns1MobileServices/", reqName);
			Iterator<String> it = params.keys();
			while (it.hasNext()) {
				String key = it.next();
                // Every field value must itself be a JSON object, or getJSONObject throws and the
                // exception leaves callWs, because this line is outside the inner try.
                JSONObject value = params.getJSONObject(key);
				try{
					PropertyInfo pi = new PropertyInfo();
					pi.setNamespace("http://ws.vendor.example/ns1MobileServices/");
					pi.setName(key);
				
					// A field object without a "type" key makes getString throw, and the catch
					// below then treats the field as a nested object. For example, {"Addr":
					// {"City": {"type": "string", "value": "x"}}} has no "type" under Addr, so it
					// becomes a child SoapObject named Addr.
					String type = value.getString("type");
					// Type names match case-insensitively. A type outside string, int, boolean and
					// long adds the property with no type or value set.
					if (type.toLowerCase().equals("string")) {
						pi.setType(PropertyInfo.STRING_CLASS);
	                    pi.setValue(value.getString("value"));
					} else if (type.toLowerCase().equals("int")) {
						pi.setType(PropertyInfo.INTEGER_CLASS);
						// A value that is not a valid integer throws NumberFormatException, which
						// also lands in the catch. There the "type" entry is not an object, so
						// getJSONObject throws and the failure leaves callWs.
						pi.setValue(Integer.valueOf(value.getString("value")));
					} else if (type.toLowerCase().equals("boolean")) {
						pi.setType(PropertyInfo.BOOLEAN_CLASS);
						pi.setValue(Boolean.valueOf(value.getString("value")));
					} else if (type.toLowerCase().equals("long")) {
						pi.setType(PropertyInfo.LONG_CLASS);
						pi.setValue(Long.valueOf(value.getString("value")));
					}
					rpc.addProperty(pi);
				}catch(Exception e2){
					//表示是嵌套对象
					Iterator<String> sub_it = value.keys();
					SoapObject object = new SoapObject("http://ws.vendor.example/ns1MobileServices/", key);
					while (sub_it.hasNext()) {
						String sub_key = sub_it.next();
		                JSONObject sub_value = value.getJSONObject(sub_key);
						PropertyInfo pi = new PropertyInfo();
						pi.setNamespace("http://ws.vendor.example/ns1MobileServices/");
						pi.setName(sub_key);
						String type = sub_value.getString("type");
						if (type.toLowerCase().equals("string")) {
							pi.setType(PropertyInfo.STRING_CLASS);
		                    pi.setValue(sub_value.getString("value"));
						} else if (type.toLowerCase().equals("int")) {
							pi.setType(PropertyInfo.INTEGER_CLASS);
							pi.setValue(Integer.valueOf(sub_value.getString("value")));
						} else if (type.toLowerCase().equals("boolean")) {
							pi.setType(PropertyInfo.BOOLEAN_CLASS);
							pi.setValue(Boolean.valueOf(sub_value.getString("value")));
						} else if (type.toLowerCase().equals("long")) {
							pi.setType(PropertyInfo.LONG_CLASS);
							pi.setValue(Long.valueOf(sub_value.getString("value")));
						}
						object.addProperty(pi);
                    }
					rpc.addSoapObject(object);
				}
			}
		} else {
			rpc = new SoapObject(nameSpace, methodName);
		}
		envelope.bodyOut = rpc;
		envelope.setOutputSoapObject(rpc);
		// With dotNet false, ksoap2 writes the envelope in its default SOAP style rather than the
		// .NET-specific style.
		envelope.dotNet = false;
		// debug must be on, because responseDump, which is read below, is only filled when the
		// transport runs in debug mode.
		ht.debug = true;
		ht.call(soapAction, envelope);

		if (envelope.getResponse() != null) {
			String s = ht.responseDump;
			// Newlines, carriage returns and tabs are stripped before parsing, so whitespace
			// between tags does not reach Dom2Map.
			s = s.replaceAll("\n", "")
					.replaceAll("\r", "").replaceAll("\t", "");
			Map<String, Object> map = XmlUtils.Dom2Map(s);
			return map;
		}
		return null;
	}

	/**
	 * Logs in again with the stored Windows credentials and, on success, refreshes the session
	 * fields on Windows. Returns 0 only when the server Result is 0. Any other Result, a null
	 * reply or any exception gives -1, so the server's own error code is not passed on.
	 */
	public static int reLogin() {
		int result = -1;
		try {
			JSONObject paramenters = new JSONObject();
			JSONObject account = new JSONObject();
			account.put("value", Windows.account);
			account.put("type", "string");
			JSONObject password = new JSONObject();
			password.put("value", Windows.password);
			password.put("type", "string");
			JSONObject aversion = new JSONObject();
			aversion.put("value", Windows.version);
			aversion.put("type", "string");
			JSONObject aimsi = new JSONObject();
			// Imsi is always sent empty and ClientType always "1". Version and ProductType come
			// from Windows.
			aimsi.put("value", "");
			aimsi.put("type", "string");
			JSONObject aclientType = new JSONObject();
			aclientType.put("value", "1");
			aclientType.put("type", "string");
			JSONObject aproductType = new JSONObject();
			aproductType.put("value", Windows.productType);
			aproductType.put("type", "string");
			JSONObject userLoginHXReq = new JSONObject();
			userLoginHXReq.put("Account", account);
			userLoginHXReq.put("Password", password);
			userLoginHXReq.put("Version", aversion);
			userLoginHXReq.put("Imsi", aimsi);
			userLoginHXReq.put("ClientType", aclientType);
			userLoginHXReq.put("ProductType", aproductType);
			paramenters.put("userLoginHXReq", userLoginHXReq);

			Map<String, Object> map = callWs("http://mobile.vendor.example:9000/cxf/MobileService",
					"http://ws.vendor.example/ns1MobileServices/", "userLoginHX",
					SoapEnvelope.VER11, paramenters, "");
			
			if(map!=null){
				Map<String, Object> Body = (Map<String, Object>) map
						.get("Body");
				Map<String, Object> userLoginHXRes = (Map<String, Object>) Body
						.get("userLoginHXRes");
				Integer rs = Integer.valueOf(userLoginHXRes.get("Result")
						.toString());
				if (rs == 0) {
					// The fields are written one by one, so if a later key such as Mobile is
					// missing, the NullPointerException is caught after LoginSession and Account
					// have already been overwritten, and the method returns -1 with Windows partly
					// updated.
					Windows.loginSession = userLoginHXRes.get("LoginSession")
							.toString();
					Windows.account = userLoginHXRes.get("Account").toString();
					Windows.modPasswordFlag = 0;
					Windows.mobile = userLoginHXRes.get("Mobile").toString();
					Windows.userType = userLoginHXRes.get("UserType")
							.toString();
					Windows.directionalFlowFlag = "1";
					Windows.voiceBaseUrl = userLoginHXRes.get("VoiceBaseUrl")
							.toString();
					Windows.aliasLoginName = userLoginHXRes.get("AliasLoginName").toString();
					Windows.dayCaptureFlag = userLoginHXRes.get("DayCaptureFlag").toString();
					return 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	
	/**
	 * Registers a device with the service and reports the outcome through hand instead of a return
	 * value. One message with what 12301 is always sent, even on failure. obj is the result
	 * string: "" on failure, otherwise the Result code, or "6,<BindAccount>" for code 6. arg1 maps
	 * the device code: TC1 to 1, DH-IPC-AW12 to 2, DS-2CV2U01FD-IW to 3, anything else to 0. arg2
	 * is 1 only when OnlineFlag is "Y".
	 */
	public static void regDev(final String account, final String loginSession,final String devId,final String devKey,final Handler hand){
		String ret="";
		String devCode = "";
		String onlineFlag = "";
		try {
			JSONObject paramenters = new JSONObject();
			JSONObject accounttt = new JSONObject();
			accounttt.put("value", account);
			accounttt.put("type", "string");

			JSONObject loginSession2 = new JSONObject();
			loginSession2.put("value", loginSession);
			loginSession2.put("type", "string");

			JSONObject devIDv = new JSONObject();
			devIDv.put("value", devId);
			devIDv.put("type", "string");

			JSONObject devKeysss = new JSONObject();
			devKeysss.put("value", devKey);
			devKeysss.put("type", "string");
			
			JSONObject addDevReq = new JSONObject();
			addDevReq.put("Account", accounttt);
			addDevReq.put("LoginSession", loginSession2);
			addDevReq.put("DevID", devIDv);
			addDevReq.put("DevKey", devKeysss);

			paramenters.put("addDevReq", addDevReq);
			Log.d("regDev","1");

			Map<String, Object> map = callWs("http://mobile.vendor.example:9000/cxf/MobileService",
					"http://ws.vendor.example/ns1MobileServices/", "addDev",
					SoapEnvelope.VER11, paramenters, "");
			
			if(map!=null){
				Map<String, Object> Body = (Map<String, Object>) map.get("Body");
				Map<String, Object> addDevRes = (Map<String, Object>) Body.get("addDevRes");
				int returnVal = Integer.valueOf(addDevRes.get("Result").toString());
				// DevCode and OnlineFlag are read before ret is set, so if OnlineFlag is missing
				// the exception leaves ret empty while devCode is already filled in and still
				// shapes arg1.
				devCode = addDevRes.get("DevCode").toString();
				onlineFlag = addDevRes.get("OnlineFlag").toString();
				String apFlag = "";
				if(addDevRes.get("ApFlag")!=null){
					apFlag = String.valueOf(addDevRes.get("ApFlag").toString());
				}
				// An ApFlag of "N" turns a success (0) or code 6 into 99. For example, Result 6
				// with ApFlag "N" sends "99" and no bound account. A missing ApFlag stays "" and
				// never triggers this.
				if(apFlag.equals("N")&&(returnVal==0||returnVal==6)){
					returnVal = 99;
				}
				if(returnVal==6){
					ret=returnVal+","+addDevRes.get("BindAccount").toString();					
				}else{
					ret=returnVal+"";
				}	
			}
		} catch (Exception e) {
			Log.d("regDev","11");
			e.printStackTrace();
		}
		
		Message m = new Message();
		m.what=12301;
		m.obj=ret;
		if(devCode.equals("TC1")){
			m.arg1=1;
		}else if(devCode.equals("DH-IPC-AW12")){
			m.arg1=2;
		}else if(devCode.equals("DS-2CV2U01FD-IW")){
			m.arg1=3;
		}else{
			m.arg1=0;
		}		
		if(onlineFlag.equals("Y")){
			m.arg2=1;
		}else{
			m.arg2=0;
		}
		// sendMessage runs on the caller's thread right after the blocking call. The 4-argument
		// overload below relies on this ordering to read obj before returning.
		hand.sendMessage(m);
	}
	
	
	/**
	 * 查询设备上线状态getDeviceStatusReq
	 * @return  服务端返回的Result，失败时为-1
	 */
	public static int getDeviceStatus(String devId) {
		// -1 is returned when the call fails, the reply is null or Result is missing. Any value
		// the server sends, including a negative one, is passed through unchanged.
		int returnVal=-1;
		try {
			JSONObject paramenters = new JSONObject();
			JSONObject devIDv = new JSONObject();
			devIDv.put("value", devId);
			devIDv.put("type", "string");
			
			JSONObject getDeviceStatusReq = new JSONObject();
			getDeviceStatusReq.put("DevID", devIDv);
			paramenters.put("getDeviceStatusReq", getDeviceStatusReq);
			Map<String, Object> map = callWs("http://mobile.vendor.example:9000/cxf/MobileService",
					"http://ws.vendor.example/ns1MobileServices/", "getDeviceStatus",
					SoapEnvelope.VER11, paramenters, "");
			
			if(map!=null){
				Map<String, Object> Body = (Map<String, Object>) map.get("Body");
				Map<String, Object> getDeviceStatusRes = (Map<String, Object>) Body
						.get("getDeviceStatusRes");
				returnVal = Integer.valueOf(getDeviceStatusRes.get("Result").toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnVal;
	}
	
	    /**
   	 * 把字符串中间部分替换成*号
   	 */
    public static String setPassName(String ss){
    	// Keeps (n+1)/4 leading characters, writes n/2 stars and keeps the rest, so the length is
    	// preserved. For "abcdefgh" (n = 8): keep 2, 4 stars, then substring(6, 8), giving
    	// "ab****gh". For "abc": keep 1, 1 star, giving "a*c". One character comes back unchanged,
    	// and null throws.
    	StringBuffer tt = new StringBuffer();
    	//中间用*号替换的字符数
    	int bnum = ss.length()/2;
    	//保留开头约四分之一的字符
    	tt.append(ss.substring(0, (ss.length()+1)/4));
    	//把中间字符转为*号
    	for(int i=0;i<bnum;i++){
    		tt.append("*");
    	}
    	//*号后的字符串拼接
    	tt.append(ss.substring((ss.length()+1)/4+bnum,ss.length()));
    	return tt.toString();
    }
	
    /**
   	 * 根据设备编号获取分享数据queryTransferShareLogs
   	 */
    public static ShareEntity queryShare(String account,String loginSession,String deviceId){
    	// Returns an entity in these cases. For Result 0 with no records: an entity with
    	// TotalRecordNum 0. For exactly one record: that record parsed. For Result 2 or 11: an
    	// entity carrying only the Result. Every other case, including Result 0 with two or more
    	// records and any failure, returns null.
    	ShareEntity share = null;
    	try {
    		Map<String, Object> shareNew=null;
    		JSONObject param = new JSONObject();
    		
    		JSONObject accountv = new JSONObject();
    		accountv.put("value", account);
    		accountv.put("type", "string");
    		
    		JSONObject loginSessionv = new JSONObject();
    		loginSessionv.put("value", loginSession);
    		loginSessionv.put("type", "string");
    		
    		JSONObject devIDv = new JSONObject();
    		devIDv.put("value", deviceId);
    		devIDv.put("type", "string");
    		
    		JSONObject ChannelNov = new JSONObject();
    		// ChannelNo "0", Status "1" and ShareSource "3" are fixed for every query.
    		ChannelNov.put("value", "0");
    		ChannelNov.put("type", "string");
    		
    		JSONObject Statusv = new JSONObject();
    		Statusv.put("value", "1");
    		Statusv.put("type", "string");
    		
    		JSONObject ShareSourcev = new JSONObject();
    		ShareSourcev.put("value", "3");
    		ShareSourcev.put("type", "string");
    		
    		JSONObject goods = new JSONObject();
    		goods.put("Account", accountv);
    		goods.put("LoginSession", loginSessionv);
    		goods.put("DevID", devIDv);
    		goods.put("ChannelNo", ChannelNov);
    		goods.put("Status", Statusv);
    		goods.put("ShareSource", ShareSourcev);
    		param.put("queryTransferShareLogsReq", goods);			
    		
            Map<String, Object> map = callWs("http://mobile.vendor.example:9000/cxf/MobileService", "http://ws.vendor.example/ns1MobileServices/", "queryTransferShareLogs", SoapEnvelope.VER11, param,"");
   		if(map!=null){
    			Map<String, Object> Body = (Map<String, Object>) map.get("Body");
    			Map<String, Object> queryTransferShareLogsRes = (Map<String, Object>) Body.get("queryTransferShareLogsRes");
   			
    			Integer res=Integer.valueOf(queryTransferShareLogsRes.get("Result").toString());
    			// TotalRecordNum is parsed before Result is checked, so a reply without it throws
    			// and returns null even when Result is 2 or 11.
    			Integer totalRecordNum=Integer.valueOf(queryTransferShareLogsRes.get("TotalRecordNum").toString());
    			Log.e("queryShare","res:"+res);
    			Log.e("queryShare","totalRecordNum:"+totalRecordNum);
   			
    			if(res==0){
    				if(totalRecordNum==0){
   					Log.e("queryShare","tttt");
   					share = new ShareEntity();
   					share.setTotalRecordNum(0);
   					share.setResult(res);
   				}else if(totalRecordNum==1){
    					Map<String, Object> TransferShareLogList = (Map<String, Object>) queryTransferShareLogsRes.get("TransferShareLogList");

					// With one record, TransferShareLog is read as a single map. If it is absent,
					// share stays null.
					shareNew = (Map<String, Object>) TransferShareLogList.get("TransferShareLog");
					if(shareNew !=null){
						share=getShareEntivity(shareNew);
    				} 
    			}
    		}else if(res==2){
    			share =  new ShareEntity();
    			share.setResult(res);
    		}else if(res==11){
    			share =  new ShareEntity();
    			share.setResult(res);
			}
    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	return  share;
    }
    
    /**
     * Copies the seven share fields from one reply record and marks the entity as a single
     * successful record. Null input returns null. Any missing field throws inside the try and also
     * returns null, so the caller never gets a half-filled entity.
     */
    public static ShareEntity getShareEntivity(Map<String, Object> share){
    	ShareEntity shareNew = null;
    	try{
    		if(share!=null){
				shareNew= new ShareEntity();
				shareNew.setStartTime(share.get("StartTime").toString());
				shareNew.setEndTime(share.get("EndTime").toString());
				shareNew.setShareUrl(share.get("ShareUrl").toString());
				shareNew.setFullShareUrl(share.get("FullshareUrl").toString());
				shareNew.setTitle(share.get("Title").toString());
				shareNew.setSummary(share.get("Summary").toString());
				shareNew.setAddress(share.get("Address").toString());
				shareNew.setTotalRecordNum(1);
				shareNew.setResult(0);   				
    		}
    		}catch(Exception e){
    			e.printStackTrace();
    			shareNew = null;
    		}
    		return shareNew;
    }
    
    /**
   	 * 设置停止分享setTransferShareStatus
   	 */
    public static int cancelShare(String account,String loginSession,String deviceId){
		
		// Returns 0, 2 or 11 when the server sends one of those codes. Every other Result and
		// every failure gives -1.
		int res=-1;
		try {
			JSONObject param = new JSONObject();
			
			JSONObject accountParam = new JSONObject();
			accountParam.put("value", account);
			accountParam.put("type", "string");
			
			JSONObject loginSessionParam = new JSONObject();
			loginSessionParam.put("value", loginSession);
			loginSessionParam.put("type", "string");
			
			JSONObject devIDParam = new JSONObject();
			devIDParam.put("value", deviceId);
			devIDParam.put("type", "string");
			
			JSONObject statusParam = new JSONObject();
			// Status "2" is the value this call sends to stop a share, where resetShare and
			// queryShare use "1".
			statusParam.put("value", "2");
			statusParam.put("type", "string");
			
			JSONObject shareSourceParam = new JSONObject();
			shareSourceParam.put("value", "3");
			shareSourceParam.put("type", "string");
			
			JSONObject setTransferShareStatusReq = new JSONObject();
			setTransferShareStatusReq.put("Account", accountParam);
			setTransferShareStatusReq.put("LoginSession", loginSessionParam);
			setTransferShareStatusReq.put("DevID", devIDParam);
			setTransferShareStatusReq.put("Status", statusParam);
			setTransferShareStatusReq.put("ShareSource", shareSourceParam);
			param.put("setTransferShareStatusReq", setTransferShareStatusReq);
			
			Map<String, Object> map = callWs("http://mobile.vendor.example:9000/cxf/MobileService", "http://ws.vendor.example/ns1MobileServices/", "setTransferShareStatus", SoapEnvelope.VER11, param,"");
			if(map!=null){
				Map<String, Object> Body = (Map<String, Object>) map.get("Body");
				Map<String, Object> setTransferShareStatusRes = (Map<String, Object>) Body.get("setTransferShareStatusRes");
				res=Integer.valueOf(setTransferShareStatusRes.get("Result").toString());
				Log.e("cancelShare","res:"+res);
				if(res==0){
					return 0;
				}else if(res==2){
					return 2;
				}else if(res==11){
					return 11;
	    		}
    		}   			
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		return -1;
    }
    
    /**
   	 * 根据分享信息修改分享状态setTransferShareStatus
   	 */
    public static int resetShare(String account,String loginSession,String deviceId,String startDate,String endDate,String title,String summary,String address){
    	// Sends the same fields as saveShare plus Status "1" to setTransferShareStatus. Returns
    	// whatever Result the server gives, or -1 when the reply is null or anything throws.
    	int res=-1;
    	try {
    		JSONObject param = new JSONObject();
    		
    		JSONObject accountParam = new JSONObject();
    		accountParam.put("value", account);
    		accountParam.put("type", "string");
    		
    		JSONObject loginSessionParam = new JSONObject();
    		loginSessionParam.put("value", loginSession);
    		loginSessionParam.put("type", "string");
    		
    		JSONObject devIDParam = new JSONObject();
    		devIDParam.put("value", deviceId);
    		devIDParam.put("type", "string");
    		
    		JSONObject channelNoParam = new JSONObject();
    		channelNoParam.put("value", "0");
    		channelNoParam.put("type", "string");
    		
    		JSONObject startTimeParam = new JSONObject();
    		startTimeParam.put("value", startDate);
    		startTimeParam.put("type", "string");
    		
    		JSONObject endTimeParam = new JSONObject();
    		endTimeParam.put("value", endDate);
    		endTimeParam.put("type", "string");
			
			JSONObject titleParam = new JSONObject();
			titleParam.put("value", title);
			titleParam.put("type", "string");
			
			JSONObject summaryParam = new JSONObject();
			summaryParam.put("value", summary);
			summaryParam.put("type", "string");
			
			JSONObject addressParam = new JSONObject();
			addressParam.put("value", address);
			addressParam.put("type", "string");
			
			JSONObject statusParam = new JSONObject();
			statusParam.put("value", "1");
			statusParam.put("type", "string");
			
			JSONObject shareSourceParam = new JSONObject();
			shareSourceParam.put("value", "3");
			shareSourceParam.put("type", "string");
			
			JSONObject setTransferShareStatusReq = new JSONObject();
			setTransferShareStatusReq.put("Account", accountParam);
			setTransferShareStatusReq.put("LoginSession", loginSessionParam);
			setTransferShareStatusReq.put("DevID", devIDParam);
			setTransferShareStatusReq.put("ChannelNo", channelNoParam);
			setTransferShareStatusReq.put("StartTime", startTimeParam);
			setTransferShareStatusReq.put("EndTime", endTimeParam);
			setTransferShareStatusReq.put("Title", titleParam);
			setTransferShareStatusReq.put("Summary", summaryParam);
			setTransferShareStatusReq.put("Address", addressParam);
			
			setTransferShareStatusReq.put("Status", statusParam);
			setTransferShareStatusReq.put("ShareSource", shareSourceParam);
			param.put("setTransferShareStatusReq", setTransferShareStatusReq);
			
			Map<String, Object> map = callWs("http://mobile.vendor.example:9000/cxf/MobileService", "http://ws.vendor.example/ns1MobileServices/", "setTransferShareStatus", SoapEnvelope.VER11, param,"");
			if(map!=null){
				Map<String, Object> Body = (Map<String, Object>) map.get("Body");
				Map<String, Object> setTransferShareStatusRes = (Map<String, Object>) Body.get("setTransferShareStatusRes");
				
				res=Integer.valueOf(setTransferShareStatusRes.get("Result").toString());	
				return res;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
    
    /**
   	 * 保存分享信息saveTransferShareLog
   	 */
    public static ShareEntity saveShare(String account,String loginSession,String deviceId, String startDate, String endDate, String title, String summary, String address) {
    	// On Result 0, the returned entity has the server's two share URLs plus the caller's own
    	// dates, title, summary and address echoed back; TotalRecordNum is left unset. Result 2 or
    	// 11 gives an entity with only the Result. Any other Result or failure returns null.
    	try {
			JSONObject param = new JSONObject();
			
			JSONObject accountParam = new JSONObject();
			accountParam.put("value", account);
			accountParam.put("type", "string");
			
			JSONObject loginSessionParam = new JSONObject();
			loginSessionParam.put("value", loginSession);
			loginSessionParam.put("type", "string");
			
			JSONObject devIDParam = new JSONObject();
			devIDParam.put("value", deviceId);
			devIDParam.put("type", "string");
			
			JSONObject channelNoParam = new JSONObject();
			channelNoParam.put("value", "0");
			channelNoParam.put("type", "string");
			
			JSONObject startTimeParam = new JSONObject();
			startTimeParam.put("value", startDate);
			startTimeParam.put("type", "string");
			
			JSONObject endTimeParam = new JSONObject();
			endTimeParam.put("value", endDate);
			endTimeParam.put("type", "string");
			
			JSONObject titleParam = new JSONObject();
			titleParam.put("value", title);
			titleParam.put("type", "string");
			
			JSONObject summaryParam = new JSONObject();
			summaryParam.put("value", summary);
			summaryParam.put("type", "string");
			
			JSONObject addressParam = new JSONObject();
			addressParam.put("value", address);
			addressParam.put("type", "string");
			
			JSONObject shareSourceParam = new JSONObject();
			shareSourceParam.put("value", "3");
			shareSourceParam.put("type", "string");
			
			JSONObject saveTransferShareLogReq = new JSONObject();
			saveTransferShareLogReq.put("Account", accountParam);
			saveTransferShareLogReq.put("LoginSession", loginSessionParam);
			saveTransferShareLogReq.put("DevID", devIDParam);
			saveTransferShareLogReq.put("ChannelNo", channelNoParam);
			saveTransferShareLogReq.put("StartTime", startTimeParam);
			saveTransferShareLogReq.put("EndTime", endTimeParam);
			saveTransferShareLogReq.put("Title", titleParam);
			saveTransferShareLogReq.put("Summary", summaryParam);
			saveTransferShareLogReq.put("Address", addressParam);
			
			saveTransferShareLogReq.put("ShareSource", shareSourceParam);
			param.put("saveTransferShareLogReq", saveTransferShareLogReq);
    		
    		Map<String, Object> map = callWs("http://mobile.vendor.example:9000/cxf/MobileService", "http://ws.vendor.example/ns1MobileServices/", "saveTransferShareLog", SoapEnvelope.VER11, param,"");
    		if(map!=null){
				Map<String, Object> Body = (Map<String, Object>) map.get("Body");
				Map<String, Object> saveTransferShareLogRes = (Map<String, Object>) Body.get("saveTransferShareLogRes");
   			
				Integer res=Integer.valueOf(saveTransferShareLogRes.get("Result").toString());
				if(res==0){					
					String shareUrl = saveTransferShareLogRes.get("ShareUrl").toString();
					String fullshareUrl = saveTransferShareLogRes.get("FullshareUrl").toString();
					ShareEntity share = new ShareEntity();
					share.setShareUrl(shareUrl);
					share.setFullShareUrl(fullshareUrl);
					share.setStartTime(startDate);
					share.setEndTime(endDate);
					share.setTitle(title);
					share.setSummary(summary);
					share.setAddress(address);
					share.setResult(res);
					return share;
				}else if(res==2){
					ShareEntity share = new ShareEntity();
					share.setResult(res);
					return share;
				}else if(res==11){
					ShareEntity share = new ShareEntity();
					share.setResult(res);
					return share;
				}   				
			}
		} catch (Exception e) {
			Log.e("sharesave","Exception");
			e.printStackTrace();
		}
		return null;
	}

    /**
     *将图片存入数据库
     */
    public static void initGifList(String account,String loginSession){
		// Fetches the user's GIF records between the dates given by DateUtil and stores new ones
		// through addToDB. Tname is sent empty. Nothing is returned: failures and non-zero Results
		// leave the database unchanged apart from rows already inserted.
		try{
			JSONObject paramenters = new JSONObject();
			
			JSONObject accountParam = new JSONObject();
			accountParam.put("value", account);
			accountParam.put("type", "string");
			
			JSONObject loginSessionParam = new JSONObject();
			loginSessionParam.put("value", loginSession);
			loginSessionParam.put("type", "string");
			
			JSONObject tnameParam = new JSONObject();
			tnameParam.put("value", "");
			tnameParam.put("type", "string");
			
			JSONObject startDateParam = new JSONObject();
			startDateParam.put("value", DateUtil.getSevenDayAgo());
			startDateParam.put("type", "string");
			
			JSONObject endDateParam = new JSONObject();
			endDateParam.put("value", DateUtil.getNowTime());
			endDateParam.put("type", "string");
			
			JSONObject queryUserGifReq = new JSONObject();
			queryUserGifReq.put("Account", accountParam);
			queryUserGifReq.put("LoginSession", loginSessionParam);
			queryUserGifReq.put("Tname", tnameParam);
			queryUserGifReq.put("StartDate",startDateParam);
			queryUserGifReq.put("EndDate",endDateParam);
			
			paramenters.put("queryUserGifReq", queryUserGifReq);

			// Passing account as the namespace and 110 as the version has no effect on the
			// element, because callWs names the request from the parameters key when parameters
			// are present.
			Map<String, Object> map = callWs("http://mobile.vendor.example:9000/cxf/MobileService", account, "queryUserGif", 110, paramenters,"");
			if(map!=null){
				Map<String, Object> Body = (Map<String, Object>) map.get("Body");
				Map<String, Object> queryUserGifRes = (Map<String, Object>) Body.get("queryUserGifRes");
				Integer gifres=Integer.valueOf(queryUserGifRes.get("Result").toString());	
				if(gifres==0){
					Map<String, Object> GifList = (Map<String, Object>) queryUserGifRes.get("GifList");
					try{
						List<Object> GifMore = null;
						// The code accepts Gif either as a List or as one Map. The cast to List
						// throws ClassCastException for a single map, and the catch wraps that map
						// in a one-item list.
						GifMore = (List<Object>) GifList.get("Gif");
						addToDB(GifMore);
					}catch(Exception e2){
						// The catch also runs if addToDB throws part-way through a real list. The
						// Map cast then fails, the outer catch swallows it, and the rows inserted
						// before the failure stay.
						Map<String, Object> GifNew = (Map<String, Object>) GifList.get("Gif");
						List<Object> GifOne = new ArrayList<Object>();
						GifOne.add(GifNew);
						addToDB(GifOne);
					}
					Log.i("giftoDb","aaa");						
				}				
			}
		}catch(Exception e){
			e.printStackTrace();
		}			
	}
    
    /**
     * For each record, GifAddress is the key used to skip duplicates: a row is inserted only when
     * DbUtil reports no existing GIF with that address. Nothing is caught here, so a record
     * missing any of the five keys, or a date shorter than six characters, stops the loop and
     * leaves earlier inserts in place.
     */
    public static void addToDB(List  gifDataList){
   		if(gifDataList.size()>0){
   			for (int i = 0; i < gifDataList.size(); i++) {
					String filename = ((Map) gifDataList.get(i)).get("GifAddress").toString();
					String deviceid = ((Map) gifDataList.get(i)).get("Tcode").toString();
					String deviceName = ((Map) gifDataList.get(i)).get("Tname").toString();
					String createdtime = ((Map) gifDataList.get(i)).get("GifDate").toString();
					createdtime = formatGifTime(createdtime);
					String filepath=((Map) gifDataList.get(i)).get("PICNAME").toString();
					Log.i("giftoDb","filename:"+filename+",deviceid:"+deviceid+",deviceName:"+deviceName+",createdtime:"+createdtime+",filepath:"+filepath);
					 boolean flag = DbUtil.queryGifByGifAddress(filename);
					 if(flag==false){
						 DbUtil.insertGif(filename, deviceid, deviceName, createdtime, filepath);
						 Log.i("giftoDb",i+"是ok的");
					}
            	}	
			}
		}
    
    /**
     * Inserts dashes after the fourth and sixth characters: "12345678" becomes "1234-56-78". Input
     * shorter than six characters throws StringIndexOutOfBoundsException.
     */
    public static String formatGifTime(String gifTime){
    	String time1=gifTime.substring(0, 4);
    	String time2=gifTime.substring(4, 6);
    	String time3=gifTime.substring(6, gifTime.length());
    	return time1+"-"+time2+"-"+time3;
    }
    
    /**
   	 * 根据图片id删除图片
   	 */
    public static void delGif(String gifId){
		
		
		try {
			JSONObject param = new JSONObject();
			
			JSONObject accountParam = new JSONObject();
			accountParam.put("value", Windows.account);
			accountParam.put("type", "string");
			
			JSONObject loginSessionParam = new JSONObject();
			loginSessionParam.put("value", Windows.loginSession);
			loginSessionParam.put("type", "string");
			
			JSONObject gifIdParam = new JSONObject();
			// GifId is always sent empty, and the caller's id goes in the PICNAME field instead.
			// Account and session come from the shared Windows fields, not from arguments.
			gifIdParam.put("value", "");
			gifIdParam.put("type", "string");
			
			JSONObject picNameParam = new JSONObject();
			picNameParam.put("value", gifId);
			picNameParam.put("type", "string");
			
			
			JSONObject deleGifReq = new JSONObject();
			deleGifReq.put("Account", accountParam);
			deleGifReq.put("LoginSession", loginSessionParam);
			deleGifReq.put("GifId", gifIdParam);
			deleGifReq.put("PICNAME", picNameParam);
			
			param.put("deleGifReq", deleGifReq);
			
			Map<String, Object> map = callWs("http://mobile.vendor.example:9000/cxf/MobileService", "http://ws.vendor.example/ns1MobileServices/", "deleGif", SoapEnvelope.VER11, param,"");
			if(map!=null){
				Map<String, Object> Body = (Map<String, Object>) map
						.get("Body");
				Map<String, Object> deleGifRes = (Map<String, Object>) Body
						.get("deleGifRes");
				// The Result is parsed but does not change what the method does. The caller gets
				// no success or failure signal, and a missing Result only prints a stack trace.
				Integer res=Integer.valueOf(deleGifRes.get("Result").toString());
				if(res==0){	
				}			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
   

	/** The service the old screens name through this class. */
	public static final String serviceURL = WebserviceURL.serviceURL;
	/**
	 * Mirrors WebserviceURL.nameSpace. The request methods in this class pass their own namespace
	 * literal to callWs rather than reading this field.
	 */
	public static final String nameSpace = WebserviceURL.nameSpace;

	/** regDev for the old screens: the same request, its answer returned instead of posted. */
	public static String regDev(String account, String loginSession, String devId, String devKey) {
		// A one-element array lets the anonymous handler write the result, since a captured local
		// must be effectively final.
		final String[] ret = {""};
		// The main looper is only needed to construct the Handler. Because sendMessage routes
		// through sendMessageAtTime, overriding it captures the message on the calling thread and
		// nothing is queued. arg1 and arg2 are dropped, and "" comes back on failure.
		regDev(account, loginSession, devId, devKey, new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				ret[0] = (String) msg.obj;
				return true;
			}
		});
		return ret[0];
	}
}
