package unnamed;

import java.io.IOException;
import java.util.Date;

import javax.swing.JOptionPane;

public final class BrowserLauncher {
	public TopUsageQueries table;
	public float openCount;
	public Date timestamp;

	public BrowserLauncher() {
	}

	/**
	 * Checks if a specified OS is detected.
	 */

	public static boolean isMac() {
		return System.getProperty( "os.name" ).toLowerCase().contains( "mac" );
	}

	public static boolean isWindows() {
		return System.getProperty( "os.name" ).toLowerCase().contains( "win" );
	}

	private static boolean isLinux() {
		return (!isWindows() && !isMac());
	}

	/**
	 * Attempts to open the given URL in a web browser. On other systems than
	 * Windows and Mac a list of known browsers is tried in turn.
	 * 
	 * @return true if the command was started, false if it failed and an
	 *         error dialog was shown
	 */
	public static boolean openUrl( String url ) {
		Runtime runtime = Runtime.getRuntime();
		try {
			if( isWindows() ) {
				runtime.exec( new String[] { "rundll32", "url.dll,FileProtocolHandler", url } );
			} else if( isMac() ) {
				runtime.exec( "open " + url );
			} else {
				String[] browsers = { "chromium-browser", "firefox", "opera", "epiphany", "mozilla", "konqueror", "netscape", "links", "lynx" };

				StringBuilder clause = new StringBuilder();

				// the URL is passed as positional parameter $1 so the shell does not interpret it
				for( int index = 0; index < browsers.length; ++index ) {
					clause.append( (index == 0 ? "" : " || ") ).append( browsers[ index ] + " \"$1\" " );
				}

				runtime.exec( new String[] { "sh", "-c", clause.toString(), "sh", url } );
			}

			return true;
		} catch( IOException ioexception1 ) {
			ioexception1.printStackTrace();
			JOptionPane.showMessageDialog( ThreadTimeline.frame, Messages.getString( "err.browser.text" ) + "\n\n" + url + "\n\n", Messages.getString( "err.browser.title" ), JOptionPane.WARNING_MESSAGE );
		}

		return false;
	}

	/**
	 * Constructs a new instance of this class holding the given values.
	 * 
	 * @param table
	 *            the table
	 * @param openCount
	 *            the open count
	 * @param timestamp
	 *            the time
	 */
	public BrowserLauncher( TopUsageQueries table, float openCount, Date timestamp ) {
		this.table = table;
		this.openCount = openCount;
		this.timestamp = timestamp;
	}

	private Date getTimestamp() {
		return this.timestamp;
	}

	private float getOpenCount() {
		return this.openCount;
	}

	private TopUsageQueries getTable() {
		return this.table;
	}
}
