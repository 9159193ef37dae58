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
	 * Deletes everything inside dir, keeping dir itself. A symbolic link is removed, not followed.
	 * A missing dir is nothing to do.
	 *
	 * @throws IOException when something could not be deleted
	 */
	public static void clearDir(File dir) throws IOException {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children == null) {
			throw new IOException("cannot list " + dir);
		}
		for (File child : children) {
			deleteRecursively(child);
		}
	}

	private static void deleteRecursively(File f) throws IOException {
		if (f.isDirectory() && !isSymlink(f)) {
			clearDir(f);
		}
		if (!f.delete() && f.exists()) {
			throw new IOException("cannot delete " + f);
		}
	}

	private static boolean isSymlink(File f) throws IOException {
		File parent = f.getParentFile();
		File inCanonicalParent = parent == null ? f : new File(parent.getCanonicalFile(), f.getName());
		return !inCanonicalParent.getCanonicalFile().equals(inCanonicalParent.getAbsoluteFile());
	}

	/**
	 * Unpacks the zip at zipPath into folderPath, creating the folders it needs. An entry whose path would land
	 * outside folderPath (e.g. "../x") fails the whole unzip before anything is written.
	 *
	 * @throws IOException when the zip cannot be read or a file cannot be written
	 */
	public static void upZipFile(String zipPath, String folderPath) throws IOException {
		File target = new File(folderPath);
		if (!target.isDirectory() && !target.mkdirs()) {
			throw new IOException("cannot create " + target);
		}
		String targetPath = target.getCanonicalPath();
		String targetPrefix = targetPath.endsWith(File.separator) ? targetPath : targetPath + File.separator;

		ZipFile zf = new ZipFile(zipPath);
		try {
			// check every entry first, so a bad zip writes nothing
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String outPath = new File(target, entry.getName()).getCanonicalPath();
				if (!outPath.startsWith(targetPrefix) && !outPath.equals(targetPath)) {
					throw new IOException("zip entry outside target folder: " + entry.getName());
				}
			}
			entries = zf.entries();
			byte[] buf = new byte[8192];
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(target, entry.getName());
				if (entry.isDirectory()) {
					if (!out.isDirectory() && !out.mkdirs()) {
						throw new IOException("cannot create " + out);
					}
					continue;
				}
				File parent = out.getParentFile();
				if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
					throw new IOException("cannot create " + parent);
				}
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
	 * The file's text, read as UTF-8 (a leading byte-order mark dropped). Never null: "" when it cannot be read.
	 */
	public static String txt2String(File file) {
		if (file == null) {
			return "";
		}
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			String s = new String(bos.toByteArray(), "UTF-8");
			if (s.length() > 0 && s.charAt(0) == '\uFEFF') {
				s = s.substring(1);
			}
			return s;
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
