/*
 * Wraps a nullable integer state id and keeps one static JFrame that is shared across the class
 * and unrelated to any id.
 */
package unnamed;

import java.util.Objects;

import javax.swing.JFrame;

public final class StateId {
   public Integer value;
   private static JFrame frame;

   public StateId(int value) {
      this.value = value;
   }

   @Override
   public final int hashCode() {
      // Objects.hashCode and Objects.equals accept a null value: it hashes to 0, and two
      // null-valued ids are equal.
      return Objects.hashCode(value);
   }

   @Override
   public final boolean equals(Object o) {
      if (this == o) return true;
      if (o == null) return false;
      if (getClass() != o.getClass()) return false;
      StateId other = (StateId) o;
      return Objects.equals(value, other.value);
   }

   @Override
   public final String toString() {
      return "StateId(" + value + ")";
   }

   public StateId() {
   }

   private static JFrame getFrame() {
      return frame;
   }

   private static void setFrame(JFrame frame) {
      StateId.frame = frame;
   }
}
