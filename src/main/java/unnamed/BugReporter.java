/*
 * Sends bug reports to the bug-report URL by JSON-RPC, each on its own thread, and stops after a
 * fixed number per instance. report counts the call, assembles an ordered list of version,
 * description, details and environment facts, and starts a thread named after the counter to
 * invoke reportBug.
 */
package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/*
 * Manages bug reports detected by Log4j BugReportAppender
 */
public final class BugReporter {
	private final Logger logger;
	private final AtomicInteger reportCount;
	/*
	 * Don't submit more than this number of errors per session.
	 */
	private static final int maxReports = 3;
	
	public BugReporter() {
		super();
		this.logger = Logger.getLogger("brx");
		this.reportCount = new AtomicInteger(0);
	}
	
	private void submit(String kind, String text) {
		report(kind, text);
	}

	final void report(final String kind, final String text) {
		// The counter rises on every call, skipped ones included; with maxReports at 3, the fourth
		// and later calls return here.
		if (this.reportCount.incrementAndGet() > maxReports) {
			logger.debug("Skipping bug reporting, already reported " + maxReports);
			return;
		}
		final ArrayList details = buildReportDetails(kind, text);
		
		new Thread(() -> {
			logger.debug("Reporting bug " + details);	
			try {
				JsonRpcClient.invokeRpc(AppConfig.getBugReportUrl(), "reportBug", details.toArray(), 1);
			} catch (Exception e) {
				// Send failures are only logged, and the counter is not decremented, so a failed
				// send still uses up one of the allowed reports.
				logger.info("Failed rb: " + e.getMessage(), e);
			}
			return;
		}, "br" + this.reportCount).start();
	}

	private void sendReport(ArrayList details) {
		logger.debug("Reporting bug " + details);
		try {
			JsonRpcClient.invokeRpc(AppConfig.getBugReportUrl(), "reportBug", details.toArray(), 1);
		} catch (Exception e) {
			logger.info("Failed rb: " + e.getMessage(), e);
		}
	}

	private static ArrayList buildReportDetails(String description, String details) {
		// Positions matter because the list becomes the RPC argument array in this order; the
		// edition part is "?" while License.cached is null.
		ArrayList<String> report = new ArrayList<>();
		report.add(AppConfig.getVersion() + "-" + (License.cached != null ? License.cached.edition : "?"));
		report.add(description);
		report.add(details);
		// Missing system properties appear as "null" in the joined strings.
		String os = System.getProperty("os.arch") + " " + System.getProperty("os.name") + " " + System.getProperty("os.version");
		report.add(os);
		String java = System.getProperty("java.version");
		report.add(java);
		String jre = System.getProperty("java.runtime.name") + " " + System.getProperty("java.runtime.version");
		report.add(jre);
		String vm = System.getProperty("java.vm.name") + " " + System.getProperty("java.vm.version") + " " + System.getProperty("java.vm.info");
		report.add(vm);
		report.add(String.valueOf(Uptime.getUptimeSeconds()));
		Runtime rt = Runtime.getRuntime();
		report.add("used=" + formatMemory(rt.totalMemory() - rt.freeMemory()) + " total=" + formatMemory(rt.totalMemory()) 
			+ " (max=" + formatMemory(rt.maxMemory()) + ")");
		return report;
	}

	private static String formatMemory(long v) {
		// Integer division truncates to whole mebibytes; for example, 1,572,864 bytes gives "1M".
		return (v/1024L/1024L) + "M";
	}

	private static String stackTraceOf(Throwable throwable) {
		StringWriter buf = new StringWriter();
		throwable.printStackTrace(new PrintWriter(buf));
		return buf.toString();
	}
}
