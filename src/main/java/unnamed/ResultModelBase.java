package unnamed;

/**
 * Base class for result table models.
 */
public abstract class ResultModelBase extends LayoutTableModel
{
}
