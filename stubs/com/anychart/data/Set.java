// Stand-in for AnyChart's data Set (AnyChart is not served by the registries here): holds the chart's data points.
package com.anychart.data;

import com.anychart.chart.common.dataentry.DataEntry;

import java.util.ArrayList;
import java.util.List;

public class Set {
    private final List<DataEntry> data = new ArrayList<>();

    public static Set instantiate() {
        return new Set();
    }

    public void data(List<DataEntry> data) {
        this.data.clear();
        this.data.addAll(data);
    }

    public Mapping mapAs(String mapping) {
        return new Mapping(this);
    }

    List<DataEntry> getData() {
        return data;
    }
}
