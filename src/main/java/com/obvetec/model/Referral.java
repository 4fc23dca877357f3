/*
 * Holds a referral code together with a count and a percentage for each of three levels. It stores
 * them as plain int values with no range or consistency checks.
 */
package com.obvetec.model;

public class Referral {

    private String uniqueCode;
    private int levelOneNumber;
    /**
     * Percentages are whole ints, so a fraction such as 2.5 can't be stored. Nothing here bounds
     * them to 0–100 or checks that the three levels add up to anything.
     */
    private int LevelOnePercent;
    private int LevelThreePercent;
    private int LevelTwoPercent;
    private int levelTwoNumber;
    private int levelThreeNumber;

    /**
     * Arguments come in pairs, number then percent, for level one, two and three in turn. For
     * example, new Referral("abc", 5, 10, 2, 5, 1, 2) gives level two a number of 2 and a percent
     * of 5. All six are ints, so swapping two of them still compiles and puts a value in the wrong
     * field.
     */
    public Referral(String uniqueCode, int levelOneNumber,
                    int levelOnePercent, int levelTwoNumber,
                    int levelTwoPercent, int levelThreeNumber,
                    int levelThreePercent) {
        // The assignment order differs from the parameter order. Each parameter still reaches its
        // matching field, so the order of these lines has no effect.
        this.uniqueCode = uniqueCode;
        this.levelOneNumber = levelOneNumber;
        LevelOnePercent = levelOnePercent;
        LevelThreePercent = levelThreePercent;
        LevelTwoPercent = levelTwoPercent;
        this.levelTwoNumber = levelTwoNumber;
        this.levelThreeNumber = levelThreeNumber;
    }

    public int getLevelOneNumber() {
        return levelOneNumber;
    }

    public int getLevelOnePercent() {
        return LevelOnePercent;
    }

    public int getLevelThreeNumber() {
        return levelThreeNumber;
    }

    public int getLevelThreePercent() {
        return LevelThreePercent;
    }

    public int getLevelTwoNumber() {
        return levelTwoNumber;
    }

    public int getLevelTwoPercent() {
        return LevelTwoPercent;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setLevelOneNumber(int levelOneNumber) {
        this.levelOneNumber = levelOneNumber;
    }

    public void setLevelOnePercent(int levelOnePercent) {
        LevelOnePercent = levelOnePercent;
    }

    public void setLevelThreeNumber(int levelThreeNumber) {
        this.levelThreeNumber = levelThreeNumber;
    }

    public void setLevelThreePercent(int levelThreePercent) {
        LevelThreePercent = levelThreePercent;
    }

    public void setLevelTwoNumber(int levelTwoNumber) {
        this.levelTwoNumber = levelTwoNumber;
    }

    public void setLevelTwoPercent(int levelTwoPercent) {
        LevelTwoPercent = levelTwoPercent;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }
}
