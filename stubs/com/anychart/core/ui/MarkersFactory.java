// Stand-in for AnyChart's MarkersFactory (AnyChart is not served by the registries here): the plain chart draws no hover
// markers, so the settings are accepted and not drawn.
package com.anychart.core.ui;

import com.anychart.enums.MarkerType;

public class MarkersFactory {

    public MarkersFactory enabled(Boolean enabled) {
        return this;
    }

    public MarkersFactory type(MarkerType type) {
        return this;
    }

    public MarkersFactory size(Number size) {
        return this;
    }
}
