/*
 * Bottom bar with an info text on the left and an elapsed-time field on the right, both refreshed
 * from AppStatus on each DocumentChangedEvent. Time is shown as [days] HH:MM:SS.
 */
package unnamed;

import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import org.bushe.swing.event.annotation.EventSubscriber;

public final class StatusBar extends BevelPanel {

	private JLabel timeLabel;
	private JLabel infoLabel = new JLabel();
	
	@EventSubscriber
	public final void updateStatus(DocumentChangedEvent event) {
		// Progress is in seconds. Example: 90061 s is 1 day plus 3600 + 60 + 1 s, so it shows the
		// one-day text followed by 01:01:01. Days above one use the many-days text; zero days adds
		// no prefix.
		int seconds = AppStatus.getProgress();
		if (seconds > 0) {
			long total = seconds * 1000L;

			StringBuilder sb = new StringBuilder();
			long days = total / (24L * 3600 * 1000);
			if (days > 1) {
				sb.append(Messages.format("comp.date.manydays", days));
			} else if (days == 1) {
				sb.append(Messages.format("comp.date.oneday", days));
			}

			long hrs = total / (1000L * 3600) % 24;
			if (hrs < 10) {
				sb.append("0");
			}
			sb.append(hrs);
			sb.append(":");
			long min = total / (1000L * 60) % 60;
			if (min < 10) {
				sb.append("0");
			}
			sb.append(min);
			sb.append(":");
			long sec = total / 1000L % 60;
			if (sec < 10) {
				sb.append("0");
			}
			sb.append(sec);
			timeLabel.setText(sb.toString());
		} else {
			// Zero or negative progress leaves the time field blank.
			timeLabel.setText("");
		}
		infoLabel.setText(AppStatus.getTitle());
	}

	public StatusBar() {
		add(infoLabel, "grow");
		add(new JSeparator(SwingConstants.VERTICAL), "growy");
		timeLabel = new JLabel("");
		add(timeLabel, "width 120!");
		SubscriberRegistrar.register(this);
		// Fills both labels at once instead of waiting for the first event.
		updateStatus(null);
	}

}
