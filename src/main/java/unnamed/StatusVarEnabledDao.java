/*
 * Reads and replaces the enabled status variables, stored as ids in status_var_enabled. Each id is
 * resolved into a StatusVariable through this object's StatusVarTable.
 */
package unnamed;

import java.util.List;

public final class StatusVarEnabledDao
{
    private final StatusVarTable statusVarTable;

    protected StatusVarEnabledDao() {
        this.statusVarTable = new StatusVarTable();
    }

    public final List getEnabledStatusVars() {
        return Database.createRunner().queryWithMapper("SELECT * FROM status_var_enabled", new Object[0], (rs, rowNum) -> {
            final int statusVarId = rs.getInt("status_var_id");
            // Each enabled row costs one fetchById call on the owned StatusVarTable.
            return this.statusVarTable.fetchById(new StatusVarId(statusVarId));
        });
    }

    private static void saveEnabledStatusVars(final List results) {
        final JdbcTemplate jdbcTemplate = Database.createRunner();
        // Saving replaces the whole set, because the table is emptied first; an empty list leaves
        // no variable enabled.
        jdbcTemplate.update("TRUNCATE TABLE status_var_enabled");
        final String sql = "INSERT INTO status_var_enabled (status_var_id) VALUES(?)";
        for (final StatusVariable variable : (List<StatusVariable>) results) {
            jdbcTemplate.update(sql, variable.variable.value);
        }
    }
}
