/*
 * Holds the text content of one binary signal detail: a title, several lists of text lines, two
 * string-to-string tables and a list of Education entries. Each getter and setter returns or
 * stores the reference it is given, so changes to a returned list or map show up in this object.
 * Every field stays null until it is set.
 */
package com.obvetec.model.template;

import java.util.List;
import java.util.Map;

public class BinarySignalDetail{


    private List<String> notes;

    private List<String> description;

    private List<String> binaryDescription;

    private List<String> keyPoints;

    private List<String> tableOfSpec;

    /**
     * leftTable and rightTable are plain Map references, so their iteration order is whatever the
     * supplied map type gives.
     */
    private Map<String, String> leftTable;

    private Map<String, String> rightTable;

    /**
     * Holds whole Education objects, not ids, so each entry brings all of its own fields with it.
     */
    private List<Education> educations;

    private String title;

    public List<String> getBinaryDescription() {
        return binaryDescription;
    }

    public List<String> getDescription() {
        return description;
    }

    public List<Education> getEducations() {
        return educations;
    }

    public List<String> getKeyPoints() {
        return keyPoints;
    }

    public Map<String, String> getLeftTable() {
        return leftTable;
    }

    public List<String> getNotes() {
        return notes;
    }

    public Map<String, String> getRightTable() {
        return rightTable;
    }

    public List<String> getTableOfSpec() {
        return tableOfSpec;
    }

    public String getTitle() {
        return title;
    }

    public void setBinaryDescription(List<String> binaryDescription) {
        this.binaryDescription = binaryDescription;
    }

    public void setDescription(List<String> description) {
        this.description = description;
    }

    public void setEducations(List<Education> educations) {
        this.educations = educations;
    }

    public void setKeyPoints(List<String> keyPoints) {
        this.keyPoints = keyPoints;
    }

    public void setLeftTable(Map<String, String> leftTable) {
        this.leftTable = leftTable;
    }

    public void setNotes(List<String> notes) {
        this.notes = notes;
    }

    public void setRightTable(Map<String, String> rightTable) {
        this.rightTable = rightTable;
    }

    public void setTableOfSpec(List<String> tableOfSpec) {
        this.tableOfSpec = tableOfSpec;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
