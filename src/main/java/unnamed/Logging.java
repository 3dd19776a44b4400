package unnamed;

/** Logger holder of the packet logger. */
final class Logging {
  static ch.ethz.ssh2.log.Logger logger;
}
