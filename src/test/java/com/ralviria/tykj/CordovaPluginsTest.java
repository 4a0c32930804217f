/*
 * A Robolectric test builds a StandAlone host and calls QrCodePlugin through exec, which finds the
 * plug-in in config.xml. It decodes the saved PNG with ZXing's QRCodeReader to show that the
 * encoded text, Chinese characters included, comes back unchanged. It then encodes again, passing
 * the first path as the picture to delete, and expects OK.
 */
package com.ralviria.tykj;

import static com.ralviria.tykj.CordovaPluginsExample.exec;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.apache.cordova.StandAlone;
import org.apache.cordova.api.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The hybrid version's plug-ins, joined to the host through config.xml as a page calls them. */
@RunWith(RobolectricTestRunner.class)
public class CordovaPluginsTest {
	private StandAlone host;

	@Before
	public void setUp() {
		host = Robolectric.buildActivity(StandAlone.class).setup().get();
	}

	@Test
	public void qrCodePluginSavesAReadableQrCode() throws Exception {
		PluginResult result = exec(host, "QrCodePlugin", "EncodeQrCode", "[\"设备A100\", \"null\"]");
		// The result message is the saved file's path. Its pixels are read into an int array and
		// given to ZXing as an RGB luminance source.
		Bitmap png = BitmapFactory.decodeFile(result.getMessage());
		int[] pixels = new int[png.getWidth() * png.getHeight()];
		png.getPixels(pixels, 0, png.getWidth(), 0, 0, png.getWidth(), png.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(png.getWidth(), png.getHeight(), pixels)))).getText();
		assertEquals("设备A100", text);
		// a page passes the last result back as the old picture to delete
		assertEquals(PluginResult.Status.OK, exec(host, "QrCodePlugin", "EncodeQrCode",
				"[\"设备B200\", \"" + result.getMessage() + "\"]").getStatus());
	}
}
