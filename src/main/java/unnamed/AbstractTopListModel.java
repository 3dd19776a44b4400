package unnamed;

import java.util.List;

/**
 * Base table model for top lists which fetch their own rows.
 */
public abstract class AbstractTopListModel extends LayoutTableModel {
  /**
   * Returns the rows for the list. An implementation may return an empty list instead of failing.
   */
  public abstract List fetchTopList();
}
