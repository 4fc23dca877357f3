// Stand-in for AnyChart's Tooltip (AnyChart is not served by the registries here): the plain chart shows no tooltips, so the
// settings are accepted and not drawn.
package com.anychart.core.ui;

import com.anychart.enums.Anchor;
import com.anychart.enums.TooltipPositionMode;

public class Tooltip {

    public Tooltip positionMode(TooltipPositionMode mode) {
        return this;
    }

    public Tooltip position(String position) {
        return this;
    }

    public Tooltip anchor(Anchor anchor) {
        return this;
    }

    public Tooltip offsetX(Number offset) {
        return this;
    }

    public Tooltip offsetY(Number offset) {
        return this;
    }
}
