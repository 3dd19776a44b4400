package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Groups events into batches by eventDate and follows each thread id across consecutive batches. A
 * batch is closed only when an event with a different date arrives.
 */
public final class QueryTracker {
    public static QueryTracker INSTANCE = new QueryTracker();

    private QueryTracker() {
    }

    /**
     * Events of the open batch keyed by thread id. A second event with the same id in one batch
     * replaces the first.
     */
    Map entriesById = new HashMap();

    /**
     * Open trackers keyed by the thread id of their starting event, the same key used in
     * entriesById.
     */
    Map trackers = new HashMap();

    Date lastBatchDate = null;

    private HashSet ignoredCommands;
    private HashSet ignoredNames;

    private QueryId emptyKey;

    private long thresholdTime;

    List completedBatches = new ArrayList();

    private void reset() {
        entriesById.clear();
        trackers.clear();
        completedBatches.clear();
        lastBatchDate = null;
    }

    /**
     * The ignore sets, empty key and threshold are reloaded on every call. The last batch is not
     * flushed here: its events wait in entriesById until an event with a new date arrives.
     */
    public final void processEvents(List events) {
        this.ignoredCommands = loadSleepCommands();
        this.ignoredNames = loadIgnoredNames();
        this.emptyKey = loadEmptyKey();
        this.thresholdTime = ProjectProperties.getSlowQueryThresholdMillis();

        Iterator it = events.iterator();
        while (it.hasNext()) {
            TrackedQuery event = (TrackedQuery) it.next();
            addEvent(event);
        }
    }

    private static QueryId loadEmptyKey() {
        // key of the empty query text
        return ((QueryText) QueryTable.INSTANCE.getOrInsert("")).id;
    }

    private void addEvent(TrackedQuery e) {
        // The first event only sets the date, so no empty batch is flushed.
        if (lastBatchDate == null) {
            lastBatchDate = e.eventDate;
        }

        // if this is the start of a batch
        if (!e.eventDate.equals(lastBatchDate)) {
            // close the current batch
            flushBatch();

            lastBatchDate = e.eventDate;
        }

        entriesById.put(e.threadId, e);
    }

    private void flushBatch() {
        List toOutput = new ArrayList();

        // match each open tracker with this batch's event of the same id
        Iterator trackerEntries = trackers.values().iterator();
        for (; trackerEntries.hasNext(); ) {
            ThreadTimeline tracker = (ThreadTimeline) trackerEntries.next();

            // if no event for the same tracker id
            if (!entriesById.containsKey(tracker.start.threadId)) {
                // move tracker to outputs
                toOutput.add(tracker);
            } else {
                // event is next in the same tracker
                TrackedQuery linkedEvent = (TrackedQuery) entriesById.get(tracker.start.threadId);

                // A matched event is removed from entriesById so the loop below does not start a
                // second tracker for it.
                if (tracker.continuesWith(linkedEvent)) {
                    // extend tracker by last event
                    tracker.extendTo(linkedEvent);

                    // remove matched event
                    entriesById.remove(linkedEvent.threadId);
                } else {
                    // move tracker to outputs
                    toOutput.add(tracker);
                }
            }
        }
        // emit completed trackers and drop them from the open ones
        for (Iterator it1 = toOutput.iterator(); it1.hasNext(); ) {
            ThreadTimeline tracker1 = (ThreadTimeline) it1.next();
            emitTracker(tracker1);
            // Removal happens here rather than in the loop above, so trackers is not changed while
            // its values are being iterated.
            trackers.remove(tracker1.start.threadId);
        }

        // for each new event by id
        for (Iterator it2 = entriesById.values().iterator(); it2.hasNext(); ) {
            // Only events that matched no open tracker remain here.
            TrackedQuery evt = (TrackedQuery) it2.next();

            // commands excluded
            if (ignoredCommands.contains(evt.commandRef)) {
                continue;
            }

            // source key blank
            if (emptyKey.equals(evt.queryId)) {
                continue;
            }

            // launch a new tracker for the current date
            ThreadTimeline tracker2 = new ThreadTimeline(evt);
            trackers.put(tracker2.start.threadId, tracker2);
        }

        // Counts trackers still open after this batch, including those just started. Those have
        // one sample and elapsed 0, so they count only if the threshold is 0 or less.
        int slow = countSlowTrackers();

        // lastBatchDate still holds the date of the batch being closed, because addEvent updates
        // it only after flushBatch returns.
        DiagnosticQueries results = new DiagnosticQueries(CustomItem.SLOW_QUERIES, slow, this.lastBatchDate);
        completedBatches.add(results);

        entriesById.clear();
    }

