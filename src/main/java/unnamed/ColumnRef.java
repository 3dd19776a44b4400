package unnamed;

public final class ColumnRef implements Comparable {
   public final TopUsageQueries table;
   private String name;
   private NamedRef schema;

   public ColumnRef(TopUsageQueries table, String name, NamedRef schema) {
      this.table = table;
      this.name = name;
      this.schema = schema;
   }

   /**
    * A null schema gives the "missing." prefix instead of a schema name.
    */
   public final String qualifiedName() {
      if (schema == null) {
         return "missing." + name;
      } else {
         return schema.name + "." + name;
      }
   }

   private int compareQualified(ColumnRef other) {
      return qualifiedName().compareTo(other.qualifiedName());
   }

   /**
    * Ordered by qualified name; `table` does not take part.
    */
   @Override
   public final int compareTo(Object o) {
      ColumnRef other = (ColumnRef) o;
      return qualifiedName().compareTo(other.qualifiedName());
   }
}
