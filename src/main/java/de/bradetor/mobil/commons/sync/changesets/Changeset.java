/*
 * Plain holder for one subject's batch of changes, keyed by the timestamp that names its file;
 * ChangesetStorage fills one per file it reads and ChangesetMerger walks its change list.
 */
package de.bradetor.mobil.commons.sync.changesets;

import java.util.LinkedList;
import java.util.List;

public class Changeset<ChangeSubject extends Enum> {

    private long timestamp;
    private List<Change<ChangeSubject>> changes;
    private ChangeSubject subject;

    public Changeset(ChangeSubject subject, long timestamp){
        this.subject = subject;
        this.timestamp = timestamp;
        this.changes = new LinkedList<>();
    }

    /**
     * Leaves subject null, timestamp zero and changes null until the setters are called.
     */
    public Changeset(){ }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<Change<ChangeSubject>> getChanges() {
        return changes;
    }

    public void setChanges(List<Change<ChangeSubject>> changes) {
        this.changes = changes;
    }

    public ChangeSubject getSubject() {
        return subject;
    }

    public void setSubject(ChangeSubject subject) {
        this.subject = subject;
    }
}
