/*
 * Background thread that runs queued Timeout tasks once their deadlines pass, treating the first
 * element of TimeoutScheduler.queue as the next one due. It holds the queue's lock throughout and
 * releases it only inside wait. When the queue is empty it calls
 * TimeoutScheduler.onWorkerFinished, still under the lock, and exits.
 */
package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;

final class TimeoutWorker extends Thread {
    private TimeoutWorker() {
    }

    // Package-level entry point for the private constructor.
    TimeoutWorker(byte ignored) {
        this();
    }

    @Override
    public final void run() {
        LinkedList queue = TimeoutScheduler.queue;
        synchronized (queue) {
            while (true) {
                if (queue.size() == 0) {
                    TimeoutScheduler.onWorkerFinished();
                    break;
                }
                long now = System.currentTimeMillis();
                // Only the head is checked, so the loop relies on the queue being kept in deadline
                // order.
                Timeout timeout = (Timeout) queue.getFirst();
                if (timeout.deadline > now) {
                    try {
                        long timeoutMillis = (timeout.deadline - now);
                        // Waits at most until the head is due; deadline 1500 and now 1000 gives
                        // 500 ms. A notify or interrupt ends the wait early, and the loop rechecks
                        // the head.
                        queue.wait(timeoutMillis);
                    } catch (InterruptedException e) {
                    }
                } else {
                    queue.removeFirst();
                    try {
                        // The task runs while the queue lock is held, so other threads using the
                        // queue block until it returns. An exception is logged with its stack
                        // trace and the loop continues.
                        timeout.task.run();
                    } catch (Exception e) {
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        e.printStackTrace(pw);
                        ch.ethz.ssh2.log.Logger logger = TimeoutScheduler.logger;
                        StringBuilder message = new StringBuilder();
                        message.append("Exeception in Timeout handler:");
                        message.append(e.getMessage());
                        message.append("(");
                        message.append(sw.toString());
                        message.append(")");
                        logger.warning(message.toString());
                    }
                }
            }
        }
    }
}
