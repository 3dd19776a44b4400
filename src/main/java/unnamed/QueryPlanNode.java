package unnamed;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One step (SELECT) of an EXPLAIN plan: the id and select type shared by its rows.
 */
public final class QueryPlanNode {

    public int id;
    public String selectType;
    public List<ExplainRow> children = new ArrayList<>();

    public QueryPlanNode(int id, String selectType) {
        this.id = id;
        this.selectType = selectType;
    }

    public void addChild(ExplainRow row) {
        row.step = this;
        children.add(row);
    }

    /**
     * The product of the row estimates of this step's tables; estimates of 0 or less are skipped,
     * and a step without any positive estimate gives 0.
     */
    public BigInteger estimateRows() {
        BigInteger product = null;
        for (ExplainRow row : children) {
            if (row.rows > 0) {
                BigInteger rows = BigInteger.valueOf(row.rows);
                product = product == null ? rows : product.multiply(rows);
            }
        }
        return product == null ? BigInteger.ZERO : product;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof QueryPlanNode)) return false;
        QueryPlanNode other = (QueryPlanNode) o;
        return id == other.id && Objects.equals(selectType, other.selectType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, selectType);
    }
}
