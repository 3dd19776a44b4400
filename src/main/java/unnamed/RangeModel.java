package unnamed;

import java.util.Date;

/**
 * Model that encapsulates date range
 *
 */
public final class RangeModel {
	
	/** Shared instance */
	public static final RangeModel INSTANCE = new RangeModel();
	
	/** All available data. Window must be contained within this */
	DateRange dataRange;
	
	/** Current data shown. Must be inside bounds of dataRange. */
	DateRange windowRange;
	
	/** Smallest number of milliseconds to zoom */
	static int MIN_WINDOW = 2000;

	/** Create new instance. */
	public RangeModel() {
		// Starts with both ranges empty, so the model is not zoomed.
		this(DateRange.EMPTY);
	}
	
	/**
	 * Initializes Data Range
	 */
	private void initRanges(final DateRange aDataRange) {
		this.dataRange = aDataRange;
		// Window equal to data range means not zoomed.
		this.windowRange = this.dataRange;
	}

	/** Construct a model for given data range */
	private RangeModel(final DateRange aDataRange) {
		this.dataRange = aDataRange;
		this.windowRange = aDataRange;
	}
	
	/** @return data range */
	@RuntimeMarker2
	public final DateRange getDataRange() {
		return this.dataRange;
	}
	
	/** @return current window range */
	@RuntimeMarker2
	public final DateRange getWindowRange() {
		return this.windowRange;
	}
	
	/** @return true if current window range is smaller than data range */
	public final boolean isZoomedOut() {
		// Compares lengths only, not positions.
		if (this.dataRange.getLength() > this.windowRange.getLength()) {
			return true;
		}
		return false;
	}

	/** @return true if data start time precedes window start time */
	private boolean hasEarlierData() {
		if (this.dataRange.start.getTime() < this.windowRange.start.getTime()) {
			return true;
		}
		return false;
	}
	
	/** @return true if data end time is after window end time */
	private boolean hasLaterData() {
		if (this.dataRange.end.getTime() > this.windowRange.end.getTime()) {
			return true;
		}
		return false;
	}

	/** Update data range bounds. The window range will be adjusted to newDataRange,
	 *  if currently at full-range or aligned to end of range. */
	@RuntimeMarker2
	public final void setDataRange(final DateRange newDataRange) {
		// Update window range bounds first. keep it if not at an end boundary.
		// If currently at end of data range, keep at end point.
		DateRange newWindow = this.windowRange;
		// An unzoomed window always follows the full new data range.
		if (this.isZoomed()) {
			// A window aligned with the data end follows new data, for example 10:40-11:00 over
			// 9:00-11:00 becomes 10:45-11:05 when the data grows to 11:05.
			if (this.windowRange.end.equals(this.dataRange.end)) { // at end of range
				Date start = new Date(newDataRange.end.getTime() - this.windowRange.getLength());
				// If the new range is shorter than the window, the start is clamped to the new
				// range.
				if (start.before(newDataRange.start)) {
					start = newDataRange.start;
				} else if (start.after(newDataRange.end)) {
					start = newDataRange.end;
				}

				newWindow = new DateRange(start, newDataRange.end);
			} else {
				// A window not at the end keeps its position, cut to the new data bounds.
				newWindow = newDataRange.intersect(newWindow);
			}
		} else {
			newWindow = newDataRange;
		}
		
		// Now set data range.
		this.dataRange = newDataRange;
		// The data range is assigned first because setWindowRange clamps against it.
		this.setWindowRange(newWindow);
		
		// Published after the ContextEvent from setWindowRange, so listeners see the new window
		// and data range together.
		SubscriberRegistrar.publish(new DataRangeChangedEvent());
	}
	
	/** Move the end bound of data range to given date */
	@SuppressWarnings("unused")
	private void setDataStart(final Date newStart){
		this.setDataRange(this.dataRange.withEnd(newStart));
	}
	
	/** Move the start bound of data range to given date */
	@SuppressWarnings("unused")
	private void setDataEnd(final Date newEnd){
		this.setDataRange(this.dataRange.withStart(newEnd));
	}
	
	/** Update window range, clamped to data range bounds. */
	@RuntimeMarker2
	public final void setWindowRange(DateRange aRange) {
		// A window outside the data range is cut to their intersection.
		if (!this.dataRange.contains(aRange)) {
			aRange = this.dataRange.intersect(aRange);
		}
		
		this.windowRange = aRange;
		// Published on every call, even when the window is unchanged.
		SubscriberRegistrar.publish(new ContextEvent());
	}
	
