/*
 * Cordova plugin whose EncodeQrCode action turns text into a QR code PNG. It first deletes the
 * previous image whose path the caller passes in. It then writes the new image, sized to the
 * screen width, into a folder on external storage and returns the file's absolute path. Any other
 * action returns null.
 */
package com.ralviria.tykj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;

import com.google.zxing.WriterException;
import com.phonegap.api.Plugin;
import com.zxing.encoding.EncodingHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("SimpleDateFormat")
public class QrCodePlugin extends Plugin {
	Activity activity;
	/**
	 * The name changes once per second, so two calls within the same second reuse one file name.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss");
	@Override
	public PluginResult execute(String action, JSONArray param, String callbackId) {
		activity = cordova.getActivity();
		PluginResult result = null;
		if (action.equals("EncodeQrCode")) {
			try {
				String oldImg = param.getString(1);
				if (!oldImg.equals("null") && !oldImg.equals("")) {
					File oldimgfile = new File(oldImg.startsWith("file:///") ? oldImg.substring("file:///".length()) : oldImg);
					if (oldimgfile.isFile() && oldimgfile.exists()) {
						oldimgfile.delete();
					}
				}
				// Turns each UTF-8 byte of the content into one char of the same value, so
				// multibyte characters arrive at the encoder as single bytes.
				String str = new String(param.getString(0).getBytes("UTF-8"), "ISO-8859-1");
				int with = activity.getWindowManager().getDefaultDisplay().getWidth();
				Bitmap qrcode_bitmap = EncodingHandler.createQRCode(str, with);
				File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/pinganyun");
				if (!folder.exists()) {
					folder.mkdir();
				}
				File dst = new File(folder.getAbsolutePath() + "/automount_qrcode_"+ sdf.format(new Date()) + ".png");
				// Deletes a file left from the same second so the new image replaces it.
				if (dst.exists()) {
					dst.delete();
				}
				FileOutputStream out = new FileOutputStream(dst);
				try {
					qrcode_bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.flush();
				} finally {
					out.close();
				}
				// Success returns the new file's path, which the caller can pass back as the old
				// image next time.
				result = new PluginResult(PluginResult.Status.OK, dst.getAbsolutePath());
			} catch (JSONException e) {
				e.printStackTrace();
				result = new PluginResult(PluginResult.Status.ERROR, e.toString());
			} catch (WriterException e) {
				e.printStackTrace();
				result = new PluginResult(PluginResult.Status.ERROR, e.toString());
			} catch (IOException e) {
				e.printStackTrace();
				result = new PluginResult(PluginResult.Status.ERROR, e.toString());
			}
		}
		return result;
	}
}
