package de.velvorio.ms.util.schnipsel.gears;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import de.velvorio.ms.util.schnipsel.enums.RotationDegree;
import de.velvorio.ms.util.schnipsel.enums.SchnipselError;
import de.velvorio.ms.util.schnipsel.view.ImageResultConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import static de.velvorio.ms.util.schnipsel.Util.saveBitmap;
import static de.velvorio.ms.util.schnipsel.enums.SchnipselError.COULD_NOT_SAVE_FILE;
import static de.velvorio.ms.util.schnipsel.enums.SchnipselError.DOCUMENT_NOT_FOUND;
import static de.velvorio.ms.util.schnipsel.enums.SchnipselError.FILE_NOT_READABLE;
import static de.velvorio.ms.util.schnipsel.enums.SchnipselError.NONE;

/**
 * The image work on files: finds the four corners of a document, straightens it, rotates, and
 * applies the result config. Finding and straightening need OpenCV loaded (OpenCVLoader).
 */
public class SchnipselProcessor {
	/** The longest side of the copy in which the document is searched. */
	private static final double SEARCH_SIZE = 600;
	/** A measured ratio this close to the expected one is taken as the expected one. */
	private static final double RATIO_TOLERANCE = 0.15;

	@Nullable
	private ImageResultConfig resultConfig;

	@Inject
	public SchnipselProcessor() {
	}

	/** The file's size, or null if it is no readable image. */
	@Nullable
	public SchnipselImageData getImageData(@Nullable File file) {
		if (file == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		return options.outWidth > 0 && options.outHeight > 0 ? new SchnipselImageData(file, options.outWidth, options.outHeight) : null;
	}

	/**
	 * Searches edges in a reduced grey copy and takes the largest convex four-cornered contour
	 * that covers a tenth of the image at least. Not found is no error: the contour is null.
	 */
	@WorkerThread
	public FindDocumentResult findDocument(File file, SchnipselImageData imageData, DocumentRatio documentRatio) {
		Mat image = Imgcodecs.imread(file.getAbsolutePath(), Imgcodecs.IMREAD_GRAYSCALE);
		if (image.empty()) {
			return new FindDocumentResult(FILE_NOT_READABLE, null);
		}
		double scale = Math.min(1, SEARCH_SIZE / Math.max(image.cols(), image.rows()));
		Mat edges = new Mat();
		Imgproc.resize(image, edges, new Size(), scale, scale, Imgproc.INTER_AREA);
		Imgproc.GaussianBlur(edges, edges, new Size(5, 5), 0);
		Imgproc.Canny(edges, edges, 50, 150);
		Imgproc.dilate(edges, edges, new Mat());
		List<MatOfPoint> contours = new ArrayList<>();
		Imgproc.findContours(edges, contours, new Mat(), Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);

		Point[] corners = null;
		double largestArea = edges.total() / 10.0;
		for (MatOfPoint contour : contours) {
			MatOfPoint2f curve = new MatOfPoint2f(contour.toArray());
			MatOfPoint2f polygon = new MatOfPoint2f();
			Imgproc.approxPolyDP(curve, polygon, 0.02 * Imgproc.arcLength(curve, true), true);
			double area = Imgproc.contourArea(polygon);
			if (polygon.total() == 4 && area > largestArea && Imgproc.isContourConvex(new MatOfPoint(polygon.toArray()))) {
				corners = polygon.toArray();
				largestArea = area;
			}
		}
		if (corners != null) {
			for (Point corner : corners) {
				corner.x /= scale;
				corner.y /= scale;
			}
		}
		return new FindDocumentResult(NONE, corners);
	}

	/**
	 * Maps the four corners onto an upright rectangle. Its long side is the longest measured
	 * side; the short side follows the document ratio if forced or if the measured ratio is
	 * near it, else the measured ratio.
	 */
	@WorkerThread
	public SchnipselError transformDocument(File inputFile, File resultFile, @Nullable MatOfPoint2f documentContour,
											DocumentRatio documentRatio, boolean forceDocumentRatio) {
		if (documentContour == null || documentContour.total() != 4) {
			return DOCUMENT_NOT_FOUND;
		}
		Mat image = Imgcodecs.imread(inputFile.getAbsolutePath());
		if (image.empty()) {
			return FILE_NOT_READABLE;
		}
		Point[] c = orderCorners(documentContour.toArray());
		double width = Math.max(distance(c[0], c[1]), distance(c[3], c[2]));
		double height = Math.max(distance(c[0], c[3]), distance(c[1], c[2]));
		double longSide = Math.max(width, height);
		double ratio = longSide / Math.min(width, height);
		if (forceDocumentRatio || Math.abs(ratio / documentRatio.longToShort - 1) <= RATIO_TOLERANCE) {
			ratio = documentRatio.longToShort;
		}
		Size size = width >= height ? new Size(longSide, longSide / ratio) : new Size(longSide / ratio, longSide);
		MatOfPoint2f target = new MatOfPoint2f(new Point(0, 0), new Point(size.width, 0),
				new Point(size.width, size.height), new Point(0, size.height));
		Mat result = new Mat();
		Imgproc.warpPerspective(image, result, Imgproc.getPerspectiveTransform(new MatOfPoint2f(c), target), size);
		return Imgcodecs.imwrite(resultFile.getAbsolutePath(), result) ? NONE : COULD_NOT_SAVE_FILE;
	}

	/** Top left, top right, bottom right, bottom left. */
	private static Point[] orderCorners(Point[] points) {
		Point[] c = new Point[4];
		for (Point p : points) {
			if (c[0] == null || p.x + p.y < c[0].x + c[0].y) c[0] = p;
			if (c[2] == null || p.x + p.y > c[2].x + c[2].y) c[2] = p;
			if (c[1] == null || p.y - p.x < c[1].y - c[1].x) c[1] = p;
			if (c[3] == null || p.y - p.x > c[3].y - c[3].x) c[3] = p;
		}
		return c;
	}

	private static double distance(Point a, Point b) {
		return Math.hypot(a.x - b.x, a.y - b.y);
	}

	@WorkerThread
	public boolean rotateImageFile(File file, RotationDegree rotationDegree) {
		if (!OpenCVLoader.initDebug()) {
			return false;
		}
		Mat image = Imgcodecs.imread(file.getAbsolutePath());
		if (image.empty()) {
			return false;
		}
		Mat rotated = new Mat();
		Core.rotate(image, rotated, rotationDegree.rotateCode);
		return Imgcodecs.imwrite(file.getAbsolutePath(), rotated);
	}

	public void applyResultConfig(@Nullable ImageResultConfig resultConfig) {
		this.resultConfig = resultConfig;
	}

	/** Rewrites the file as the result config says; true if there is none. */
	@WorkerThread
	public boolean applyResultConfigBeforeSave(File file) {
		if (resultConfig == null) {
			return true;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap == null) {
			return false;
		}
		try {
			saveBitmap(bitmap, file, resultConfig);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
