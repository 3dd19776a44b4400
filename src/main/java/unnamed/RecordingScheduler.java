/*
 * Runs one timed recording without user interaction. It checks the bookmark and output file,
 * selects the connection, waits for recording to start, sleeps for the requested time, stops,
 * waits for idle, then saves and asks the application to exit. Work that touches the UI or
 * publishes events is posted to the Swing event thread, while polling and sleeping happen off it,
 * and the recording phase is observed only by polling RecordingState.
 */
package unnamed;

import com.dorratec.jetprof.model.app.ConnectionBookmark;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/*
 * Allows to run a recording programmatically in a thread. Used to generate
 * reports from command line
 */
public class RecordingScheduler {
	private static final Logger log = Logger.getLogger(RecordingScheduler.class);
	private static CommandLineOptions request;
	
	private RecordingScheduler() {
	}
	
	/**
	 * The thread reads the request it was started with, also when a later call replaces the static
	 * field. The work runs on a thread named "scheduler", and UI changes are posted to the event
	 * thread.
	 */
	public static void startRecording(CommandLineOptions request) {
		RecordingScheduler.request = request;
		new Thread(() -> {
			try {
				// The scheduled flag is set first and cleared in finally, so it is also cleared on
				// early returns and on interruption.
				SwingUtilities.invokeLater(() -> AppStatus.setScheduled(true));

				ConnectionBookmark bookmark = ConnectionBookmark.find(request.bookmark);
				if (bookmark == null) {
					showMessage("No such connection bookmark", "The bookmark " + request.bookmark + " does not exist.");					
					return;
				}
				String outFile = request.outFile;
				// Example: "out/report" becomes "out/report.jpp", while a name already ending in
				// .jpp is kept.
				if (!outFile.endsWith(".jpp")) {
					outFile += ".jpp";
				}
				File of = new File(outFile).getAbsoluteFile();
				of.getParentFile().mkdirs();
				boolean success = true;
				// A missing file is created empty to prove the location is writable before
				// recording starts.
				if (!of.exists()) {
					try { new FileOutputStream(of).close(); } catch (IOException e) {
						success = false;
					}
				}
				if (!success || !of.canWrite()) {
					showMessage("Not writable", "Cannot create file " + of.getAbsolutePath() + ".");
					return;
				}
				AppStatus.setFile(of);

				SwingUtilities.invokeLater(() -> {
					log.debug("Starting recording from connection " + bookmark.name);
					ProjectProperties.setConnectionName(bookmark.name);
					AppSettings.setSelectedConnectionInfoName(bookmark.name);
					SubscriberRegistrar.publish(new ConnectionChangedEvent());
				});

				// Blocks in 500 ms steps until the connection change has started recording; there
				// is no timeout, and only interruption ends the wait early.
				waitForState(RecordingPhase.RECORDING);

				int durationSecs = request.durationSecs != null ? request.durationSecs : 60*60;
				log.debug("Recording for " + durationSecs + " seconds");
				// The default is one hour (3600 s). Multiplying by 1000L keeps the millisecond
				// count in long, so large durations do not overflow int.
				Thread.sleep(durationSecs*1000L);

				SwingUtilities.invokeLater(() -> {
					log.debug("Stopping recording");
					SubscriberRegistrar.publish(new StopAction());
				});

				// Saving waits for IDLE so the stop has completed before the project is written.
				waitForState(RecordingPhase.IDLE);

				SwingUtilities.invokeLater(() -> {
					log.debug("Saving");
					AppStatus.setFile(of);
					ProjectManager.save();
					// Publishes the report path with the trailing .jpp swapped for .html (for
					// example, /tmp/run.jpp gives /tmp/run.html), then the exit event.
					SubscriberRegistrar.publish(new NullableText(of.getAbsolutePath().replaceAll("\\.jpp$", ".html")));				
					SubscriberRegistrar.publish(new ExitEvent());
				});
			}
			catch (InterruptedException e) {
				// Interruption during a wait or sleep ends the run quietly, and the finally block
				// still clears the scheduled flag.
				log.info("Interrupted");
				return;
			}
			finally {
				SwingUtilities.invokeLater(() -> AppStatus.setScheduled(false));
			}

		}, "scheduler").start();
	}

	// Runs one recording for the current request on the calling thread
	private static void runRecording() throws InterruptedException {
		// Reads the static request, so startRecording must have stored one first. The steps match
		// the thread body in startRecording but block the caller.
		ConnectionBookmark bookmark = ConnectionBookmark.find(request.bookmark);
		if (bookmark == null) {
			showMessage("No such connection bookmark", "The bookmark " + request.bookmark + " does not exist.");
			return;
		}
		String outFile = request.outFile;
		if (!outFile.endsWith(".jpp")) {
			outFile += ".jpp";
		}
		File of = new File(outFile).getAbsoluteFile();
		of.getParentFile().mkdirs();
		boolean success = true;
		if (!of.exists()) {
			try { new FileOutputStream(of).close(); } catch (IOException e) {
				success = false;
			}
		}
		if (!success || !of.canWrite()) {
			showMessage("Not writable", "Cannot create file " + of.getAbsolutePath() + ".");
			return;
		}
		AppStatus.setFile(of);

		SwingUtilities.invokeLater(() -> {
			log.debug("Starting recording from connection " + bookmark.name);
			ProjectProperties.setConnectionName(bookmark.name);
			AppSettings.setSelectedConnectionInfoName(bookmark.name);
			SubscriberRegistrar.publish(new ConnectionChangedEvent());
		});

		waitForState(RecordingPhase.RECORDING);

		int durationSecs = request.durationSecs != null ? request.durationSecs : 60*60;
		log.debug("Recording for " + durationSecs + " seconds");
		Thread.sleep(durationSecs*1000L);

		SwingUtilities.invokeLater(() -> {
			log.debug("Stopping recording");
			SubscriberRegistrar.publish(new StopAction());
		});

		waitForState(RecordingPhase.IDLE);

		SwingUtilities.invokeLater(() -> {
			log.debug("Saving");
			AppStatus.setFile(of);
			ProjectManager.save();
			SubscriberRegistrar.publish(new NullableText(of.getAbsolutePath().replaceAll("\\.jpp$", ".html")));
			SubscriberRegistrar.publish(new ExitEvent());
		});
	}
	
	private static void waitForState(RecordingPhase wantedState) throws InterruptedException {
		log.debug("Waiting for state " + wantedState);
		// equals is called on the wanted phase, so a null current state just keeps the loop
		// waiting.
		while (!wantedState.equals(RecordingState.getState())) {
			Thread.sleep(500);
		}		
	}

	private static void showMessage(final String title, final String message) {
		// Returns at once; the warning dialog is shown later on the event thread, with
		// ThreadTimeline.frame as its parent.
		SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(ThreadTimeline.frame, message,
			title, JOptionPane.WARNING_MESSAGE));
	}

}
