package unnamed;

/**
 * A table model that maps a row index to the ExplainEntry of that row's query.
 */
interface Lookup {
  ExplainEntry find(int row);
}
