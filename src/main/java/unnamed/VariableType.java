/*
 * Lists the four value types a StatusVariable carries in its type field.
 */
package unnamed;

public enum VariableType {
   INT, DOUBLE, STRING, ONOFF
}
