/*
 * Imports pictures into the app from a gallery pick, a camera capture or share intents, and stores
 * each one as an image record tied to the current report. The gallery and camera methods only
 * start another activity with a request code; the caller must pass its activity result to
 * handleActivityResult, which takes the URI from the result data or, for camera output, from the
 * shared cacheFile. Every path ends in createDocument, which checks that the content decodes as an
 * image, commits the record, copies the content to the record's file, then applies EXIF rotation
 * and date.
 */
package de.bradetor.mobil.zeit.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.image.ImageEditor;
import de.bradetor.mobil.zeit.data.report.ReportHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PictureIPC {
    /**
     * Request codes tagging this class's results; handleActivityResult ignores any other code.
     */
    private static final int SELECT_PHOTO = 1001;
    private static final int TAKE_PHOTO = 1002;
    /**
     * Parses EXIF TAG_DATETIME values, whose date parts are separated by colons, in the default
     * time zone; one instance is shared by every PictureIPC.
     */
    private static final SimpleDateFormat exifFmt;

    private Activity activity;
    /**
     * Fixed path that each camera capture writes to and that handleActivityResult deletes after
     * every call, so a second capture overwrites the first.
     */
    private File cacheFile;

    static {
        exifFmt = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
    }

    public PictureIPC(Activity activity) {
        this.activity = activity;
        cacheFile = new File(activity.getExternalCacheDir(), "pds_mobile_temp.jpg");
    }

    public void takePictureFromGallery() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("image/*");
        activity.startActivityForResult(i, SELECT_PHOTO);
    }

    public void takePictureWithCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity,
                    activity.getApplicationContext().getPackageName() + ".provider",
                    cacheFile);
        } else {
            uri = Uri.fromFile(cacheFile);
        }
        // With EXTRA_OUTPUT set the camera writes the full image to this URI, and its result
        // usually carries no data URI, which is why handleActivityResult falls back to cacheFile.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(cameraIntent, TAKE_PHOTO);
    }

    /**
     * Returns true only for one of the two request codes, RESULT_OK and a positive id from
     * createDocument; the listener is called only in that case.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data, IOnPictureCreatedListener listener) {
        boolean pictureWasCreated = false;
        if ((requestCode == SELECT_PHOTO || requestCode == TAKE_PHOTO) &&
                resultCode == Activity.RESULT_OK) {
            long pictureId;
            if (data != null && data.getData() != null) {
                pictureId = createDocument(data.getData());
            } else {
                // Rebuilds the same URI that takePictureWithCamera handed to the camera, so the
                // copy reads the captured file.
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(activity,
                            activity.getApplicationContext().getPackageName() + ".provider",
                            cacheFile);
                } else {
                    uri = Uri.fromFile(cacheFile);
                }
                pictureId = createDocument(uri);
            }
            if (pictureId > 0) {
                pictureWasCreated = true;
                if (listener != null) {
                    listener.pictureCreated(pictureId);
                }
            }
        }
        // Runs for every call, including unrelated request codes and failures; on success
        // createDocument has already copied the content into app storage.
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
        return pictureWasCreated;
    }

    /**
     * Unlike handleActivityResult, the listener is called for every URI even when createDocument
     * rejected it, so it can receive id 0; actions other than the two send actions are ignored.
     */
    public void handleShareIntent(Intent intent, IOnPictureCreatedListener listener) {
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            long pictureId = createDocument(imageUri);
            if (listener != null) {
                listener.pictureCreated(pictureId);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            ArrayList<Parcelable> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (imageUris != null && imageUris.size() > 0) {
                for (Parcelable p : imageUris) {
                    // Assumes every stream extra is a Uri; any other Parcelable throws
                    // ClassCastException.
                    Uri imageUri = (Uri) p;
                    long pictureId = createDocument(imageUri);
                    if (listener != null) {
                        listener.pictureCreated(pictureId);
                    }
                }
            }
        }
    }


    /**
     * Returns an empty list for other actions or when the multiple-stream extra is missing. A
     * single send adds EXTRA_STREAM when it is set.
     */
    public static List<Uri> createListFromShareIntent(Intent intent) {
        List<Uri> result = new ArrayList<>();
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            result = new ArrayList<>(1);
            if (imageUri != null) {
                result.add(imageUri);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            ArrayList<Parcelable> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (imageUris == null) {
                return new ArrayList<>(0);
            }
            result = new ArrayList<>(imageUris.size());

            for (Parcelable p : imageUris) {
                Uri imageUri = (Uri) p;
                result.add(imageUri);
            }
        }
        return result;
    }

    /**
     * Returns the new image id, or 0 after showing a toast when the content cannot be opened or
     * does not decode as an image.
     */
    private long createDocument(Uri imageUri) {
        // Only content that decodes as an image is supported.
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Decodes only the header, filling outWidth and outHeight without allocating pixels;
            // content that cannot be decoded leaves them at -1 and fails the check below.
            o.inJustDecodeBounds = true;
            InputStream inputStream =
                    activity.getContentResolver().openInputStream(imageUri);
            BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();
            if (o.outHeight <= 0 || o.outWidth <= 0) {
                // Thrown so a non-image ends in the same catch, and the same toast, as a read
                // failure; a null stream also lands there through the NullPointerException.
                throw new RuntimeException("Not an image");
            }
        } catch (Exception ioex) {
            Toast.makeText(activity, R.string.only_pictures_supported, Toast.LENGTH_LONG).show();
            return 0;
        }

        // Create image db entry in db and assign and copy file to app storage.
        ImageEditor imageEditor = ImageEditor.create();
        imageEditor.setCaption("");
        imageEditor.setReportId(ReportHelper.getReportId(activity));
        // The record is committed first because its id determines the target file that
        // ImgUtil.getFileWithId returns.
        long id = imageEditor.commit(activity);
        File imageFile = ImgUtil.getFileWithId(id);
        ImgUtil.copy(activity, imageUri, imageFile);

        // Determine metadata for image entry and rotate if necessary
        Date imgDate = null;
        try {
            // EXIF is read from the copied file, not from the source URI.
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            String exifDate = exif.getAttribute(ExifInterface.TAG_DATETIME);

            if (exifDate != null) {
                try {
                    imgDate = exifFmt.parse(exifDate);
                } catch (ParseException e) {
                    System.out.println("img parse failed. tag was: " + exifDate);
                }
            }

            // Rotate image according to its EXIF orientation
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotationInDegrees = 0;
            switch (rotation){
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationInDegrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationInDegrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationInDegrees = 270;
                    break;
            }
            ImgUtil.rotate(activity, imageFile, rotationInDegrees);
        } catch (IOException ignored) { }

        // Ensure that there is something for the Date field.
        if (imgDate == null) {
            imgDate = new Date();
        }

        // Update the document with correct date
        ImageEditor.update(id)
                .setDate(imgDate)
                .commit(activity);

        return id;
    }

    /**
     * Receives the id of each created image; from handleShareIntent the id is 0 for rejected
     * content.
     */
    public interface IOnPictureCreatedListener {
        void pictureCreated(long id);
    }
}
