/*
 * Small helpers: an empty-string check, a mobile-number pattern test, a lookup of the first IPv4
 * address on the device's network interfaces, and reading a whole stream into text.
 */
package com.ralviria.tykj.util;

import android.text.TextUtils;

import org.apache.http.conn.util.InetAddressUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    public static boolean checkPhoneNumber(String paramString) {
        // Flag 2 is Pattern.CASE_INSENSITIVE. The pattern matches exactly 11 digits that begin
        // with 13x, 15x, 177 or 18x, and a null argument makes matcher() throw.
        Pattern localPattern = Pattern
                .compile(
                        "^((13[0-9])|(15[0-9])|(177)|(18[0-9]))\\d{8}$",
                        2);
        Matcher localMatcher = localPattern.matcher(paramString);
        return localMatcher.matches();
    }

    /**
     * Returns the first non-loopback address whose text form is IPv4, in the order the interfaces
     * enumerate. It returns an empty string if none is found or the listing fails.
     */
    public static String getIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface nif = en.nextElement();
                for (Enumeration<InetAddress> inet = nif.getInetAddresses(); inet
                        .hasMoreElements(); ) {
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress()) {
                        if (InetAddressUtils.isIPv4Address(ip.getHostAddress())) {
                            return ip.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * readLine drops each line terminator and the loop appends "\n" instead, so "a\r\nb" becomes
     * "a\nb\n". A read error returns null, and the stream is closed in either case. The reader
     * decodes with the platform default charset.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

}
