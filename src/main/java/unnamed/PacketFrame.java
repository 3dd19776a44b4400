/*
 * Package-private mutable record of one packet: length, type, payload bytes, flags and sequence
 * number.
 */
package unnamed;

final class PacketFrame {

  int length;
  int type;
  byte[] payload;
  int flags;
  long sequence;
}
