/*
 * Holds one host's query hit count, its share of the sampled range and an approximate duration, as
 * built by TopUsageQueries.topHosts. Private helpers convert between Date and whole epoch seconds
 * and format a duration.
 */
package unnamed;

import java.util.Date;

public class HostUsage {
	public HostEntry host;
	private double hits;
	public double share;
	private long durationMillis;

	public HostUsage(HostEntry host, double hits, double share, long durationMillis) {
		this.host = host;
		this.hits = hits;
		this.share = share;
		this.durationMillis = durationMillis;
	}

	public HostUsage() {
	}

	/**
	 * Seconds are widened to long before multiplying, so large values do not overflow int.
	 */
	private static Date toDate(int value) {
		return new Date((long) value * 1000);
	}

	private static int toSeconds(Date date) {
		return (int) (date.getTime() / 1000);
	}

	/**
	 * Example: 90,061,000 ms gives 1 day, then hours 25 % 24 = 1, minutes 1,501 % 60 = 1 and
	 * seconds 90,061 % 60 = 1, so the one-day message is followed by 01:01:01.
	 */
	private static String formatDuration(long millis) {
		StringBuilder builder = new StringBuilder();
		long days = millis / (24 * 60 * 60 * 1000);
		if (days > 1) {
			builder.append(Messages.format("comp.date.manydays", Long.valueOf(days)));
		} else if (days == 1) {
			builder.append(Messages.format("comp.date.oneday", Long.valueOf(days)));
		}
		long hours = (millis / (1000 * 60 * 60)) % 24;
		if (hours < 10) builder.append("0");
		builder.append(hours);
		builder.append(":");
		long minutes = (millis / (1000 * 60)) % 60;
		if (minutes < 10) builder.append("0");
		builder.append(minutes);
		builder.append(":");
		long seconds = (millis / (1000)) % 60;
		if (seconds < 10) builder.append("0");
		builder.append(seconds);
		return builder.toString();
	}
}
