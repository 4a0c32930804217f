/*
 * Plain data holder pairing a file name with its size.
 */
package com.ralviria.tykj;

public class RyhtFileInfo {
	/** 文件名 */
	public String  fileName;
	/**文件大小*/
	public int size;
	
}
