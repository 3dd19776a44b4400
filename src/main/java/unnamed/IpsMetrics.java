package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * IP address preset
 *
 */
public final class IpsMetrics extends AbstractPreset {
	
	/** How many IP addresses to include by default */
	private static final int LIMIT = 5;
	
	/** Preset to choose */
	private static String NAME = "Ips";
	
	@Override
	public final List<NameToken> getVariables(final DateRange range) {
		// Queries the top 5 hosts for the given range; each host yields one series, in the
		// returned order.
		final List<HostUsage> hostTimes = SwingTasks.supplyWithTimer(() -> TopUsageQueries.topHosts(range, IpsMetrics.LIMIT));
		final List<NameToken> result = new ArrayList<>();
		for (final HostUsage data : hostTimes) {
			// An empty query result gives an empty variable list.
			result.add(new NameToken("IP " + data.host.name));
		}
		
		return result;
	}
	
	@Override
	public final String getKey() {
		return IpsMetrics.NAME;
	}
}
