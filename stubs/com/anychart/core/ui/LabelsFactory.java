// Stand-in for AnyChart's LabelsFactory (AnyChart is not served by the registries here): the plain chart keeps its own label
// spacing.
package com.anychart.core.ui;

public class LabelsFactory {

    public LabelsFactory padding(Number top, Number right, Number bottom, Number left) {
        return this;
    }
}
