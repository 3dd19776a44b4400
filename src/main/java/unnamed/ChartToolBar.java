/*
 * Builds a non-floating toolbar of icon buttons in four separated groups (connection and recording
 * settings, record and stop, chart scrolling and zooming, chart type options), followed by a panel
 * with the data start and end time. Each button either publishes an event object through
 * SubscriberRegistrar or calls ChartController directly. The four @EventSubscriber methods read
 * the current state from RecordingState and ChartController, not from the event they receive. This
 * lets the constructor call each of them with null to set the initial enabled state, selection and
 * times before any event arrives.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import net.miginfocom.swing.MigLayout;
import org.bushe.swing.event.annotation.EventSubscriber;

/**
 * Toolbar with recording controls, chart navigation and the recording time range.
 */
public final class ChartToolBar extends JToolBar {

    /**
     * Buttons of the first two groups; only onRunStateChanged sets whether they are enabled.
     */
    private JButton editConnectionButton;
    private JButton editRecordingButton;
    private JButton recordButton;
    private JButton stopButton;

    /**
     * Navigation buttons; onZoomChanged recomputes whether each is enabled from its own
     * ChartController flag.
     */
    private JButton scrollBackButton;
    private JButton scrollForwardButton;
    private JButton zoomInButton;
    private JButton zoomOutButton;
    private JButton showAllButton;

    private JButton changeChartTypeButton;
    private JButton lineChartSettingsButton;

    /**
     * The time labels are written only through their DateLabelUpdater, which onTimeRangeChanged
     * feeds with the data start and end time.
     */
    private JLabel startTimeLabel;
    private JLabel endTimeLabel;
    private DateLabelUpdater startTimeUpdater;
    private DateLabelUpdater endTimeUpdater;

    public ChartToolBar() {
        super();
        setLayout(new MigLayout("insets 3, gap 0"));
        setBorder(BorderFactory.createLineBorder(Theme.getBorderColor()));
        setFloatable(false);
        // One fixed 5 by 46 pixel size is used for every separator below, so all gaps between
        // groups match.
        Dimension separatorSize = new Dimension(5, 46);
        // Each of these four buttons gets one event object created here, and every click publishes
        // that same instance.
        editConnectionButton = createButton("dlg.Toolbar.editconnectionsettings", "editconnectionsettings", new ConnectionRequest());
        editRecordingButton = createButton("dlg.Toolbar.editrecordingsettings", "editrecordingsettings", new EditRecordingAction());
        recordButton = createButton("dlg.Toolbar.record", "record", new ConnectionChangedEvent());
        stopButton = createButton("dlg.Toolbar.stop", "stop", new StopAction());
        // Method references to static ChartController methods, passed to the Runnable form of
        // createButton.
        scrollBackButton = createButton("dlg.Toolbar.scrollback", "scrollback", ChartController::scrollBack);
        scrollForwardButton = createButton("dlg.Toolbar.scrollforward", "scrollforward", ChartController::scrollForward);
        zoomInButton = createButton("dlg.Toolbar.zoomin", "zoomin", ChartController::zoomIn);
        zoomOutButton = createButton("dlg.Toolbar.zoomout", "zoomout", ChartController::zoomOut);
        showAllButton = createButton("dlg.Toolbar.showall", "showall", ChartController::showAll);

        // onChartChanged toggles this button. When unselected it uses the changecharttype_filled
        // icons; when selected it switches to the changecharttype icons set next.
        changeChartTypeButton = createButton("dlg.Toolbar.changecharttype", "changecharttype_filled",
                () -> ChartController.getInstance().changeChartType());
        changeChartTypeButton.setSelectedIcon(loadIcon("changecharttype_n.png"));
        changeChartTypeButton.setRolloverSelectedIcon(loadIcon("changecharttype_h.png"));
        lineChartSettingsButton = createButton("dlg.Toolbar.linechartsettings", "linechartsettings", new LineChartSettingsAction());

        add(editConnectionButton);
        add(editRecordingButton);
        addSeparator(separatorSize);
        add(recordButton);
        add(stopButton);
        addSeparator(separatorSize);
        add(scrollBackButton);
        add(scrollForwardButton);
        add(zoomInButton);
        add(zoomOutButton);
        add(showAllButton);
        addSeparator(separatorSize);
        add(changeChartTypeButton);
        add(lineChartSettingsButton);

        // The time labels sit in their own transparent panel with a 4 pixel inset, so they lay out
        // as one unit at the end of the toolbar.
        JPanel timePanel = new JPanel(new MigLayout("insets 4"));
        timePanel.setOpaque(false);
        timePanel.add(new JLabel(Messages.getString("dlg.TimeBrowserPanel.recordingtime")), "align right");
        startTimeLabel = new PaddedLabel();
        startTimeUpdater = new DateLabelUpdater(startTimeLabel);
        timePanel.add(startTimeLabel, "");
        timePanel.add(new JLabel(" - "), "");
        // The white background is painted only because both labels are made opaque a few lines
        // below.
        startTimeLabel.setBackground(Theme.getWhiteColor());
        endTimeLabel = new PaddedLabel();
        endTimeLabel.setBackground(Theme.getWhiteColor());
        startTimeLabel.setOpaque(true);
        endTimeLabel.setOpaque(true);
        endTimeUpdater = new DateLabelUpdater(endTimeLabel);
        timePanel.add(endTimeLabel, "");
        addSeparator(separatorSize);

        add(timePanel);

        // Registration and the four direct calls must come after every button and updater exists,
        // because each handler dereferences them.
        SubscriberRegistrar.register(this);
        onRunStateChanged(null);
        onTimeRangeChanged(null);
        onChartChanged(null);
        onZoomChanged(null);
    }

