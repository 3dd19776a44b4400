/*
 * A Foxtrot task that ExplainDialog runs off the event thread: it resolves the dialog's database,
 * runs the EXPLAIN through JdbcTemplate into an ExplainResultHandler, and returns the handler's
 * result.
 */
package unnamed;

import foxtrot.Task;

/**
 * Task that runs the query.
 */
final class ExplainTask extends Task
{
  private String query;
  private ExplainDialog dialog;

  ExplainTask(ExplainDialog dialog, String query)
  {
    this.dialog = dialog;
    this.query = query;
  }
  
  @Override
  public final Object run()
  {
    DriverDataSource dataSource = MetricValue.resolveConnection(dialog.database);
    ExplainResultHandler handler = new ExplainResultHandler();
    try {
        JdbcTemplate template = new JdbcTemplate(dataSource);
        template.query(query, handler);
    } finally {
        // Runs whether or not the query throws.
        dataSource.closeConnection();
    }
    return handler.result;
  }
}
