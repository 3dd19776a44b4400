package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** Rules the shell's jobs rest on: command line, key format, licence block refusal. */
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
}
