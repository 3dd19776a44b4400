package unnamed;

import java.util.ArrayList;

import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Dataset whose change notification can be switched off with a flag.
 *
 */
@SuppressWarnings("serial")
public final class ReplaceableSeriesCollection extends TimeSeriesCollection {
  
  public boolean notifying = true;

  private void disableNotify() {
    notifying = false;
  }
  private boolean isNotifying() {
    return notifying;
  }
  
  /**
   * Bypass our override that checks the notification flag
   */
  private void fireDatasetChangedNow() {
    super.fireDatasetChanged();
  }
    
  @Override
  protected final void fireDatasetChanged() {
    // While notifying is false, changes send no dataset event, and listeners see them only on a
    // later notification.
    if (notifying)
      super.fireDatasetChanged();
  }  
  
  public final void replaceSeries(TimeSeries replacement,
                                   int index) {

    // Try to preserve the other series.
    ArrayList<TimeSeries> series = new ArrayList<TimeSeries>();
    // Copy first, since removeAllSeries empties the list being read.
    for (int i = 0; i < getSeriesCount(); i++) {
      series.add(getSeries(i));
    }

    // Each remove and add below fires a change event unless notifying is false.
    removeAllSeries();

    // Add the other series back
    for (int i = 0; i < series.size(); i++) {
        // Order is kept. If index is negative or not below the old count, replacement is
        // not added and all old series return.
        if (i == index) {
          this.addSeries(replacement);
        }
        else
          this.addSeries(series.get(i));
      
    }
  }  
}
