/*
 * Static helpers: saving a bitmap as JPEG with optional downscaling, copying a file, caching the
 * longest screen side, building a Glide cache signature from a file's modified time, and a
 * comparator that chains others.
 */
package de.velvorio.ms.util.schnipsel;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.MediaStoreSignature;

import de.velvorio.ms.util.schnipsel.view.ImageResultConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Util {

	public static void saveBitmap(Bitmap bitmap, File file) throws IOException {
		saveBitmap(bitmap, file, null);
	}

	/**
	 * Quality defaults to 100 without a config. The bitmap is always recycled, so callers must not
	 * use it afterwards.
	 */
	public static void saveBitmap(Bitmap bitmap, File file, @Nullable ImageResultConfig config) throws IOException {
		int jpegCompression = 100;

		if (config != null) {
			jpegCompression = config.getJpegCompression();

			if (config.hasLongestSideMax() && config.shouldScale(bitmap.getWidth(), bitmap.getHeight())) {
				// The longer side is set to the limit and the other keeps the aspect ratio:
				// 4000x3000 with a limit of 2000 gives ratio 1.333, width 2000 and height 1500.
				float ratio = bitmap.getWidth() / (float)bitmap.getHeight();
				int width;
				int height;

				if (bitmap.getWidth() > bitmap.getHeight()) {
					width = config.getLongestSideMax();
					height = (int) (width / ratio);
				} else {
					height = config.getLongestSideMax();
					width = (int) (height * ratio);
				}

				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
				// createScaledBitmap can return the same instance when the size is unchanged; the
				// original is recycled only when a new bitmap was made.
				if (bitmap != scaledBitmap) {
					bitmap.recycle();
				}
				bitmap = scaledBitmap;
			}
		}

		FileOutputStream fos = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, jpegCompression, fos);

		fos.flush();
		fos.close();

		bitmap.recycle();
	}

	/**
	 * Returns false on any exception, which can leave a partial copy at dst; both streams are
	 * closed in finally, and errors on close are ignored.
	 */
	public static boolean copyFile(File src, File dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);

			// Copies in 4 KB chunks until read returns -1 at end of file.
			byte[] buffer = new byte[4096];
			int size;
			while ((size = in.read(buffer)) != -1) {
				out.write(buffer, 0, size);
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Computed once on the first call and reused, so later calls ignore their context; taking the
	 * max of width and height keeps the value the same in either orientation.
	 */
	private static int longestDisplayWidth = -1;
	public static int getLongestScreenWidth(Context context) {
		if (longestDisplayWidth == -1) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			longestDisplayWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
		}
		return longestDisplayWidth;
	}

	public static RequestOptions getSignature(File file) {
		// The signature changes with the file's modified time, so Glide treats a rewritten file as
		// a new image instead of serving a cached one.
		return new RequestOptions().signature(new MediaStoreSignature("image/jpeg", file.lastModified(), 0));
	}

	public static class MultiComparator<T> implements Comparator<T> {
		private final List<Comparator<? super T>> comparators;

		public MultiComparator(List<Comparator<? super T>> comparators) {
			this.comparators = comparators;
		}

		public MultiComparator(Comparator<? super T>... comparators) {
			this(Arrays.asList(comparators));
		}

		/**
		 * The first comparator that returns non-zero decides the order; items equal under all of
		 * them compare as 0.
		 */
		public int compare(T a, T b) {
			for (Comparator<? super T> c : comparators) {
				int ret = c.compare(a, b);
				if (ret != 0) {
					return ret;
				}
			}
			return 0;
		}

		/**
		 * Sorts the list in place; Collections.sort is stable, so items that compare equal keep
		 * their order.
		 */
		public static <T> void sort(List<T> objs, Comparator<? super T>... comparators) {
			Collections.sort(objs, new MultiComparator<T>(comparators));
		}
	}
}
