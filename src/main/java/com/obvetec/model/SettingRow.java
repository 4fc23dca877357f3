/*
 * Holds a single public id string, which stays null until a caller assigns it directly.
 */
package com.obvetec.model;

public class SettingRow {

    public SettingRow() {
    }

    public String id;

}
