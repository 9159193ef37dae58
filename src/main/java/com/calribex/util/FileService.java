package com.calribex.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** Plain text files in the app's private files folder, which other apps cannot read. Failures are logged, never thrown. */
public class FileService {

	private Context context;

	public FileService(Context context) {
		this.context = context;
	}

	/** Writes content (UTF-8) to <files folder>/name, replacing the file. */
	public void saveFile(String name, String content) {
		FileOutputStream out = null;
		try {
			// name may contain subfolders; any missing parent folders are created below.
			File file = new File(context.getFilesDir(), name);
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			// FileOutputStream truncates an existing file, so no old content is left after a
			// shorter write.
			out = new FileOutputStream(file);
			out.write(content.getBytes("UTF-8"));
		} catch (Exception e) {
			System.out.println("saveFile " + name + " failed: " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** The text of <files folder>/name, or null when it is absent or unreadable. */
	public String readFile(String name) {
		FileInputStream in = null;
		try {
			File file = new File(context.getFilesDir(), name);
			// Both a missing file and a folder of that name give null.
			if (!file.isFile()) {
				return null;
			}
			in = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			// Decoded only after every byte is read, so multibyte characters split across
			// 1024-byte reads stay intact.
			return bos.toString("UTF-8");
		} catch (Exception e) {
			System.out.println("readFile " + name + " failed: " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
