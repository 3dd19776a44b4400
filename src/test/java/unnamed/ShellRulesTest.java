package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.JFrame;

import org.junit.Test;

/**
 * Rules the shell's jobs rest on: command line, key format, licence block refusal, stored locale,
 * child processes, busy glass pane, resize grip.
 */
public class ShellRulesTest {

    @Test
    public void recordNeedsOutfileAndOnlyRecordTakesIt() {
        CommandLineOptions record = new CommandLineOptions();
        record.parse(new String[] {"record", "bm", "--duration", "5", "--outfile", "f.html"});
        assertTrue(record.isRecordCommand());
        assertTrue(record.skipRecovery);
        assertEquals(Integer.valueOf(5), record.durationSecs);
        for (String[] bad : new String[][] {{"record", "bm"}, {"--outfile", "f.html"}, {"--duration", "0"}, {"record"}}) {
            try {
                new CommandLineOptions().parse(bad);
                fail(String.join(" ", bad));
            } catch (IllegalArgumentException expected) {
                // shown in the usage box
            }
        }
    }

    @Test
    public void malformedKeyIsRefusedBeforeTheServerIsAsked() throws Exception {
        try {
            LicenseClient.activateKey("---BEGIN-KEY---0123456789abcdef---END-KEY---");
            fail();
        } catch (ValidationException expected) {
            assertEquals(Messages.getString("err.keystart"), expected.getMessage());
        }
    }

    @Test
    public void licenceBlockWithoutValidSignatureIsRefused() {
        String[] blocks = {"0123", "---BEGIN-LIC---zz---END-LIC---",
            "---BEGIN-LIC---\n" + HexConverter.toHexBlock(HexConverter.xorCipher("i=1\np=x\nt=P\nv=0\ne=y\n\nsig".getBytes())) + "---END-LIC---"};
        for (String block : blocks) {
            try {
                LicenseParser.parseLicense(block);
                fail(block);
            } catch (ValidationException expected) {
                // the program stays on the free edition
            }
        }
    }

    @Test
    public void localeWithoutCountryIsReadBack() throws Exception {
        DataPaths.dataDir = Files.createTempDirectory("jp-shell").toFile().getAbsolutePath();
        DataPaths.isDataDirWritable();
        TestProject.onEdt(() -> {
            new AppDatabaseMigrator().migrate();
            return null;
        });
        AppSettings.setLocale(new Locale("de"));
        assertEquals(new Locale("de"), AppSettings.getLocale(false));
    }

    @Test(timeout = 30000)
    public void childWritingMuchToStandardErrorEnds() {
        assertEquals(Arrays.asList("done"), ProcessUtils.runProcess("sh", "-c", "seq 1 50000 >&2; echo done"));
    }

    @Test
    public void glassPaneTimerShowsPaneUntilCancelled() throws Exception {
        ThreadTimeline.frame = TestProject.onEdt(JFrame::new);
        GlassPaneTimer timer = new GlassPaneTimer();
        Thread.sleep(1500);
        assertTrue(TestProject.onEdt(() -> ThreadTimeline.frame.getGlassPane().isVisible()));
        timer.cancel();
        assertFalse(TestProject.onEdt(() -> ThreadTimeline.frame.getGlassPane().isVisible()));
    }

    @Test
    public void resizeGripIsDrawnAtTheIconPosition() {
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        new ResizeGripIcon().paintIcon(null, g, 20, 20);
        g.dispose();
        assertEquals(0, image.getRGB(12, 12));
        assertEquals(new Color(172, 168, 153).getRGB(), image.getRGB(32, 32));
    }
}
