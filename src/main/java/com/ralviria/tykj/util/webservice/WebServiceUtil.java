/*
 * Calls a SOAP web service through ksoap2 on a background thread pool and returns the reply as a
 * JSONObject. callWebService builds the request from the parameter map and submits the network
 * call to a shared pool. The worker posts one result message to a Handler on the calling thread,
 * which converts the XML reply to JSON and calls onSuccess or onError. The endpoint URL, namespace
 * and dotNet flag are static and are read at call time.
 */
package com.ralviria.tykj.util.webservice;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.SimpleArrayMap;

import com.google.gson.Gson;
import com.ralviria.tykj.util.XmlUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WebServiceUtil {
	/**
	 * Used both as the Message what value (always SUCCESS_FLAG) and as arg1, which carries the
	 * real outcome that the Handler checks.
	 */
	public final static int SUCCESS_FLAG = 0;
	public final static int ERROR_FLAG = 1;
	
	public static String webServiceUrl = "http://service.example:9000/cxf/MobileService";		//WebService服务地址
	public static String nameSpace = "http://www.sttri.com.cn/ns1MobileServices/";	//WebService的命名空间地址
	public static boolean isDotNet = true;  // Web服务(是.net 发布)
	
	//用于存放线程池，并初始化线程池中线程个数为5个
	private static int threadSize = 5;
	/**
	 * Shared by all calls; callWebService recreates it if it is null or has been shut down.
	 */
	private static ExecutorService threadPool = Executors.newFixedThreadPool(threadSize);
	
	public interface Response{
		void onSuccess(JSONObject response);
		void onError(Exception e);
	}

	 
	
	/** 
	 * 调用Web Service的方法
	 * @param methodName Web Service方法名字
	 * @param mapParams	WebService方法参数，参数名和参数内容
	 * @param responseCallBack	CallBack回传方法
	 */
	public static void callWebService(final String methodName, SimpleArrayMap<String, Object> mapParams, final Response responseCallBack){

		//根据WebService接口的调用步骤，设置webServiceUrl、nameSpace、methodName
		final HttpTransportSE transport = new HttpTransportSE(webServiceUrl, 30000);
		// responseDump, read below as the reply text, is only filled while debug is on; the
		// transport times out after 30000 ms.
		transport.debug = true;
		
		SoapObject request = new SoapObject(nameSpace, methodName);
		if(mapParams != null){
			for(int i = 0; i < mapParams.size(); i ++){
				String key = mapParams.keyAt(i);
				Object value = mapParams.get(key);
				request.addProperty(key, value);
			}
		}
		
		//设置SoapObject序列化	(与服务器端协商的序列化版本)
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = isDotNet; //按.net方式编码soap文档
		//设置bodyOut		(可发可不发)
		envelope.bodyOut = request;
		//直接设置本条调用soap的请求内容 
		envelope.setOutputSoapObject(request);
		
		//handleMessage运行在创建Handler的线程中, 虽然sendMessage是在子线程中发送的,但这个主要是用于更新ui的
		@SuppressLint("HandlerLeak")
		final Handler responseHandler = new Handler(){
			// The Handler binds to the Looper of the thread that calls callWebService, so that
			// thread must have one, and both callbacks run on it.
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// On success obj is the flattened XML string: it is parsed to a map, serialised by
				// Gson, and read back as a JSONObject, and any failure here goes to onError. On
				// the error path obj is always the Exception the worker posted.
				if(msg.arg1 == SUCCESS_FLAG && msg.obj != null){
					try{
						Map<String, Object> map = XmlUtils.Dom2Map(msg.obj.toString());
				    	Gson gson = new Gson();
					    JSONObject response = new JSONObject(gson.toJson(map));
						responseCallBack.onSuccess(response);
						
					}catch(Exception e){
						e.printStackTrace();
						responseCallBack.onError(e);
					}
				}else{
					responseCallBack.onError((Exception) msg.obj);
				}
			}
		};
		
		if(threadPool == null || threadPool.isShutdown()){
			threadPool = Executors.newFixedThreadPool(threadSize);
		}
		
		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = null;	
				boolean failed = false;
				try {
					System.setProperty("http.keepAlive", "false");
					// The first attempt sends no SOAP action. Only an IOException triggers the
					// single retry below, which uses nameSpace + methodName as the action.
					transport.call(null, envelope);
					if(envelope.getResponse() != null){
						Object response = transport.responseDump;
						// Newlines, carriage returns and tabs are stripped so that the XML reaches
						// the parser as a single line.
						result = response.toString().replaceAll("\n", "").replaceAll("\r", "").replaceAll("\t", "");
					}
				} catch (IOException e1) {		 
					e1.printStackTrace();
					try {
						transport.call(nameSpace + methodName, envelope);
						if(envelope.getResponse() != null){
							Object response = transport.responseDump;
							result = response.toString().replaceAll("\n", "").replaceAll("\r", "").replaceAll("\t", "");
						}
					}catch (Exception e2) {
						// 返回调用失败
						failed = true;
						responseHandler.sendMessage(responseHandler.obtainMessage(SUCCESS_FLAG, ERROR_FLAG, 0 ,  e2));
					}
				}
				catch (XmlPullParserException e) {
					// 返回调用失败
					failed = true;
					responseHandler.sendMessage(responseHandler.obtainMessage(SUCCESS_FLAG, ERROR_FLAG, 0 ,  e));
				} finally{
					//返回调用成功
					if(result != null){
						responseHandler.sendMessage(responseHandler.obtainMessage(SUCCESS_FLAG, SUCCESS_FLAG, 0 ,  result));
					}else if(!failed){
						responseHandler.sendMessage(responseHandler.obtainMessage(SUCCESS_FLAG, ERROR_FLAG, 0 ,  new Exception("Empty response")));
					}
				}
			}
		});
	}
	
	/** 
	 * 调用Web Service的方法
	 * @param methodName Web Service方法名字
	 * @param mapParams	WebService方法参数，参数名和参数内容
	 * @param responseCallBack	CallBack回传方法
	 */
	public static void callWebServicePay(final String methodName, SimpleArrayMap<String, Object> mapParams, final Response responseCallBack){
		// The swap works because callWebService builds its transport from webServiceUrl before
		// returning. The request then runs later on the pool with the pay URL already captured,
		// after the field has been restored.
		webServiceUrl = "http://service.example:9000/cxf/WeChatPayServices";
		callWebService(methodName, mapParams, responseCallBack);
		webServiceUrl = "http://service.example:9000/cxf/MobileService"; // 注意，必须改回来
	}
	 
}
