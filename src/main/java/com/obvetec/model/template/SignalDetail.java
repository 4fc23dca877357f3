/*
 * A mutable holder for one signal: an id, a chart URL, a quality score and per-WatchType binary
 * details. The accessors store and return values unchanged, with no checks.
 */
package com.obvetec.model.template;

import java.util.Map;

public class SignalDetail {
    /**
     * Keyed by WatchType constants, and null until setBinaries is called.
     */
    private Map<WatchType, BinarySignalDetail> binaries;
    private String chartUrl, id;
    /**
     * Reads as 0 when unset; no range is enforced.
     */
    private int quality;

    public Map<WatchType, BinarySignalDetail> getBinaries() {
        return binaries;
    }

    public String getChartUrl() {
        return chartUrl;
    }

    public String getId() {
        return id;
    }

    public int getQuality() {
        return quality;
    }

    /**
     * Keeps the caller's map reference rather than copying it.
     */
    public void setBinaries(Map<WatchType, BinarySignalDetail> binaries) {
        this.binaries = binaries;
    }
    public void setChartUrl(String chartUrl) {
        this.chartUrl = chartUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }
}
