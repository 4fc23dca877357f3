// Stand-in for AnyChart's chart factory (AnyChart is not served by the registries here).
package com.anychart;

import com.anychart.charts.Cartesian;

public class AnyChart {

    public static Cartesian bar() {
        return new Cartesian();
    }
}
