package unnamed;

import com.dorratec.jetprof.persist.app.ConfItem;

import foxtrot.Worker;

import java.io.File;
import java.sql.SQLException;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;
import org.h2.jdbcx.JdbcConnectionPool;
import org.h2.tools.DeleteDbFiles;

/**
 * Migrator of application data
 */
public final class AppDatabaseMigrator {
	/** Logger */
	final Logger log = Logger.getLogger(this.getClass());

	/**
	 * Migrate Application data to most current state
	 */
	public final void migrate() {
		// Legacy H2 database present: copy its configuration, then delete it
		if (new File(DataPaths.getDatabasePath(), "app.h2.db").exists()) {
			// The order matters: the pool is opened, the configuration is copied out through it,
			// and only then is the pool disposed and its files deleted.
			final JdbcConnectionPool pool = openLegacyPool();

			copyLegacyConfig(pool);
			deleteLegacyDb(pool);
		}

		// This runs whether or not a legacy database was found.
		upgradeToVersion2();
	}

	/**
	 * Import configuration from the legacy app database into the config data store
	 * @param pool pool
	 */
	private static void copyLegacyConfig(JdbcConnectionPool pool) {
		final DataStore store = DataStore.getInstance();

		// The store is opened without auto-flush and with the plain upgrader just for the import.
		// It is closed once every row is copied.
		store.setFile(getConfigFile());
		store.setAutoFlush(false);
		store.setUpgrader(new DataStoreUpgrader());
		store.open();

		new JdbcTemplate(pool).query("SELECT * FROM configuration", //$NON-NLS-1$
				(resultSet, rowNum) -> {
					final ConfItem item = new ConfItem();
					// The "name" column becomes the item key and "value" its value, one item per
					// row.
					item.key = resultSet.getString("name"); //$NON-NLS-1$
					item.value = resultSet.getString("value"); //$NON-NLS-1$

					item.save();
				});

		store.close();
	}

	/**
	 * Locates config database file
	 * @return File
	 */
	private static File getConfigFile() {
		return new File(DataPaths.getDatabasePath(), "app.ds"); //$NON-NLS-1$
	}

	/**
	 * Cleans legacy DB files from their directory
	 * @param pool pool
	 */
	@SneakyThrows
	private void deleteLegacyDb(JdbcConnectionPool pool) {
		// The pool is disposed first so no connection still holds the database files when they are
		// deleted.
		pool.dispose();

		log.info("Cleaning app.h2 working dir"); //$NON-NLS-1$

		// Files named "app" are deleted in both the current and the v1.1 H2 formats.
		DeleteDbFiles.execute(DataPaths.getDatabasePath(), "app", true);	//$NON-NLS-1$
		org.h2.upgrade.v1_1.tools.DeleteDbFiles.execute(DataPaths.getDatabasePath(), "app", true); //$NON-NLS-1$
	}

	/**
	 * Upgrade to version 2
	 */
	private static void upgradeToVersion2() {
		final DataStore store = DataStore.getInstance();

		store.setFile(getConfigFile());
		// The same file is reopened with auto-flush on and with BookmarkMigration as upgrader,
		// which turns the imported target_* items into bookmarks.
		store.setAutoFlush(true);
		store.setUpgrader(new BookmarkMigration());

		store.open();
		store.enableShutdownFlush();
	}

	/**
	 * Opens legacy connected pool
	 * @return apppool
	 */
	@SneakyThrows
	private JdbcConnectionPool openLegacyPool() {		
		try {
			// The task runs through foxtrot's Worker. SQLException and runtime exceptions are
			// rethrown unchanged, while any other checked exception is wrapped in
			// RuntimeException.
			return (JdbcConnectionPool) Worker.post(new OpenPoolTask(this));
		}
		catch (SQLException e) {
			throw e;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
