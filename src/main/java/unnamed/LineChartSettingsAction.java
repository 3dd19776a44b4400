/*
 * Has no fields or logic, only an empty public constructor.
 */
package unnamed;

public class LineChartSettingsAction {
	public LineChartSettingsAction() {
	}
}
