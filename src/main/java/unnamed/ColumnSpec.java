/*
 * Immutable description of one table column: its header title, value class and a parsed
 * min/pref/max width triple.
 */
package unnamed;

public final class ColumnSpec {

    final String title;
    final Class columnClass;
    final int layout[];

    public ColumnSpec(String title, String layout, Class columnClass) {
        this.title = title;
        this.layout = LayoutTableModel.parseLayout(layout);
        // A malformed layout fails here, when the column is defined, rather than later when widths
        // are read.
        if (this.layout == null) throw new RuntimeException("Invalid layout " + layout);
        this.columnClass = columnClass;
    }

}
