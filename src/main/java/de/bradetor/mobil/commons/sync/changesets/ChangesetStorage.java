/*
 * Persists changesets as CSV files under the app's files directory, with one subdirectory per
 * subject name, one file per timestamp and one Change per line. Readers parse every file of a
 * subject back into Changesets in ascending timestamp order, and writers from getChangesetWriter
 * replace a file's contents. One static read/write lock keeps reads and clearing from overlapping
 * a write; a writer holds the write lock from a successful open until close or a failed append.
 */
package de.bradetor.mobil.commons.sync.changesets;

import android.app.Application;
import android.util.Log;

import androidx.annotation.VisibleForTesting;

import de.velvorio.ms.util.trampolin.Trampolin;
import de.bradetor.mobil.commons.utils.PDSCrashManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

public class ChangesetStorage<ChangeSubject extends Enum> {

    public static final String BASEDIR = "changesets";
    /**
     * Static, so every ChangesetStorage instance and every ChangesetWriter share it; being
     * reentrant, one thread may hold several open writers at once, each adding one hold count.
     */
    private static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final File baseDir;

    @Inject
    public ChangesetStorage(Application application) {
        this.baseDir = new File(application.getFilesDir(), BASEDIR);
        baseDir.mkdir();
    }

    @Deprecated
    @VisibleForTesting
    public boolean storeChangeset(Changeset<ChangeSubject> changeset) {
        // Writes the whole changeset in one open, append, close cycle; a failed append has already
        // released the lock, so returning early leaves nothing held.
        File targetDir = ensureChangesetDir(changeset.getSubject());
        ChangesetWriter<ChangeSubject> writer = new ChangesetWriter<>(targetDir, changeset.getTimestamp());

        if (!writer.open()) {
            return false;
        }

        if (!writer.append(changeset.getChanges())) {
            return false;
        }

        return writer.close();
    }

    public List<Changeset<ChangeSubject>> getChangesetsForType(ChangeSubject subject) {
        File changesetDir = ensureChangesetDir(subject);

        List<Changeset<ChangeSubject>> changesets = new ArrayList<>();
        try {
            lock.readLock().lock();
            List<File> files = Arrays.asList(changesetDir.listFiles());

            // Compares the names numerically after stripping ".csv", so 9.csv sorts before 10.csv,
            // which a plain string sort would reverse.
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File file, File t1) {
                    String name1 = file.getName().replace(".csv", "");
                    String name2 = t1.getName().replace(".csv", "");
                    return Long.valueOf(name1).compareTo(Long.valueOf(name2));
                }
            });

            for (File changesetFile : files) {
                BufferedReader br = null;

                try {
                    br = new BufferedReader(new FileReader(changesetFile));
                    // The file name is the timestamp, e.g. 1500.csv gives 1500.
                    long timestamp = Long.parseLong(changesetFile.getName().replace(".csv", ""));
                    Changeset changeset = new Changeset(subject, timestamp);
                    List<Change> changes = new LinkedList<>();

                    String line;
                    while ((line = br.readLine()) != null) {
                        // A line with fewer than two comma-separated fields or a non-integer first
                        // field throws NumberFormatException; it is reported and skipped, and the
                        // rest of the file is still read.
                        try {
                            changes.add(new Change<ChangeSubject>(line));
                        } catch (NumberFormatException e) {
                            Trampolin.getAppScope().getInstance(PDSCrashManager.class).saveManagedException(e);
                        }
                    }

                    changeset.setChanges(changes);
                    changesets.add(changeset);
                } catch (FileNotFoundException e) {
                    Log.wtf("Changeset", "this should never happen...");
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            // ignore
                        }
                    }
                }
            }
        } finally {
            // Released in finally so a parse or I/O failure cannot leave the read lock held.
            lock.readLock().unlock();
        }

        return changesets;
    }

    private File ensureChangesetDir(ChangeSubject subject) {
        File changesetDir = new File(baseDir, subject.name());
        changesetDir.mkdir();
        return changesetDir;
    }

    /**
     * Deletes under the write lock so it cannot interleave with a reader or an open writer on
     * another thread; stops at the first file that cannot be deleted, returning false and leaving
     * the rest.
     */
    public boolean clearChangesets(ChangeSubject subject) {
        File changesetDir = ensureChangesetDir(subject);
        try {
            lock.writeLock().lock();
            File[] files = changesetDir.listFiles();
            for (File file : files) {
                if (!file.delete()) {
                    return false;
                }
            }
            return true;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Returned unopened; callers must open() before appending and close() afterwards to release
     * the write lock.
     */
    public ChangesetWriter<ChangeSubject> getChangesetWriter(ChangeSubject subject, long timestamp) {
        File targetDir = ensureChangesetDir(subject);
        return  new ChangesetWriter<>(targetDir, timestamp);
    }

    // --------------------------------------------------------------------------------------------
    // Helpers
    // --------------------------------------------------------------------------------------------
    public static class ChangesetWriter<ChangeSubject extends Enum> {
        private final File changesetFile;
        private BufferedWriter writer;

        /**
         * Uses the timestamp plus ".csv" as the file name, the same pattern getChangesetsForType
         * parses back.
         */
        ChangesetWriter(File changesetDir, long lastTimestamp) {
            changesetFile = new File(changesetDir, lastTimestamp + ".csv");
        }

        /**
         * Takes the write lock and keeps it only when returning true; on any failure it is
         * released here before returning false.
         */
        public boolean open(){
            lock.writeLock().lock();

            boolean success;

            try {
                if(!changesetFile.exists()) {
                    success = changesetFile.createNewFile();
                } else {
                    // Deletes and recreates an existing file, so reopening the same timestamp
                    // discards its earlier contents.
                    success = changesetFile.delete() && changesetFile.createNewFile();
                }
            } catch (IOException e) {
                success = false;
            }

            if(success){
                try {
                    writer = new BufferedWriter(new FileWriter(changesetFile));
                } catch (IOException e) {
                    success = false;
                }
            }


            if(!success){
                lock.writeLock().unlock();
            }

            return success;
        }

        /**
         * Stops at the first failing change and returns false; that append has already closed the
         * file and released the lock.
         */
        public boolean append(List<Change<ChangeSubject>> changes){
            for(Change change: changes){
                if(!append(change)){
                    return false;
                }
            }

            return true;
        }

        /**
         * On a write error the file is closed and the lock taken by open() is released here.
         */
        public boolean append(Change<ChangeSubject> change){
           try{
               writer.write(change.getAsCSVLine()+"\n");
           } catch (IOException e) {
               try {
                   writer.close();
               } catch (IOException ignored) {
                   // ignore
               }
               writer = null;
               lock.writeLock().unlock();
               return false;
           }
            return true;
        }

        public boolean close(){
            boolean success = true;

            // A null writer means it was never opened or was already released by a failed append,
            // so the lock is not unlocked twice.
            if(writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    success = false;
                }
                writer = null;
                lock.writeLock().unlock();
            }

            return success;
        }

        /**
         * Pushes buffered lines to the file while keeping it open and the lock held.
         */
        public boolean flush() {
            try {
                writer.flush();
            } catch (IOException e) {
                return false;
            }

            return true;
        }
    }
}
