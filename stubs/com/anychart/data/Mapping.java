// Stand-in for AnyChart's data Mapping (AnyChart is not served by the registries here): a view of a Set's points for one series.
package com.anychart.data;

import com.anychart.chart.common.dataentry.DataEntry;

import java.util.List;

public class Mapping {
    private final Set set;

    Mapping(Set set) {
        this.set = set;
    }

    public List<DataEntry> getData() {
        return set.getData();
    }
}
