/*
 * Removes camera files both from the database, through DbUtil, and from the image and video
 * folders on external storage. It either wipes everything, or removes only the entries whose
 * stored path exactly equals a file's absolute path. Each disk helper reports false when storage
 * is not mounted or when a delete fails.
 */
package com.ralviria.tykj.util;

import android.os.Environment;

import com.ralviria.tykj.common.Path;
import com.ralviria.tykj.component.db.DbUtil;
import com.ralviria.tykj.model.CameraFile;

import java.io.File;
import java.util.List;

/**
 * 
 * 根据文件路径删除本地文件(图片或者视频文件)
 *
 */
public class DeleteLocalUtil {
	/**
	 * Both wipe calls run before the test, so the folders are emptied even if the database delete
	 * fails. When isAll is false, datalist must not be null.
	 */
	public static boolean deleteLocalFile(boolean isAll, List<CameraFile> datalist){
		boolean success = false;
		if(isAll){
			// 删除数据库中所有文件
			boolean deleteDBAll = DbUtil.delAllFiles();
			// 删除本地所有文件
			boolean deleteLoaclAll = delLoaclAllFiles();
			
			if((deleteDBAll)&&(deleteLoaclAll)){
				success = true;
			}
		}else{
			String[] files = new String[datalist.size()];
			for(int i=0; i<datalist.size(); i++){
				// The database result of each delete is ignored, so only the disk deletions decide
				// the return value.
				files[i] = datalist.get(i).getFilePath();
				// 删除数据库指定文件
				DbUtil.delFileByFilePath(files[i]);
			}
			
			// 删除本地指定图片文件
			boolean deleteLocalImage = delLocalImage(files);
			
			// 删除本地指定视频文件
			boolean deleteLocalVedio = delLocalVedio(files);
			
			// Every path is checked against both folders, so a path found in neither still counts
			// as success. An empty list returns true while storage is mounted.
			if((deleteLocalImage)&&(deleteLocalVedio)){
				success = true;
			}
		}
		
		return success;
	}
	
	public static boolean  delLocalImage(String[] filePath){
		boolean success = true;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dirImage = new File(Path.IMG_PATH);
			if(dirImage != null){
				// listFiles returns null when the folder is missing, which leaves success true.
				File[] files = dirImage.listFiles();
				if(files != null){
					for(int i=0; i<filePath.length;i++){
						for(int j=0; j<files.length; j++){
							if(filePath[i].equals(files[j].getAbsolutePath())){
								if(!files[j].delete()){
									success = false;
								}
								// Stops at the first match, since absolute paths within one folder
								// are unique.
								break;
							}
						}
					}
				}
			}
		}else{
			success = false;
		}
		return success;
	}
	
	
	
	public static boolean  delLocalVedio(String[] filePath){
		boolean success = true;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dirVideo = new File(Path.VIDEO_PATH);
			if(dirVideo != null){
				File[] files = dirVideo.listFiles();
				if(files != null){
					for(int i=0; i<filePath.length;i++){
						for(int j=0; j<files.length; j++){
							if(filePath[i].equals(files[j].getAbsolutePath())){
								if(!files[j].delete()){
									success = false;
								}
								break;
							}
						}
					}
				}
			}
		}else{
			success = false;
		}
		return success;
	}
	
	
	public static boolean delLoaclAllFiles(){
		boolean success = true;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dirImage = new File(Path.IMG_PATH);
			if(dirImage != null){
				File[] files = dirImage.listFiles();
				if(files != null){
					for(int i=0; i<files.length;i++){
						// delete() removes only files and empty folders, so a non-empty subfolder
						// makes the result false.
						if(!files[i].delete()){
							success = false;
						}
					}
				}
			}
			
			File dirVideo = new File(Path.VIDEO_PATH);
			if(dirVideo != null){
				File[] files = dirVideo.listFiles();
				if(files != null){
					for(int i=0; i<files.length;i++){
						if(!files[i].delete()){
							success = false;
						}
					}
				}
			}
		}else{
			success = false;
		}
		
		return success;
	}
}
