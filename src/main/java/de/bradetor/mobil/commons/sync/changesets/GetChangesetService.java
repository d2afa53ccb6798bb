/*
 * Collects incoming changes into per-subject changeset files during a sync and records the sync's
 * timestamp in SharedPreferences. addChange lazily opens one writer per subject, named after the
 * previously stored timestamp; flush or finish then writes out the buffered lines and saves the
 * new timestamp only if no step so far has failed.
 */
package de.bradetor.mobil.commons.sync.changesets;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import javax.inject.Inject;

public class GetChangesetService<ChangeSubject extends Enum> {

    public static final String LAST_TIMESTAMP = "lastTimestamp";

    private final SharedPreferences prefs;
    private final ChangesetStorage<ChangeSubject> storage;
    private final ChangeSubject[] enumValues;
    private HashMap<ChangeSubject, ChangesetStorage.ChangesetWriter<ChangeSubject>> writers;

    /**
     * Sticky failure flag: once any open, append, flush or close fails it stays false for this
     * instance, so later flush or finish calls never save a timestamp.
     */
    private boolean success;

    @Inject
    public GetChangesetService(Application app, ChangesetStorage<ChangeSubject> storage, ChangeSubjectProvider subjectProvider){
        prefs = app.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
        this.storage = storage;
        enumValues = (ChangeSubject[]) subjectProvider.getEnumValues();
        writers = new HashMap<>();
        success = true;
    }
    
    public long getLastTimestamp(){
        // Zero before the first saved timestamp, so the first changesets land in 0.csv.
        return prefs.getLong(LAST_TIMESTAMP, 0);
    }

    public boolean addChange(Change<ChangeSubject> change) {
        ChangesetStorage.ChangesetWriter<ChangeSubject> writer;

        // Decodes the subject from the change's packed int: subject ordinal 3 with type ordinal 1
        // is stored as 13, and 13 >> 2 selects enumValues[3].
        ChangeSubject subject = change.getSubject(enumValues);
        if(writers.containsKey(subject)){
            writer = writers.get(subject);
        } else {
            writer = storage.getChangesetWriter(subject, getLastTimestamp());

            if(!writer.open()){
                success = false;
                return false;
            }

            writers.put(subject, writer);
        }

        if(!writer.append(change)){
            success = false;
            return false;
        }

        return true;
    }

    public boolean flush(long timestamp) {
        for(ChangesetStorage.ChangesetWriter<ChangeSubject> writer : writers.values()){
            if(!writer.flush()){
                success = false;
            }
        }

        if (success) {
            prefs.edit().putLong(LAST_TIMESTAMP, timestamp).apply();
        }

        return success;
    }

    public boolean finish(long timestamp) {
        for(ChangesetStorage.ChangesetWriter<ChangeSubject> writer : writers.values()){
            if(!writer.close()){
                success = false;
            }
        }

        if (success) {
            prefs.edit().putLong(LAST_TIMESTAMP, timestamp).apply();
        }

        return success;
    }
}
