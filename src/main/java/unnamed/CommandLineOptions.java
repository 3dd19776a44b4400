/*
 * Parses launcher arguments into flags and an optional record command, then checks that the
 * options fit that command. parse runs parseArgs, which walks the array once, skips arguments
 * starting with -psn and consumes a value after record, --outfile and --duration. It then runs
 * validate, which demands --outfile for record and forbids --outfile and --duration otherwise. A
 * bad argument raises IllegalArgumentException with a user-facing message, and the package-visible
 * fields carry the results to the caller.
 */
package unnamed;

public final class CommandLineOptions {

	private static final String SKIP_RECOVERY_FLAG = "--skip-recovery";
	private static final String DURATION_FLAG = "--duration";
	private static final String OUTFILE_FLAG = "--outfile";
	private static final String RECORD_COMMAND = "record";
	private static final String MAC_PSN_FLAG = "-psn";

	boolean skipRecovery;
	String bookmark;
	String outFile;
	Integer durationSecs;
	private String command;

	{
		skipRecovery = false;
		bookmark = null;
		outFile = null;
		durationSecs = null;
		command = null;
	}

	public final void parse(String[] args) {
		parseArgs(args);
		validate();
	}

	private void validate() {
		if (isRecordCommand()) {
			requireOption(outFile, OUTFILE_FLAG);
			// A record run never restores an earlier project, whatever the flags say.
			skipRecovery = true;
		} else {
			rejectOption(outFile, OUTFILE_FLAG);
			rejectOption(durationSecs, DURATION_FLAG);
		}
	}

	private static void requireOption(Object value, String name) {
		if (value == null) {
			throw new IllegalArgumentException("Missing option " + name);
		}
	}

	private static void rejectOption(Object value, String name) {
		if (value != null) {
			throw new IllegalArgumentException("Option " + name + " cannot be used in this context");
		}
	}

	private void parseArgs(String[] args) {
		int i = 0;
		command = null;
		for (; i < args.length; i++) {
			String arg = args[i];
			if (arg.startsWith(MAC_PSN_FLAG)) {
				continue;
			}
			// Only the first bare word is treated as a command, and it must be record; a later
			// bare word falls to the flag switch and is rejected. Example: record bm --outfile
			// a.csv --duration 60 sets bookmark bm, outFile a.csv and durationSecs 60.
			if ((command == null) && !arg.startsWith("--")) {
				switch (arg) {
					case RECORD_COMMAND:
						command = arg;
						i++;
						checkValuePresent(args, i);
						bookmark = args[i];
						break;
					default:
						throw new IllegalArgumentException("Unrecognized option " + arg);
				}
			} else {
				switch (arg) {
					case SKIP_RECOVERY_FLAG:
						skipRecovery = true;
						break;
					case OUTFILE_FLAG:
						i++;
						checkValuePresent(args, i);
						outFile = args[i];
						break;
					case DURATION_FLAG:
						i++;
						checkValuePresent(args, i);
						durationSecs = parsePositiveInt(args[i]);
						break;
					default:
						throw new IllegalArgumentException("Unrecognized option " + arg);
				}
			}
		}
	}

	private static int parsePositiveInt(String s) {
		try {
			final int value = Integer.parseInt(s);
			// This IllegalArgumentException is not caught below, because the catch only takes
			// NumberFormatException; so 0 yields the positive-number message and abc the number
			// message.
			if (value <= 0) {
				throw new IllegalArgumentException("Expected a positive number: " + s);
			}
			return value;
		} catch (NumberFormatException ex) {
			throw new IllegalArgumentException("Expected a number: " + s);
		}
	}

	private static void checkValuePresent(String[] args, int i) {
		// Called right after the index moved past a flag, so the last argument is that flag and
		// names it in the message.
		if (i >= args.length) {
			throw new IllegalArgumentException("Expected a value after " + args[args.length - 1]);
		}
	}

	private static String usageText() {
		StringBuilder buf = new StringBuilder(234);
		buf.append("Options:\n");
		buf.append(SKIP_RECOVERY_FLAG).append(" - skip recovery of any existing project\n");
		buf.append(RECORD_COMMAND).append(" <bookmark> [").append(DURATION_FLAG).append(" <secs>] ").append(OUTFILE_FLAG).append(" < file>").append(" - automates recording to the given outfile - (Enterprise version)\n");
		return buf.toString();
	}

	private boolean isSkipRecovery() {
		return skipRecovery;
	}

	private String getBookmark() {
		return bookmark;
	}

	private String getOutFile() {
		return outFile;
	}

	private Integer getDuration() {
		return durationSecs;
	}

	private String getCommand() {
		return command;
	}

	final boolean isRecordCommand() {
		return RECORD_COMMAND.equals(command);
	}
}
