/*
 * Keeps photos and signature images in folders under external storage and loads them back as
 * Bitmaps downscaled by powers of two. Photos are named after their numeric id ("<id>.jpg"), while
 * new files get random UUID names. Each load decodes only the image bounds first, then decodes
 * again with a computed sample size. It also copies content URIs to files, exports a photo as
 * Base64 JPEG and rotates a photo in place.
 */
package de.bradetor.mobil.zeit.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import de.velvorio.external_jarjar_lib.ksoap.kobjects.base64.Base64;
import de.bradetor.mobil.zeit.data.image.Image;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class ImgUtil {
    public static final int THUMB_IMAGE_SIZE = 300;
    public static final int DEFAULT_IMAGE_SIZE = 1024;

    /**
     * These paths are resolved once, when the class loads, from the external storage root at that
     * moment.
     */
    private static final File DATA_DIR = new File(Environment.getExternalStorageDirectory(), "pds");
    private static final File IMG_DIR = new File(DATA_DIR, "pds mobil service Fotos");
    private static final File SIGN_DIR = new File(DATA_DIR, "signatures");
    /**
     * An empty .nomedia marker makes media scanners skip the signature folder, so signatures do
     * not show up in galleries.
     */
    private static final File SIGN_NO_MEDIA = new File(SIGN_DIR, ".nomedia");

    static {
        // The results of mkdirs and createNewFile are ignored, so a missing folder shows up only
        // later, when a file is written into it.
        IMG_DIR.mkdirs();
        SIGN_DIR.mkdirs();
        try {
            SIGN_NO_MEDIA.createNewFile();
        } catch (IOException e) {}
    }

    public static File getUniqueFile(String extension) {
        // Only a name is produced, not a file. If a file with that random name already exists, a
        // new name is drawn, and the recursion ends at the first free one.
        File file = new File(IMG_DIR, UUID.randomUUID().toString() + "." + extension);
        if(file.exists())
            return getUniqueFile(extension);
        return file;
    }

    public static File getUniqueSignFile(String extension) {
        File file = new File(SIGN_DIR, UUID.randomUUID().toString() + "." + extension);
        if(file.exists())
            return getUniqueSignFile(extension);
        return file;
    }

    public static File getFileWithId(long id) {
        // For example, id 42 maps to "42.jpg" in the photo folder.
        return new File(IMG_DIR, String.valueOf(id) + ".jpg");
    }

    /**
     * Returns false if the source cannot be opened or any read or write fails. The finally closes
     * the streams when an exception skips the explicit close calls.
     */
    public static boolean copy(Context ctx, Uri source, File destination){
        InputStream in = null;
        OutputStream out = null;
        try {
            in = ctx.getContentResolver().openInputStream(source);
            destination.createNewFile();
            out = new FileOutputStream(destination);

            // The data is copied in 1 KB chunks until read returns -1 at the end of the stream.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1){
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
            return true;
        } catch(IOException e){
            return false;
        } finally {
            closeQuietly(out);
            closeQuietly(in);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {}
    }

    // downscales the image to size if it is bigger than that
    public static Bitmap getBitmap(File file, int size) throws FileNotFoundException {
        if (!file.exists()) throw new FileNotFoundException();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, outWidth and outHeight are filled in without allocating
        // pixels. If the data cannot be decoded they stay -1, so the sample size stays 1.
        options.inJustDecodeBounds = true;
        InputStream in = new FileInputStream(file);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            closeQuietly(in);
        }

        int sampleSize = 1;
        if (options.outHeight > size || options.outWidth > size) {
            // The exponent is log base 0.5 of size/longest, rounded to the nearest whole number.
            // For size 1024 and a 4000 px side, the ratio 0.256 gives 1.97, which rounds to 2, so
            // the sample is 4 and the result is 1000 px. For a 1400 px side, 0.45 rounds to 0, the
            // sample is 1, and the image stays larger than size.
            sampleSize = (int)Math.pow(2d, (int)Math.round(Math.log(size / (double)Math.max(options.outHeight, options.outWidth)) / Math.log(0.5d)));
        }
        // New options clear inJustDecodeBounds, so this pass decodes real pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        in = new FileInputStream(file);
        try {
            // Returns null if the data cannot be decoded as an image.
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            closeQuietly(in);
        }
    }

    // downscaling to DEFAULT_IMAGE_SIZE
    public static Bitmap getBitmap(long id) throws FileNotFoundException {
        return getBitmap(getFileWithId(id), DEFAULT_IMAGE_SIZE);
    }

    public static Bitmap getThumb(long id) throws FileNotFoundException {
        return getBitmap(getFileWithId(id), THUMB_IMAGE_SIZE);
    }

    public static Bitmap getBitmap(Image image) throws FileNotFoundException {
        return getBitmap(getFileWithId(image.getId()), DEFAULT_IMAGE_SIZE);
    }

    /**
     * Returns an empty string if the file is missing or cannot be decoded. The downscaled bitmap
     * is re-encoded at JPEG quality 90; the file's original bytes are not used.
     */
    public static String getBase64(long id) {
        Bitmap bmp = null;
        try {
            bmp = getBitmap(id);
            if(bmp!=null){
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                return Base64.encode(bos.toByteArray());
            }
        } catch (IOException e) {
            return "";
        } finally {
            if(bmp!=null){
                // Recycling frees the bitmap's pixel memory as soon as the encoded bytes exist.
                bmp.recycle();
            }
        }

        return "";
    }

    public static Bitmap getThumb(Image image) throws FileNotFoundException {
        return getBitmap(getFileWithId(image.getId()), THUMB_IMAGE_SIZE);
    }

    public static boolean deleteFileById(long id) {
        return getFileWithId(id).delete();
    }

    /**
     * Uses the same two-pass sampling as the file version, opening the content URI once per pass.
     * If the URI cannot be opened, openInputStream throws FileNotFoundException.
     */
    public static Bitmap getBitmap(Uri image, Context ctx, int size) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = ctx.getContentResolver().openInputStream(image);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            closeQuietly(in);
        }

        int sampleSize = 1;
        if (options.outHeight > size || options.outWidth > size) {
            sampleSize = (int)Math.pow(2d, (int)Math.round(Math.log(size / (double)Math.max(options.outHeight, options.outWidth)) / Math.log(0.5d)));
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        in = ctx.getContentResolver().openInputStream(image);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            closeQuietly(in);
        }
    }

    // gracefully handles OutOfMemoryErrors
    public static void rotate(Context context, File image, int degrees){
        Bitmap source = null;
        Bitmap rotated = null;
        try {
            source = getBitmap(image, DEFAULT_IMAGE_SIZE);
            if(source != null){
                Matrix matrix = new Matrix();
                // The rotation is about the bitmap's center, and createBitmap sizes the output to
                // the rotated bounds, so 90 degrees swaps width and height.
                matrix.setRotate(degrees, source.getWidth() / 2F, source.getHeight() / 2F);
                rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
                // The original file is overwritten with the downscaled, rotated bitmap at quality
                // 100, so rotating a large photo also leaves it at the reduced resolution.
                OutputStream out = new FileOutputStream(image);
                try {
                    rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } finally {
                    closeQuietly(out);
                }
            }
        } catch (OutOfMemoryError oom){
            // Running out of memory is reported to the user and the file is left unchanged.
            Toast.makeText(context, "Unzureichender Speicherplatz für das Drehen des Bildes verfügbar.", Toast.LENGTH_LONG).show();
        } catch (FileNotFoundException e) {
        } finally {
            if (source != null){
                source.recycle();
            }
            if (rotated != null){
                rotated.recycle();
            }
            // Both bitmaps are recycled before garbage collection is requested, to give back
            // memory after a possible OutOfMemoryError.
            System.gc();
        }
    }
}
