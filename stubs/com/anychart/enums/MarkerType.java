// Stand-in for AnyChart's MarkerType (AnyChart is not served by the registries here).
package com.anychart.enums;

public enum MarkerType {
    CIRCLE
}