	/** Move the start bound of window range to given date */
	@SuppressWarnings("unused")
	private void setWindowEnd(final Date newStart){
		this.setWindowRange(this.windowRange.withStart(newStart));
	}
	
	/** Move the end bound of window range to given date */
	@SuppressWarnings("unused")
	private void setWindowStart(final Date newEnd){
		this.setWindowRange(this.windowRange.withEnd(newEnd));
	}
	
	/** Zoom in or out by given amount, though it won't go outside of data range */
	@SuppressWarnings("unused")
	public final void zoom(final double amount) {
		// Find midpoint
		final long midpoint = (this.windowRange.start.getTime() + this.windowRange.end.getTime()) / 2;
		// Amount above 1 narrows the window and below 1 widens it; 2.0 turns 10:00-10:20 into
		// 10:05-10:15.
		final long length = (long) (this.windowRange.getLength() / amount);
		final long start = midpoint - (length / 2);
		final long end = midpoint + (length / 2);
		
		// Refresh
		final DateRange newRange = new DateRange(new Date(start), new Date(end));
		// A zoom that would produce an empty window leaves the window unchanged.
		if (newRange.isEmpty()) {
			return;
		}
		this.setWindowRange(newRange);
	}
	
	/** Scroll forward in time by given amount */
	@SuppressWarnings("unused")
	private void scrollForward(final long amount) {
		Date newDate = new Date(this.windowRange.end.getTime() + amount);
		// The end is clamped to the data end; the window keeps its length.
		if (!this.dataRange.containsDate(newDate)) {
			newDate = this.dataRange.end;
		}
		
		final Date start = new Date(newDate.getTime() - this.windowRange.getLength());
		this.setWindowRange(new DateRange(start, newDate));
	}

	/** Scroll back in time by given amount */
	private void scrollBack(final long amount){
		Date newDate = new Date(this.windowRange.start.getTime() - amount);
		// The start is clamped to the data start; the window keeps its length.
		if (!this.dataRange.containsDate(newDate)) {
			newDate = this.dataRange.start;
		}

		final Date end = new Date(newDate.getTime() + this.windowRange.getLength());
		this.setWindowRange(new DateRange(newDate, end));
	}

	/** Reset window range to data range */
	private void resetWindow() {
		if (this.isZoomed()) {
			this.setWindowRange(this.dataRange);
		}
	}

	/** @return true if window range is not equal to data range */
	public final boolean isZoomed() {
		if (!this.windowRange.equals(this.dataRange)) {
			return true;
		}
		return false;
	}

	/** @return true if the window range is larger than minimum allowed safe window */
	public final boolean canZoomIn() {
		// Strictly greater, so a window of exactly 2000 ms cannot be zoomed in.
		if (this.getWindowRange().getLength() > RangeModel.MIN_WINDOW) {
			return true;
		}
		return false;
	}

	/**
	 * Given a series starting point and ending point, between 0 and 1,
	 * inclusive, find the new window created by applying both coordinates
	 * to the current window
	 * @param newRelativeStart start value
	 * @param newRelativeEnd end value
	 */
	private boolean scrollWindowBy(double newRelativeStart, double newRelativeEnd) {
		boolean created = false;
		double tempRelativeStart = newRelativeStart;
		double tempRelativeEnd = newRelativeEnd;
		// Do zoom if possible.
		if (this.canZoomIn()) {
			final DateRange currentRange = this.getWindowRange();
			final double currentSpan = currentRange.getLength();
			// Below the minimum, the window becomes padding wide, starting half the padding
			// earlier; past 0 it becomes [0, padding].
			if ((newRelativeEnd - newRelativeStart) * currentSpan < RangeModel.MIN_WINDOW) {
				// If selected range is smaller than minimum safe range, extend it
				// if possible.
				final double padding = ((double) RangeModel.MIN_WINDOW / currentRange.getLength());
				tempRelativeStart -= padding / 2;
				tempRelativeEnd = tempRelativeStart + padding;
				if (tempRelativeStart < 0) {
					// Not possible without exceeding start.
					// Start at 0 and end after adding padding.
					tempRelativeStart = 0;
					tempRelativeEnd = padding;
				}
			}
			final DateRange newWindow = new DateRange(
					new Date(currentRange.start.getTime() + (long) (tempRelativeStart * currentSpan)),
					new Date(currentRange.start.getTime() + (long) (tempRelativeEnd * currentSpan)));

			this.setWindowRange(newWindow);
			created = true;
		}
		// False when the window is already at the minimum and nothing changed.
		return created;
	}
}
