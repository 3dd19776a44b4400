package unnamed;

/**
 * Ordered by `name` only; `id` is ignored, so equal names compare as 0.
 */
public final class SchemaRef implements Comparable {
   public SchemaId id;
   public String name;

   public SchemaRef(SchemaId id, String name) {
      this.id = id;
      this.name = name;
   }

   private int compareName(SchemaRef o) {
      return name.compareTo(o.name);
   }

   @Override
   public final int compareTo(Object o) {
      SchemaRef other = (SchemaRef) o;
      return name.compareTo(other.name);
   }
}
