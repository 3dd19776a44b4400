/*
 * Runs on the flush thread as a LogDaemon, turning drained process lists, open-table snapshots and
 * item value records into rows for the DAOs and writers. storeProcessList feeds the QueryTracker
 * and turns its completed batches into slow-query counts held in pendingSlowQueries. The next
 * storeItemValues call saves those counts together with its own records. storeItemValues also
 * widens recordedRange, which RecordingWorker reads from another thread, and onStart and onStop
 * clear the tracker and this state between recordings.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Daemon that saves queued data through the DAOs and keeps recordedRange, the date range covered by
 * the stored item values.
 */
public class DataStorer extends LogDaemon
{
    public static DataStorer instance;
    /**
     * Set by RecordingWorker from the snapshot interval; storeProcessList uses it as a divisor, so
     * it must be nonzero before process lists arrive.
     */
    public  long sampleModulus;
    /**
     * Slow-query records waiting to be saved with the next item value batch.
     */
    private List pendingSlowQueries;
    /**
     * Volatile because RecordingWorker reads it on its own thread to publish progress; each update
     * replaces the object rather than changing it.
     */
    public volatile DateRange recordedRange;

    private DataStorer( )
    {
        super();

        this.pendingSlowQueries = new ArrayList( );
        this.recordedRange = DateRange.EMPTY;
    }

    private void setSampleModulus(final long sampleModulus)
    {
        this.sampleModulus = sampleModulus;
    }

    private long getSampleModulus()
    {
        return this.sampleModulus;
    }

    @Override
    public final void storeItemValues( final ItemValuePairData customItemDataRecord )
    {
        this.logger.debug( "Storing item value pair data " + customItemDataRecord);
        final DateBounds boundaries = new DateBounds();

        final List<DiagnosticQueries> batchRecords = new ArrayList<DiagnosticQueries>();

        MetricValue metricValue;

        // Plain values are stored as they are; zero values produce no row and do not widen the
        // range.
        for (final MetricValue value : (List<MetricValue>) customItemDataRecord.values  ) {
           if ((metricValue = value).value != 0)
           {
              // A name not seen before is inserted, e.g. "User <name> threads connected".
              final NamedCustomItem namedRef = (NamedCustomItem) CustomItemDao.INSTANCE.getOrInsert(metricValue.key);

              final DiagnosticQueries batchRecord = new DiagnosticQueries( namedRef.item, metricValue.value, customItemDataRecord.date);
              batchRecords.add( batchRecord);

              boundaries.extend( customItemDataRecord.date);
           }
        }
        for (final MetricValue value : (List<MetricValue>) customItemDataRecord.labels) {
           if ((metricValue = value).value != 0)
           {
              // Label values are scaled by 1000 over the record id; for example, value 5 with id
              // 2000 gives 2.5.
              final double v = metricValue.value * 1000.0 / customItemDataRecord.id;
              final NamedCustomItem namedRef = (NamedCustomItem) CustomItemDao.INSTANCE.getOrInsert(metricValue.key);

              final DiagnosticQueries batchRecord = new DiagnosticQueries( namedRef.item, v, customItemDataRecord.date);
              batchRecords.add( batchRecord);

              boundaries.extend( customItemDataRecord.date);
           }
        }

        // Pending slow-query counts ride along in this save and are cleared so each is saved once,
        // even when no value of this record was nonzero.
        batchRecords.addAll( this.pendingSlowQueries);
        this.pendingSlowQueries.clear();
        CustomItemDao.INSTANCE.saveItems( batchRecords);

        // Merging in the previous range means the range only ever grows during a recording.
        if (!this.recordedRange.equals( DateRange.EMPTY)) {
           boundaries.extend( this.recordedRange.start);
           boundaries.extend( this.recordedRange.end);
        }

        // With no nonzero value and an empty previous range, nothing has extended the bounds
        // and the range stays empty.
        if (boundaries.latest != null && boundaries.earliest != null)
           this.recordedRange = new DateRange( boundaries.earliest, boundaries.latest);
    }

    @Override
    public final void storeOpenTables( final OpenTableSnapshotData openTableSnapshot)
    {
        this.logger.debug( "Storing open table snapshot " + openTableSnapshot);

        final DateBounds   boundaries;
        final List batchRecords;

        boundaries = new DateBounds();
        batchRecords = new ArrayList();

        // One row per table name, with the value narrowed to float and the snapshot timestamp
        // shared by all rows.
        for ( final MetricValue metricValue : (List<MetricValue>) openTableSnapshot.rows )
        {
            final TableRef tableRef;

            tableRef = (TableRef) TableTable.INSTANCE.getOrInsert( metricValue.key );

            batchRecords.add( new BrowserLauncher( tableRef.id, (float) metricValue.value, openTableSnapshot.timestamp));
            boundaries.extend( openTableSnapshot.timestamp);
        }
        SnapshotWriter.writeBatches( batchRecords);
    }

