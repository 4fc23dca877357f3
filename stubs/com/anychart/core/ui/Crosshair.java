// Stand-in for AnyChart's Crosshair (AnyChart is not served by the registries here): the plain chart draws no crosshair.
package com.anychart.core.ui;

public class Crosshair {

    public Crosshair enabled(Boolean enabled) {
        return this;
    }
}
