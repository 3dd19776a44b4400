package unnamed;

import foxtrot.Task;

import java.io.File;

import org.h2.jdbcx.JdbcConnectionPool;

/**
	 * Task of pool creation and schema upgrading
	 */
	final class OpenPoolTask extends Task {
		/**
		 * The owner is used only for its logger.
		 */
		private AppDatabaseMigrator owner;

		OpenPoolTask(AppDatabaseMigrator owner) {
			super();
			this.owner = owner;
		}

		public final Object run() {
			owner.log.debug("Initializing local app data source."); //$NON-NLS-1$

			// The pool is created and then upgraded with the scripts under res/db/upgrades/app/.
			// The caller receives it only after the schema upgrade succeeds; a failed upgrade
			// disposes it.
			final JdbcConnectionPool pool = ConnectionPoolFactory.createPool(new File(DataPaths.getDatabasePath()), "app"); //$NON-NLS-1$

			owner.log.debug("Checking schema version."); //$NON-NLS-1$

			// Now, check schema version
			final SchemaUpgrader upgrader = new SchemaUpgrader("APP", "PUBLIC", "res/db/upgrades/app/", pool); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

			try {
				upgrader.upgrade();
			} catch (final Throwable t) {
				pool.dispose();
				throw t;
			}

			return pool;
		}
	}
