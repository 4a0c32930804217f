/*
 * Fits a picture of picWidth by picHeight inside a view of viewW by viewH while keeping its aspect
 * ratio, and returns the resulting size in a Result.
 */
package com.ralviria.tykj.ui.adapter;

public class ScreenAdpter {

	public static Result getSuitableSize(int viewW, int viewH, int picWidth, int picHeight){
		Result result = new Result();
		float scaleSurface=((float) viewW) / viewH;
		float videoSize = ((float) picWidth) / picHeight;
		int withd, height;
		// Example: view 1080x1920 and picture 1920x1080; 0.5625 is not above 1.78, so the width
		// becomes 3413, which exceeds 1080 and is cut back to give 1080x607.
		if (scaleSurface > videoSize) {// 宽度为基准
			height = picHeight * viewW / picWidth;
			withd = viewW;
			if(height > viewH){// 超出高度时以高度为基准
				withd = withd * viewH / height;
				height = viewH;
			}
		}else {// 高度为基准
			withd = picWidth * viewH / picHeight;
			height = viewH;
			if(withd > viewW){
				height = height * viewW / withd;
				withd = viewW;
			}
		}
		result.width = withd;
		result.height = height;
		return result;
	}

	public static class Result{
		public int width;
		public int height;

		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("width: ").append(width).append("  height:")
					.append(height);
			return sb.toString();
		}

	}

}
