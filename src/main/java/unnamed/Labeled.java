package unnamed;

/**
 * An object that can be asked for a human-readable label.
 */
public interface Labeled {

/**
 * Returns the label for this object.
 *
 * @return This object's label.
 */
String getLabel ();

}
