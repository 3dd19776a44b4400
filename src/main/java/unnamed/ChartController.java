package unnamed;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import org.apache.log4j.Logger;
import org.jfree.data.time.TimeSeries;
import org.bushe.swing.event.annotation.EventSubscriber;

/** Controller for Server Monitor */
public final class ChartController {
    
    /** Logger */
    private final Logger logger = Logger.getLogger(this.getClass());

    /**
     * Returns the current title; only setChartTitle changes it after construction.
     */
    @RuntimeMarker2
    public final String getChartTitle() {
        return this.chartTitle;
    }

    /** Charts title string */
    private String chartTitle = " ";

    /** Charts information string */
    private String chartInfo = " ";

    @RuntimeMarker2
    public final String getChartInfo() {
        return this.chartInfo;
    }

    /** Smooth line chart moving average value */
    private int movingAverage = 5;
    
    /** Chart type to display. Either an area or line chart. */
    private ChartType chartType = ChartType.XY_AREA;
    
    /** Preset selected by the user */
    private String selectedPreset;

    /** @return true if scrolling forward in time is possible. */
    @RuntimeMarker2
    public final boolean isScrollForwardEnabled() {
        // Forward scrolling is possible while recorded data extends past the end of the visible
        // window.
        final RangeModel model = RangeModel.INSTANCE;
        if (model.dataRange.end.getTime() > model.windowRange.end.getTime()) {
            return true;
        }
        return false;
    }

    private static ChartController instance = null;

    /**
     * Created and initialized on the first call only; initialize reads the recorded time range
     * from the database.
     */
    public static ChartController getInstance() {
        if (instance == null) {
            instance = new ChartController();
            instance.initialize();
        }

        return instance;
    }

    /** Initialize controller */
    private void initialize() {
        // Sets the status label before any events arrive; updateStatus does not read its event
        // argument.
        this.updateStatus((RunStateEvent)null);
        
        // Registered before the data range is set, so the events that setDataRange publishes can
        // reach this controller's handlers.
        SubscriberRegistrar.register(this);

        final DateRange range = SwingTasks.supplyWithTimer(TopUsageQueries::getTimeRange);
        RangeModel.INSTANCE.setDataRange(range);
    }
    
    
    //** Controller to Model: receiving data events from Model (event bus) */
    
    /** Data range for model has changed */
    @SuppressWarnings("unused")
    @EventSubscriber
    public final void onRangeChanged(final DataRangeChangedEvent event) {
        // The new data range can change the zoom and scroll state, so these events are
        // republished.
        ChartController.publishZoomAndTimeRange();
    }
    
    
    /** Redraw the plot with the new data range */
    @SuppressWarnings("unused")
    @EventSubscriber
    public final void redrawPlot(final ContextEvent e) {
        // The store is held while series are rebuilt and written back by index, so entries cannot
        // be added or removed in between.
        synchronized (SeriesStore.INSTANCE) {
            final DateRange range = RangeModel.INSTANCE.getWindowRange();
            this.logger.debug("Redrawing plot to " + range);
            final ArrayList<TimeSeries> seriesList = SwingTasks.supplyWithTimer(
                    () -> {
                            final ArrayList<TimeSeries> list = new ArrayList<>();
                            // Series are built in store order, so seriesList index i matches store
                            // entry i.
                            for (int i = 0; i < SeriesStore.size(); i++) {
                                list.add(ProviderRegistry.buildSeries(range, SeriesStore.getEntry(i), ChartController.this.movingAverage));
                            }
                            
                            return list;
                        });
            
            for (int i = 0; i < seriesList.size(); i++) {
                SeriesStore.setSeries(seriesList.get(i), i);
            }
            
            // Listeners are notified once, after every series has been replaced.
            SeriesStore.notifyChanged();
            ChartController.publishZoomAndTimeRange();
        }
    }

    /** Publish zoom state and time range update events */
    private static void publishZoomAndTimeRange() {
        SubscriberRegistrar.publish(new ZoomStateEvent());
        SubscriberRegistrar.publish(new TimeRangeEvent());
    }