    @EventSubscriber
    public final void onChartChanged(ChartChangeEvent event) {
        // Selected only when the controller's chart type is XY_LINE; any other type leaves it
        // unselected.
        changeChartTypeButton.setSelected(ChartController.getInstance().getChartType() == ChartType.XY_LINE);
    }

    @EventSubscriber
    public final void onZoomChanged(ZoomStateEvent event) {
        // Each button follows its own flag, so reaching a limit in one direction disables only
        // that button.
        scrollBackButton.setEnabled(ChartController.getInstance().isScrollBackEnabled());
        scrollForwardButton.setEnabled(ChartController.getInstance().isScrollForwardEnabled());
        zoomInButton.setEnabled(ChartController.getInstance().isZoomInEnabled());
        zoomOutButton.setEnabled(ChartController.getInstance().isZoomOutEnabled());
        showAllButton.setEnabled(ChartController.getInstance().isShowAllEnabled());
    }

    @EventSubscriber
    public final void onRunStateChanged(RunStateEvent runState) {
        // Settings and record are enabled only in the IDLE phase and stop only outside it, so
        // exactly one of record and stop is enabled. IDLE.equals also gives false for a null
        // state, and a null state therefore enables stop.
        editConnectionButton.setEnabled(RecordingPhase.IDLE.equals(RecordingState.getState()));
        editRecordingButton.setEnabled(RecordingPhase.IDLE.equals(RecordingState.getState()));
        recordButton.setEnabled(RecordingPhase.IDLE.equals(RecordingState.getState()));
        stopButton.setEnabled(!RecordingPhase.IDLE.equals(RecordingState.getState()));
    }

    @EventSubscriber
    public final void onTimeRangeChanged(TimeRangeEvent event) {
        // Both times are read fresh from ChartController and the event is not used, which is what
        // makes the null call from the constructor work.
        startTimeUpdater.showDate(ChartController.getDataStartTime());
        endTimeUpdater.showDate(ChartController.getDataEndTime());
    }

    /**
     * Wraps the event in a Runnable that publishes it, so both overloads share one button setup.
     */
    private static JButton createButton(String tooltipResource, String iconName, Object event) {
        return createButton(tooltipResource, iconName, () -> SubscriberRegistrar.publish(event));
    }

    /**
     * Produces a borderless, transparent button with no margin and no focus ring, so only the icon
     * is drawn.
     */
    private static JButton createButton(String tooltipResource, String iconName, Runnable action) {
        JButton result = new JButton();
        result.setMargin(new Insets(0, 0, 0, 0));
        result.setBorderPainted(false);
        result.setFocusPainted(false);
        result.setContentAreaFilled(false);
        // Icon names follow one rule: iconName plus _n.png for normal and _h.png for rollover. For
        // example, record gives record_n.png and record_h.png from the toolbar icon group.
        result.setIcon(loadIcon(iconName + "_n.png"));
        result.setRolloverIcon(loadIcon(iconName + "_h.png"));
        result.setToolTipText(Messages.getString(tooltipResource));
        // The ActionEvent is ignored; a click only runs the action.
        result.addActionListener(e -> action.run());
        return result;
    }

    private static ImageIcon loadIcon(String filename) {
        return IconLoader.getIcon("toolbar", filename);
    }
}
