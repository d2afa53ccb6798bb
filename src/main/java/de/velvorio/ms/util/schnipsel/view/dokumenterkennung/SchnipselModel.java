/*
 * Drives document detection on one image through a state machine held in currentState. A source
 * image from a file path, a stored document, a bitmap or another file is copied into a private
 * working input file. The processor then detects a contour on it on a worker thread, and
 * transformation writes a separate result file. The result is finally copied to a target, inserted
 * into the repository or written back to the loaded document. Each blocking step runs via async
 * and returns to the UI thread through runOnUiThread. There it sets the next state or an error,
 * and each of these is also posted as an event.
 */
package de.velvorio.ms.util.schnipsel.view.dokumenterkennung;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.databinding.ObservableField;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import de.velvorio.ms.util.schnipsel.database.Document;
import de.velvorio.ms.util.schnipsel.database.DocumentRepository;
import de.velvorio.ms.util.schnipsel.enums.RotationDegree;
import de.velvorio.ms.util.schnipsel.enums.SchnipselError;
import de.velvorio.ms.util.schnipsel.enums.SchnipselState;
import de.velvorio.ms.util.schnipsel.events.schnipsel.InsertImageIntoDBEvent;
import de.velvorio.ms.util.schnipsel.events.schnipsel.SchnipselErrorEvent;
import de.velvorio.ms.util.schnipsel.events.schnipsel.SchnipselStateEvent;
import de.velvorio.ms.util.schnipsel.gears.DocumentRatio;
import de.velvorio.ms.util.schnipsel.gears.FindDocumentResult;
import de.velvorio.ms.util.schnipsel.gears.ImageData;
import de.velvorio.ms.util.schnipsel.gears.SchnipselImageData;
import de.velvorio.ms.util.schnipsel.gears.SchnipselProcessor;
import de.velvorio.ms.util.schnipsel.view.ImageResultConfig;
import de.velvorio.ms.util.trampolin.args.BundledLong;
import de.velvorio.ms.util.trampolin.args.BundledString;
import de.velvorio.ms.util.trampolin.viewmodels.TrampolinViewModel;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;

import toothpick.Scope;

import static de.velvorio.ms.util.schnipsel.Util.copyFile;
import static de.velvorio.ms.util.schnipsel.Util.saveBitmap;
import static de.velvorio.ms.util.schnipsel.enums.SchnipselError.COULD_NOT_INIT_FILES;
import static de.velvorio.ms.util.schnipsel.enums.SchnipselError.COULD_NOT_SAVE_FILE;
import static de.velvorio.ms.util.schnipsel.enums.SchnipselError.DOCUMENT_NOT_FOUND;
import static de.velvorio.ms.util.schnipsel.enums.SchnipselError.FILE_NOT_READABLE;
import static de.velvorio.ms.util.schnipsel.enums.SchnipselError.NONE;
import static de.velvorio.ms.util.schnipsel.enums.SchnipselError.OPEN_CV_ERROR;
import static de.velvorio.ms.util.schnipsel.enums.SchnipselError.PROCESSING_ERROR;
import static de.velvorio.ms.util.schnipsel.enums.SchnipselState.IDLE;
import static de.velvorio.ms.util.schnipsel.enums.SchnipselState.PREPARING;
import static de.velvorio.ms.util.schnipsel.enums.SchnipselState.PROCESSING;
import static de.velvorio.ms.util.schnipsel.enums.SchnipselState.TRANSFORMED;
import static de.velvorio.ms.util.schnipsel.view.dokumenterkennung.SchnipselFragmentBuilder.DOCUMENT_LONG;
import static de.velvorio.ms.util.schnipsel.view.dokumenterkennung.SchnipselFragmentBuilder.DOCUMENT_STRING;
import static de.velvorio.ms.util.schnipsel.view.dokumenterkennung.SchnipselFragmentBuilder.FILE;

public class SchnipselModel<PRIMARY_KEY_TYPE> extends TrampolinViewModel {

