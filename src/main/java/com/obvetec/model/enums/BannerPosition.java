/*
 * Places a banner can go: mid-list, bottom or mid-content.
 */
package com.obvetec.model.enums;

public enum  BannerPosition {
    MIDDLE_LIST,
    BOTTOM,
    MIDDLE_CONTENT
}
