/*
 * Holds a query execution plan as an ordered list of QueryPlanNode steps, each with its ExplainRow
 * children, and answers questions about it. estimatedRows combines the row estimates of the steps.
 * The boolean checks look through every row of every step in order and return true at the first
 * row that matches.
 */
package unnamed;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ExplainPlan {

    /**
     * The steps in plan order; add entries only through addStep.
     */
    public final List<QueryPlanNode> steps = new ArrayList<>();

    private List getSteps() {
        return this.steps;
    }

    public final void addStep(QueryPlanNode step) {
        this.steps.add(step);
    }

    /**
     * Estimates the number of rows that will be processed: the product of the
     * estimates of the plain steps plus the estimates of UNION, SUBQUERY and
     * DERIVED steps.
     * @return number of rows
     */
    public final BigInteger estimatedRows() {
        // Example: steps with estimates 10 (SIMPLE), 20 (PRIMARY) and 5 (UNION) give 10 * 20 + 5 =
        // 205. Estimates of zero or less are skipped, so they neither zero the product nor add to
        // the sum. If every positive step is UNION, SUBQUERY or DERIVED, the product part is 0 and
        // only the sum is returned.
        List subtotals = new ArrayList();
        BigInteger total = BigInteger.ZERO;

        for (QueryPlanNode step : this.steps) {
            BigInteger res;
            if ((res = step.estimateRows()).compareTo(BigInteger.ZERO) > 0) {
                if ("UNION".equals(step.selectType) || "SUBQUERY".equals(step.selectType) || "DERIVED".equals(step.selectType)) {
                    total = total.add(res);
                } else {
                    subtotals.add(res);
                }
            }
        }

        BigInteger subtotal = BigInteger.ZERO;
        if (subtotals.size() > 0) {
            subtotal = BigInteger.ONE;
            for (Iterator iter = subtotals.iterator(); iter.hasNext(); ) {
                BigInteger step = (BigInteger) iter.next();
                subtotal = subtotal.multiply(step);
            }
        }

        return subtotal.add(total);
    }

    /**
     * Get full list of all rows in the execution plan.
     * @return list of rows
     */
    private List allRows() {
        // The result is a new list, so adding to it or removing from it does not change the steps.
        List rows = new ArrayList();
        for (QueryPlanNode step : this.steps) {
            rows.addAll(Collections.unmodifiableList(step.children));
        }
        return rows;
    }

    /**
     * Matches only the "index" access type, a scan of the whole index. Lookup types such as "ref",
     * "eq_ref" or "range" do not count.
     */
    public final boolean hasIndexAccess() {
        for (QueryPlanNode queryPlanNode : this.steps) {
            for (ExplainRow row : Collections.unmodifiableList(queryPlanNode.children)) {
                if ("index".equals(row.accessType)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean usesTemporary() {
        for (Iterator stepIter = this.steps.iterator(); stepIter.hasNext(); ) {
            QueryPlanNode step = (QueryPlanNode) stepIter.next();

            for (Iterator rowIter = Collections.unmodifiableList(step.children).iterator(); rowIter.hasNext(); ) {
                ExplainRow row = (ExplainRow) rowIter.next();
                // This is a substring test, so the marker is found anywhere among the
                // semicolon-separated notes in Extra. A row with null extra is skipped.
                if (row.extra != null && row.extra.contains("Using temporary")) {
                    return true;
                }
            }
        }

        return false;
    }

    public final boolean usesFilesort() {
        for (Iterator stepIter = this.steps.iterator(); stepIter.hasNext(); ) {
            QueryPlanNode step = (QueryPlanNode) stepIter.next();

            for (Iterator rowIter = Collections.unmodifiableList(step.children).iterator(); rowIter.hasNext(); ) {
                ExplainRow row = (ExplainRow) rowIter.next();
                if (row.extra != null && row.extra.contains("Using filesort")) {
                    return true;
                }
            }
        }

        return false;
    }

    public final boolean hasFullScan() {
        for (Iterator stepIter = this.steps.iterator(); stepIter.hasNext(); ) {
            QueryPlanNode step = (QueryPlanNode) stepIter.next();
            for (Iterator rowIter = Collections.unmodifiableList(step.children).iterator(); rowIter.hasNext(); ) {
                ExplainRow row = (ExplainRow) rowIter.next();
                // A row with access type "ALL" counts only when its row estimate is above zero.
                if ("ALL".equals(row.accessType) && row.rows > 0) {
                    return true;
                }
            }
        }

        return false;
    }

    public final int stepCount() {
        return this.steps.size();
    }
}
