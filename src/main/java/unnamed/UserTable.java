/*
 * Supplies the user-specific table, column, SQL and row-mapping settings that EntityCache works
 * from, plus a shared instance.
 */
package unnamed;

/**
 * Cache of user rows keyed by name and identified by user_id, holding up to 10,000 entries. Rows
 * map to UserRef.
 */
public final class UserTable extends EntityCache {
	private UserTable() {
	}

	public static final UserTable INSTANCE = new UserTable();

	private static UserId getUserId(UserRef item) {
		return item.id;
	}

	private static String getUserName(UserRef item) {
		return item.name;
	}

	public final void resetIdSequence() {
		super.resetTable("user_id");
	}

	@Override
	public final RowMapper getRowMapper() {
		// Rows must have user_id and name columns; the int id is wrapped in a UserId.
		return (rs, rowNum) -> {
			UserId userId = new UserId(rs.getInt("user_id"));
			String name = rs.getString("name");
			return new UserRef(userId, name);
		};
	}

	@Override
	public final String getTableName() {
		return "user";
	}

	@Override
	public final String getKeyColumn() {
		return "name";
	}

	@Override
	public final int getMaxSize() {
		return 1000 * 10;
	}

	@Override
	public final String getIdColumn() {
		return "user_id";
	}

	@Override
	public final String insertQuery() {
		// Only name is bound; user_id is not set by this statement.
		return "INSERT INTO user (name) VALUES(?)";
	}

	@Override
	public final Object getKeyOf(Comparable entity) {
		return ((UserRef) entity).name;
	}

	@Override
	public final Object getIdOf(Comparable entity) {
		return ((UserRef) entity).id;
	}

	private static Object toIdObject(UserId id) {
		return id.value;
	}

	@Override
	public final Object toIdValue(Object id) {
		return ((UserId) id).value;
	}
}
