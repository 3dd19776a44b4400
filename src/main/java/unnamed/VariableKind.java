/*
 * Lists the two kinds, ABSOLUTE and INCREMENTAL, that a StatusVariable carries.
 */
package unnamed;

public enum VariableKind {
   ABSOLUTE,

   INCREMENTAL
}