    /**
     * Working directory under the app's files dir; the two JPG names are fixed, so each model
     * instance reuses and overwrites the same input and result files.
     */
    private static final String SCHNIPSEL = "SCHNIPSEL";
    private static final String SCHNIPSEL_INPUT_JPG = "SCHNIPSEL_INPUT.jpg";
    private static final String SCHNIPSEL_RESULT_JPG = "SCHNIPSEL_RESULT.jpg";

    @Inject
    SchnipselProcessor processor;

    @Inject
    DocumentRepository repository;

    /**
     * Public for data binding; currentState starts at PREPARING until the constructor or the
     * background load moves it to IDLE.
     */
    public ObservableField<SchnipselImageData> imageData = new ObservableField<>();
    public ObservableField<SchnipselState> currentState = new ObservableField<>(PREPARING);
    public ObservableField<DocumentRatio> expectedDocumentRatio = new ObservableField<>(DocumentRatio.DIN);
    public ObservableField<SchnipselError> schnipselError = new ObservableField<>(NONE);

    /**
     * initFiles replaces both fields with new instances in the constructor, so these empty initial
     * fields only exist until then.
     */
    private ObservableField<File> inputFile = new ObservableField<>();
    private ObservableField<File> resultFile = new ObservableField<>();

    /**
     * Set only when the model starts from a document id; blockingShowDocument uses it to load the
     * document when initFile is null.
     */
    private PRIMARY_KEY_TYPE documentId;
    private File initFile = null;
    /**
     * When false, the next findDocument call only displays the new image without detection, then
     * sets this back to true for later calls.
     */
    public boolean findOnResult = true;

    /**
     * Contour handed to transformDocument; detection or setDocumentPoints sets it, and reset
     * clears it.
     */
    private MatOfPoint2f documentContour;
    private boolean forceExpectedDocumentRatio;

    /**
     * Loaded in blockingShowDocument; updateDocument ends with COULD_NOT_SAVE_FILE while it is
     * null.
     */
    private Document document;

    /**
     * The start source is chosen in order: a non-empty file path wins, then a document id,
     * otherwise the state goes to IDLE with nothing loaded. For the id, the long is used unless it
     * equals -1, then the string. For example, an empty path, long -1 and string "42" set
     * documentId to "42".
     */
    public SchnipselModel(Scope scope, @BundledString(key = FILE) String initFilePath,
                          @BundledLong(defaultValue = -1L, key = DOCUMENT_LONG) Long documentIdLong,
                          @BundledString(defaultValue = "", key = DOCUMENT_STRING) String documentIdString) {
        super(scope);
        // If the working directory cannot be made or old files cannot be deleted, no source is
        // loaded and only the error is set.
        if (initFiles()) {
            if (!TextUtils.isEmpty(initFilePath)) {
                this.initFile = new File(initFilePath);
                showDocument();
            } else if (documentIdLong != -1L || !documentIdString.isEmpty()) {
                try {
                    if (documentIdLong != -1L) {
                        //noinspection unchecked
                        this.documentId = (PRIMARY_KEY_TYPE) documentIdLong;
                    } else if (TextUtils.isEmpty(documentIdString)) {
                        this.documentId = null;
                    } else {
                        //noinspection unchecked
                        this.documentId = (PRIMARY_KEY_TYPE) documentIdString;
                    }

                    showDocument();
                } catch (ClassCastException e) {
                    throw new RuntimeException("Der Primarykey scheint nicht unterstützt zu werden. Derzeit kannst du Strings oder Longs benutzen: ", e);
                }
            } else {
                setCurrentState(IDLE);
            }
        } else {
            setSchnipselError(COULD_NOT_INIT_FILES);
        }

    }

    @Override protected void onAttachedToLifecycle(LifecycleOwner lifecycleOwner) {
        super.onAttachedToLifecycle(lifecycleOwner);
        registerSingleStateDeliverOnResume(lifecycleOwner);
    }