    private int countSlowTrackers() {
        int slow = 0;

        Iterator it = trackers.values().iterator();
        while (it.hasNext()) {
            ThreadTimeline tracker = (ThreadTimeline) it.next();
            long qTime = computeElapsed(tracker);
            if (qTime >= thresholdTime) {
                slow++;
            }
        }

        return slow;
    }

    private void emitTracker(ThreadTimeline tracker) {
        // single sample, nothing measured
        if (tracker.getItemCount() == 1) {
            return;
        }

        long elapsed = computeElapsed(tracker);
        QueryEntry entry = new QueryEntry(null, tracker.start.queryId, tracker.start.schemaId, tracker.start.info, elapsed, null, tracker.start.eventDate, null);

        // Same comparison as countSlowTrackers, so both agree on what counts as slow.
        boolean isSlowQuery = elapsed >= thresholdTime;

        if (!isSlowQuery) {
            Database.getQueryExamples().updateSlowestIfSlower(entry);
            return;
        }

        QueryExampleId exampleId = Database.getQueryExamples().insertQueryExample(entry);

        SlowQueryEntry slowQuery = new SlowQueryEntry();
        StateId stateId = tracker.mostCommonStateOf(ignoredNames);
        // When nothing is found with ignoredNames, the call is retried with an empty set.
        if (stateId == null) {
            stateId = tracker.mostCommonStateOf(Collections.emptySet());
        }
        slowQuery.longestState = stateId;
        slowQuery.millis = elapsed;
        slowQuery.startTime = tracker.start.eventDate;
        slowQuery.threadId = tracker.start.threadId;
        slowQuery.example = exampleId;

        HostKey.insertSlowQuery(slowQuery);
    }

    /**
     * Elapsed is the estimated duration minus the estimated wait in ignored states. For example,
     * 5000 - 3000 = 2000 is compared with the threshold. One sample gives 0.
     */
    private long computeElapsed(ThreadTimeline tracker) {
        long qTime;

        if (tracker.getItemCount() == 1) {
            qTime = 0;
        } else {
            // total duration
            qTime = tracker.getEstimatedDuration();

            // minus the time spent in ignored states
            qTime -= tracker.estimateWait(ignoredNames);
        }
        return qTime;
    }

    /**
     * getOrInsert may add "Sleep" to the command table as a side effect.
     */
    private static HashSet loadSleepCommands() {
        HashSet ignoredCommands = new HashSet();

        // ignore Sleep commands
        String[] sleepNames = {"Sleep"};
        for (int i = 0, sleepNamesLength = sleepNames.length; i < sleepNamesLength; i++) {
            String sleepName = sleepNames[i];
            CommandEntry sleepCommand = (CommandEntry) CommandDao.INSTANCE.getOrInsert(sleepName);
            ignoredCommands.add(sleepCommand.id);
        }
        return ignoredCommands;
    }

    /**
     * Holds the state ids for every name in StateRef.lockStateNames. The names are inserted into
     * StateTable if absent.
     */
    private static HashSet loadIgnoredNames() {
        HashSet ignoredNames = new HashSet();

        // ignore the listed states
        for (int i = 0, namesLength = StateRef.lockStateNames.length; i < namesLength; i++) {
            String name = StateRef.lockStateNames[i];
            StateRef lockState = (StateRef) StateTable.INSTANCE.getOrInsert(name);
            ignoredNames.add(lockState.stateId);
        }
        return ignoredNames;
    }

    private List getCompletedBatches() {
        return completedBatches;
    }

    private void clearBatches() {
        completedBatches.clear();
    }

}
