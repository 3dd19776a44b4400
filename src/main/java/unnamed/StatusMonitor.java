/*
 * Samples a MySQL-compatible server on a fixed clock from one thread and turns the samples into
 * periodic snapshots. run() moves the state from IDLE to STARTING and retries the connection until
 * it is up. pollLoop then reads the process list and open tables on every sample slot, and reads
 * global status only on the first slot of each snapshot. At each snapshot boundary, flushSnapshot
 * derives percentages and thread counts and hands the data to DataQueue.instance. A
 * DatabaseException during polling leads to RECOVERING and a reconnect. Before run() starts, the
 * caller must set settings, startLatch, stopLatch and the two static intervals. Setting the state
 * to CANCELED from outside, or interrupting the thread while it sleeps, ends the run.
 */
package unnamed;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public final class StatusMonitor implements Runnable {
	public volatile ConnectionProfile settings;
	/**
	 * 2^32, added to a negative counter delta to undo a 32-bit wrap; for example, a previous value
	 * of 4294967290 and a new value of 10 give -4294967280 + 4294967296 = 16.
	 */
	private static final long COUNTER_WRAP = 0x100000000L;
	/**
	 * Handed to every new ProcessListReader in connectAndInitialize as its maxInfoBytes.
	 */
	private static final int MAX_INFO_BYTES = 0x100000;
	/**
	 * Milliseconds between polls, shared by every instance; compared against
	 * System.currentTimeMillis() values.
	 */
	public static volatile long sampleInterval;
	/**
	 * Milliseconds per snapshot; alignedSnapshotTime requires it to be an exact multiple of
	 * sampleInterval.
	 */
	public static volatile long snapshotInterval;
	private final Logger log = Logger.getLogger(getClass());
	/**
	 * Holds the records of every poll since the last flush, not just the latest one, because it is
	 * cleared only in flushSnapshot and resetState.
	 */
	private final List processList = new ArrayList();
	/**
	 * Holds incremental counter deltas and the profiling costs; these are sent at flush without
	 * being divided.
	 */
	private final MetricRegistry statusValues = new MetricRegistry();
	/**
	 * Holds values that flushSnapshotValues divides by the polls per snapshot, so anything
	 * measured once per snapshot is multiplied by getSnapshotRatio when it is added.
	 */
	private final MetricRegistry derivedValues = new MetricRegistry();
	private final MetricRegistry openTableCounts = new MetricRegistry();
	/**
	 * Written by this thread and read across threads; every loop condition re-reads it, so another
	 * thread can end the work by setting CANCELED.
	 */
	public volatile ConnectionState state = ConnectionState.IDLE;
	private DataSource dataSource;
	private long connectionId;
	/**
	 * Epoch milliseconds of the next sample slot; it advances by sampleInterval whether the slot
	 * was polled or skipped.
	 */
	private long nextPollTime = 0L;
	private long lastFlushTime = 0L;
	private long nextFlushTime = 0L;
	public volatile long startTime = 0L;
	public volatile Date lastSkippedPollDate = null;
	/**
	 * Latest measured ping round trip in milliseconds, refreshed every 30 polls and subtracted
	 * from each query cost.
	 */
	private long pingTime = 0L;
	private int pollCount = 0;
	private VersionNumber serverVersion;
	public volatile CountDownLatch startLatch;
	public volatile CountDownLatch stopLatch;
	/**
	 * Raw counter value per variable from the previous status read; the first read of a name only
	 * stores a baseline and yields no delta.
	 */
	private final HashMap lastIncrementalValues = new HashMap();
	private final HashMap statusVarTypes = new HashMap();
	/**
	 * Replaced with a fresh copy after each poll, so readers on other threads see a list that this
	 * thread never modifies afterward.
	 */
	public final AtomicReference snapshotProcesses = new AtomicReference(Collections.emptyList());
	/**
	 * Last good value of each percentage, reused when a new ratio comes out NaN.
	 */
	private double fullScanPercent = 0.0;
	private double innodbHitPercent = 0.0;
	private double myisamHitPercent = 0.0;
	private double qcacheHitPercent = 0.0;
	private double tempDiskPercent = 0.0;
	private ProcessListReader processListReader;

	private void setSettings(ConnectionProfile settings) {
		this.settings = settings;
	}

	private Date getLastSkippedPollDate() {
		return lastSkippedPollDate;
	}

	/**
	 * Only STARTING, RUNNING and RECOVERING are moved to CANCELED; IDLE is left alone.
	 */
	private void cancelIfActive() {
		if (ConnectionState.RUNNING.equals(state) || ConnectionState.RECOVERING.equals(state) || ConnectionState.STARTING.equals(state)) {
			setState(ConnectionState.CANCELED);
		}
	}

	/**
	 * Logs only on a real change, so repeated calls with the same state stay quiet.
	 */
	public final void setState(ConnectionState state) {
		if (this.state != state) {
			this.state = state;
			log.info(this.state.toString());
		}
	}

	/**
	 * Returns the first multiple of snapshotInterval that is strictly after now; for example, now
	 * = 125000 and snapshot = 60000 give time = 185000 and 185000 - 5000 = 180000. A
	 * sampleInterval of zero makes the modulo throw ArithmeticException.
	 */
	private static long alignedSnapshotTime() {
		if (snapshotInterval % sampleInterval != 0L) {
			throw new RuntimeException("Snapshot interval (" + snapshotInterval + ")must be a factor of sample interval (" + sampleInterval + ")! Check settings.");
		}
		long time = System.currentTimeMillis() + snapshotInterval;
		return time - time % snapshotInterval;
	}

	/**
	 * Keys the enabled variables by name, so a later entry with the same name replaces an earlier
	 * one.
	 */
	private void loadStatusVarTypes() {
		for (Object var : Database.getStatusVarEnabledDao().getEnabledStatusVars()) {
			final StatusVariable variable = (StatusVariable) var;
			statusVarTypes.put(variable.name, variable);
		}

		// Threads_running is counted from the process list instead.
		statusVarTypes.remove("Threads_running");
	}

	@Override
	public final void run() {
		// Only an IDLE monitor starts; otherwise run() returns without counting down either latch.
		if (!state.equals(ConnectionState.IDLE)) {
			return;
		}
		setState(ConnectionState.STARTING);
		// Counted down after STARTING is set, so a caller waiting on startLatch sees a non-IDLE
		// state.
		startLatch.countDown();

		try {
			connectAndPoll();
		} finally {
			// Also after an exception, so a stop waiting on stopLatch ends.
			// --- Cleanup --- //
			resetState();
			// The connection is closed before IDLE is published, so a new run() does not start
			// while the old data source is still open.
			closeDataSource();
			setState(ConnectionState.IDLE);
			stopLatch.countDown();
		}
	}

	/**
	 * A first retry loop runs while the state is STARTING, then a main loop runs while it is
	 * RUNNING. enterRecovery puts the state back to RUNNING on success, which lets pollLoop
	 * resume; CANCELED or IDLE ends the method.
	 */
	private void connectAndPoll() {
		/// --- Initial Connect to MySQL --- ///
		final long[] delays = {0L, 100L, 1000L, 5000L};
		int i = 0;

		while (this.state.equals(ConnectionState.STARTING)) {
			final long delay = delays[i];
			if (i < delays.length - 1) {
				i++;
			}
			if (delay > 0) {
				this.log.debug("Waiting for " + delay + " ms before trying to start");
				sleepUntil(System.currentTimeMillis() + delay);
				if (this.state.equals(ConnectionState.CANCELED)) {
					break;
				}
			}
			try {
				openConnection();
				log.info("Connected successfully.");
				connectAndInitialize();
				// A cancel that lands during initialization must not be overwritten by RUNNING.
				if (!this.state.equals(ConnectionState.CANCELED)) {
					setState(ConnectionState.RUNNING);
				}
				break;
			} catch (DatabaseException e) {
				log.info("Failed to connect: " + e.getMessage());
			}
		}

		/// --- Main Loop --- ///
		while (this.state.equals(ConnectionState.RUNNING)) {
			try {
				pollLoop();
			} catch (DatabaseException e) {
				// enterRecovery returns either with RUNNING, which repeats this loop, or with any
				// other state, which ends it.
				enterRecovery(e);
			}
		}
	}

	/**
	 * Keeps the slot clock: sample slots fall every sampleInterval from the aligned start, and a
	 * snapshot is flushed once nextPollTime reaches nextFlushTime. For example, with 5000 and
	 * 60000, slots at T through T+55000 make 12 polls; nextPollTime then reaches T+60000 and the
	 * snapshot dated T is flushed.
	 */
	private void pollLoop() {
		int pollsSinceFlush = 0;
		// Starts at 0 so the first late slot logs right away; after that, warnings are spaced at
		// least five minutes apart.
		long lastLogWarnTime = 0L;

		while (this.state.equals(ConnectionState.RUNNING)) {
			// Are we falling behind polling?
			if (System.currentTimeMillis() <= this.nextPollTime) {
				sleepUntil(this.nextPollTime);
				if (!this.state.equals(ConnectionState.RUNNING)) {
					return;
				}

				// Record polling statistics; global status only on the first poll of a snapshot.
				//
				final Date pollTime = new Date(this.nextPollTime);
				// pollsSinceFlush counts skipped slots too, so if the first slot of a snapshot is
				// skipped, that snapshot gets no global status read. After the poll,
				// snapshotProcesses takes a copy of everything gathered so far in this snapshot.
				pollOnce(pollTime, pollsSinceFlush == 0);

				// Save state.
				this.snapshotProcesses.set(new ArrayList(this.processList));

			} else {
				// 5 minutes
				final long LOG_WARN_WAIT_TIME = 5 * 60 * 1000L;
				if (lastLogWarnTime + LOG_WARN_WAIT_TIME < System.currentTimeMillis()) {
					log.warn("Running behind, skipping polling, Is the db slow? Try longer polling interval. Stalled for " + ((System.currentTimeMillis() - this.nextPollTime) / 1000L) + " seconds.");
					lastLogWarnTime = System.currentTimeMillis();
				}
				// Set only for a skipped slot: it feeds the slow-polling warning (RecordingWorker).
				this.lastSkippedPollDate = new Date();
			}

			// Schedule next polling time.
			//
			this.nextPollTime += sampleInterval;
			// Moves to the next slot even after a skip, which keeps every slot aligned to the
			// original grid.
			pollsSinceFlush++;

			if (this.nextPollTime >= this.nextFlushTime) {
				Date date = new Date(this.lastFlushTime);
				// The snapshot is dated by the start of its window (lastFlushTime), not by the
				// time of the flush.
				flushSnapshot(date);

				this.lastFlushTime = this.nextFlushTime;
				this.nextFlushTime += snapshotInterval;
				pollsSinceFlush = 0;
			}
		}
	}

	/**
	 * resetState clears statusVarTypes, so it must run before loadStatusVarTypes. The connection
	 * id lets collectProcess leave out the monitor's own session, and serverVersion controls
	 * whether open tables are read.
	 */
	private void connectAndInitialize() {
		processListReader = new ProcessListReader();
		processListReader.maxInfoBytes = MAX_INFO_BYTES;
		processListReader.infoTruncated = false;

		resetState();
		loadStatusVarTypes();
		connectionId = new ThreadIdFetcher().fetchThreadId(dataSource);
		serverVersion = new VersionNumber(new MariaDbSession(dataSource).queryForObject("SELECT VERSION()").toString());

		// Puts the first poll and the first snapshot window on the next snapshot boundary.
		nextPollTime = alignedSnapshotTime();
		lastFlushTime = nextPollTime;
		nextFlushTime = nextPollTime + snapshotInterval;
		startTime = System.currentTimeMillis();
	}

	/**
	 * Clears every accumulator, including lastIncrementalValues; as a result, the first status
	 * read after a reconnect only sets baselines.
	 */
	private void resetState() {
		derivedValues.metrics.clear();
		statusValues.metrics.clear();
		// Resets the shared singleton queue on each (re)connect and again during shutdown cleanup.
		DataQueue.instance.reset();
		openTableCounts.metrics.clear();
		lastIncrementalValues.clear();
		processList.clear();
		statusVarTypes.clear();
		fullScanPercent = 0.0;
		innodbHitPercent = 0.0;
		myisamHitPercent = 0.0;
		qcacheHitPercent = 0.0;
		tempDiskPercent = 0.0;
		pingTime = 0L;
		pollCount = 0;
		lastSkippedPollDate = null;
		snapshotProcesses.set(Collections.emptyList());
	}

	private int getUptimeSeconds() {
		// Reports zero in IDLE and STARTING, where startTime may be stale or unset.
		if (!(this.state.equals(ConnectionState.RUNNING) || this.state.equals(ConnectionState.RECOVERING) || this.state.equals(ConnectionState.CANCELED))) {
			return 0;
		}
		return (int) ((System.currentTimeMillis() - this.startTime) / 1000L);
	}

	/// ---------------------------------------- ///
	///            Support Methods               ///
	/// ---------------------------------------- ///

	private void connectWithRetry() {
		// Repeats the STARTING retry loop of connectAndPoll (0, 100, 1000, then 5000 ms) but
		// returns instead of breaking.
		final long[] delays = {0L, 100L, 1000L, 5000L};
		int i = 0;
		while (this.state.equals(ConnectionState.STARTING)) {
			final long delay = delays[i];
			if (i < delays.length - 1) {
				i++;
			}
			if (delay > 0L) {
				this.log.debug("Waiting for " + delay + " ms before trying to start");
				sleepUntil(System.currentTimeMillis() + delay);
				if (this.state.equals(ConnectionState.CANCELED)) {
					return;
				}
			}
			try {
				openConnection();
				log.info("Connected successfully.");
				connectAndInitialize();
				if (this.state.equals(ConnectionState.CANCELED)) {
					return;
				}
				setState(ConnectionState.RUNNING);
				return;
			} catch (DatabaseException e) {
				log.info("Failed to connect: " + e.getMessage());
			}
		}
	}

	private void enterRecovery(final DatabaseException originalException) {
		// The exception's cause is cast to SQLException so it can be logged with the message.
		log.warn("Error, entering recovery state: " + originalException.getMessage(), (SQLException) originalException.getCause());
		setState(ConnectionState.RECOVERING);

		// Unlike the initial connect, recovery always waits at least 100 ms before its first
		// attempt; the wait then grows to 1000 and stays at 5000.
		final long[] delays = {100L, 1000L, 5000L};
		int i = 0;
		// Ends when a reconnect succeeds, or when another thread moves the state out of
		// RECOVERING.
		while (this.state.equals(ConnectionState.RECOVERING)) {
			final long delay = delays[i];
			if (i < delays.length - 1) {
				i++;
			}
			this.log.debug("Waiting for " + delay + " ms before trying to reconnect");
			sleepUntil(System.currentTimeMillis() + delay);
			if (this.state.equals(ConnectionState.CANCELED)) {
				return;
			}
			try {
				openConnection();
				log.info("Reconnected successfully.");
				connectAndInitialize();
				if (this.state.equals(ConnectionState.CANCELED)) {
					return;
				}
				setState(ConnectionState.RUNNING);
				return;
			} catch (DatabaseException retryException) {
				log.info("Failed to reconnect: " + retryException.getMessage());
			}
		}
	}

	private void openConnection() {
		// The previous source is closed and nulled first, so a failed build leaves no stale
		// reference.
		closeDataSource();
		// Open a new data source.
		this.dataSource = ConnectionFactory.buildConnection(this.settings, null);
		// The ping makes an unreachable server fail here, inside the callers' retry catch, and not
		// later during polling.
		new MariaDbSession(this.dataSource).ping();
	}

	/**
	 * Sleeps in pieces and rechecks the remaining time and the state after each piece, so a cancel
	 * takes effect before the target time. An interrupt is turned into CANCELED.
	 */
	private void sleepUntil(final long sleepUpTo) {
		long timeToSleep = sleepUpTo - System.currentTimeMillis();
		while (timeToSleep > 0L) {
			try {
				Thread.sleep(timeToSleep % 1000L);
			} catch (InterruptedException e) {
				this.log.info("Interrupted " + e.getMessage(), e);
				setState(ConnectionState.CANCELED);
				return;
			}
			timeToSleep = sleepUpTo - System.currentTimeMillis();
			if (this.state.equals(ConnectionState.CANCELED)) {
				return;
			}
		}
	}

	/**
	 * Times each query with wall-clock milliseconds, including the network round trip;
	 * measureCostOfPollingAndPinging later subtracts the ping time. A status read that is skipped
	 * costs 0.
	 */
	private void pollOnce(final Date pollTime, final boolean alsoGetStatus) {
		long processListCost;
		long openTablesCost;
		long globalStatusCost;

		// Get process list.
		final long leftTime = System.currentTimeMillis();
		// The reader calls collectProcess once per row, so processList grows during this call.
		this.processListReader.queryProcessList(this.dataSource, this::collectProcess, pollTime);
		final long rightTime = System.currentTimeMillis();
		processListCost = rightTime - leftTime;

		// Get open tables.
		final long leftTime2 = System.currentTimeMillis();
		collectOpenTables(pollTime);
		final long rightTime2 = System.currentTimeMillis();
		openTablesCost = rightTime2 - leftTime2;

		// Get status variables.
		globalStatusCost = 0;
		if (alsoGetStatus) {
			final long leftTime3 = System.currentTimeMillis();
			collectGlobalStatus(pollTime);
			final long rightTime3 = System.currentTimeMillis();
			globalStatusCost = rightTime3 - leftTime3;
		}

		measureCostOfPollingAndPinging(processListCost, openTablesCost, globalStatusCost);
	}

	private void measurePingTime() {
		this.pollCount += 1;
		// True on polls 1, 31, 61 and so on, so the ping is measured on the first poll and then
		// every 30th.
		if (this.pollCount % 30 == 1) {
			// Measure the round-trip time for pinging the server.
			final long leftTime = System.currentTimeMillis();
			new MariaDbSession(this.dataSource).ping();
			final long rightTime = System.currentTimeMillis();
			this.pingTime = rightTime - leftTime;
			this.log.debug("Ping time is " + this.pingTime + " ms");
		}
	}

	private void collectProcessList(final Date pollTime) {
		this.processListReader.queryProcessList(this.dataSource, this::collectProcess, pollTime);
	}

	private void collectProcess(ProcessListItem record) {
		// Leaves out the monitor's own connection, so its SHOW queries never count as server
		// activity.
		if (record.threadId == this.connectionId) {
			return;
		}
		this.processList.add(record);
	}

	/**
	 * Skips servers that compare below 4.0.0. Only rows with In_use above zero are added, under a
	 * "db.table" key, on every poll; flushOpenTables then divides by the polls per snapshot.
	 */
	private void collectOpenTables(final Date pollDate) {
		if (this.serverVersion.compareWith("4.0.0") < 0) {
			return;
		}
		// Collect the number of open tables.
		new JdbcTemplate(this.dataSource).query("SHOW OPEN TABLES", (rs, rowNum) -> {
			final int inUse;
			if ((inUse = rs.getInt("In_use")) > 0) {
				final String db;
				final String table;
				db = rs.getString("Database");
				table = rs.getString("Table");
				log.debug("Open table: " + db + "." + table + ", count=" + inUse);
				final String key = db + "." + table;
				this.openTableCounts.addValue(key, inUse);
			}
		}, new Object[0]);
	}

	private void recordOpenTable(final String db, final String table, final int count) {
		log.debug("Open table: " + db + "." + table + ", count=" + count);
		final String key = db + "." + table;
		this.openTableCounts.addValue(key, count);
	}

	/**
	 * Polls per snapshot as a double; for example, 60000 / 5000 = 12.0.
	 */
	private static double getSnapshotRatio() {
		return (double) StatusMonitor.snapshotInterval / (double) StatusMonitor.sampleInterval;
	}

	private void collectGlobalStatus(final Date pollDate) {
		// The executable comment makes servers from 5.0.2 on read GLOBAL status. Names not in
		// statusVarTypes are ignored.
		final double snapshotRatio = getSnapshotRatio();

		// Collect all global status vars.
		//
		new JdbcTemplate(this.dataSource).query("SHOW /*!50002 GLOBAL */ STATUS", (rs, rowNum) -> {
			final String name = rs.getString("Variable_name");
			final String value = rs.getString("Value");

			if (this.statusVarTypes.containsKey(name)) {
				final StatusVariable var = (StatusVariable) this.statusVarTypes.get(name);
				if (var.kind.equals(VariableKind.ABSOLUTE)) {
					// Read once per snapshot and multiplied by the ratio, so the divide at flush
					// brings it back to the measured value (for example, 40 × 12 / 12 = 40).
					this.derivedValues.addValue(name, Double.parseDouble(value) * snapshotRatio);

				} else if (var.kind.equals(VariableKind.INCREMENTAL)) {
					final Long longValue = Long.parseLong(value);
					if (this.lastIncrementalValues.containsKey(name)) {
						final long delta = longValue - (long) this.lastIncrementalValues.get(name);
						// Handle wrap around of the server counter.
						if (delta < 0L) {
							// A negative delta is read as one wrap of a 32-bit server counter.
							this.statusValues.addValue(name, (delta + COUNTER_WRAP));
						} else {
							this.statusValues.addValue(name, delta);
						}
					}
					// The baseline is updated after the delta, so the next snapshot measures only
					// its own interval.
					this.lastIncrementalValues.put(name, longValue);

				} else {
					this.log.warn("Ignoring status var " + name + ", bad snapshotType " + var.kind);
				}
			}
		}, new Object[0]);
	}

	/**
	 * Applies the same per-row rules as the lambda in collectGlobalStatus to one name/value pair.
	 */
	private void recordStatusVariable(final String name, final String value, final double snapshotRatio) {
		if (this.statusVarTypes.containsKey(name)) {
			final StatusVariable var = (StatusVariable) this.statusVarTypes.get(name);
			if (var.kind.equals(VariableKind.ABSOLUTE)) {
				this.derivedValues.addValue(name, Double.parseDouble(value) * snapshotRatio);
				return;
			}
			if (var.kind.equals(VariableKind.INCREMENTAL)) {
				final Long longValue = Long.parseLong(value);
				if (this.lastIncrementalValues.containsKey(name)) {
					final long previous = (Long) this.lastIncrementalValues.get(name);
					long delta = longValue - previous;
					// Handle wrap around of the server counter.
					if (delta < 0L) {
						delta += COUNTER_WRAP;
					}
					this.statusValues.addValue(name, delta);
				}
				this.lastIncrementalValues.put(name, longValue);
				return;
			}
			this.log.warn("Ignoring status var " + name + ", bad snapshotType " + var.kind);
		}
	}

	/**
	 * The order matters: percentages and thread counts must be added to derivedValues before
	 * flushSnapshotValues divides and sends it. The percentages come from the per-snapshot deltas
	 * in statusValues.
	 */
	private void flushSnapshot(final Date pollTime) {
		log.debug("Flushing snapshot.");

		// Derived percentages, scaled by the snapshot ratio.
		//
		double percentage;
		// Each ratio is multiplied by the snapshot ratio and 100 to offset the later divide. For
		// example, 300 hits and 100 inserts give 0.75 × 12 × 100 = 900, which becomes 75 after
		// division by 12. A 0/0 result is NaN and falls back to the previous value.
		double snapshotRatio;

		/// ---------------------------------------- ///
		///           QCache HitRate                 ///
		/// ---------------------------------------- ///
		percentage = this.statusValues.getValue("Qcache_hits") / (this.statusValues.getValue("Qcache_inserts") + this.statusValues.getValue("Qcache_hits"));
		snapshotRatio = getSnapshotRatio();
		percentage = percentage * snapshotRatio * 100.0;
		if (Double.isNaN(percentage)) {
			percentage = this.qcacheHitPercent;
		}
		this.derivedValues.addValue("QCache hit rate", percentage);
		this.qcacheHitPercent = percentage;

		/// ---------------------------------------- ///
		///           MyISAM hit rate                ///
		/// ---------------------------------------- ///
		percentage = 1.0 - this.statusValues.getValue("Key_reads") / this.statusValues.getValue("Key_read_requests");
		// One minus the share of key reads that missed the cache.
		snapshotRatio = getSnapshotRatio();
		percentage = percentage * snapshotRatio * 100.0;
		if (Double.isNaN(percentage)) {
			percentage = this.myisamHitPercent;
		}
		this.derivedValues.addValue("MyISAM cache hit rate", percentage);
		this.myisamHitPercent = percentage;

		/// ---------------------------------------- ///
		///           Innodb Hit Rate                ///
		/// ---------------------------------------- ///
		percentage = 1.0 - this.statusValues.getValue("Innodb_buffer_pool_reads") / this.statusValues.getValue("Innodb_buffer_pool_read_requests");
		// Buffer pool reads divided by read requests give the miss share, so one minus that is the
		// hit rate.
		snapshotRatio = getSnapshotRatio();
		percentage = percentage * snapshotRatio * 100.0;
		if (Double.isNaN(percentage)) {
			percentage = this.innodbHitPercent;
		}
		this.derivedValues.addValue("Innodb cache hit rate", percentage);
		this.innodbHitPercent = percentage;

		/// ---------------------------------------- ///
		///           Full Table Scans               ///
		/// ---------------------------------------- ///

		final double fullScanReads =
			this.statusValues.getValue("Handler_read_rnd_next")
				+ this.statusValues.getValue("Handler_read_rnd");
		// Full-scan reads as a share of all handler reads counted here; if none moved, the result
		// is 0/0 and the previous value is kept.
		final double total =
			this.statusValues.getValue("Handler_read_rnd_next")
				+ this.statusValues.getValue("Handler_read_rnd")
				+ this.statusValues.getValue("Handler_read_first")
				+ this.statusValues.getValue("Handler_read_next")
				+ this.statusValues.getValue("Handler_read_key")
				+ this.statusValues.getValue("Handler_read_prev");

		percentage = fullScanReads / total * getSnapshotRatio() * 100.0;
		if (Double.isNaN(percentage)) {
			percentage = this.fullScanPercent;
		}
		this.derivedValues.addValue("Full table scans percentage", percentage);
		this.fullScanPercent = percentage;

		/// ---------------------------------------- ///
		///          Temp tables percent             ///
		/// ---------------------------------------- ///
		double tempTables = this.statusValues.getValue("Created_tmp_tables");
		// Share of temporary tables created on disk; with no temporary tables, NaN keeps the
		// previous value.
		double tempDiskTables = this.statusValues.getValue("Created_tmp_disk_tables");
		percentage = tempDiskTables / tempTables * getSnapshotRatio() * 100.0;
		if (Double.isNaN(percentage)) {
			percentage = this.tempDiskPercent;
		}
		this.derivedValues.addValue("Temp tables disk percentage", percentage);
		this.tempDiskPercent = percentage;

		// Save
		flushOpenTables(pollTime);

		// Derive thread counts from the process list, then send it.
		if (!this.processList.isEmpty()) {
			// processList holds the records of every poll in the snapshot, so each count adds up
			// over the polls and the divide in flushSnapshotValues turns it into a per-poll
			// figure. For example, 3 running threads in each of 12 polls give 36 / 12 = 3.
			collectThreadsRunning(this.processList);
			collectUserThreads(this.processList);
			collectSlaveCounts(this.processList);
			collectSlaveLoad(this.processList);
			collectThreadsLocked(this.processList);
			sendProcesses(this.processList);
			this.processList.clear();
		}

		flushSnapshotValues(pollTime);

	}

	/**
	 * Runs the same five calculations that flushSnapshot does inline, each keeping its previous
	 * value on NaN.
	 */
	private void computeDerivedValues() {
		computeQcacheHitRate();
		computeMyisamHitRate();
		computeInnodbHitRate();
		computeFullScanPercentage();
		computeTempDiskPercentage();
	}

	private void computeTempDiskPercentage() {
		final double tempTables = this.statusValues.getValue("Created_tmp_tables");
		double percentage = this.statusValues.getValue("Created_tmp_disk_tables") / tempTables * getSnapshotRatio() * 100.0;
		if (Double.isNaN(percentage)) {
			percentage = this.tempDiskPercent;
		}
		this.derivedValues.addValue("Temp tables disk percentage", percentage);
		this.tempDiskPercent = percentage;
	}

	private void computeFullScanPercentage() {
		final double rndNext = this.statusValues.getValue("Handler_read_rnd_next");
		final double rnd = this.statusValues.getValue("Handler_read_rnd");
		double percentage = (rndNext + rnd) / (rndNext + rnd + this.statusValues.getValue("Handler_read_first")
			+ this.statusValues.getValue("Handler_read_next") + this.statusValues.getValue("Handler_read_key")
			+ this.statusValues.getValue("Handler_read_prev")) * getSnapshotRatio() * 100.0;
		if (Double.isNaN(percentage)) {
			percentage = this.fullScanPercent;
		}
		this.derivedValues.addValue("Full table scans percentage", percentage);
		this.fullScanPercent = percentage;
	}

	private void computeInnodbHitRate() {
		double percentage = (1.0 - this.statusValues.getValue("Innodb_buffer_pool_reads") / this.statusValues.getValue("Innodb_buffer_pool_read_requests")) * getSnapshotRatio() * 100.0;
		if (Double.isNaN(percentage)) {
			percentage = this.innodbHitPercent;
		}
		this.derivedValues.addValue("Innodb cache hit rate", percentage);
		this.innodbHitPercent = percentage;
	}

	private void computeMyisamHitRate() {
		double percentage = (1.0 - this.statusValues.getValue("Key_reads") / this.statusValues.getValue("Key_read_requests")) * getSnapshotRatio() * 100.0;
		if (Double.isNaN(percentage)) {
			percentage = this.myisamHitPercent;
		}
		this.derivedValues.addValue("MyISAM cache hit rate", percentage);
		this.myisamHitPercent = percentage;
	}

	private void computeQcacheHitRate() {
		final double hits = this.statusValues.getValue("Qcache_hits");
		double percentage = hits / (this.statusValues.getValue("Qcache_inserts") + hits) * getSnapshotRatio() * 100.0;
		if (Double.isNaN(percentage)) {
			percentage = this.qcacheHitPercent;
		}
		this.derivedValues.addValue("QCache hit rate", percentage);
		this.qcacheHitPercent = percentage;
	}


	private void flushSnapshotValues(Date pollTime) {
		// Integer division of the two intervals gives the same count as getSnapshotRatio only
		// because alignedSnapshotTime requires an exact multiple.
		for (final Object value : this.derivedValues.metrics.values()) {
			((MetricValue) value).divide(snapshotInterval / sampleInterval);
		}
		// The values are copied into new lists before the registries are cleared below.
		final ItemValuePairData snapshot = new ItemValuePairData(new ArrayList(this.derivedValues.metrics.values()), new ArrayList(this.statusValues.metrics.values()), pollTime, snapshotInterval);
		DataQueue.instance.addItem(snapshot);
		this.derivedValues.metrics.clear();
		this.statusValues.metrics.clear();
	}


	private void flushOpenTables(final Date pollDate) {
		// Turns the open-table totals added up over the snapshot into per-poll figures before
		// sending.
		for (final Object value : this.openTableCounts.metrics.values()) {
			((MetricValue) value).divide(snapshotInterval / sampleInterval);
		}
		final OpenTableSnapshotData openTableSnapshot = new OpenTableSnapshotData(new ArrayList(this.openTableCounts.metrics.values()), pollDate, snapshotInterval);
		DataQueue.instance.addTable(openTableSnapshot);
		this.openTableCounts.metrics.clear();
	}

	/**
	 * Performs the same process-list step as flushSnapshot: it derives the counts, queues each
	 * record and clears the list; an empty list does nothing.
	 */
	private void processProcessList() {
		if (this.processList.isEmpty()) {
			return;
		}
		collectThreadsRunning(this.processList);
		collectUserThreads(this.processList);
		collectSlaveCounts(this.processList);
		collectSlaveLoad(this.processList);
		collectThreadsLocked(this.processList);
		sendProcesses(this.processList);
		this.processList.clear();
	}

	private void measureCostOfPollingAndPinging(final long processListCost, final long openTablesCost, final long globalStatusCost) {
		this.pollCount += 1;
		if (this.pollCount % 30 == 1) {
			// Measure the round-trip time for pinging the server.
			final long leftTime = System.currentTimeMillis();
			new MariaDbSession(this.dataSource).ping();
			final long rightTime = System.currentTimeMillis();
			this.pingTime = rightTime - leftTime;
			this.log.debug("Ping time is " + this.pingTime + " ms");
		}

		// Subtract the ping time.
		final long actualProcessListCost = Math.max(processListCost - this.pingTime, 0L);
		final long actualOpenTabCost = Math.max(openTablesCost - this.pingTime, 0L);
		final long actualGlobalStatusCost = Math.max(globalStatusCost - this.pingTime, 0L);
		final long totalCost = actualProcessListCost + actualOpenTabCost + actualGlobalStatusCost;

		// Record the costs in seconds.
		this.recordDuration("Prof cost proclist (threads)", actualProcessListCost);
		this.recordDuration("Prof cost opentab (threads)", actualOpenTabCost);
		this.recordDuration("Prof cost status (threads)", actualGlobalStatusCost);
		this.recordDuration("Prof cost total (threads)", totalCost);
	}

	private void recordDuration(final String key, final long duration) {
		// Zero durations are not added; the value is converted to seconds and goes into
		// statusValues, which is not divided at flush.
		if (duration > 0L) {
			this.statusValues.addValue(key, duration / 1000.0);
		}
	}

	/**
	 * Adds 1.0 for each dump-command record and for each record that is sending the binlog.
	 */
	private void collectSlaveCounts(final List processlist) {
		for (Object o : processlist) {
			final ProcessListItem process = (ProcessListItem) o;
			if (OpenTableSnapshotData.isDumpCommand(process.command)) {
				this.derivedValues.addValue("Slaves connected", 1.0);
			}
			if (OpenTableSnapshotData.isBinlogSending(process.command, process.state)) {
				this.derivedValues.addValue("Slaves reading", 1.0);
			}
		}
	}

	/**
	 * Adds 100.0 for each matching record; after the divide this becomes the share of polls in
	 * which the thread was busy, for example 6 of 12 polls give 600 / 12 = 50.
	 */
	private void collectSlaveLoad(final List processlist) {
		for (final Object o : processlist) {
			final ProcessListItem process = (ProcessListItem) o;
			if (OpenTableSnapshotData.isRelayQueueing(process.command, process.state)) {
				this.derivedValues.addValue("Slave IO thread load", 100.0);
			}
			if (OpenTableSnapshotData.isConnectWithInfo(process.command, process.info)) {
				this.derivedValues.addValue("Slave SQL thread load", 100.0);
			}
		}
	}

	/**
	 * Stands in for the server's Threads_running, which loadStatusVarTypes removes. Sleeping, dump
	 * and idle connect records are not counted.
	 */
	private void collectThreadsRunning(final List processlist) {
		for (Object o : processlist) {
			final ProcessListItem process = (ProcessListItem) o;
			if ("Sleep".equals(process.command)) {
				continue;
			}
			if (OpenTableSnapshotData.isDumpCommand(process.command)) {
				continue;
			}
			if (OpenTableSnapshotData.isConnect(process.command) && !OpenTableSnapshotData.isConnectWithInfo(process.command, process.info)) {
				continue;
			}
			this.derivedValues.addValue("Threads_running", 1.0);
		}
	}

	private void collectThreadsLocked(final List processlist) {
		for (final Object o : processlist) {
			if (OpenTableSnapshotData.isLockState(((ProcessListItem) o).state)) {
				this.derivedValues.addValue("Threads locked", 1.0);
			}
		}
	}

	/**
	 * Records with an empty user are skipped; "connected" counts every thread of a user, while
	 * "running" leaves out those in Sleep.
	 */
	private void collectUserThreads(final List processlist) {
		for (final Object o : processlist) {
			final ProcessListItem process = (ProcessListItem) o;
			if ("".equals(process.user)) {
				continue;
			}
			this.derivedValues.addValue("User " + process.user + " threads connected", 1.0);
			if ("Sleep".equals(process.command)) {
				continue;
			}
			this.derivedValues.addValue("User " + process.user + " threads running", 1.0);
		}
	}

	private static void sendProcesses(final List processList) {
		// Queues every record gathered during the snapshot, one call per record.
		for (final Object o : processList) {
			DataQueue.instance.addProcess((ProcessListItem) o);
		}
	}

	private void setStartLatch(final CountDownLatch startLatch) {
		this.startLatch = startLatch;
	}

	private void setStopLatch(final CountDownLatch stopLatch) {
		this.stopLatch = stopLatch;
	}

	private void closeDataSource() {
		// Close the old data source if it's open.
		try {
			// Only a DriverDataSource is closed explicitly; other sources are just dropped.
			if (this.dataSource != null && this.dataSource instanceof DriverDataSource) {
				log.info("Closing old ds...");
				((DriverDataSource) this.dataSource).closeConnection();
				log.info("Closed.");
			}
		} catch (final Exception e) {
			log.warn("Failed to close datasource " + e.getMessage(), e);
		} finally {
			// The field is cleared even after a failed close, so openConnection always builds a
			// new source.
			this.dataSource = null;
		}
	}

}
