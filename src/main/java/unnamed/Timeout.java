/*
 * Holds a task and the absolute time in milliseconds, compared against System.currentTimeMillis,
 * at which TimeoutWorker runs it. TimeoutComparator and TimeoutWorker read the package-private
 * fields directly.
 */
package unnamed;

public final class Timeout {
    long deadline;
    Runnable task;

    private Timeout(long deadline, Runnable task) {
        this.deadline = deadline;
        this.task = task;
    }

    private static long getDeadline(Timeout instance){
        return instance.deadline;
    }

    private static Runnable getTask(Timeout instance){
        return instance.task;
    }

    // Package-level entry point for the private constructor.
    Timeout(long deadline, Runnable task, byte ignored) {
        this(deadline, task);
    }

}
