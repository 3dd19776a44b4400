/*
 * Saves both split divider positions of ExplainDialog as settings when its window is closed, for
 * setVisible to restore on the next show.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ExplainWindowListener extends WindowAdapter 
{
  private ExplainDialog dialog;

  ExplainWindowListener(ExplainDialog dialog) {
      this.dialog = dialog;
  }

  @Override
  public final void windowClosed(WindowEvent e)
  {
    dialog.putSetting(ExplainDialog.SPLIT1_KEY, String.valueOf(
        dialog.querySplit.getDividerLocation()));
    dialog.putSetting(ExplainDialog.SPLIT2_KEY, String.valueOf(
        dialog.mainSplit.getDividerLocation()));
  }
}
