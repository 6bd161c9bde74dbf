/*
 * Holds one ranking entry and returns its three values unchanged; nothing is computed here, and
 * after the empty constructor each field stays null until the database fills it.
 */
package com.fenrotia.chempuz.function;

/**
 * One player's entry of the ranking database: nickname, best score, and best month score
 * (the month as yyyyMM in the digits above 100000, that month's score below).
 * The empty constructor is for the database, which fills the fields when it reads an entry.
 */
public final class UserInfo {
    private String name;
    private Double score;
    private Double scoreMonth;

    public UserInfo() {
    }

    public UserInfo(String name, Double score, Double scoreMonth) {
        this.name = name;
        this.score = score;
        this.scoreMonth = scoreMonth;
    }

    public String getName() {
        return name;
    }

    public Double getScore() {
        return score;
    }

    public Double getScoreMonth() {
        return scoreMonth;
    }
}
