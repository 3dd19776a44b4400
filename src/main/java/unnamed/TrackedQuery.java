/*
 * One process-list observation reduced to table ids. fromRecord looks up or inserts the user,
 * host, schema, command and state in their tables, and does the same for a fingerprint of the
 * query text. When that fingerprint is new, it also stores the query as a first example. Two
 * static counters track instances and an estimate of info memory; the constructor raises them and
 * finalize lowers them.
 */
package unnamed;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class TrackedQuery {
    /**
     * These counters fall only when the collector finalizes an instance, so they lag behind how
     * many objects are still referenced.
     */
    public static final AtomicInteger liveInstances = new AtomicInteger();
    public static final AtomicInteger totalInfoBytes = new AtomicInteger();

    @Override
    protected void finalize() throws Throwable {
        // Subtracts exactly what the constructor added for this instance, as recorded in
        // infoBytes.
        totalInfoBytes.addAndGet(-infoBytes.get());
        liveInstances.decrementAndGet();

        super.finalize();
    }

    private final transient AtomicInteger infoBytes = new AtomicInteger();

    private static Logger LOG = Logger.getLogger(TrackedQuery.class);

    public final long threadId;
    public final int port;
    public final int time;
    public final UserId userId;
    public final FileUtils hostId;
    public final SchemaId schemaId;
    public final CommandId commandRef;
    public final StateId stateRef;
    public final QueryId queryId;
    public final Date eventDate;
    public final transient String info;

    public TrackedQuery(long threadId, Date eventDate, CommandId command, FileUtils host, int port, QueryId queryId, String info, SchemaId schema, StateId state, int time, UserId user) {
        this.eventDate = eventDate;
        this.commandRef = command;
        this.hostId = host;
        this.port = port;
        this.queryId = queryId;
        this.info = info;
        this.schemaId = schema;
        this.stateRef = state;
        this.threadId = threadId;
        this.time = time;
        this.userId = user;
        liveInstances.incrementAndGet();
        if (this.info != null) {
            // Estimates two bytes per char, e.g. 50 chars -> 100. A null info adds nothing.
            infoBytes.addAndGet(this.info.length() << 1);
            totalInfoBytes.addAndGet(this.info.length() << 1);
        }
    }

    public static TrackedQuery fromRecord(ProcessListItem item) {
        LOG.debug(item);

        // 1. user
        UserRef user = (UserRef) UserTable.INSTANCE.getOrInsert(item.user);

        // 2. host
        HostEntry host = (HostEntry) HostTable.INSTANCE.getOrInsert(item.host);

        // 3. schema
        SchemaRef database = (SchemaRef) SchemaTable.INSTANCE.getOrInsert(item.schema);

        // 4. command
        CommandEntry command = (CommandEntry) CommandDao.INSTANCE.getOrInsert(item.command);

        // 5. state
        StateRef state = (StateRef) StateTable.INSTANCE.getOrInsert(item.state);

        // 6. info
        String fingerprint = SqlSimplifier.fingerprint(item.info);
        // Looks the fingerprint up first, so only its first sighting stores item.info as an
        // example, with duration 0.
        QueryText querySummary = (QueryText) QueryTable.INSTANCE.getByKey(fingerprint);
        if (querySummary == null) {
            querySummary = (QueryText) QueryTable.INSTANCE.getOrInsert(fingerprint);
            QueryEntry sourceEntry = new QueryEntry(null, querySummary.id, database.id, item.info, 0L, null, item.created, null);
            Database.getQueryExamples().insertQueryExample(sourceEntry);
        }

        // threadId is the key QueryTracker groups by.
        return new TrackedQuery(item.threadId, item.created, command.id, host.id, item.port, querySummary.id, item.info, database.id, state.stateId, item.time, user.id);
    }

    private String getInfo() {
        return info;
    }

}
