package com.baidu.recorder.b.b;

import android.hardware.Camera;

/** This class make it possible do frame manipulation before it been
 *  passed to the output frame buffer
 */
class g implements Camera.PreviewCallback{
	
	final f a;
	g(f preview)
	{
		this.a = preview;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		
		a.a_3 = data;
		if(a.l != null)
		{
			a.a_3 = a.l.a(data);
		}
		
		f.access$15300(a, a.a_3);
		
		camera.addCallbackBuffer(data);
	}
	
}
