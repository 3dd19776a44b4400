/*
 * Collects CPU-related identifier strings for the current machine by running an OS-specific
 * command and reducing its output to cleaned lines. getItems picks a branch from the lowercased
 * os.name. On Windows it writes a temporary VBScript and runs it with cscript. On Mac it reads
 * system_profiler output, and on Linux it reads /proc/cpuinfo. Each branch yields a list that
 * becomes an insertion-ordered set, so repeated lines collapse. The private helpers repeat the
 * same per-OS steps as standalone pieces.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Identifier of the cpu.
 * <p/>
 * <pre>
 * Windows: ProcessorId, Name and Manufacturer of Win32_Processor (WMI, via cscript)
 *
 * Mac: Serial Number from "system_profiler SPHardwareDataType"
 *
 * Linux: model name from /proc/cpuinfo
 * </pre>
 */
public final class CpuInfoCollector extends LogBase {
    @Override
    public final LinkedHashSet getItems() {
        // Stays empty unless the try block reaches its last statement, so any failure, or an
        // os.name matching no branch, returns an empty set.
        LinkedHashSet cpuInfo = new LinkedHashSet();
        String operatingSystem = System.getProperty("os.name").toLowerCase();
        try {
            List filtered = new ArrayList();
            // The "win" test runs first, so any os.name containing it takes the Windows branch.
            if (operatingSystem.contains("win")) {
                File vbs = File.createTempFile("tdsa", ".vbs");
                vbs.deleteOnExit();
                // The script echoes ProcessorId, Name and Manufacturer of the first
                // Win32_Processor, space-separated, then leaves the loop, so at most one line is
                // expected.
                FileUtils.writeFileBytes(vbs, "Set objWMIService = GetObject(\"winmgmts:\\\\.\\root\\cimv2\")\nSet colItems = objWMIService.ExecQuery _ \n   (\"Select * from Win32_Processor\") \nFor Each objItem in colItems \n    Wscript.Echo objItem.ProcessorId & \" \" & objItem.Name & \" \" & objItem.Manufacturer \n    exit for \nNext \n" .getBytes());
                List lines = ProcessUtils.runProcess("cscript", "//NoLogo", vbs.getPath());
                log(lines.toString());
                String id = null;
                if (lines.size() > 0) {
                    // Only the first output line is used; trimming and collapsing runs of spaces
                    // turns "  a   b  " into "a b". A blank result becomes null, so nothing is
                    // added.
                    id = ((String) lines.get(0)).trim().replaceAll(" +", " ");
                    if (id.isEmpty()) {
                        id = null;
                    }
                }

                if (id != null) {
                    filtered.add(id);
                }
            } else if (operatingSystem.contains("mac")) {
                List lines = ProcessUtils.runProcess("system_profiler", "SPHardwareDataType");
                // Keeps the lines containing "Serial Number", then takes the text after the colon
                // and trims it.
                lines = ProcessUtils.filterContaining(lines, "Serial Number");
                lines = ProcessUtils.substringAfter(lines, ":");
                filtered = ProcessUtils.trimAll(lines);
            } else if (operatingSystem.contains("linux")) {
                List lines = ProcessUtils.runProcess("cat", "/proc/cpuinfo");
                // /proc/cpuinfo has one model name line per logical processor, so identical lines
                // are expected here and collapse when the list becomes a set.
                lines = ProcessUtils.filterContaining(lines, "model name");
                lines = ProcessUtils.substringAfter(lines, ":");
                lines = ProcessUtils.trimAll(lines);
                lines = ProcessUtils.replacePattern(lines, " +", " ");
                filtered = lines;
            }
            // LinkedHashSet keeps first-seen order while dropping duplicates; assigning only here
            // means a failure above leaves the empty set in place.
            cpuInfo = new LinkedHashSet(filtered);
        } catch (Exception e) {
            // The failure is only logged; the caller still gets a set, empty in this case.
            log(String.valueOf(e));
        }
        log(String.valueOf(cpuInfo));
        return cpuInfo;
    }

    /**
     * Same steps as the Linux branch: model name lines, text after the colon, trimmed, with inner
     * runs of spaces collapsed to one.
     */
    private static List filterModelName(List lines) {
        lines = ProcessUtils.filterContaining(lines, "model name");
        lines = ProcessUtils.substringAfter(lines, ":");
        lines = ProcessUtils.trimAll(lines);
        lines = ProcessUtils.replacePattern(lines, " +", " ");
        return lines;
    }

    /**
     * Same steps as the Mac branch: Serial Number lines, text after the colon, trimmed.
     */
    private static List filterSerialNumber(List lines) {
        lines = ProcessUtils.filterContaining(lines, "Serial Number");
        lines = ProcessUtils.substringAfter(lines, ":");
        lines = ProcessUtils.trimAll(lines);
        return lines;
    }
    /**
     * Runs the same WMI script as the Windows branch and returns its first cleaned line. Returns
     * null when there is no output or the line is blank, and lets IO failures propagate to the
     * caller.
     */
    private static String readWindowsProcessorId() throws IOException {
        File vbs = File.createTempFile("tdsa", ".vbs");
        vbs.deleteOnExit();
        FileUtils.writeFileBytes(vbs, "Set objWMIService = GetObject(\"winmgmts:\\\\.\\root\\cimv2\")\nSet colItems = objWMIService.ExecQuery _ \n   (\"Select * from Win32_Processor\") \nFor Each objItem in colItems \n    Wscript.Echo objItem.ProcessorId & \" \" & objItem.Name & \" \" & objItem.Manufacturer \n    exit for \nNext \n".getBytes());
        List lines = ProcessUtils.runProcess("cscript", "//NoLogo", vbs.getPath());
        log(lines.toString());
        String id = null;
        if (lines.size() > 0) {
            id = ((String) lines.get(0)).trim().replaceAll(" +", " ");
            if (id.isEmpty()) {
                id = null;
            }
        }
        return id;
    }
}
