/*
 * LogDaemon that writes each drained record as one text line to a file instead of storing it. Item
 * values are prefixed with IV, open tables with OT and each process with PL, followed by a tab and
 * the codec's formatted text. Lines build up in a BufferedWriter and reach the file when the
 * daemon calls flush after each drain.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public final class FileLogWriter extends LogDaemon
{
    private SampleLineCodec tableFormatter;
    private StatusLineCodec processFormatter;
    private MultiListLineCodec itemFormatter;
    private BufferedWriter      writer;

    public FileLogWriter(final File file)
    {
        super();
        this.tableFormatter = new SampleLineCodec();
        this.processFormatter = new StatusLineCodec();
        this.itemFormatter = new MultiListLineCodec();
        try
        {
            // FileWriter without the append flag replaces any existing file content.
            this.writer = new BufferedWriter(new FileWriter( file));
        }
        catch ( final IOException ex)
        {
            throw new RuntimeException("Failed to open log file " + file, ex);
        }
    }

    @Override
    protected final void storeItemValues(final ItemValuePairData item)
    {
        write( "IV\t" + this.itemFormatter.formatRecord( item));
    }

    private void write( final String text)
    {
        try
        {
            this.writer.write( text);
            this.writer.write( "\n");
        }
        catch ( final IOException ex)
        {
           // If this propagates out of run(), the thread ends; run still counts stoppedLatch down.
           throw new RuntimeException( ex);
        }
    }

    @Override
    protected final void storeOpenTables( final OpenTableSnapshotData openTables)
    {
        this.write( "OT\t" + this.tableFormatter.formatRecord( openTables));
    }

    @Override
    protected final void storeProcessList( final List processList)
    {
        // Each process becomes its own line; an empty list writes nothing.
        for ( final ProcessListItem process : (List<ProcessListItem>)processList )
        {
            this.write( "PL\t" + this.processFormatter.formatRecord( process));
        }
    }

    @Override
    protected final void flush()
    {
        try
        {
            this.writer.flush();
        }
        catch (IOException e)
        {
           throw new RuntimeException( e);
        }
    }
}
