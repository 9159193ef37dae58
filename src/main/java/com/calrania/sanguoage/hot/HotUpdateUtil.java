package com.calrania.sanguoage.hot;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * File helpers for the hot update: clear the old assets, unzip the new ones, read versioncode.txt.
 */
public class HotUpdateUtil {

	/**
	 * Deletes everything inside dir, keeping dir itself. A missing dir is nothing to do.
	 *
	 * @throws IOException when something could not be deleted
	 */
	public static void clearDir(File dir) throws IOException {
		// Also ends the recursion: a plain file has nothing inside, and the caller deletes it.
		if (!dir.isDirectory()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children == null) {
			throw new IOException("cannot list " + dir);
		}
		for (File child : children) {
			// Empty the child first: File.delete fails on a non-empty directory.
			clearDir(child);
			// Stops at the first failure; whatever was already deleted stays deleted.
			if (!child.delete()) {
				throw new IOException("cannot delete " + child);
			}
		}
	}

	/**
	 * Unpacks the zip at zipPath into folderPath, creating the folders it needs. An entry whose path would land
	 * outside folderPath (e.g. "../x") fails the unzip.
	 *
	 * @throws IOException when the zip cannot be read or a file cannot be written
	 */
	public static void upZipFile(String zipPath, String folderPath) throws IOException {
		File target = new File(folderPath);
		if (!target.isDirectory() && !target.mkdirs()) {
			throw new IOException("cannot create " + target);
		}
		// The trailing separator stops a sibling such as "/x/hot2" from matching "/x/hot".
		// Canonical paths resolve ".." and symlinks.
		String targetPrefix = target.getCanonicalPath() + File.separator;

		ZipFile zf = new ZipFile(zipPath);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			byte[] buf = new byte[8192];
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(target, entry.getName());
				// out gets a separator too, so an entry resolving to the folder itself (".")
				// passes. Example: target /a/b, entry "../c" gives /a/c/, which is rejected.
				if (!(out.getCanonicalPath() + File.separator).startsWith(targetPrefix)) {
					throw new IOException("zip entry outside target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					if (!out.isDirectory() && !out.mkdirs()) {
						throw new IOException("cannot create " + out);
					}
					continue;
				}
				// Needed for files whose folder has no entry of its own or comes later in the zip.
				File parent = out.getParentFile();
				if (!parent.isDirectory() && !parent.mkdirs()) {
					throw new IOException("cannot create " + parent);
				}
				// A failure mid-way leaves the files already written in place.
				InputStream is = zf.getInputStream(entry);
				try {
					OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
					try {
						int n;
						while ((n = is.read(buf)) != -1) {
							os.write(buf, 0, n);
						}
					} finally {
						os.close();
					}
				} finally {
					is.close();
				}
			}
		} finally {
			zf.close();
		}
	}

	/**
	 * The file's text, read as UTF-8. Never null: "" when it cannot be read.
	 */
	public static String txt2String(File file) {
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			// The whole file is held in memory. A missing file also gives "", indistinguishable
			// from an empty one.
			return new String(bos.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// nothing left to do
				}
			}
		}
	}
}
