// Stand-in for AnyChart's Anchor (AnyChart is not served by the registries here).
package com.anychart.enums;

public enum Anchor {
    LEFT_CENTER
}