    /** Update status from RecordingState */
    @SuppressWarnings("unused")
    @EventSubscriber
    public final void updateStatus(final RunStateEvent e) {
        // Status label
        String status = Messages.getString("comp.status." + RecordingState.getState().name());
        
        // Warnings only show for events within the last 5 seconds.
        final long expire = System.currentTimeMillis() - 5000L;

        // Warn about slow polling
        Date last = RecordingState.getSlowPollTime();
        if(last != null && last.after(new Date(expire))) {
            if (RecordingState.getElapsedSeconds() > 10) {
                status += " - " + Messages.getString("general.warnslowpolling");
            }
        }
        
        // Warn about a recent rejection
        last = RecordingState.getRejectionTime();
        if(last != null && last.after(new Date(expire))) {
            status += " - " + Messages.getString("general.warnrejection");
        }

        AppStatus.setStatus(status);
        AppStatus.setProgress(RecordingState.getElapsedSeconds());

        // Nothing more to do without a recorded range
        final DateRange recordedRange = RecordingState.getRecordedRange();
        // With no recorded range, the data range is neither extended nor purged.
        if (recordedRange.equals(DateRange.EMPTY)) {
            return;
        }
        
        // Expand data range based on data recording
        final DateBounds bounds = new DateBounds();
        // An empty current range adds no bounds; otherwise it would pull the earliest or latest
        // date toward its own values.
        if (!RangeModel.INSTANCE.getDataRange().equals(DateRange.EMPTY)) {
            bounds.extend(RangeModel.INSTANCE.getDataRange().start);
            bounds.extend(RangeModel.INSTANCE.getDataRange().end);
        }
        
        // Data retention period
        final long timeFrame = ProjectProperties.getDataRetentionTimeframe();
        
        bounds.extend(recordedRange.start);
        bounds.extend(recordedRange.end);
        
        DateRange range = new DateRange(bounds.earliest, bounds.latest);
        // Keeps only the newest retention period, for example a 30 h span with a 24 h timeframe
        // starts 24 h before its end.
        if (range.getLength() > timeFrame) {
            // Limit the data range to be in retention period
            range = range.withStart(new Date(range.end.getTime() - timeFrame));
        }
        
        // Only set on change, because setDataRange publishes events that trigger a redraw.
        if (!range.equals(RangeModel.INSTANCE.getDataRange())) {
            // Send model update event if range changed
            RangeModel.INSTANCE.setDataRange(range);
            AppStatus.setActive(true);
        }
        
        // Purge old data at most every tenth of the retention period, but not more often than once a minute
        final long keepTime = (long) (timeFrame * 1.05);
        // With a 24 h timeframe keepTime is 90,720,000 ms, so purging runs at most every 9,072,000
        // ms; below about 571,428 ms of timeframe the one minute floor applies.
        if (System.currentTimeMillis() - this.lastRefresh >= Math.max(keepTime / 10L, 60000L)){
            // Reset the blocking calculation start time
            this.lastRefresh = System.currentTimeMillis();
            
            // Keep 5% extra beyond the retention period
            final Date oldestKeep = new Date(System.currentTimeMillis() - keepTime);
            // The delete range starts at a fixed offset before now and ends at oldestKeep, so it
            // covers all data older than the kept period.
            final DateRange delRange = new DateRange(new Date(System.currentTimeMillis() - 315360000000L), oldestKeep);
            
            // After deleting, the data range is read back from the database instead of computed
            // locally.
            range = SwingTasks.supplyBusy(() -> {
                    Database.deleteRange(delRange);
                    return TopUsageQueries.getTimeRange();
                });

            RangeModel.INSTANCE.setDataRange(range);
            AppStatus.setActive(true);
        }
    }
    
    /** @return true if scrolling back in time is possible. */
    @RuntimeMarker2
    public final boolean isScrollBackEnabled() {
        final RangeModel model = RangeModel.INSTANCE;
        // Back scrolling is possible while recorded data starts before the window.
        if (model.dataRange.start.getTime() < model.windowRange.start.getTime()) {
            return true;
        }
        return false;
    }

    /** Show the selected bookmark name */
    @SuppressWarnings("unused")
    @EventSubscriber
    public final void onStatusEvent(final BookmarkSelectedEvent e) {
        AppStatus.setLabel(e.bookmarkName);
    }

