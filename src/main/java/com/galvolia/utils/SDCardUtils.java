/*
 * Locates writable external storage, falling back to mount points parsed from vold.fstab, and
 * builds file paths under its galvolia folder. The static block resolves DIR_PATH and APP_DIR_PATH
 * once at class load. When no card is found both stay null, and the path builders then return
 * strings beginning with "null".
 */
package com.galvolia.utils;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SDCardUtils {

	public static String APP_FILE_NAME ="galvolia", DIR_PATH, APP_DIR_PATH;
	public static String VOLD_PATH = Environment.getRootDirectory().getAbsolutePath() + "/etc/vold.fstab";

	static
	{
		if(SDCardUtils.ifExistCard()) 
		{
			DIR_PATH = SDCardUtils.getCardPath();
			APP_DIR_PATH = getAppPath();
		}
	}
	/**
	 * sd卡是否存在
	 * @return
	 */
	public static boolean ifExistCard() {
		return !StringUtils.isEmpty(getCardPath());
	}

	/**
	 * sd卡是否存在
	 * @return
	 */
	public static boolean ifExistSDCard() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/** 获取sd卡路径 **/
	public static String getCardPath() {
		
		// When external storage is not mounted, each writable mount point is probed by creating
		// and deleting a timestamped folder; path holds the outcome for the last candidate probed,
		// or null.
		if (!ifExistSDCard()) {
			String path = null;
			
			ArrayList<String> devMountList = getDevMountList();
			
			for (String devMount : devMountList) 
			{
				File file = new File(devMount);

				if (file.isDirectory() && file.canWrite()) 
				{
					path = file.getAbsolutePath();

					String timestamp = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
					File testWritable = new File(path, "test_" + timestamp);

					if (testWritable.mkdirs())
					{
						testWritable.delete();
						
					}else {
						path = null;
						
					}
				}
			}
			
			if (path != null) 
			{
				File sdCardFile = new File(path);
				return sdCardFile.getAbsolutePath();
			}
			return null;
		} 
		else {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
	}
	
	public static ArrayList<String> getDevMountList() {
		
		// Splits the file on spaces and takes the token two after each "dev_mount" token:
		// "dev_mount sdcard /mnt/sdcard auto" yields "/mnt/sdcard" if that path exists.
		String[] toSearch = FileUtils.getFileContent(VOLD_PATH).split(" ");
		ArrayList<String> out = new ArrayList<String>();
		
		for (int i = 0; i < toSearch.length; i++) {
			if (toSearch[i].contains("dev_mount")) {
				if (new File(toSearch[i + 2]).exists()) {
					out.add(toSearch[i + 2]);
				}
			}
		}
		return out;
	}
	
	/**
	 * 拼接App文件夹的路径
	 * @return
	 */
	public static String getAppPath()
	{
		createFile(DIR_PATH, APP_FILE_NAME);
		return DIR_PATH + File.separator + APP_FILE_NAME;
	}
	
	/**
	 * 创建文件
	 * @param DIR_PATH
	 * @param fileName
	 */
	public static void createFile(String DIR_PATH, String fileName)
	{
		// Makes a directory, with any missing parents, rather than a file; a failed mkdirs is
		// ignored.
		File file = new File(DIR_PATH, fileName);
		if (!file.exists()) 
		{
			file.mkdirs();
		}
	}
	
	/**
	 * 获取创建存储父目录
	 * @return
	 */
	public static String getCardParentPath()
	{
		return DIR_PATH;
	}
	
	/**
	 * 获取App文件存储的目录路径
	 * @param fileName
	 * @return
	 */
	public static String getFileFullName(String fileName)
	{
		// Unlike the download and voice variants, this creates no subfolder.
		return APP_DIR_PATH + File.separator + fileName;
	}
	
	/**
	 * 获取download目录下文件的完整路径
	 * @param fileName
	 * @return
	 */
	public static String getDownloadFileFullName(String fileName)
	{
		// Ensures the download subfolder exists first: with APP_DIR_PATH "/sdcard/galvolia",
		// "a.pdf" becomes "/sdcard/galvolia/download/a.pdf".
		createFile(APP_DIR_PATH, "download");
		return APP_DIR_PATH + File.separator + "download" 
								+ File.separator + fileName;
	}

	/**
	 * 获取voice目录下文件的完整路径
	 * @param fileName
	 * @return
	 */
	public static String getVoiceFileFullName(String fileName)
	{
		createFile(APP_DIR_PATH, "voice");
		return APP_DIR_PATH + File.separator + "voice" 
				+ File.separator + fileName;
	}
}
