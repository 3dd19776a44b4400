package unnamed;

import java.util.LinkedList;

/** Queue and logger of the timeout worker. */
final class TimeoutScheduler {
  static final LinkedList queue = new LinkedList();
  static final ch.ethz.ssh2.log.Logger logger = ch.ethz.ssh2.log.Logger.getLogger(TimeoutScheduler.class);

  static void onWorkerFinished() {
  }
}