    /** Refresh data range */
    private void refreshDataRange(final long timeFrame) {
        // Purge old data at most every tenth of the retention period, but not more often than once a minute
        final long keepTime = (long) (timeFrame * 1.05);
        // Same interval rule as in updateStatus: max(keepTime / 10, 60000) ms since the last
        // purge.
        if (System.currentTimeMillis() - this.lastRefresh < Math.max(keepTime / 10L, 60000L)) {
            return;
        }
        
        // Set before the purge, so the interval counts from when this purge began.
        this.lastRefresh = System.currentTimeMillis();
        final Date oldestKeep = new Date(System.currentTimeMillis() - keepTime);
        final DateRange delRange = new DateRange(new Date(System.currentTimeMillis() - 315360000000L), oldestKeep);
        
        final DateRange range = SwingTasks.supplyBusy(() -> {
                Database.deleteRange(delRange);
                return TopUsageQueries.getTimeRange();
            });

        RangeModel.INSTANCE.setDataRange(range);
        AppStatus.setActive(true);
    }

    /** The time stamp when the last query data refresh was done */
    private long lastRefresh = 0;

    /** Set chart label */
    @RuntimeMarker2
    public final void setChartTitle(final String chartTitle) {
        this.chartTitle = chartTitle;
        SubscriberRegistrar.publish(new ChartLabelEvent());
    }

    /** Set chart information string */
    @RuntimeMarker2
    public final void setChartInfo(final String chartInfo) {
        this.chartInfo = chartInfo;
        SubscriberRegistrar.publish(new ChartLabelEvent());
    }
    
    /** Get smooth line chart moving average range */
    @RuntimeMarker2
    public final int getLineChartMovAvg() {
        return this.movingAverage;
    }
    
    /** Set smooth line chart moving average range */
    @RuntimeMarker2
    public final void setLineChartMovAvg(final int aMovingAverage) {
        // Series are only rebuilt when the value changes, since refreshSeries queries every series
        // again.
        if (aMovingAverage != this.movingAverage) {
            this.movingAverage = aMovingAverage;
            SubscriberRegistrar.publish(new MovingAverageEvent());
            this.refreshSeries();
        }
    }

    /** Set the selected preset name */
    public final void setSelectedPreset(final String aSelectedPreset) {

        // Objects.equals allows a null preset, which marks the chart as not matching any preset.
        if (!Objects.equals(this.selectedPreset, aSelectedPreset)) {
            this.selectedPreset = aSelectedPreset;
            SubscriberRegistrar.publish(new SelectedPresetEvent());
        }

    }

    /** Get the selected preset name */
    @RuntimeMarker2
    public final String getSelectedPreset() {
        return this.selectedPreset;
    }

    /** @return true if zooming in is currently possible. */
    @RuntimeMarker2
    public final boolean isZoomInEnabled() {
        return RangeModel.INSTANCE.canZoomIn();
    }

    /** @return true if zooming out is currently possible. */
    @RuntimeMarker2
    public final boolean isZoomOutEnabled() {
        return RangeModel.INSTANCE.isZoomedOut();
    }

    /** @return true if show-all is currently possible. */
    @RuntimeMarker2
    public final boolean isShowAllEnabled() {
            return RangeModel.INSTANCE.isZoomedOut();
    }

    /** @return the earliest loaded date */
    @RuntimeMarker2
    public static Date getDataStartTime() {
        return RangeModel.INSTANCE.getDataRange().start;
    }

    /** @return the latest loaded date */
    @RuntimeMarker2
    public static Date getDataEndTime() {
        return RangeModel.INSTANCE.getDataRange().end;
    }

    /** Scroll back in time */
    @RuntimeMarker2
    public static void scrollBack() {
        final RangeModel model = RangeModel.INSTANCE;
        // A quarter of the window, for example 10 minutes for a 40 minute window.
        final long timeDiff = model.getWindowRange().getLength() / 4; // 25%
        Date start = new Date(model.windowRange.start.getTime() - timeDiff);
        // A step past the data start is clamped to the data start; the window keeps its length and
        // setWindowRange clamps the end.
        if (!model.dataRange.containsDate(start)) {
            start = model.dataRange.start;
        }
        final Date end = new Date(start.getTime() + model.windowRange.getLength());
        model.setWindowRange(new DateRange(start, end));
    }

