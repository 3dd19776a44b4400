package unnamed;

import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Class encapsulates logic of query rating
 */
public class QueryRating implements Labeled  {
	/** Full Table Scan */
	private final static String TOKEN_FULL_TABLE_SCAN = "s";

	/** Using Temporary */
	private final static String TOKEN_USING_TEMPORARY = "t";

	/** Using Filesort */
	private final static String TOKEN_USING_FILESORT = "f";

	/** N/A */
	private final static String TOKEN_NOT_AVAILABLE = "n";

	/** LIMIT */
	private final static String TOKEN_LIMITED = "l";

	/** Join size */
	private final static String TOKEN_JOIN_SIZE = "j";

	/** Full Index Scan */
	private final static String TOKEN_FULL_INDEX_SCAN = "i";

	/** full table scan */
	public boolean fullTableScan = false;

	/** full index scan */
	public boolean fullIndexScan = false;

	/** using temporary table */
	public boolean usingTemporary = false;

	/** using file-sort */
	public boolean usingFilesort = false;

	/** N/A (not available) */
	public boolean notAvailable = false;

	/** uses LIMIT */
	public boolean limited = false;

	/** join size */
	public BigInteger joinSize;

	/**
	 * Construct rating
	 * @param fullTableScan fullTableScan
	 * @param fullIndexScan fullIndexScan
	 * @param usingTemporary usingTemporary
	 * @param usingFilesort usingFilesort
	 * @param limited limited
	 * @param joinSize joinSize
	 */
	public QueryRating(boolean fullTableScan, boolean fullIndexScan,
			boolean usingTemporary, boolean usingFilesort, boolean limited,
			BigInteger joinSize) {
		super();

		this.fullTableScan = fullTableScan;
		this.fullIndexScan = fullIndexScan;
		this.usingTemporary = usingTemporary;
		this.usingFilesort = usingFilesort;
		this.limited = limited;
		this.joinSize = joinSize;
	}

	/**
	 * @return formatted description
	 */
	public final String describe() {
		StringBuilder buffer = new StringBuilder();

		if (notAvailable) {
			// The not-available text is word-wrapped at 65 columns.
			buffer.append(CommandId.wrapWords(Messages.getString("comp.rating.notavailabletext"), 65)); //$NON-NLS-1$
		}

		// The join size line appears only for sizes above zero. A null or zero size leaves it out.
		if (joinSize != null && joinSize.compareTo(BigInteger.ZERO) > 0) {
			NumberFormat numberFormat = NumberFormat.getIntegerInstance(Messages.getLocale());
			String formattedNumber = numberFormat.format(joinSize);

			if (limited) {
				buffer.append("Join size <= ").append(formattedNumber).append("\n(LIMITed)\n");
			} 
			else {
				buffer.append("Join size ").append(formattedNumber).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$

			}
		}

		if (isGoodQuery()) {
			buffer.append(Messages.getString("comp.rating.goodquery")).append("\n");
		}

		if (fullTableScan) {
			buffer.append("-FULL TABLE SCAN" + "\n");
		}
		if (fullIndexScan) {
			buffer.append("-Full index scan" + "\n");
		}

		if (usingTemporary) {
			buffer.append("-Using temporary" + "\n");
		}

		if (usingFilesort) {
			buffer.append("-Using filesort" + "\n");
		}

		// Trimming drops the newline that ends the last line.
		return buffer.toString().trim();
	}

	/**
	 * @return short comment
	 */
	@Override
	public final String getLabel() {
		// Flattens the description to one line: newlines and tabs become spaces.
		return describe().replace("\n", " ").replace("\t", " ");

	}

	/**
	 * @return if query can be considered good
	 */
	public final boolean isGoodQuery() {
		// Requires a known join size of at most 1 and no flagged problem. limited is ignored. A
		// null join size is never good.
		return (joinSize != null) && (joinSize.compareTo(BigInteger.valueOf(1)) <= 0) && 
				!fullIndexScan && 
				!fullTableScan && 
				!usingFilesort && 
				!usingTemporary && 
				!notAvailable;
	}

	@Override
	public String toString() {
		// Tokens are emitted in a fixed order and joined with commas. QueryRating(String) parses
		// this form back. For example, a full table scan with join size 12 gives "s,j12".
		List<String> ratingTokens = new ArrayList<String>();

		if (fullTableScan) {
			ratingTokens.add(TOKEN_FULL_TABLE_SCAN);
		}

		if (fullIndexScan) {
			ratingTokens.add(TOKEN_FULL_INDEX_SCAN);
		}

		if (usingTemporary) {
			ratingTokens.add(TOKEN_USING_TEMPORARY);
		}

		if (usingFilesort) {
			ratingTokens.add(TOKEN_USING_FILESORT);
		}

		if (notAvailable) {
			ratingTokens.add(TOKEN_NOT_AVAILABLE);
		}

		if (limited) {
			ratingTokens.add(TOKEN_LIMITED);
		}

		if (joinSize != null) {
			ratingTokens.add(TOKEN_JOIN_SIZE + joinSize);
		}

		return CommandId.join(ratingTokens, ",");
	}

	/**
	 * Constructor
	 * @param rating rating
	 */
	public QueryRating(String rating) {
		super();

		// Tokens may come in any order. Unknown tokens, including the single empty token from "",
		// are logged and skipped.
		for (String token : rating.split(",")) {
			if (TOKEN_FULL_TABLE_SCAN.equals(token)) {
				fullTableScan = true;
			} 
			else if (TOKEN_FULL_INDEX_SCAN.equals(token)) {
				fullIndexScan = true;
			} 
			else if (TOKEN_USING_TEMPORARY.equals(token)) {
				usingTemporary = true;
			} 
			else if (TOKEN_USING_FILESORT.equals(token)) {
				usingFilesort = true;
			} 
			else if (TOKEN_NOT_AVAILABLE.equals(token)) {
				notAvailable = true;
			} 
			else if (TOKEN_LIMITED.equals(token)) {
				limited = true;
			} 
			else if (token.startsWith(TOKEN_JOIN_SIZE)) {
				joinSize = new BigInteger(token.substring(1));
			}
			else {
				Logger.getLogger(this.getClass()).error("Unknown rating token " + token); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Creates rating referencing that performance data has been lost
	 * @return performance data lost query rating
	 */
	public static QueryRating createUnavailable() {
		// Only notAvailable is set. joinSize stays null, so isGoodQuery is false.
		return new QueryRating(TOKEN_NOT_AVAILABLE);
	}

	/** @return the fullTableScan */
	private boolean getFullTableScan() {
		return fullTableScan;
	}

	/** @return the fullIndexScan */
	private boolean getFullIndexScan() {
		return fullIndexScan;
	}

	/** @return the usingTemporary */
	private boolean getUsingTemporary() {
		return usingTemporary;
	}

	/** @return the usingFilesort */
	private boolean getUsingFilesort() {
		return usingFilesort;
	}

	/** @return the notAvailable */
	private boolean getNotAvailable() {
		return notAvailable;
	}

	/** @param notAvailable the notAvailable to set */
	private void setNotAvailable(boolean notAvailable) {
		this.notAvailable = notAvailable;
	}

	/** @return the limited */
	private boolean getLimited() {
		return limited;
	}

	/** @param limited the limited to set */
	private void setLimited(boolean limited) {
		this.limited = limited;
	}

	/** @return the joinSize */
	private BigInteger getJoinSize() {
		return joinSize;
	}
}
