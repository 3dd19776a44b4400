/*
 * Names a table within its schema, holds a TopUsageQueries id, and sorts tables by their qualified
 * name.
 */
package unnamed;

public final class TableRef implements Comparable {
   public final TopUsageQueries id;
   private String name;
   private SchemaRef schema;

   public TableRef(TopUsageQueries id, String name, SchemaRef schema) {
      this.id = id;
      this.name = name;
      this.schema = schema;
   }

   public final String qualifiedName() {
      // A table with no schema gets the prefix missing, so orders becomes missing.orders and still
      // has a name to sort on.
      if (schema == null) {
         return "missing." + name;
      } else {
         return schema.name + "." + name;
      }
   }

   private int compareQualified(TableRef other) {
      return qualifiedName().compareTo(other.qualifiedName());
   }

   /**
    * Ordered by qualified name; `id` does not take part.
    */
   @Override
   public final int compareTo(Object o) {
      TableRef other = (TableRef) o;
      return qualifiedName().compareTo(other.qualifiedName());
   }
}
