/*
 * Builds packet log text for MessageListener events: info adds the prefix "Read packet", error
 * adds "Write packet", and a null packet becomes "null".
 */
package unnamed;

final class PacketLogger implements MessageListener {

  @Override
  public final void info(String packet) {
    ch.ethz.ssh2.log.Logger logger = Logging.logger;
    String message = "Read packet ".concat(String.valueOf(packet));
  }

  @Override
  public final void error(String packet) {
    ch.ethz.ssh2.log.Logger logger = Logging.logger;
    String message = "Write packet ".concat(String.valueOf(packet));
  }
}
