/*
 * Holds one row of MySQL EXPLAIN output: the table, its access type, the possible and chosen keys,
 * key length, ref, the row estimate, the Extra notes, and the plan step the row sits under.
 * ExplainPlan reads the public fields directly. The private constants name the access types and
 * Extra notes that the server reports. The private isUsingTemporary and isUsingFilesort use the
 * same substring tests as ExplainPlan.usesTemporary and usesFilesort, so the per-row and per-plan
 * answers agree.
 */
package unnamed;

public final class ExplainRow {
    /**
     * Access types run from the cheapest lookup (a single-row system table) down to a full table
     * scan. Each value must match the server's spelling exactly, including the upper-case "ALL".
     */
    private static String ACCESS_SYSTEM = "system";               // System (static) table
    private static String ACCESS_CONST = "const";                 // Unique index lookup
    private static String ACCESS_EQ_REF = "eq_ref";               // Unique index lookup
    private static String ACCESS_REF = "ref";                     // Non-unique index lookup
    private static String ACCESS_FULLTEXT = "fulltext";           // FULLTEXT index
    private static String ACCESS_REF_OR_NULL = "ref_or_null";     // Same as "ref" but with NULL search
    private static String ACCESS_INDEX_MERGE = "index_merge";
    private static String ACCESS_UNIQUE_SUBQUERY = "unique_subquery";
    private static String ACCESS_INDEX_SUBQUERY = "index_subquery";
    private static String ACCESS_RANGE = "range";                 // INDEX scan within a given range
    private static String ACCESS_INDEX = "index";                 // The whole INDEX is scanned
    private static String ACCESS_ALL = "ALL";                     // The entire table is scanned

    private static String EXTRA_DISTINCT = "Distinct";
    private static String EXTRA_FULL_SCAN_NULL_KEY = "Full scan on NULL key";
    private static String EXTRA_IMPOSSIBLE_WHERE_CONST = "Impossible WHERE noticed after reading const tables";
    private static String EXTRA_NO_TABLES = "No tables";
    private static String EXTRA_NOT_EXISTS = "Not exists";
    /**
     * A regular expression whose leading and trailing ".*" let it match the note anywhere in the
     * Extra text, with an index map of any number of digits.
     */
    private static String EXTRA_RANGE_CHECKED_PATTERN = ".*Range checked for each record \\(index map: [0-9]+\\).*";
    /**
     * A regular expression with no surrounding wildcards, so a whole-string match succeeds only
     * when Extra holds nothing but this note.
     */
    private static String EXTRA_SCANNED_DATABASES_PATTERN = "Scanned [0-9]+ databases";
    private static String EXTRA_SELECT_TABLES_OPTIMIZED_AWAY = "Select tables optimized away";
    private static String EXTRA_SKIP_OPEN_TABLE = "Skip_open_table";
    private static String EXTRA_OPEN_FRM_ONLY = "Open_frm_only";
    private static String EXTRA_OPEN_TRIGGER_ONLY = "Open_trigger_only";
    private static String EXTRA_OPEN_FULL_TABLE = "Open_full_table";
    private static String EXTRA_USING_FILESORT = "Using filesort";
    private static String EXTRA_USING_INDEX = "Using index";
    private static String EXTRA_USING_INDEX_CONDITION = "Using index condition";
    private static String EXTRA_USING_INDEX_FOR_GROUP_BY = "Using index for group-by";
    private static String EXTRA_USING_JOIN_BUFFER = "Using join buffer";
    private static String EXTRA_USING_MRR = "Using MRR";
    /**
     * These three values end in "(" because the server follows them with a list of index names, so
     * they can only serve as prefixes or substrings, never as whole values.
     */
    private static String EXTRA_USING_SORT_UNION = "Using sort_union(";
    private static String EXTRA_USING_UNION = "Using union(";
    private static String EXTRA_USING_INTERSECT = "Using intersect(";
    private static String EXTRA_USING_TEMPORARY = "Using temporary";
    private static String EXTRA_USING_WHERE = "Using where";

    public String table;
    public String accessType;            // 'ALL' will indicate table scan
    /**
     * These hold the server's text as it is, so a null means the column was NULL in the output.
     */
    public String possibleKeys;
    public String key;
    public String keyLength;
    public String ref;
    /**
     * This is the server's estimate of rows examined. ExplainPlan.hasFullScan treats a full scan
     * as real only when this is above zero.
     */
    public int rows;
    /**
     * This may be null. Every check on it in the code guards against null before looking for a
     * substring.
     */
    public String extra;
    public QueryPlanNode step;

    private void setStep(QueryPlanNode step) {
        this.step = step;
    }

    private QueryPlanNode getStep() {
        return step;
    }

    private String getTable() {
        return table;
    }

    /**
     * Returns true when Extra contains "Using temporary" anywhere, and false when Extra is null.
     */
    private boolean isUsingTemporary() {
        if (this.extra != null && this.extra.contains("Using temporary")) {
            return true;
        }
        return false;
    }

    private boolean isUsingFilesort() {
        if (this.extra != null && this.extra.contains("Using filesort")) {
            return true;
        }
        return false;
    }

    private void setTable(String table) {
        this.table = table;
    }

    private String getAccessType() {
        return accessType;
    }

    private void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    private String getPossibleKeys() {
        return possibleKeys;
    }

    private void setPossibleKeys(String possibleKeys) {
        this.possibleKeys = possibleKeys;
    }

    private String getKey() {
        return key;
    }

    private void setKey(String key) {
        this.key = key;
    }

    private String getKeyLength() {
        return keyLength;
    }

    private void setKeyLength(String keyLength) {
        this.keyLength = keyLength;
    }

    private String getRef() {
        return ref;
    }

    private void setRef(String ref) {
        this.ref = ref;
    }

    private int getRows() {
        return rows;
    }

    private void setRows(int rows) {
        this.rows = rows;
    }

    private String getExtra() {
        return extra;
    }

    private void setExtra(String extra) {
        this.extra = extra;
    }
}
