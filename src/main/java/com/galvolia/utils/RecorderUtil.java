/*
 * Deletes galvolia/voice.amr under external storage if it exists, ignoring whether the delete
 * succeeds.
 */
package com.galvolia.utils;

import android.os.Environment;

import java.io.File;

public class RecorderUtil {

	/*删除已存在的旧录音文件*/
	public void scanOldFile(){     
        File file = new File(Environment.getExternalStorageDirectory(), "galvolia/voice.amr");
        if(file.exists()){
                file.delete();
        }
    } 
}
