/*
 * The two review categories that each Review subclass returns from getType.
 */
package com.obvetec.model.template;

public enum ReviewType {
    BROKER, BINARY_OPTION
}
