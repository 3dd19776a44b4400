/*
 * Describes one status variable by id, name, value type and kind, and sorts by name alone, so id,
 * type and kind take no part in ordering.
 */
package unnamed;

public final class StatusVariable implements Comparable {
   public final StatusVarId variable;
   public final String name;
   private VariableType type;
   public final VariableKind kind;

   public StatusVariable(StatusVarId variable,
                         String name,
                         VariableType type,
                         VariableKind kind) {
      this.variable = variable;
      this.name = name;
      this.kind = kind;
      this.type = type;
   }

   private int compareName(StatusVariable o) {
      return name.compareTo(o.name);
   }

   @Override
   public final int compareTo(Object o) {
      StatusVariable other = (StatusVariable) o;
      return name.compareTo(other.name);
   }
}
