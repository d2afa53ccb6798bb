/*
 * Folds every stored changeset of one subject into two sets of server ids, changed and removed,
 * computed lazily on first access and cached until reset() clears both.
 */
package de.bradetor.mobil.commons.sync.changesets;

import java.util.HashSet;
import java.util.Set;

public class ChangesetMerger<ChangeSubject extends Enum> {

    private final ChangesetStorage<ChangeSubject> storage;
    private final ChangeSubject subject;

    private Set<String> changedIds;
    private Set<String> removedIds;

    public ChangesetMerger(ChangeSubject subject, ChangesetStorage<ChangeSubject> storage){
        this.subject = subject;
        this.storage = storage;
    }

    public void reset(){
        changedIds = null;
        removedIds = null;
    }

    public Set<String> getChangedIds(){
        if(changedIds == null){
            calculateChanges();
        }

        return changedIds;
    }

    public Set<String> getRemovedIds(){
        if(removedIds == null){
            calculateChanges();
        }

        return removedIds;
    }

    private void calculateChanges() {
        changedIds = new HashSet<>();
        removedIds = new HashSet<>();

        // Changesets arrive sorted by timestamp, so the last change for an id wins: updated in
        // 100.csv then deleted in 200.csv leaves it only in removedIds, and the reverse order
        // leaves it only in changedIds.
        for (Changeset<ChangeSubject> changeset : storage.getChangesetsForType(subject)) {
            for(Change change: changeset.getChanges()){
                // Every type other than DELETE counts as a change.
                if(change.getType() == ChangeType.DELETE){
                    changedIds.remove(change.getServerId());
                    removedIds.add(change.getServerId());
                } else {
                    changedIds.add(change.getServerId());
                    removedIds.remove(change.getServerId());
                }
            }
        }
    }
}