    /** Scroll forward in time */
    @RuntimeMarker2
    public static void scrollForward() {
        final RangeModel model = RangeModel.INSTANCE;
        final long timeDiff = model.getWindowRange().getLength() / 4; // 25%
        Date end = new Date(model.windowRange.end.getTime() + timeDiff);
        // A step past the data end is clamped to the data end; the start is then placed one window
        // length earlier.
        if (!model.dataRange.containsDate(end)) {
            end = model.dataRange.end;
        }
        final Date start = new Date(end.getTime() - model.windowRange.getLength());
        model.setWindowRange(new DateRange(start, end));
    }

    /** Zoom in */
    @RuntimeMarker2
    public static void zoomIn() {
            // Halves the window length around its midpoint.
            RangeModel.INSTANCE.zoom(200.0 / 100.0);
    }

    /** Zoom out */
    @RuntimeMarker2
    public static void zoomOut() {
            // Doubles the window length around its midpoint; setWindowRange clamps it to the data
            // range.
            RangeModel.INSTANCE.zoom(100.0 / 200.0);
    }

    /** Show all data */
    @RuntimeMarker2
    public static void showAll() {
        final RangeModel model = RangeModel.INSTANCE;
            // Only set when zoomed, so an unchanged window publishes no redraw event.
            if (model.isZoomed()) {
                model.setWindowRange(model.dataRange);
            }
    }

    /** Append a time series to current series */
    public final void addSeries(final NameToken token) {
        synchronized (SeriesStore.INSTANCE) {
            // Entries already in the store are skipped; each entry added announces itself, and
            // refreshLabels then sends the chart label events.
            this.updateSeries(Collections.singletonList(token), false, true);
            this.refreshLabels();
        }
        // Adding a series means the chart no longer matches the selected preset.
        this.setSelectedPreset(null);
    }

    /** Refresh labels based on data series set */
    public final void refreshLabels() {
        // A single series uses its own name as the title; any other count, including zero, leaves
        // the title blank.
        if (SeriesStore.size() == 1) {
            this.setChartTitle(SeriesStore.getEntry(0).value);
            this.setChartInfo(" ");
        } else {
            this.setChartTitle(" ");
            this.setChartInfo(" ");
        }
    }

    /** Update graph with given name tokens.
     *  @param nameTokens list of series names
     *  @param replaceAll true is this is a complete reset of the graph */
    private void updateSeries(final List<NameToken> nameTokens, final boolean replaceAll, final boolean notifying) {
        // Filter out names that are included
        final ArrayList<NameToken> list = new ArrayList<>();
        for (final NameToken token : nameTokens) {
            // Without replaceAll, tokens already shown are dropped so a series is not added twice.
            if (replaceAll || !SeriesStore.containsEntry(token)) {
                list.add(token);
            }
        }
        
        // Build and query selected data from database
        final LinkedHashMap<NameToken, TimeSeries> map = SwingTasks.supplyWithTimer(
                () -> {
                    // LinkedHashMap keeps series in the order the tokens were given.
                    final LinkedHashMap<NameToken, TimeSeries> seriesByToken = new LinkedHashMap<>();
                    for (final NameToken entry : list) {
                        seriesByToken.put(entry, ProviderRegistry.buildSeries(RangeModel.INSTANCE.getWindowRange(), entry, ChartController.this.movingAverage));
                    }
                    
                    return seriesByToken;
                });
        
        // Refresh entries from database results.
        if (replaceAll) {
            SeriesStore.clear(notifying);
        }
        
        for (final NameToken entry : map.keySet()) {
            SeriesStore.addEntry(entry, map.get(entry), notifying);
        }
    }

    /** Remove a time series from the display */
    private void removeSeries(final NameToken token) {
        synchronized (SeriesStore.INSTANCE) {
            // Removing an absent token changes nothing and keeps the selected preset.
            if (!SeriesStore.containsEntry(token)) {
                return;
            }
            SeriesStore.removeEntry(token);
            this.refreshLabels();
        }
        this.setSelectedPreset(null);
    }
    
