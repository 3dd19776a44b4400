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
    // The keys must match SPLIT1_KEY and SPLIT2_KEY, which setVisible reads back.
    dialog.putSetting("split1", String.valueOf(
        dialog.querySplit.getDividerLocation()));
    dialog.putSetting("split2", String.valueOf(
        dialog.mainSplit.getDividerLocation()));
  }
}
