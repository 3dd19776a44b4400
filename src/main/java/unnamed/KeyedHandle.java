package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public final class KeyedHandle implements Comparable {
    public static final AtomicInteger liveCount = new AtomicInteger();

    private final transient AtomicInteger byteCount = new AtomicInteger();

    public static final AtomicInteger totalChars = new AtomicInteger();

    @Override
    protected final void finalize() throws Throwable {
        totalChars.addAndGet(-byteCount.get());
        liveCount.decrementAndGet();
        super.finalize();
    }

    public final QueryId key;

    public final String name;

    public KeyedHandle(QueryId key, String name) {
        this.key = key;
        this.name = name;
        liveCount.incrementAndGet();
        // name must be non-null. Two bytes per char are added to the counts and removed only in
        // finalize.
        byteCount.addAndGet(this.name.length() << 1);
        totalChars.addAndGet(this.name.length() << 1);
    }

    private int compareByName(KeyedHandle other) {
        return name.compareTo(other.name);
    }

    /**
     * Orders by name only, ignoring key.
     */
    @Override
    public final int compareTo(Object obj) {
        KeyedHandle other = (KeyedHandle) obj;

        return this.name.compareTo(other.name);
    }
}
