package unnamed;

/**
 * Min and max values of a metric
 */
public final class MetricRange {
	/** Metric */
	public final TableRef metric;

	/** Minimum value */
	private double minValue;

	/** Maximum value */
	public final double maxValue;

	/**
	 * Constructor
	 * @param graphTimePoint metric
	 * @param minValue minValue
	 * @param maxValue maxValue
	 */
	public MetricRange(TableRef graphTimePoint, double minValue, double maxValue) {
		super();
		// graphTimePoint becomes metric. Both bounds are stored as given, with no check that
		// minValue <= maxValue.
		this.metric = graphTimePoint;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}
}
