package unnamed;

/**
 * Specifies an interface for fetching single values (i.e. objects) by
 * row and column.
 */
public interface CellValueSource {

/**
 * Returns the object at the given coordinates.
 *
 * @param row the row to get.
 * @param col the column to get.
 *
 * @return the object at the specified coordinates.
 */
Object valueAt (int row, int col);

}
