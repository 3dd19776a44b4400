/*
 * Builds an ExplainPlan from EXPLAIN output one result row at a time. handle chooses a row format
 * from the first column's name. addRow groups consecutive rows that share a step into one
 * QueryPlanNode, with currentStep carrying that state between calls.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class ExplainResultHandler implements RowHandler {

    /**
     * Filled in place as rows arrive; read it only after every row has been handled.
     */
    public ExplainPlan result = new ExplainPlan();
    private QueryPlanNode currentStep = null;

    private ExplainPlan getResult() {
        return result;
    }

    @Override
    public final void handle(ResultSet rs, int index) throws SQLException {
        // The first column name tells three output shapes apart: a lone Comment column, rows that
        // begin with table and carry no id, or full rows with id and select_type.
        String columnName = rs.getMetaData().getColumnName(1);
        if ("Comment".equals(columnName)) {
            handleComment(rs);
        } else if ("table".equals(columnName)) {
            handleTable(rs);
        } else {
            handleRow(rs);
        }
    }

    private void handleComment(ResultSet rs) throws SQLException {
        // A comment row always starts a new step with id 1 and type SIMPLE, holding only the
        // comment text in extra.
        currentStep = new QueryPlanNode(1, "SIMPLE");
        ExplainRow explainRow = new ExplainRow();
        explainRow.extra = rs.getString("Comment");
        currentStep.addChild(explainRow);
        result.addStep(currentStep);
    }

    private void handleTable(ResultSet rs) throws SQLException {
        // Rows without an id column are all treated as step 1, SIMPLE.
        addRow(new QueryPlanNode(1, "SIMPLE"), readExplainRow(rs));
    }

    private void handleRow(ResultSet rs) throws SQLException {
        int stepId = rs.getInt("id");
        String type = rs.getString("select_type");
        addRow(new QueryPlanNode(stepId, type), readExplainRow(rs));
    }

    /**
     * Consecutive rows whose steps are equal by QueryPlanNode.equals share one node; a differing
     * step starts and appends a new node, so grouping depends only on adjacency.
     */
    private void addRow(QueryPlanNode newStep, ExplainRow row) {
        if (currentStep == null) {
            currentStep = newStep;
            result.addStep(currentStep);
        } else if (!newStep.equals(currentStep)) {
            currentStep = newStep;
            result.addStep(currentStep);
        }

        currentStep.addChild(row);
    }

    private static ExplainRow readExplainRow(ResultSet rs) throws SQLException {
        ExplainRow explainRow = new ExplainRow();

        explainRow.table = rs.getString("table");
        explainRow.accessType = rs.getString("type");
        explainRow.possibleKeys = rs.getString("possible_keys");
        explainRow.key = rs.getString("key");
        explainRow.keyLength = rs.getString("key_len");
        explainRow.ref = rs.getString("ref");
        // rows is read with getInt, so SQL NULL becomes 0.
        explainRow.rows = rs.getInt("rows");
        explainRow.extra = rs.getString("Extra");

        return explainRow;
    }
}
