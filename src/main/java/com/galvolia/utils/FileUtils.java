package com.galvolia.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	public static boolean fileIsExists(String path) {
		// A null path counts as not existing.
		return path != null && new File(path).exists();
	}

	/** Deletes a voice file that holds nothing (a broken download); true when it was deleted. */
	public static boolean deleteErrorVoice(String path) {
		File file = new File(path);
		// Only an empty file counts as broken; a voice file with any content is kept.
		if (file.exists() && file.length() == 0) {
			return file.delete();
		}
		return false;
	}

	public static boolean delFile(String path) {
		File file = new File(path);
		// False both when the file is absent and when deleting fails.
		return file.exists() && file.delete();
	}

	/** The whole file as text, or "" when it can't be read. */
	public static String getFileContent(String path) {
		StringBuilder sb = new StringBuilder();
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			byte[] buffer = new byte[4096];
			int len;
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The bytes are gathered first and decoded once, so a multi-byte character split
			// across two reads stays whole.
			sb.append(out.toString("UTF-8"));
		} catch (IOException e) {
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return sb.toString();
	}
}
