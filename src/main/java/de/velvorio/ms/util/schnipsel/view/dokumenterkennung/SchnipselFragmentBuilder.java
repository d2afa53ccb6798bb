/*
 * Collects launch arguments for a SchnipselFragment under fixed string keys through a chain of
 * with-calls on a FragmentBuilder, and build creates the fragment from them. The FILE,
 * DOCUMENT_LONG and DOCUMENT_STRING keys match the bundled constructor parameters of
 * SchnipselModel. What is set here therefore decides whether the model starts from a file, from a
 * stored document or idle.
 */
package de.velvorio.ms.util.schnipsel.view.dokumenterkennung;

import de.velvorio.ms.util.schnipsel.enums.PickType;
import de.velvorio.ms.util.schnipsel.view.ImageResultConfig;
import de.velvorio.ms.util.trampolin.args.FragmentBuilder;

import java.io.File;

public class SchnipselFragmentBuilder {

    public static final String RESULT_CONFIG = "RESULT_CONFIG";

    public static final String PICK_ON_START = "PICK_ON_START";

    public static final String PICK_AND_FIND_ON_START = "PICK_AND_FIND_ON_START";
    /**
     * FILE_ON_START is a separate key from FILE, and the model's constructor reads only FILE, so
     * findDocumentInFile and withFile fill different entries.
     */
    public static final String FILE_ON_START = "FILE_ON_START";

    public static final String DOCUMENT_LONG = "DOCUMENT_LONG";
    public static final String DOCUMENT_STRING = "DOCUMENT_STRING";

    public static final String VIEW_CONFIG = "VIEW_CONFIG";

    public static final String FILE = "FILE";

    /**
     * Holds the collected key-value pairs until build; each setter returns this so calls can be
     * chained.
     */
    private FragmentBuilder<SchnipselFragment> builder;

    public SchnipselFragmentBuilder() {
        builder = new FragmentBuilder<>(SchnipselFragment.class);
    }

    public SchnipselFragmentBuilder findDocumentInFile(File file) {
        builder.with(FILE_ON_START, file.getAbsolutePath());
        return this;
    }

    public SchnipselFragmentBuilder pickAndFindDocument(PickType pickType) {
        builder.with(PICK_AND_FIND_ON_START, pickType);
        return this;
    }

    public SchnipselFragmentBuilder withPickType(PickType pickType) {
        builder.with(PICK_ON_START, pickType);
        return this;
    }

    public SchnipselFragmentBuilder withFile(File file) {
        // Files are stored as absolute path strings, not File objects, and the model rebuilds a
        // File from that path.
        builder.with(FILE, file.getAbsolutePath());
        return this;
    }

    /**
     * The two overloads write different keys; the model prefers the long one unless it equals its
     * -1 default.
     */
    public SchnipselFragmentBuilder withDocument(long documentId) {
        builder.with(DOCUMENT_LONG, documentId);
        return this;
    }

    public SchnipselFragmentBuilder withDocument(String documentId) {
        builder.with(DOCUMENT_STRING, documentId);
        return this;
    }

    public SchnipselFragmentBuilder withConfig(SchnipselViewConfig schnipselConfig) {
        builder.with(VIEW_CONFIG, schnipselConfig);
        return this;
    }

    public SchnipselFragmentBuilder withImageResultConfig(ImageResultConfig imageResultConfig) {
        builder.with(RESULT_CONFIG, imageResultConfig);
        return this;
    }

    public SchnipselFragment build() {
        return builder.build();
    }

}
