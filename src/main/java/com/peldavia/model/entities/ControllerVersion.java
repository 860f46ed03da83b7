package com.peldavia.model.entities;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * A firmware version the controller offers: version, release date (yyMMdd) and release type (0..3).
 */
public class ControllerVersion {
    private String version;
    private DateTime date;
    private Integer releaseType;

    public ControllerVersion(String version, String date, String releaseType) {
        this.version = version;
        this.date = DateTimeFormat.forPattern("yyMMdd").parseDateTime(date);
        this.releaseType = Integer.valueOf(releaseType);
    }

    public String getVersion() {
        return version;
    }

    public DateTime getDate() {
        return date;
    }

    public Integer getReleaseType() {
        return releaseType;
    }
}
