/*
 * Keeps a GradientAreaRenderer's gradient span matched to the listened component's height, passing
 * its current height to updateSeriesPaints on every move and every resize event.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Recomputes the renderer's gradients when the component is moved or resized.
 */
final class RendererResizeListener extends ComponentAdapter {
  private GradientAreaRenderer renderer;

  RendererResizeListener(GradientAreaRenderer renderer) {
    this.renderer = renderer;
  }

  @Override
  public final void componentMoved(ComponentEvent e) {
    Component c = e.getComponent();
    int height = c.getHeight();
    renderer.updateSeriesPaints(height);
  }

  @Override
  public final void componentResized(ComponentEvent e) {
    Component c = e.getComponent();
    int height = c.getHeight();
    renderer.updateSeriesPaints(height);
  }
}
