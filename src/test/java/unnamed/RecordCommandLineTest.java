/*
 * Drives the record command the way Main would: options are parsed from a record argument list,
 * and RecordingScheduler.startRecording is called with a licence that the test asserts is
 * time-limited. The test waits for RECORDING and then for the ExitEvent the end of the run
 * publishes. It then checks that the project and report files appeared at the outfile path and
 * that samples were stored.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import com.dorratec.jetprof.domain.cmd.SaveReportCommand;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.bushe.swing.event.annotation.EventSubscriber;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The command-line record path from behind its time-limited licence check: the parts Main joins
 * when it gets "record &lt;bookmark&gt; --duration N --outfile F". The ending ExitEvent is caught here
 * instead of ending the test JVM.
 */
public class RecordCommandLineTest {
    /** Held strongly: the bus keeps its subscribers weakly. */
    static ExitCatcher exits = new ExitCatcher();
    /**
     * Created once on the event thread and registered together with exits. open runs before every
     * test, but both must stay subscribed only once for the whole JVM.
     */
    static SaveReportCommand reports;

    public static class ExitCatcher {
        final AtomicInteger count = new AtomicInteger();

        @EventSubscriber
        public void onExit(ExitEvent event) {
            count.incrementAndGet();
        }
    }

    @Before
    public void open() throws Exception {
        // The expiry is in seconds: the current time in seconds plus 86400, one day ahead.
        RecordRecordingTest.setUpProjectAndModules(new License(1, "test", 'E', (int) (System.currentTimeMillis() / 1000) + 86400, "test", "", 1, null));
        if (reports == null) {
            reports = TestProject.onEdt(SaveReportCommand::new);
            SubscriberRegistrar.register(reports);
            SubscriberRegistrar.register(exits);
        }
    }

    @After
    public void stop() throws Exception {
        // Reuses RecordRecordingTest's stop, which publishes StopAction only if a recording has
        // not returned to IDLE.
        new RecordRecordingTest().stopRecording();
    }

    @Test
    public void recordsForTheDurationSavesProjectAndReportThenEnds() throws Exception {
        File dir = Files.createTempDirectory("jp-cli").toFile();
        String out = new File(dir, "F").getAbsolutePath();
        CommandLineOptions options = new CommandLineOptions();
        // The run lasts 2; the saved files take the F path with .jpp and .html appended.
        options.parse(new String[] {"record", RecordRecordingTest.BOOKMARK, "--duration", "2", "--outfile", out});
        assertTrue(options.isRecordCommand() && License.cached.isTimeLimited());
        // The counter is static and may already hold exits from earlier tests, so only an increase
        // over this baseline counts.
        int exitsBefore = exits.count.get();

        RecordingScheduler.startRecording(options);

        assertTrue("recording started", RecordRecordingTest.waitFor(() -> RecordingState.getState() == RecordingPhase.RECORDING, 15000));
        assertTrue("program ends", RecordRecordingTest.waitFor(() -> exits.count.get() > exitsBefore, 30000));
        assertTrue(RecordingState.getState() == RecordingPhase.IDLE);
        File jpp = new File(dir, "F.jpp");
        File html = new File(dir, "F.html");
        assertTrue("project saved", jpp.length() > 0);
        assertTrue("report saved", html.length() > 0);
        assertTrue(RecordRecordingTest.count("SELECT COUNT(*) FROM custom_item_value") > 0);
    }
}
