package unnamed;

import javax.swing.JComponent;

/**
 * Keeps a reference to its owning panel and adds no behavior of its own.
 */
final class ShadowComponent extends JComponent {
  private TopListPanel owner;

  ShadowComponent(TopListPanel owner) {
    super();
    this.owner = owner;
  }
}
