/*
 * Manages the project database in a per-process working directory. It claims that directory with a
 * lock file, opens or recovers the H2 data source behind a shared OnlineGateDataSource, and saves
 * or loads projects as H2 backup archives. The gate from Database.getDataSource is taken offline
 * and drained before any backup, dispose or file deletion, and its delegate is swapped when a
 * project loads. findProjectDir sets projectDir, which every other path reads, so it has to run
 * first.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import javax.sql.DataSource;
import javax.swing.JOptionPane;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;
import org.h2.api.ErrorCode;
import org.h2.jdbc.JdbcSQLException;
import org.h2.jdbcx.JdbcConnectionPool;
import org.h2.message.DbException;
import org.h2.tools.DeleteDbFiles;
import org.h2.tools.Restore;

public class ProjectManager {
    private static final Logger log = Logger.getLogger(ProjectManager.class);

    /**
     * Created on first use and then reused, so the .jpp filter is added only once.
     */
    private static FileChooser projectChooser;
	/**
	 * Holds the lock acquired by findProjectDir on the chosen directory.
	 */
	private static FileLocker dirLock;
    /**
     * Working directory of the live H2 files named proj; set only by findProjectDir.
     */
    private static File projectDir;

	private static FileChooser getProjectChooser() {
		if (projectChooser == null) {
			projectChooser = new FileChooser(ThreadTimeline.frame);
			projectChooser.addFileFilter("Jet Profiler Projects", "jpp");
		}
		return projectChooser;
	}

    private ProjectManager() {
    }

    /**
     * Reads the remembered chooser directory from settings inside a busy task.
     */
    private static File getWorkspaceDir() {
    	return SwingTasks.supplyBusy(()->new File(AppSettings.getFileChooserDir()));
    }

    private static void setWorkspaceDir(File workspaceDir) {
    	SwingTasks.supplyBusy(()->{
    		AppSettings.setFileChooserDir(workspaceDir.getAbsolutePath());
    		return null;
    	});
    }

    /**
     * Returns true only when a backup was written. It returns false for a free license, an active
     * recording, a cancelled chooser or an unwritable target.
     */
    public static boolean saveAs() {
        if (!License.cached.isNotFree()) {
            showSaveNotSupported();
            return false;
        }
        if (!RecordingState.isIdle()) {
        	showRecordingError();
        	return false;
        }
        
        FileChooser fc = getProjectChooser();

		boolean retry = true;
		File destFile = null;

		// The chooser starts at the current project file when there is one, otherwise at the
		// remembered workspace directory.
		if (AppStatus.getFile() != null) {
			fc.selectedFile = AppStatus.getFile();
			fc.directory = AppStatus.getFile().getParentFile();

		} else {
			fc.selectedFile = null;
			fc.directory = getWorkspaceDir();
		}

		// Repeats the dialog while the user declines to overwrite an existing file.
		while (retry) {
			if ((destFile = fc.saveFile()) == null) {
                return false;
            }
            /*
             * use .jpp extension if unspecified
             */
            if (destFile.getName().indexOf('.') == -1) {
                // A name without any dot gets .jpp, so mydata becomes mydata.jpp, while my.data is
                // kept as is.
                destFile = new File(destFile.getParentFile(), destFile.getName() + ".jpp");
            }
			/*
			 * ask before overwriting an existing file
			 */
			if (destFile.exists()) {
				retry = !fc.confirmOverwrite();
			} else
				retry = false;
		}
		// The directory is remembered even if the writability check below then fails.
		setWorkspaceDir(fc.directory);

		if (!FileUtils.isWritable(destFile)) {
			JOptionPane.showMessageDialog(ThreadTimeline.frame,
					Messages.format("err.notwritable.text", destFile.getAbsolutePath()),
					Messages.getString("err.notwritable.title"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

        saveToFile(destFile);
        return true;
    }

    /**
     * Writes to the current file without a dialog, or falls back to saveAs when the project has
     * never been saved.
     */
    public static boolean save() {
        if (!License.cached.isNotFree()) {
            showSaveNotSupported();
            return false;
        }

		File file;
		if ((file = AppStatus.getFile()) == null) {
			return saveAs();
		} else {
			if (!file.canWrite()) {
				JOptionPane.showMessageDialog(ThreadTimeline.frame,
						Messages.format("err.notwritable.text", file.getAbsolutePath()),
						Messages.getString("err.notwritable.title"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

            saveToFile(file);
            return true;
        }
    }

    /**
     * Returns false when the user cancels or a chosen save fails; otherwise replaces the open
     * project with a blank one.
     */
    public static boolean closeProject() {
        if (!confirmSaveChanges())
            return false;
        loadProject(null);
        return true;
    }

    /**
     * Returns true to let the caller go on when there are no unsaved changes, the license is free
     * (no prompt), the answer is No or the save succeeds. Closing the dialog counts as No. Cancel
     * or a failed save returns false.
     */
    private static boolean confirmSaveChanges() {
        if (AppStatus.isActive()) {
            if (!License.cached.isNotFree()) {
                return true;
            }
            String projectName = AppStatus.getFile() != null
                    ? AppStatus.getFile().getName()
                    : Messages.getString("general.untitled");
            int confirm = JOptionPane.showConfirmDialog(ThreadTimeline.frame,
                    Messages.format("dlg.saveload.savechanges.text", projectName),
                    Messages.getString("dlg.saveload.savechanges.title"), JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            if (confirm == JOptionPane.CANCEL_OPTION)
                return false;
            else if (confirm != JOptionPane.YES_OPTION)
                return true;

            if (AppStatus.getFile() == null)
                return saveAs();
            return save();
        }
        return true;
    }

    /**
     * Opens a project file chosen by the user.
     */
    public static void openProject() {

		FileChooser fc = getProjectChooser();
		File selFile;
        fc.directory = getWorkspaceDir();
        fc.selectedFile = null;
        // Cancelling the chooser returns before any save prompt is shown.
        if ((selFile = fc.openFile()) == null)
			return;
        setWorkspaceDir(fc.directory);

        // The save prompt comes after the file is chosen; cancelling it leaves the current project
        // loaded.
        if (!confirmSaveChanges())
            return;

        loadProject(selFile);
    }

    /**
     * Takes the gate offline and waits for it to go idle, then runs CHECKPOINT SYNC and BACKUP TO
     * the target on the underlying delegate. The gate is put back online and the status message
     * popped even on failure, and the failure is rethrown as a RuntimeException. Only after
     * success is the file recorded as current and the project marked unchanged.
     */
    private static void saveToFile(File destinationFile) {
        OnlineGateDataSource gate = (OnlineGateDataSource) Database.getDataSource();
        try {
            AppStatus.pushMessage(Messages.getString("comp.status.saving"));
            SwingTasks.runInWorkerBusy(()->{
                assert gate == Database.getDataSource();
                gate.setOnline(false);
                gate.awaitIdle();
                log.info("Saving project to " + destinationFile.getAbsolutePath());
                // Statements go to gate.delegate directly while the gate itself is offline.
                JdbcTemplate jdbcTemplate = new JdbcTemplate(gate.delegate);
                jdbcTemplate.update("CHECKPOINT SYNC");
                jdbcTemplate.update("BACKUP TO ?", destinationFile.getAbsolutePath());
                return null;
            });
        } catch (Exception e) {
            throw new RuntimeException("Failed to save to " + destinationFile + " - " + e.getMessage(), e);
        } finally {
            gate.setOnline(true);
            AppStatus.popMessage();
        }
        AppStatus.setFile(destinationFile);
		AppStatus.setActive(false);
	}

	/**
	 * null file initializes a new blank proj
	 */
    private static void loadProject(File file) {

		// Closing first disposes the old pool and deletes the working files, so a restore writes
		// into a cleared directory.
		closeDatabase();

        OnlineGateDataSource gate = (OnlineGateDataSource) Database.getDataSource();
        DataSource source = null;

		if (file != null) {
			assert projectDir != null;
            AppStatus.pushMessage(Messages.getString("comp.status.opening"));
            try {
                source = SwingTasks.runInWorkerBusy(()->{
                    log.info("Opening project " + file.getAbsolutePath());
                    try {
                        // If the current Restore rejects the archive with a DbException, the
                        // org.h2.upgrade.v1_1 Restore is tried on the same file.
                        Restore.execute(file.getAbsolutePath(), projectDir.getAbsolutePath(), "proj");
                    } catch (DbException dbe) {
                        org.h2.upgrade.v1_1.tools.Restore.execute(file.getAbsolutePath(), projectDir.getAbsolutePath(), "proj", false);
                    }
                    // Passing true makes initDataSource reject a restored database whose schema
                    // version is 0, so an archive without a project schema counts as invalid.
                    return initDataSource(projectDir, true);
                });
				AppStatus.popMessage();
			} catch (Exception e) {
				AppStatus.popMessage();
				if (e instanceof JdbcSQLException) {
					// H2's IO_EXCEPTION_2 gets the localized invalid-file text; any other error
					// shows its own message.
					if (((JdbcSQLException) e).getErrorCode() == ErrorCode.IO_EXCEPTION_2) {
						showOpenError(e, file, Messages.getString("err.fileinvalid.text"));
					} else {
						showOpenError(e, file, e.getMessage());
					}
				} else
					showOpenError(e, file, e.getMessage());
				// Partial restore files are removed so the blank init below starts clean.
				deleteDbFiles(projectDir);
			}
		}

		// blank is true both for a null file and for a failed open; either way a fresh empty
		// database is created.
		boolean blank = source == null;
		if (source == null) {
			try {
                source = SwingTasks.runInWorkerBusy(()->
                        initDataSource(projectDir, false));
			} catch (Exception e) {
				throw new RuntimeException("Unexpected clean init error - " + e.getMessage(), e);
			}
		}
        assert gate == Database.getDataSource();
        // The same gate object stays registered in Database and only its delegate is replaced, so
        // holders of the data source reach the new project.
        gate.delegate = source;
        gate.setOnline(true);

		// A blank or failed open leaves no current file, so the next save asks for a name.
		AppStatus.setFile(blank ? null : file);
		AppStatus.setActive(false);

		/*
         * reset range model to reflect the new db contents
		 */
        DateRange timeRange = SwingTasks.supplyBusy(TopUsageQueries::getTimeRange);
		// The range is reloaded from the new database before the chart presets are reset.
		RangeModel.INSTANCE.setDataRange(timeRange);

        ChartController.getInstance().showThreadsPreset();
		ChartController.showAll();
	}

    /**
     * Takes the gate offline and waits for idle, disposes the delegate if it is an H2
     * JdbcConnectionPool, flushes caches and deletes the working files. The gate is left offline;
     * loadProject brings it back with a new delegate. Failures become a RuntimeException, and the
     * status message is always popped.
     */
    public static void closeDatabase() {
        OnlineGateDataSource gate = (OnlineGateDataSource) Database.getDataSource();
        try {
            assert projectDir != null;
            AppStatus.pushMessage(Messages.getString("comp.status.cleaning"));

            SwingTasks.runInWorkerBusy(()->{
                gate.setOnline(false);
                gate.awaitIdle();

                if (gate.delegate instanceof JdbcConnectionPool)
                    ((JdbcConnectionPool) gate.delegate).dispose();
                Database.flushCaches();
                deleteDbFiles(projectDir);
                return null;
            });
        } catch (Exception e) {
            throw new RuntimeException("Failed to close project db - " + e.getMessage(), e);
        } finally {
            AppStatus.popMessage();
        }
    }

	private static void showOpenError(Exception e, File file, String message) {
		log.warn("Failed to open project - " + e.getMessage(), e);
		JOptionPane.showMessageDialog(ThreadTimeline.frame,
				Messages.format("err.openerror.text", file.getAbsolutePath()) + "\n" + message,
                Messages.getString("err.openerror.title"), JOptionPane.ERROR_MESSAGE);
    }

    private static void showRecordingError() {
        JOptionPane.showMessageDialog(ThreadTimeline.frame,
                Messages.getString("err.isrecording.text"), Messages.getString("err.isrecording.title"),
                JOptionPane.INFORMATION_MESSAGE);
    }

    private static void showSaveNotSupported() {
        JOptionPane.showMessageDialog(ThreadTimeline.frame,
                Messages.getString("err.savenotsupported.text"), Messages.getString("err.savenotsupported.title"),
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Deletes files named proj in dbDir with both the current H2 tool and the org.h2.upgrade.v1_1
     * tool; the true argument runs both quietly.
     */
    private static void deleteDbFiles(File dbDir) {
        log.info("Cleaning project db " + dbDir);
        DeleteDbFiles.execute(dbDir.getAbsolutePath(), "proj", true);
        try {
            org.h2.upgrade.v1_1.tools.DeleteDbFiles.execute(dbDir.getAbsolutePath(), "proj", true);
        } catch (SQLException e) {
            throw new RuntimeException("Failed to delete - " + e.getMessage(), e);
        }
    }

    /**
     * Wraps a fresh pool in a new gate; reached only from openDataSource, directly or through
     * cleanAndCreateDataSource.
     */
    private static DataSource createDataSource(File dbDir, boolean tryRecover)  {
        DataSource source = initDataSource(dbDir, tryRecover);
        return new OnlineGateDataSource(source);
    }

    /**
     * SneakyThrows lets the checked SQLException escape without a throws clause.
     */
    @SneakyThrows
    private static DataSource initDataSource(File dbDir, boolean throwOnVerError) {
        log.debug("Initializing local proj data source " + dbDir);
        JdbcConnectionPool source = ConnectionPoolFactory.createPool(dbDir, "proj");

        log.debug("Checking db version.");
        SchemaUpgrader upgrader = new SchemaUpgrader("PROJ", "PUBLIC",
                "res/db/upgrades/proj/", source);

        // version 0 means the database has no schema yet
        boolean initDatabase = upgrader.getVersion() == 0;
        // When the caller requires an existing project, a schema-less database is disposed and
        // rejected. Otherwise the schema is upgraded, and an empty database is also seeded with
        // the default project properties.
        if (throwOnVerError && initDatabase) {
            source.dispose();
            throw new SQLException(Messages.getString("err.fileinvalid.text"));
        }
        upgrader.upgrade();
        if (initDatabase)
            initDefaultValues(source);
        return source;
    }

    private static void initDefaultValues(DataSource datasource) {
        log.debug("Initializing proj default values");
        // Locks ProjectProperties.class around the write, so it cannot interleave with other code
        // synchronized on that class.
        synchronized (ProjectProperties.class) {
            ProjectProperties.persistToDatabase(datasource);
        }
    }

    /**
     * Returns a gated data source for projectDir. If leftover database files exist and tryReplay
     * is set, it reopens them and reports the recovery. In every other case, including a failed
     * recovery, it deletes the files and creates a fresh blank database.
     */
    public static DataSource openDataSource(boolean tryReplay, License appLicense) {
		File dbDir = projectDir;
		File h2File = new File(dbDir, "proj.h2.db");
		File dataFile = new File(dbDir, "proj.data.db");

		/*
		 * if it doesn't exist we're good to go
		 */
		boolean projectExists = h2File.exists() || dataFile.exists() || new File(dbDir, "proj.mv.db").exists();

		// Any one of proj.h2.db, proj.data.db or proj.mv.db counts as leftover files.
		if (projectExists) {
			log.debug(projectDir + " already exists");
			if (tryReplay) {
				try {
					log.debug("Recovering...");
                    DataSource ds = SwingTasks.runInWorkerBusy(()->
                        createDataSource(projectDir, true));
					log.debug("Recovery ok");
					JOptionPane.showMessageDialog(ThreadTimeline.frame,
							Messages.getString("dlg.saveload.recoveryok.text"),
							Messages.getString("dlg.saveload.recoveryok.title"), JOptionPane.INFORMATION_MESSAGE);
					return ds;
				} catch (Exception e1) {
					log.warn("Recovery failed - " + e1.getMessage(), e1);
					JOptionPane.showMessageDialog(ThreadTimeline.frame,
							Messages.getString("err.recoveryfailed.text"),
							Messages.getString("err.recoveryfailed.title"), JOptionPane.WARNING_MESSAGE);
				}
            } else {
                log.debug("Skipping recovery");
            }
        }
        // Reached when there are no files, when recovery is skipped, or when recovery fails.
        return cleanAndCreateDataSource(projectDir, appLicense);
    }

	/**
	 * Tries proj1, proj2 and so on under the database path until a dir.lock can be acquired, so
	 * concurrent instances each get their own directory. With testLockOnly false, the first locked
	 * directory throws DatabaseLockedException. With testLockOnly true, a locked proj1 moves on to
	 * proj2, and so on.
	 */
	@SneakyThrows
	public static void findProjectDir(boolean testLockOnly) {
		boolean found = false;
		int dirIndex = 1;
		while (!found) {
			projectDir = new File(DataPaths.getDatabasePath(), "proj" + dirIndex);
			log.debug("Using project dir " + projectDir);
			dirLock = new FileLocker(new File(projectDir, "dir.lock"));
			try {
				dirLock.acquire();
				found = true;
			} catch (IOException e) {
                if (!testLockOnly) {
                    throw new DatabaseLockedException();
                } else {
                    log.debug("Already in use, trying next");
                }
            }
            // dirIndex advances even after success; only the loop condition stops the search.
            dirIndex++;
        }
    }

    /**
     * Checks only the .h2.db and .data.db names, unlike the inline check in openDataSource, which
     * also accepts .mv.db.
     */
    private static boolean projectExists(File dbDir) {
        File h2File = new File(dbDir, "proj.h2.db");
        File dataFile = new File(dbDir, "proj.data.db");
        return h2File.exists() || dataFile.exists();
    }

    /**
     * Wipes any files and builds a new gated source in a busy worker. RuntimeExceptions pass
     * through unchanged and checked ones are wrapped.
     */
    private static DataSource cleanAndCreateDataSource(File dbDir, License licence) {
        try {
            return SwingTasks.runInWorkerBusy(()->{
                deleteDbFiles(dbDir);
                return createDataSource(dbDir, false);
            });
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
