// Stand-in for AnyChart's ValueDataEntry (AnyChart is not served by the registries here).
package com.anychart.chart.common.dataentry;

public class ValueDataEntry extends DataEntry {

    public ValueDataEntry(String x, Number value) {
        super(x, value);
    }
}
