/*
 * A plain Swing component that only holds the TopListPanel passed to its constructor.
 */
package unnamed;

import javax.swing.JComponent;

final class BackingComponent extends JComponent {
  private TopListPanel owner;

  BackingComponent(TopListPanel owner) {
    super();
    this.owner = owner;
  }
}
