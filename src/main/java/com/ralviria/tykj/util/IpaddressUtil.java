/*
 * Queries the device's network state: whether Wi-Fi is connected, whether the active network is
 * mobile LTE, and the first non-loopback IPv4 address. It also connects a socket on a helper
 * thread while the caller waits for the outcome.
 */
package com.ralviria.tykj.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Description：获取IP地址信息
 */
public class IpaddressUtil {
	
	//Wifi连接方式下返回 :true
	//wifi关闭方式下返回 :flase
    public static boolean isWifi(Activity context) {
    	boolean flag = true;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo returns null when the device has no Wi-Fi network type, and that case is
        // reported as not connected.
        if(wifiNetworkInfo != null){
        	flag = wifiNetworkInfo.isConnected();
        }else{
        	flag = false;
        }
        return flag;
    }
    
    //移动网络且为LTE(4G)时返回：true
    public static boolean isFourInfo(Activity context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is checked, so while Wi-Fi is active this returns false even if
        // LTE is also up. A null result means there is no active network.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
                && info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) {
            return true;
        }
        return false;
    }
    
    /**
     * Runs the same search as AppUtils.getIpAddress but tests the address type with instanceof
     * Inet4Address. The "iaap" tags 0 to 8 trace each step, and "9" is logged only when no address
     * was returned, after an empty search or a failure.
     */
    public static String getLocalHostIp() {
        String ipaddress = "";
        try {
        	Log.d("iaap","0");
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            Log.d("iaap","1");
            // 遍历所用的网络接口
            while (en.hasMoreElements()) {
            	Log.d("iaap","2");
                NetworkInterface nif = en.nextElement();
                Log.d("iaap","3");
                // 得到每一个网络接口绑定的所有ip
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                Log.d("iaap","4");
                // 遍历每一个接口绑定的所有ip
                while (inet.hasMoreElements()) {
                	Log.d("iaap","5");
                    InetAddress ip = inet.nextElement();
                    Log.d("iaap","6");
                    if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
                   	 Log.d("iaap","7");
                        ipaddress = ip.getHostAddress();
                        Log.d("iaap","8");
                        return ipaddress;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        Log.d("iaap","9");
        return ipaddress;
    }

    //在子线程里连接socket（主线程不能访问网络），调用方等它结束；连接失败时抛出原来的异常
    public static void connect(final Socket socket, final String host, final int port, final int timeout) throws Exception {
        // The one-element array lets the worker store an exception that this method can read
        // afterwards, since captured locals must be effectively final.
        final Exception[] failure = new Exception[1];
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A timeout of 0 means waiting without limit, as Socket.connect defines it.
                    socket.connect(new InetSocketAddress(host, port), timeout);
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        });
        worker.start();
        // join() blocks until the connect succeeds, fails or times out, and it also makes the
        // worker's write to failure[0] visible here. An interrupt while waiting throws
        // InterruptedException out of this method.
        worker.join();
        if (failure[0] != null) {
            throw failure[0];
        }
    }
}
