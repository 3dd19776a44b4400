/*
 * Callback that receives one ProcessListItem at a time, usable as a lambda.
 */
package unnamed;

@FunctionalInterface
public interface ItemHandler {
    void handleItem(ProcessListItem item);
}
