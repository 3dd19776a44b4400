/*
 * Maps display names to series providers and turns a name and date range into a chart series. The
 * shared map is rebuilt from the item, state, host, schema and table caches on each getItemNames
 * call and whenever a lookup misses. buildSeries then chains filters behind a zero-fill handler
 * and lets the provider push rows through them into a TimeSeries.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.jfree.data.time.TimeSeries;

public class ProviderRegistry {
	private ProviderRegistry() {
	}

	/**
	 * Upper bound on points per output series; alignedInterval widens the bucket size to respect
	 * it.
	 */
	private static final int MAX_POINTS = 500;

	private static Logger log = Logger.getLogger(ProviderRegistry.class);

	private static Map providers = Collections.synchronizedMap(new HashMap());

	public static synchronized void clearProviders() {
		providers.clear();
	}

	/**
	 * Rebuilds the map before listing, so names reflect the current caches; sorting needs
	 * NameToken to be Comparable.
	 */
	public static synchronized List getItemNames() {
		populateProviders();
		ArrayList items = new ArrayList(providers.keySet());
		Collections.sort(items);
		return items;
	}

	private static synchronized void populateProviders() {
		DataSource dataSource = Database.getDataSource();

		// Clearing first drops providers whose items no longer exist; a key seen twice keeps its
		// earlier entry, with custom items registered before states, hosts, the total, schemas and
		// tables.
		providers.clear();

		List customs = CustomItemDao.INSTANCE.getAll();
		NamedCustomItem prov;
		for (Iterator iter = customs.iterator(); iter.hasNext(); ) {
			prov = (NamedCustomItem) iter.next();
			// Outside the paid edition, custom items whose name starts with "User " are not
			// registered, and the state and host lists below are empty.
			if (!License.cached.isPaidEdition() && prov.name.startsWith("User ")) continue;
			NameToken provKey = new NameToken(prov.name);
			if (!providers.containsKey(provKey)) {
				providers.put(provKey, new CustomItemProvider(dataSource, prov.item));
			}
		}

		List states;
		if (License.cached.isPaidEdition()) {
			states = StateTable.INSTANCE.getAll();
		} else {
			states = Collections.EMPTY_LIST;
		}
		for (Iterator iter = states.iterator(); iter.hasNext(); ) {
			StateRef state = (StateRef) iter.next();
			NameToken provKey = new NameToken("State " + state.label);
			if (!providers.containsKey(provKey)) {
				providers.put(provKey, new StateUsageProvider(dataSource, state.stateId));
			}
		}

		List hosts;
		if (License.cached.isPaidEdition()) {
			hosts = HostTable.INSTANCE.getAll();
		} else {
			hosts = Collections.EMPTY_LIST;
		}
		for (Iterator iter = hosts.iterator(); iter.hasNext(); ) {
			HostEntry host = (HostEntry) iter.next();
			NameToken provKey = new NameToken("IP " + host.name);
			if (!providers.containsKey(provKey)) {
				providers.put(provKey, new HostUsageProvider(dataSource, host.id));
			}
		}

		//total usage
		NameToken provKey = new NameToken("Table total usage");
		// The total-usage entry is registered in every edition; schema and table entries only when
		// the license is usable.
		if (!providers.containsKey(provKey)) {
			providers.put(provKey, new TableTotalUsageProvider(dataSource));
		}
		if (License.cached.isUsable()) {
			List schemas = SchemaTable.INSTANCE.getAll();
			for (Iterator iter = schemas.iterator(); iter.hasNext(); ) {
				SchemaRef schemaRef = (SchemaRef) iter.next();
				NameToken schemaKey = new NameToken("Schema " + schemaRef.name);
				if (!providers.containsKey(schemaKey)) {
					providers.put(schemaKey, new SchemaUsageProvider(dataSource, schemaRef));
				}
			}

			List tables = TableTable.INSTANCE.getAll();
			for (Iterator iter = tables.iterator(); iter.hasNext(); ) {
				TableRef tableRef = (TableRef) iter.next();
				NameToken tableKey = new NameToken("Table " + tableRef.qualifiedName());
				if (!providers.containsKey(tableKey)) {
					providers.put(tableKey, new TableUsageProvider(dataSource, tableRef));
				}
			}
		}
	}

	/**
	 * Falls back to a full rebuild on a miss, so a newly created item is found on its first
	 * request; null is returned if the rebuild still lacks the name.
	 */
	private static synchronized UsageSeriesProvider findProvider(NameToken itemName) {
		UsageSeriesProvider provider = (UsageSeriesProvider) providers.get(itemName);
		if (provider == null) {
			populateProviders();
			provider = (UsageSeriesProvider) providers.get(itemName);
		}
		if (provider == null) {
			log.debug("Refreshing provider map, couldn't find item by name " + itemName.value);
		}
		return provider;
	}

	public static TimeSeries buildSeries(DateRange range, NameToken itemName, int filterCount) {
		UsageSeriesProvider provider = findProvider(itemName);
		// A missing name or an empty range still yields a series, built through the empty provider
		// that emits nothing.
		if (provider == null || range.isEmpty()) {
			provider = new EmptySeriesProvider();
		}
		long intervalMillis = provider.getIntervalMillis();
		// Computed from the requested range, not the snapped one; when it exceeds the provider
		// interval, values are averaged into wider periods.
		long outputInterval = alignedInterval(range, provider.getIntervalMillis());
		boolean averageRequired = intervalMillis != outputInterval;

		DateRange finalized = range.snap(intervalMillis, true, true);
		// Filters are attached in this order: zero fill, optional moving average over filterCount
		// points, optional period averaging, duplicate removal, then the appender that fills the
		// series.
		Handler handler = new ZeroFillFilter(finalized, intervalMillis);
		if (filterCount > 0) {
			handler.attach(new MovingAverageFilter(filterCount));
		}
		if (averageRequired) {
			handler.attach(new PeriodAverager(finalized, outputInterval));
		}
		handler.attach(new DuplicateValueFilter());
		TimeSeries series = new TimeSeries(itemName.value);
		TimeSeriesAppender appender = new TimeSeriesAppender(series);
		handler.attach(appender);
		provider.populate(finalized, handler);
		return appender.series;
	}

	// Widens the interval so the range yields at most MAX_POINTS points, rounded up to a multiple of intervalMillis.
	private static long alignedInterval(DateRange range, long intervalMillis) {
		// Example: a one-day range is 86,400,000 ms, / 500 = 172,800; with a 60,000 ms interval
		// the remainder is 52,800, so 172,800 + 60,000 − 52,800 = 180,000.
		long interval = Math.max((long) Math.ceil(range.getLength() / (double) MAX_POINTS), intervalMillis);
		long mod = interval % intervalMillis;
		if (mod != 0) {
			interval += intervalMillis;
			mod = interval % intervalMillis;
			interval -= mod;
		}
		return interval;
	}
}
