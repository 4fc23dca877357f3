// Stand-in for AnyChart's axis (AnyChart is not served by the registries here): the axis title is kept for drawing.
package com.anychart.core.axes;

import com.anychart.core.ui.LabelsFactory;

public class Linear {
    private final LabelsFactory labels = new LabelsFactory();
    private String title;

    public Linear title(String title) {
        this.title = title;
        return this;
    }

    public LabelsFactory labels() {
        return labels;
    }

    public String getTitle() {
        return title;
    }
}
