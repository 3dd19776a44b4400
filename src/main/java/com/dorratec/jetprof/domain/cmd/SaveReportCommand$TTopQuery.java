package com.dorratec.jetprof.domain.cmd;

import unnamed.ExposedMarker;

/**
 * Holds one row of the top-queries table, with values already formatted for display.
 */
@ExposedMarker
public class SaveReportCommand$TTopQuery {
    public int number;
    public String user;
    public String schema;
    public String query;
    public String threads;
    public String barStyle;
    public int filledBarWidth;
    public String totalTime;
}
