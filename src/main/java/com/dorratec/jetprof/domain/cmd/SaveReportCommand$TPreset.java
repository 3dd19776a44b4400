package com.dorratec.jetprof.domain.cmd;

import unnamed.ExposedMarker;

/**
 * Holds one chart section of the report model. The fields are public so the template engine can
 * read them.
 */
@ExposedMarker
public class SaveReportCommand$TPreset {
    public String name;
    public String anchor;
    public String description;
    public String image;
}
