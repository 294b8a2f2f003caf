/*
 * Gives the storage check that forwards to PackageUtils, a buffered copy from one stream to
 * another, and the MD5 of a file.
 */
package com.calvilor.independent.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
	private static final String TAG = "Utils";

	/**
	 * Same rule as PackageUtils: free internal storage must exceed min(60 MiB, total / 10).
	 */
	public static boolean storageSufficient() {
		return PackageUtils.storageSufficient();
	}

	/**
	 * Copies the whole stream; both streams are left open for the caller to close.
	 */
	public static void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		// flush ensures buffered output has been pushed on, but the stream is not closed.
		out.flush();
	}

	/**
	 * Lower-case hex MD5 of the file's bytes, or null when it cannot be read.
	 */
	public static String calculateMD5(File file) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// The stream is closed in finally even when a read fails; a missing file fails here
			// and is handled by the IOException catch below.
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					digest.update(buf, 0, len);
				}
			} finally {
				in.close();
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// With a Byte argument, %x formats negative values as unsigned, so every byte
				// gives exactly two digits: -1 gives "ff", 10 gives "0a", and the result is 32
				// characters long.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (IOException e) {
			Logger.e(TAG, e);
		} catch (NoSuchAlgorithmException e) {
			Logger.e(TAG, e);
		}
		return null;
	}
}
