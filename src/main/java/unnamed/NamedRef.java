package unnamed;

/**
 * Ordered by `name` only; `ref` is ignored, so equal names compare as 0.
 */
public final class NamedRef implements Comparable {
   public SchemaId ref;
   public String name;

   public NamedRef(SchemaId ref, String name) {
      this.ref = ref;
      this.name = name;
   }

   private int compareName(NamedRef o) {
      return name.compareTo(o.name);
   }

   @Override
   public final int compareTo(Object o) {
      NamedRef other = (NamedRef) o;
      return name.compareTo(other.name);
   }
}