    /** Refresh data series content */
    public final void refreshSeries() {
        synchronized (SeriesStore.INSTANCE) {
            // Rebuilds every current entry for the current window and moving average.
            this.updateSeries(SeriesStore.getEntries(), true, false);
            SeriesStore.notifyChanged();
        }
    }

    /** Swap two series in the store */
    public static void swapSeries(final int first, final int second) {
        SeriesStore.swap(first, second);
    }

    /** Load a preset */
    private void setPreset(final List<String> nameStrings, final String presetName, final String presetDescription) {
        // Create name tokens
        final ArrayList<NameToken> tokens = new ArrayList<>();
        for (final String entry : nameStrings) {
            tokens.add(new NameToken(entry));
        }
        
        // Refresh chart data and labels
        synchronized (SeriesStore.INSTANCE) {
            // Title, info and preset are set while the store is held, so notifyChanged below sees
            // consistent labels.
            this.updateSeries(tokens, true, false);
            this.setChartTitle(presetName);
            this.setChartInfo(presetDescription);
            this.setSelectedPreset(presetName);
            SeriesStore.notifyChanged();
        }

    }

    /** Open threads preset */
    @RuntimeMarker2
    public final void showThreadsPreset() {
        final MonitorPreset preset =
                PresetRegistry.INSTANCE.getPreset("Threads");
        this.applyPreset(preset);
    }

    /** Get preset showing listener */
    public final ActionListener presetListener(final MonitorPreset preset) {
        // Variables are looked up when the action fires, using the window range at that time.
        return e -> this.applyPreset(preset);
    }

    /** Apply given preset to open it in proper way */
    private void applyPreset(final MonitorPreset preset) {
        final List<String> nameStrings = new ArrayList<>();
        for (final NameToken token : preset.getVariables(RangeModel.INSTANCE.getWindowRange())) {
            nameStrings.add(token.value);
        }
        this.setPreset(nameStrings, preset.getName(), preset.getDescription());
    }

    /** Scroll the view into a zoomed window given relative start and end between 0 and 1 */
    public static boolean scrollWindow(final double newStart, final double newEnd) {
        final RangeModel model = RangeModel.INSTANCE;
        double relativeStart = newStart;
        double relativeEnd = newEnd;
        // A window of 2000 ms or less cannot be zoomed further; the window is left unchanged and
        // false is returned.
        if (!model.canZoomIn()) {
            return false;
        }
        final DateRange currentRange = model.getWindowRange();
        final long currentSpan = currentRange.getLength();
        if ((relativeEnd - relativeStart) * currentSpan < RangeModel.MIN_WINDOW) {
            // Extend a selection smaller than the minimum window of 2000 ms
            final double padding = (double) RangeModel.MIN_WINDOW / currentRange.getLength();
            relativeStart -= padding / 2.0;
            relativeEnd = relativeStart + padding;
            // Past the left edge the window becomes [0, padding]; for a 10,000 ms span, padding is
            // 0.2 and the window is exactly 2000 ms.
            if (relativeStart < 0.0) {
                relativeStart = 0.0;
                relativeEnd = padding;
            }
        }
        model.setWindowRange(new DateRange(new Date(currentRange.start.getTime() + (long) (relativeStart * currentSpan)),
                new Date(currentRange.start.getTime() + (long) (relativeEnd * currentSpan))));
        return true;
    }

    /** Change between chart types */
    @RuntimeMarker2
    public final void changeChartType() {
        int newIndex = this.chartType.ordinal();
        newIndex++;
        // Wraps to the first type after the last, so with two types each call toggles between
        // them.
        if (newIndex >= ChartType.values().length) {
            newIndex = 0;
        }
        this.setChartType(ChartType.values()[newIndex]);
    }

    /** @param aChartType set a new given chart type */
    @RuntimeMarker2
    public final void setChartType(final ChartType aChartType) {
        this.chartType = aChartType;
        SubscriberRegistrar.publish(new ChartChangeEvent());
    }

    /** @return the currently set chart type */
    @RuntimeMarker2
    public final ChartType getChartType() {
        return this.chartType;
    }
}
