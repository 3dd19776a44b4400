/*
 * Value object pairing a numeric kind with a hash string, with equality and hashing on both, so
 * keys can be found in lists and sets. It also holds static helpers that insert into, truncate and
 * delete from the slow_query table, each through a runner from Database.createRunner.
 */
package unnamed;

/**
 * Key that can be used to identify a host.
 */
public final class HostKey {
    /**
     * Kind codes; SystemFingerprint passes the same numbers 1, 2 and 3 as literals.
     */
    private static int KIND_HOST_NAME = 1;
    private static int KIND_MAC_ADDRESS = 2;
    private static int KIND_CPU = 3;

    public int kind;
    public String hash;

    public HostKey(int kind, String hash) {
        this.kind = kind;
        this.hash = hash;
    }

    private String getHash(){
        return hash;
    }

    private int getKind(){
        return kind;
    }

    @Override
    public final String toString() {
        // Kind 2 with hash "ab" prints as "2-ab".
        return kind + "-" + hash;
    }

    @Override
    public final int hashCode() {
        int prime = 31;
        int result = 1;
        // A null hash contributes 0, matching equals, which treats two null hashes as equal.
        result = prime * result + ((hash == null) ? 0 : hash.hashCode());
        result = prime * result + kind;
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so an instance of any other class is never equal to a HostKey.
        if (getClass() != obj.getClass())
            return false;
        HostKey other = (HostKey) obj;
        if (hash == null) {
            if (other.hash != null)
                return false;
        } else if (!hash.equals(other.hash))
            return false;
        if (kind != other.kind)
            return false;
        return true;
    }


    private HostKey(){

    }

    public static void insertSlowQuery(SlowQueryEntry query){
        JdbcTemplate u = Database.createRunner();
        // slow_query_id is passed as NULL so the database assigns it; the five placeholders take
        // example, start time, millis, thread id and longest state in that order.
        u.update("INSERT INTO slow_query (slow_query_id, query_example_id, start_time, millis, thread_id, longest_state_id) VALUES (NULL, ?, ?, ?, ?, ?)",
            query.example.value, query.startTime, query.millis, query.threadId, query.longestState.value);
    }

    private static void truncateSlowQuery(){
        JdbcTemplate u = Database.createRunner();
        u.update("TRUNCATE TABLE slow_query");
        // Restarts the id sequence so the first insert after truncation gets id 1.
        u.update("ALTER TABLE slow_query ALTER COLUMN slow_query_id RESTART WITH 1");
    }

    private static void deleteSlowQueryBetween(DateRange range){
        JdbcTemplate u = Database.createRunner();
        // SQL BETWEEN includes both range.start and range.end.
        u.update("DELETE FROM slow_query WHERE start_time BETWEEN ? AND ?", range.start, range.end);
    }

}
