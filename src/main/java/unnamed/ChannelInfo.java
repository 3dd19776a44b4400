/*
 * Package-private mutable holder of a single integer channel id.
 */
package unnamed;

final class ChannelInfo {

  int channelId;
}
