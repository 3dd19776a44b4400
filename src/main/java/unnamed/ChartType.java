package unnamed;

/** Differentiate between chart types */
public enum ChartType {
	
	/** Chart of area type */
	XY_AREA,
	
	/** Chart of line type */
	XY_LINE;
}
