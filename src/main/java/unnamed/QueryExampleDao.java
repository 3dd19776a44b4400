/*
 * Stores query examples in query_example and keeps, per query and schema, a slowest_query_example
 * row pointing at the example with the largest millis. insertQueryExample and updateQueryExample
 * write the example and then call upsertSlowest, which reads the current slowest through
 * findSlowest and merges only when the entry is slower. Reads share the SELECT from buildSelect
 * and the rowMapper. deleteUnusedExamples removes examples in a date range that no slowest row
 * points to, along with their slow_query rows. setDataSource must run first, since every query
 * uses the dataSource or jdbcTemplate it sets.
 */
package unnamed;

import java.sql.Timestamp;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public final class QueryExampleDao
{
    private final Logger logger;
    DataSource dataSource;
    JdbcTemplate jdbcTemplate;

    protected QueryExampleDao() {
        this.logger = Logger.getLogger(this.getClass());
    }

    private void setDataSource(final DataSource dataSource) {
        this.dataSource = dataSource;
        this.jdbcTemplate = new JdbcTemplate(this.dataSource);
    }

    private void resetTables() {
        this.jdbcTemplate.update("TRUNCATE TABLE query_example");
        this.jdbcTemplate.update("ALTER TABLE query_example ALTER COLUMN query_example_id RESTART WITH 1");
        this.jdbcTemplate.update("TRUNCATE TABLE slowest_query_example");
    }

    /**
     * The generated id must be stored in entry.id before upsertSlowest, which writes
     * entry.id.value. The passed entry is modified.
     */
    public final QueryExampleId insertQueryExample(final QueryEntry entry) {
        // The returned generated key is cast to Integer, so a key of another type fails with
        // ClassCastException.
        final int intValue = (Integer) this.jdbcTemplate.insertAndReturnKey("INSERT INTO query_example (query_id, query_text, schema_id, millis, rating, execution_date, rate_date) VALUES(?, ?, ?, ?, ?, ?, ?)", new Object[] {
            entry.queryId.value,
            entry.text,
            entry.schemaId.value,
            entry.millis,
            ratingToString(entry.rating),
            entry.createdAt,
            entry.lastUsed
        });
        final QueryExampleId example = new QueryExampleId(intValue);
        entry.id = example;
        this.upsertSlowest(entry);
        return example;
    }

    private void upsertSlowest(final QueryEntry entry) {
        final QueryEntry slowest;
        // Ties do not replace. With a stored slowest of 120 ms, an entry of 120 ms leaves it in
        // place and one of 121 ms replaces it. A missing slowest row (null) always leads to a
        // merge.
        if ((slowest = this.findSlowest(entry.queryId, entry.schemaId)) == null || entry.millis > slowest.millis) {
            final String sql = "MERGE INTO slowest_query_example (query_id, schema_id, millis, query_example_id) VALUES (?, ?, ?, ?)";
            // The millis column receives entry.millis, the same field written to
            // query_example.millis.
            final Object[] params = {entry.queryId.value, entry.schemaId.value, entry.millis, entry.id.value};
            final JdbcTemplate jdbcTemplate = new JdbcTemplate(this.dataSource);
            jdbcTemplate.update(sql, params);
        }
    }

    private static String ratingToString(final QueryRating rating) {
        // A null rating is written as SQL NULL, matching rowMapper, which leaves rating null for a
        // NULL column.
        if (rating == null) {
            return null;
        }
        return rating.toString();
    }

    public final void updateQueryExample(final QueryEntry entry) {
        // Without an id there is no row for the WHERE clause, and upsertSlowest would fail reading
        // entry.id.value.
        if (entry.id == null) {
            throw new IllegalArgumentException("qe must have an id: " + String.valueOf(entry));
        }
        this.jdbcTemplate.update("UPDATE query_example SET query_id=?, query_text=?, schema_id=?, millis=?, rating=?, execution_date=?, rate_date=? WHERE query_example_id=?", new Object[]{
                entry.queryId.value,
                entry.text,
                entry.schemaId.value,
                entry.millis,
                ratingToString(entry.rating),
                entry.createdAt,
                entry.lastUsed,
                entry.id.value
        });
        this.upsertSlowest(entry);
    }

    public final QueryEntry findById(final QueryExampleId exampleId, final boolean includeText) {
        final StringBuilder buildSelect;
        (buildSelect = buildSelect(includeText)).append(" WHERE qe.query_example_id = ?");
        return (QueryEntry) this.jdbcTemplate.queryForObjectWithMapper(buildSelect.toString(), new Object[] { exampleId.value }, this.rowMapper);
    }

    public final QueryEntry findSlowest(final QueryId queryId, final SchemaId schemaId) {
        final StringBuilder buildSelect;
        (buildSelect = buildSelect(false)).append(" JOIN slowest_query_example sqe ON(qe.query_example_id = sqe.query_example_id) WHERE sqe.query_id = ? AND sqe.schema_id = ?");
        return (QueryEntry) this.jdbcTemplate.queryForObjectWithMapper(buildSelect.toString(), new Object[] { queryId.value, schemaId.value }, this.rowMapper);
    }

    private static StringBuilder buildSelect(final boolean includeText) {
        final StringBuilder sb = new StringBuilder("SELECT qe.query_example_id, qe.millis, qe.query_id, qe.schema_id, qe.rating, qe.execution_date, qe.rate_date");
        if (includeText) {
            sb.append(", qe.query_text");
        }
        else {
            // Selecting NULL under the same name keeps a query_text column, so rowMapper can read
            // it in both cases.
            sb.append(", NULL AS query_text");
        }
        sb.append(" FROM query_example qe");
        return sb;
    }

    /**
     * Builds a QueryEntry from a buildSelect row. getInt and getLong give 0 for NULL ids and
     * millis, while rating and the timestamps stay null.
     */
    private RowMapper rowMapper = (rs, rowNum) -> {
        final QueryExampleId example = new QueryExampleId(rs.getInt("query_example_id"));
        final long millis = rs.getLong("millis");
        final QueryId queryId = new QueryId(rs.getInt("query_id"));
        final String queryText = rs.getString("query_text");
        final SchemaId schemaId = new SchemaId(rs.getInt("schema_id"));
        QueryRating rating = null;
        final String ratingText;
        if ((ratingText = rs.getString("rating")) != null) {
            rating = new QueryRating(ratingText);
        }
        final Timestamp executionDate = rs.getTimestamp("execution_date");
        final Timestamp rateDate = rs.getTimestamp("rate_date");
        return new QueryEntry(example, queryId, schemaId, queryText, millis, rating, executionDate, rateDate);
    };

    public final void updateSlowestIfSlower(final QueryEntry other) {
        final QueryEntry slowest;
        // Uses the same strict comparison as upsertSlowest. A slower entry is inserted as a new
        // example, which insertQueryExample then makes the slowest; this also sets other.id.
        if ((slowest = this.findSlowest(other.queryId, other.schemaId)) == null || slowest.millis < other.millis) {
            this.insertQueryExample(other);
        }
    }

    public final void deleteUnusedExamples(final DateRange dateRange) {
        // BETWEEN includes both ends of the range. For each example, the count tells whether any
        // slowest row still points at it; only unreferenced examples and their slow_query rows are
        // deleted.
        this.jdbcTemplate.query("SELECT query_example_id FROM query_example WHERE execution_date BETWEEN ? AND ?", (rs, rowNum) -> {
            final int exampleId = rs.getInt("query_example_id");
            if (this.jdbcTemplate.queryForInt("SELECT COUNT(*) FROM slowest_query_example WHERE query_example_id = ?", Integer.valueOf(exampleId)) == 0) {
                this.jdbcTemplate.update("DELETE FROM query_example WHERE query_example_id = ?", exampleId);
                this.jdbcTemplate.update("DELETE FROM slow_query WHERE query_example_id = ?", exampleId);
            }
        }, new Object[] { dateRange.start, dateRange.end });
    }
}
