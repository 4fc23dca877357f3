// Stand-in for AnyChart's StateSettings (AnyChart is not served by the registries here): a series' look in one state.
package com.anychart.core;

import com.anychart.core.ui.MarkersFactory;

public class StateSettings {
    private final MarkersFactory markers = new MarkersFactory();

    public MarkersFactory markers() {
        return markers;
    }
}
