// Stand-in for AnyChart's bar series (AnyChart is not served by the registries here): the points of one series of bars.
package com.anychart.core.cartesian.series;

import com.anychart.core.StateSettings;
import com.anychart.core.ui.Tooltip;
import com.anychart.data.Mapping;

public class Bar {
    private final Mapping mapping;
    private final StateSettings hovered = new StateSettings();
    private final Tooltip tooltip = new Tooltip();

    public Bar(Mapping mapping) {
        this.mapping = mapping;
    }

    public Bar name(String name) {
        return this;
    }

    public StateSettings hovered() {
        return hovered;
    }

    public Tooltip tooltip() {
        return tooltip;
    }

    public Mapping getMapping() {
        return mapping;
    }
}
