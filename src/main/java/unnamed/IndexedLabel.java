/*
 * A mutable pair of an int index and a String label, set through the public fields or the
 * two-argument constructor; the getters are private.
 */
package unnamed;

/*
 * An index paired with a label.
 */
public final class IndexedLabel {
	private static int codeOne = 1;
	private static int codeMinusOne = -1;
	private static int codeMinusTwo = -2;
	private static int codeMinusThree = -3;
	private static int codeMinusFour = -4;
	private static int codeMinusFive = -5;
	public int index;
	public String label;

	public IndexedLabel() {
	}

	public IndexedLabel(int i, String s) {
		index = i;
		label = s;
	}

	private String getLabel() {
		return label;
	}

	private int getIndex() {
		return index;
	}
}
