// Stand-in for AnyChart's TooltipPositionMode (AnyChart is not served by the registries here).
package com.anychart.enums;

public enum TooltipPositionMode {
    POINT
}
