/*
 * Scans a zip entry by entry and copies the first non-directory entry whose last path part equals
 * the requested name into the app's files directory, returning true only then. A missing entry or
 * any IO failure is logged and returns false, and the zip stream is closed on every path.
 */
package lt.renvobex.mcity.palanga.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts one named entry of a downloaded zip into the app's files directory under the entry's
 * own name.
 */
public class ZipFileDecompressor {

	public static boolean extractDatabase(Context context, File zipFile, String entryName) {
		ZipInputStream zis = null;
		try {
			zis = new ZipInputStream(new FileInputStream(zipFile));
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				// Paths are stripped, so an entry "a/b.db" matches entryName "b.db".
				if (!entry.isDirectory() && new File(entry.getName()).getName().equals(entryName)) {
					File out = new File(context.getFilesDir(), entryName);
					copy(zis, new FileOutputStream(out));
					return true;
				}
			}
			Logger.error("ZipFileDecompressor", "Entry " + entryName + " not found in " + zipFile);
			return false;
		} catch (IOException e) {
			Logger.error("ZipFileDecompressor", "Extract failed: " + e);
			return false;
		} finally {
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			// Reads end at -1, which marks the end of the current zip entry, not of the whole
			// file.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
	}
}