    @Override
    public final void storeProcessList(List dataRows)
    {
       logger.debug("Storing process list items (" + dataRows.size() + ")");

       final List processRecords;

       // Records are converted once, and the same list is both saved and passed to the tracker.
       processRecords = toProcessRecords( dataRows);
       filterAndStoreProcesses( processRecords);

       // The tracker is fed every record, including those that filterAndStoreProcesses leaves
       // unsaved.
       QueryTracker.INSTANCE.processEvents( processRecords);

       final CustomItem customItem = ((NamedCustomItem) CustomItemDao.INSTANCE.getOrInsert( "Slow_queries_running")).item;

       for ( final DiagnosticQueries completedBatch : (List<DiagnosticQueries>) QueryTracker.INSTANCE.completedBatches )
       {
          // Only batches whose time in milliseconds is a multiple of sampleModulus are kept; with
          // 5000, a batch at ...10000 is kept and one at ...12500 is not.
          if ((completedBatch.sampledAt.getTime() % this.sampleModulus) == 0)
          {
             final DiagnosticQueries slowQueriesRecord = new DiagnosticQueries( customItem, completedBatch.totalSize, completedBatch.sampledAt );
             this.pendingSlowQueries.add( slowQueriesRecord);
          }
       }
       // Clearing here means each completed batch is considered once.
       QueryTracker.INSTANCE.completedBatches.clear();
    }

    /**
     * Saves the records except those of the Sleep command, those with empty info and those whose
     * info starts with the ignore marker. A null info passes all three checks and is saved.
     */
    private static void filterAndStoreProcesses( final List records )
    {
       DateBounds boundaries;
       List       acceptedRecords;
       CommandId sleepType;

       boundaries = new DateBounds();

       acceptedRecords = new ArrayList( );
       // Looked up once per call; getOrInsert creates the Sleep command entry if it does not exist
       // yet.
       sleepType = getSleepType( );

       for ( final TrackedQuery processRecord : (List<TrackedQuery>)records )
       {
          if (!processRecord.commandRef.equals( sleepType) && !"".equals( processRecord.info ) )
          {
             if (processRecord.info != null && processRecord.info.startsWith( "/*jp-ignore" ) )
             {
                continue;
             }
             acceptedRecords.add( processRecord);

             boundaries.extend( processRecord.eventDate );
          }
       }
       LogItemWriter.saveAll( acceptedRecords);
    }

    private static CommandId getSleepType( )
    {
       final CommandEntry userCommand;

       userCommand = (CommandEntry) CommandDao.INSTANCE.getOrInsert( "Sleep");

       return userCommand.id;
    }

    private static List toProcessRecords( final List processList )
    {
        final List processRecords;

        processRecords = new ArrayList();

        for ( final ProcessListItem process : (List<ProcessListItem>)processList )
        {
            processRecords.add( TrackedQuery.fromRecord( process ) );
        }

        return processRecords;
    }

    @Override
    protected final void flush( )
    {}

    private DateRange getRecordedRange( )
    {
        return this.recordedRange;
    }

    /**
     * Requires bounds that something has extended; with empty bounds and an empty range the
     * assertion fails when assertions are enabled.
     */
    private void mergeRecordedRange( final DateBounds bounds )
    {
       if (!this.recordedRange.equals( DateRange.EMPTY))
       {
          bounds.extend( this.recordedRange.start);
          bounds.extend( this.recordedRange.end);
       }
       assert bounds.latest != null && bounds.earliest != null;

       this.recordedRange = new DateRange( bounds.earliest, bounds.latest);
    }

    @Override
    protected final void onStop( )
    {
       final QueryTracker queryTracker;

       queryTracker = QueryTracker.INSTANCE;
       // Clears all tracker state and the recorded range, so no data carries over from one recording
       // to the next.
       queryTracker.entriesById.clear();
       queryTracker.trackers.clear();
       queryTracker.completedBatches.clear();
       queryTracker.lastBatchDate = null;

       this.pendingSlowQueries.clear();
       this.recordedRange = DateRange.EMPTY;
    }

    @Override
    public final void onStart( )
    {
       // Called by RecordingWorker before the daemon threads start, so this reset does not race
       // with the flush thread.
       this.onStop();
    }

    static
    {
       // Created once when the class initializes; every recording reuses this instance.
       DataStorer.instance = new DataStorer( );
       
    }
}
