/*
 * Base for the chart series providers: each subclass reports its interval and implements populate.
 * Most subclasses do this by calling querySeries with SQL whose rows carry a created timestamp and
 * a numeric value column. querySeries streams those rows to the handler in result order and calls
 * reset once afterwards.
 */
package unnamed;

import java.util.Iterator;

import javax.sql.DataSource;

import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesDataItem;

public abstract class UsageSeriesProvider {
	private DataSource dataSource;

	public abstract void populate(DateRange dateRange, Handler handler);

	public UsageSeriesProvider(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public abstract long getIntervalMillis();

	private DataSource getDataSource() {
		return this.dataSource;
	}

	private static void printSeries(TimeSeries series) {
		for (Iterator iter = series.getItems().iterator(); iter.hasNext(); ) {
			TimeSeriesDataItem timeSeriesDataItem = (TimeSeriesDataItem) iter.next();
			System.out.println(timeSeriesDataItem.getPeriod() + "=" + timeSeriesDataItem.getValue());
		}
	}

	/**
	 * reset runs after the last row even when no rows match; an exception from the query skips it.
	 */
	protected final void querySeries(String sql, Object[] args, Handler handler) {
		JdbcTemplate jdbcTemplate = newJdbcTemplate();
		jdbcTemplate.query(sql, (rs, rowNum) -> {
			long time = rs.getTimestamp("created").getTime();
			double value = rs.getDouble("value");
			handler.update(time, value);
		}, args);
		handler.reset();
	}

	private JdbcTemplate newJdbcTemplate() {
		return new JdbcTemplate(getDataSource());
	}
}
