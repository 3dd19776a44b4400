package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public final class QueryText implements Comparable {
    public static final AtomicInteger liveCount = new AtomicInteger();

    private final transient AtomicInteger byteCount = new AtomicInteger();

    public static final AtomicInteger totalChars = new AtomicInteger();

    @Override
    protected final void finalize() throws Throwable {
        totalChars.addAndGet(-byteCount.get());
        liveCount.decrementAndGet();
        super.finalize();
    }

    public final QueryId id;

    public final String text;

    public QueryText(QueryId id, String text) {
        this.id = id;
        this.text = text;
        liveCount.incrementAndGet();
        // text must be non-null. Two bytes per char are added to the counts and removed only in
        // finalize.
        byteCount.addAndGet(this.text.length() << 1);
        totalChars.addAndGet(this.text.length() << 1);
    }

    private int compareByText(QueryText other) {
        return text.compareTo(other.text);
    }

    /**
     * Orders by text only, ignoring id.
     */
    @Override
    public final int compareTo(Object obj) {
        QueryText other = (QueryText) obj;

        return this.text.compareTo(other.text);
    }
}
