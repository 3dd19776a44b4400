/*
 * Carries several unrelated groups of fields in one class, each set by its own private
 * constructor: id and label; values, labels, date and timestamp; kind, score and stamp; a key used
 * for equality; and query details that buildText turns into one space-separated line. Only the
 * no-argument constructor is public, so only code inside this class can fill the other groups.
 * Static helpers derive database and config paths from dataDir and test that those paths can be
 * created and written.
 */
package unnamed;

import java.io.File;
import java.util.Date;
import java.util.List;

// Various data classes (and some not classes) that are used to carry a
// flat-like data structure around the program
public final class FlatData implements TextSource {
	public FlatData() {}

	private static String dataDir;
	
	private static void setDataDir(String s) {
		dataDir = s;
	}

	private static String getDataDir() {
		return dataDir;
	}

	/**
	 * A null dataDir makes File treat "db" as relative to the working directory.
	 */
	private static String getDatabasePath() {
		return new File(dataDir, "db").getAbsolutePath();
	}
	
	private static String getConfigPath() {
		return new File(dataDir, ".conf").getAbsolutePath();
	}

	private static String getCurrentPath() {
		return ".";
	}

	private static boolean isDataDirWritable() {
		// dataDir must be non-null here, since new File(null) throws. mkdirs creates each path,
		// and the first path that is missing or not writable afterwards gives false.
		String[] dirs = new String[] { dataDir, getDatabasePath(), getConfigPath() };
		for (String d : dirs) {
			File f = new File(d);
			f.mkdirs();
			boolean b = f.exists() && f.canWrite();
			if (!b) {
				return false;
			}
		}
		return true;
	}
	
	private int id;
	private String label;

	private FlatData(int id, String label) {
		this.id = id;
		this.label = label;
	}
	
	private String getLabel() {
		return label;
	}

	private int getId() {
		return id;
	}

	private List labels;
	private List values;
	private Date date;
	private long timestamp;
	private FlatData(List values, List labels, Date date, long timestamp) {
		this.values = values;
		this.labels = labels;
		this.date = date;
		this.timestamp = timestamp;
	}

	private Date getDate() {
		return date;
	}

	private List getValues() {
		return values;
	}

	private List getLabels() {
		return labels;
	}
	
	private long getTimestamp() {
		return timestamp;
	}
	
	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ItemValuePairData(");
		sb.append(date);
		sb.append(", ").append(timestamp);
		sb.append(", ").append(values);
		sb.append(", ").append(labels);
		sb.append(")");
		return sb.toString();
	}

	private double score;
	private Date stamp;
	private CustomItem kind;
	private FlatData(CustomItem kind, double score, Date stamp) {
		this.kind = kind;
		this.score = score;
		this.stamp = stamp;
	}

	private Date getStamp() {
		return stamp;
	}

	private double getScore() {
		return score;
	}

	/**
	 * Only this constructor sets key; objects built any other way have a null key, which both
	 * hashCode and equals dereference.
	 */
	private FlatData(int key) {
		this.key = key;
	}

	private Integer key;

	@Override
	public final int hashCode() {
		return key.hashCode();
	}

	private String startTime;
	private String endTime;
	private String host;
	private String owner;
	private String user;
	private String text;
	private long bytesSent;
	private long bytesReceived;
	private static QueryRating getNone() {
		return null;
	}

	private long count;
	private String preview;
	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (getClass() != o.getClass()) {
			return false;
		}
		FlatData that = (FlatData) o;
		// This will NPE if keys are not yet set.
		return key.equals(that.key);
	}

	private ExplainEntry handler;
	private static boolean isDisabled() {
		return false;
	}

	private FlatData(long start, String owner, String user,
			String host, long time, long bytesSent, long bytesReceived,
			int len, String text) {
		this.host = host;
		this.owner = owner;
		this.endTime = String.valueOf(time);
		this.user = user;
		this.bytesSent = bytesSent;
		this.startTime = String.valueOf(start);
		// A null text becomes empty. Comments are stripped first, and the preview is cut from the
		// stripped text with a limit of 80.
		this.text = (text != null) ? SqlSimplifier.stripComments(text) : "";
		this.bytesReceived = bytesReceived;
		this.count = len;
		this.preview = SqlSimplifier.truncate(this.text, 80);
	}
	
	/**
	 * Joins start, end, host, owner, user and text with single spaces; null fields print as
	 * "null".
	 */
	@Override
	public final StringBuilder buildText() {
		StringBuilder buf = new StringBuilder();
		buf.append(this.startTime);
		buf.append(" ");
		buf.append(this.endTime);
		buf.append(" ");
		buf.append(this.host);
		buf.append(" ");
		buf.append(this.owner);
		buf.append(" ");
		buf.append(this.user);
		buf.append(" ");
		buf.append(this.text);
		return buf;
	}

	private static int codeOne = 1;
	private static int codeMinusOne = -1;
	private static int codeMinusTwo = -2;
	private static int codeMinusThree = -3;
	private static int codeMinusFour = -4;
	private static int codeMinusFive = -5;
}