    /**
     * Replays the current error and state as events on the first resume only, so a listener that
     * attaches later still receives them; the observer then removes itself.
     */
    private void registerSingleStateDeliverOnResume(LifecycleOwner lifecycleOwner) {
        lifecycleOwner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override public void onResume(@NonNull LifecycleOwner owner) {
                postEvent(new SchnipselErrorEvent(schnipselError.get()));
                postEvent(new SchnipselStateEvent(currentState.get()));
                owner.getLifecycle().removeObserver(this);
            }
        });
    }

    /**
     * Sets the input and result paths before creating the directory, so the fields are filled even
     * if mkdirs fails. Returns true only if the directory exists afterwards and any leftover files
     * were deleted.
     */
    private boolean initFiles() {
        File workDir = new File(getApplication().getFilesDir(), SCHNIPSEL);

        inputFile = new ObservableField<>(new File(workDir, SCHNIPSEL_INPUT_JPG));
        resultFile = new ObservableField<>(new File(workDir, SCHNIPSEL_RESULT_JPG));

        boolean isDirCreated = true;
        if (!workDir.exists()) {
            isDirCreated = workDir.mkdirs();
        }
        return isDirCreated && clearProcessingFiles();
    }

    /**
     * A missing file counts as deleted. The result file is only deleted when the input deletion
     * succeeded, because the && stops before calling delete otherwise.
     */
    private boolean clearProcessingFiles() {
        boolean inputFileDeleted = true;
        if (inputFile != null && inputFile.get() != null) {
            File inputFile1 = inputFile.get();
            if (inputFile1 != null && inputFile1.exists()) {
                inputFileDeleted = inputFile1.delete();
            }
        }

        boolean resultFileDeleted = true;
        if (resultFile != null && resultFile.get() != null) {
            File resultFile1 = resultFile.get();
            if (resultFile1 != null && resultFile1.exists()) {
                resultFileDeleted = inputFileDeleted && resultFile1.delete();
            }
        }
        return inputFileDeleted && resultFileDeleted;
    }

    /**
     * Removes the working files when the model is discarded; the returned success flag is ignored
     * here.
     */
    @Override protected void onCleared() {
        super.onCleared();
        clearProcessingFiles();
    }

    @Nullable
    File getInputFile() {
        return inputFile == null ? null : inputFile.get();
    }

    @Nullable private File getResultFile() {
        return resultFile == null ? null : resultFile.get();
    }

    /** Clears the detected contour, the image data and the current error. */
    @UiThread
    void reset() {
        documentContour = null;
        imageData.set(null);
        setSchnipselError(NONE);
    }

    /**
     * Loads the current source on a worker thread; when it finishes, the state moves to IDLE or an
     * error is set.
     */
    private void showDocument() {
        async(this::blockingShowDocument);
    }

    @WorkerThread
    private void blockingShowDocument() {
        //copy original file to input file
        File inputFile = getInputFile();
        // initFile takes precedence, then the repository document. If the repository returns null,
        // an input file already on disk from an earlier step is shown instead, as after
        // findDocument with findOnResult false.
        if (inputFile != null) {
            boolean anyWorked;
            if (initFile != null) {
                anyWorked = copyFile(initFile, inputFile);
            } else {
                document = repository.getDocumentForIdBlocking(documentId);
                if (document != null) {
                    anyWorked = copyFile(document.getPhotoFile(), inputFile);
                } else {
                    anyWorked = inputFile.exists();
                }
            }
            if (!anyWorked) {
                runOnUiThread(() -> setSchnipselError(COULD_NOT_INIT_FILES));
            } else {
                // imageData is set from the worker thread itself, while state and error changes go
                // through runOnUiThread.
                SchnipselImageData fileImageData = processor.getImageData(getInputFile());
                imageData.set(fileImageData);
                runOnUiThread(() -> setCurrentState(IDLE));
            }
        } else {
            runOnUiThread(() -> setSchnipselError(FILE_NOT_READABLE));
        }
    }

    /**
     * Writes the bitmap over the working input file on the calling thread. It then either runs
     * detection or, when findOnResult is false, only redisplays the image.
     */
    public void findDocument(Bitmap bitmap) {
        File inputFile = getInputFile();
        if (inputFile != null) {
            try {
                saveBitmap(bitmap, inputFile);
                if (findOnResult) {
                    findDocument();
                } else {
                    findOnResult = true;
                    showDocument();
                }
            } catch (IOException e) {
                setSchnipselError(COULD_NOT_SAVE_FILE);
            }
        } else {
            setSchnipselError(FILE_NOT_READABLE);
        }
    }

    /**
     * Copies the given file into the working input file unless it already is that file, compared
     * by absolute path, so a file is never copied onto itself. Then it makes the same findOnResult
     * choice as the bitmap overload.
     */
    void findDocument(File inputFile) {
        File targetFile = getInputFile();
        if (targetFile != null) {
            if (!inputFile.getAbsolutePath().equals(targetFile.getAbsolutePath())) {
                boolean success = copyFile(inputFile, targetFile);
                if (success) {
                    if (findOnResult) {
                        findDocument();
                    } else {
                        findOnResult = true;
                        showDocument();
                    }
                } else {
                    setSchnipselError(FILE_NOT_READABLE);
                }
            } else {
                if (findOnResult) {
                    findDocument();
                } else {
                    findOnResult = true;
                    showDocument();
                }
            }
        } else {
            setSchnipselError(FILE_NOT_READABLE);
        }
    }

    /**
     * A call while PROCESSING is ignored. OpenCV must load before the state changes, so a load
     * failure leaves the state as it was and only sets OPEN_CV_ERROR.
     */
    private void findDocument() {
        if (currentState.get() == PROCESSING) {
            return;//prevent double call
        }
        if (!OpenCVLoader.initDebug()) {
            setSchnipselError(OPEN_CV_ERROR);
        } else {
            setCurrentState(PROCESSING);
            // reset clears the old contour and image data on the UI thread before the worker
            // starts, so points from an earlier detection are neither shown nor reused.
            runOnUiThread(() -> {
                reset();
                async(this::blockingFindDocument);
            });
        }
    }

    @WorkerThread
    private void blockingFindDocument() {
        // Reads the image data from the input file again instead of using imageData, since the
        // file may just have been replaced.
        SchnipselImageData fileImageData = processor.getImageData(getInputFile());
        if (fileImageData == null) {
            runOnUiThread(() -> setSchnipselError(PROCESSING_ERROR));
        } else {
            FindDocumentResult findDocumentResult = processor.findDocument(getInputFile(), fileImageData, expectedDocumentRatio.get());
            // documentContour is kept for transformDocument, while the separate
            // contourInOriginSize array is what the UI receives.
            if (findDocumentResult.error == NONE) {
                documentContour = findDocumentResult.documentContour;
                runOnUiThread(() -> onDocumentFound(findDocumentResult.contourInOriginSize, fileImageData));
            } else {
                // On a detection error the state stays PROCESSING; only the error event is posted.
                runOnUiThread(() -> setSchnipselError(findDocumentResult.error));
            }
        }
    }

    /**
     * Unlike the private findDocument, this requires IDLE and skips reset, so the current image
     * data stays visible while the worker runs.
     */
    public void analyzeDocument() {
        if (currentState.get() == PROCESSING) {
            return;//prevent double call
        }
        if (currentState.get() != IDLE) {
            setSchnipselError(PROCESSING_ERROR);
        } else if (!OpenCVLoader.initDebug()) {
            setSchnipselError(OPEN_CV_ERROR);
        } else {
            setCurrentState(PROCESSING);
            async(this::blockingFindDocument);
        }
    }

    /**
     * A null contour still ends in ANALYZED, with DOCUMENT_NOT_FOUND set and the image data
     * published without points.
     */
    @UiThread
    private void onDocumentFound(Point[] documentContour, SchnipselImageData currentImageData) {
        if (documentContour == null) {
            setSchnipselError(DOCUMENT_NOT_FOUND);
        } else {
            currentImageData.points = documentContour;
        }
        setCurrentState(SchnipselState.ANALYZED);
        imageData.set(currentImageData);
    }

    /**
     * Only the re-entry guard is checked; the contour from detection or setDocumentPoints is
     * passed to the processor as it is.
     */
    void transformDocument() {
        //uses the set contour on the input file and not on the result
        if (currentState.get() == PROCESSING) {
            return;//prevent double call
        }
        setCurrentState(PROCESSING);
        async(this::blockingTransformDocument);
    }

    @WorkerThread
    private void blockingTransformDocument() {
        // Reads the input file and writes the result file, so a repeated transform starts again
        // from the untransformed image with the current ratio and force flag.
        SchnipselError errorDocument = processor.transformDocument(getInputFile(), getResultFile(), documentContour, expectedDocumentRatio.get(), forceExpectedDocumentRatio);
        if (errorDocument == NONE) {
            runOnUiThread(this::onDocumentTransformed);
        } else {
            runOnUiThread(() -> setSchnipselError(errorDocument));
        }
    }

    /**
     * Points the existing image data at the result file and calls notifyChange, because changing
     * the held object in place does not notify the field's listeners.
     */
    @UiThread
    private void onDocumentTransformed() {
        setCurrentState(TRANSFORMED);
        ImageData imageData1 = imageData.get();
        if (imageData1 != null) {
            imageData1.file = getResultFile();
        }
        imageData.notifyChange();
    }

    /**
     * A null array is ignored and the previous contour is kept.
     */
    void setDocumentPoints(@Nullable Point[] documentContourPoints) {
        if (documentContourPoints != null) {
            documentContour = new MatOfPoint2f(documentContourPoints);
        }
    }

    /**
     * Only stores the values; they take effect on the next detection or transformation.
     */
    void setExpectedDocumentRatio(DocumentRatio documentRatio, boolean forceExpectedDocumentRatio) {
        expectedDocumentRatio.set(documentRatio);
        this.forceExpectedDocumentRatio = forceExpectedDocumentRatio;

    }

    /**
     * Each state change is mirrored as a SchnipselStateEvent, so listeners and the resume replay
     * see the same value.
     */
    @UiThread
    private void setCurrentState(SchnipselState state) {
        currentState.set(state);
        postEvent(new SchnipselStateEvent(state));
    }

    @UiThread
    void setSchnipselError(SchnipselError error) {
        schnipselError.set(error);
        postEvent(new SchnipselErrorEvent(error));
    }

    /**
     * Saving is allowed after a transform or analysis, or when idle with an input file on disk.
     * TRANSFORMED saves the result file and the other allowed states save the input file. The
     * prior state is captured so a failure can restore it.
     */
    void saveImage(File targetFile) {
        SchnipselState state = currentState.get();
        if (state == SchnipselState.TRANSFORMED
                || state == SchnipselState.ANALYZED
                || (state == IDLE && getInputFile() != null && getInputFile().exists())) {
            File inputFile = state == SchnipselState.TRANSFORMED ? getResultFile() : getInputFile();
            setCurrentState(PROCESSING);
            async(() -> saveBlocking(state, inputFile, targetFile));
        } else {
            setSchnipselError(PROCESSING_ERROR);
        }
    }

    /**
     * Same state rules as the file overload, but the image is inserted into the repository as a
     * new document with the event's name, description and parent.
     */
    void saveImage(InsertImageIntoDBEvent event) {
        SchnipselState state = currentState.get();
        if (state == SchnipselState.TRANSFORMED
                || state == SchnipselState.ANALYZED
                || (state == IDLE && getInputFile() != null && getInputFile().exists())) {
            File inputFile = state == SchnipselState.TRANSFORMED ? getResultFile() : getInputFile();
            setCurrentState(PROCESSING);
            async(() -> saveBlocking(state, inputFile, event));
        } else {
            setSchnipselError(PROCESSING_ERROR);
        }
    }

    /**
     * Unlike saveImage, IDLE is accepted without checking that the input file exists; a missing
     * document is caught in updateBlocking.
     */
    void updateDocument() {
        SchnipselState state = currentState.get();
        if (state == SchnipselState.TRANSFORMED
                || state == IDLE
                || state == SchnipselState.ANALYZED) {
            File inputFile = state == SchnipselState.TRANSFORMED ? getResultFile() : getInputFile();
            setCurrentState(PROCESSING);
            async(() -> updateBlocking(state, inputFile));
        } else {
            setSchnipselError(PROCESSING_ERROR);
        }
    }

    /**
     * True if the directory exists or could be created; null, as for a file without a parent,
     * gives false.
     */
    private boolean ensureDir(File directory) {
        return directory != null && (directory.exists() ? true : directory.mkdirs());
    }

    /**
     * Rotates a file in place: the result file when TRANSFORMED, the input file when IDLE; any
     * other state sets PROCESSING_ERROR. After the worker finishes, the state returns to its
     * previous value either way, and only success refreshes the image data.
     */
    void rotateImage(RotationDegree rotationDegree) {
        SchnipselState state = currentState.get();
        File inputFile = null;
        if (state == TRANSFORMED) {
            inputFile = getResultFile();
        } else if (state == IDLE) {
            inputFile = getInputFile();
        }
        if (inputFile != null) {
            final File finalInputFile = inputFile;
            setCurrentState(PROCESSING);
            async(() -> {
                final boolean saveSuccess = processor.rotateImageFile(finalInputFile, rotationDegree);
                runOnUiThread(() -> {
                    if (saveSuccess) {
                        setCurrentState(state);
                        imageData.notifyChange();
                    } else {
                        setSchnipselError(PROCESSING_ERROR);
                        setCurrentState(state);
                    }
                });
            });
        } else {
            setSchnipselError(PROCESSING_ERROR);
        }
    }

    /**
     * Each step runs only if the previous one succeeded: create the target directory, call
     * applyResultConfigBeforeSave on the source file, then copy it. Success ends in SAVED; failure
     * restores beforeState and sets COULD_NOT_SAVE_FILE.
     */
    @WorkerThread
    private void saveBlocking(SchnipselState beforeState, File inputFile, File targetFile) {
        boolean saveSuccess = ensureDir(targetFile.getParentFile())
                && processor.applyResultConfigBeforeSave(inputFile)
                && copyFile(inputFile, targetFile);
        runOnUiThread(saveSuccess ? () -> setCurrentState(SchnipselState.SAVED) : () -> {
            setCurrentState(beforeState);
            setSchnipselError(COULD_NOT_SAVE_FILE);
        });
    }

    @WorkerThread
    private void saveBlocking(SchnipselState beforeState, File inputFile, InsertImageIntoDBEvent event) {
        // A null return from insertDocumentBlocking counts as a failed save.
        boolean saveSuccess = processor.applyResultConfigBeforeSave(inputFile)
                && repository.insertDocumentBlocking(event.name, event.description, event.documentParent, inputFile) != null;
        runOnUiThread(saveSuccess ? () -> setCurrentState(SchnipselState.SAVED) : () -> {
            setCurrentState(beforeState);
            setSchnipselError(COULD_NOT_SAVE_FILE);
        });
    }

    @WorkerThread
    private void updateBlocking(SchnipselState beforeState, File inputFile) {
        if (document == null) {
            runOnUiThread(() -> {
                setCurrentState(beforeState);
                setSchnipselError(COULD_NOT_SAVE_FILE);
            });
            return;
        }
        // The repository update runs even if the copy failed, because it stands before the && on
        // the next line; both must succeed to reach SAVED.
        boolean saveSuccess = copyFile(inputFile, document.getPhotoFile());
        saveSuccess = repository.updateDocumentBlocking(document) != null && saveSuccess;
        runOnUiThread(saveSuccess ? () -> setCurrentState(SchnipselState.SAVED) : () -> {
            setCurrentState(beforeState);
            setSchnipselError(COULD_NOT_SAVE_FILE);
        });
    }

    /**
     * Only forwards the config to the processor; the model keeps no copy of it.
     */
    public void applyResultConfig(ImageResultConfig resultConfig) {
        processor.applyResultConfig(resultConfig);
    }

}
