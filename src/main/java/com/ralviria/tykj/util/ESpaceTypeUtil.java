/*
 * Maps a type code from "0" to "7" onto a fixed int, rebuilding the table on each call.
 */
package com.ralviria.tykj.util;

import java.util.HashMap;
import java.util.Map;

public class ESpaceTypeUtil {
	public static int getESpaceType(String typeStr){
		Map<String, Integer> spaceType = new HashMap<String, Integer>();
		spaceType.put("0", 7);
		spaceType.put("1", 7);
		spaceType.put("2", 15);
		spaceType.put("3", 30);
		spaceType.put("4", 60);
		spaceType.put("5", 90);
		spaceType.put("6", 3);
		spaceType.put("7", 5);
		// Null or empty input becomes "0" and yields 7. Any other unknown key gets null, which
		// throws NullPointerException when unboxed to int.
		return spaceType.get(
				AppUtils.isEmpty(typeStr)?"0":typeStr);
	}
}
