/*
 * Mutable bean with no constructor, filled field by field through its setters; getters exist only
 * for serverTime, imagePath, quizTime, quizDate, quizMoney and quizStatus. Until a setter runs,
 * each field keeps its Java default: null for strings, 0 for ints and false for the boolean. So if
 * quizMoney is never set, getQuizMoney() returns 0 instead of failing.
 */
package com.garvario.trivia.trivia_android.model;

/**
 * The next quiz and its sponsor, as LiveHomeFragment reads them from the next-quiz response.
 */
public class NextQuizInfo {

    /**
     * Times and dates are kept as the raw strings given; nothing here parses them, so comparing
     * serverTime with quizTime needs parsing by the caller.
     */
    private String databaseTime;
    private String serverTime;
    /**
     * sponsorId and quizSponsorId are separate ints, and nothing here checks that they agree.
     */
    private int sponsorId;
    private String sponsorName;
    private String imagePath;
    private String sponsorCreatedAt;
    private String sponsorUpdatedAt;
    private int quizId;
    private String quizName;
    private String quizTime;
    private int quizSponsorId;
    private String quizDate;
    /**
     * quizMoney is an int, so an amount with a fractional part cannot be held here.
     */
    private int quizMoney;
    /**
     * A primitive boolean, so getQuizStatus() cannot tell false apart from never set.
     */
    private boolean quizStatus;
    private int questionNumber;
    private String quizCreatedAt;
    private String quizUpdatedAt;

    public void setDatabaseTime(String databaseTime) {
        this.databaseTime = databaseTime;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public void setSponsorId(int sponsorId) {
        this.sponsorId = sponsorId;
    }

    public void setSponsorName(String sponsorName) {
        this.sponsorName = sponsorName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setSponsorCreatedAt(String sponsorCreatedAt) {
        this.sponsorCreatedAt = sponsorCreatedAt;
    }

    public void setSponsorUpdatedAt(String sponsorUpdatedAt) {
        this.sponsorUpdatedAt = sponsorUpdatedAt;
    }

    public void setQuizId(int quizId) {
        this.quizId = quizId;
    }

    public void setQuizName(String quizName) {
        this.quizName = quizName;
    }

    public String getQuizTime() {
        return quizTime;
    }

    public void setQuizTime(String quizTime) {
        this.quizTime = quizTime;
    }

    public void setQuizSponsorId(int quizSponsorId) {
        this.quizSponsorId = quizSponsorId;
    }

    public String getQuizDate() {
        return quizDate;
    }

    public void setQuizDate(String quizDate) {
        this.quizDate = quizDate;
    }

    public int getQuizMoney() {
        return quizMoney;
    }

    public void setQuizMoney(int quizMoney) {
        this.quizMoney = quizMoney;
    }

    public boolean getQuizStatus() {
        return quizStatus;
    }

    public void setQuizStatus(boolean quizStatus) {
        this.quizStatus = quizStatus;
    }

    public void setQuestionNumber(int questionNumber) {
        this.questionNumber = questionNumber;
    }

    public void setQuizCreatedAt(String quizCreatedAt) {
        this.quizCreatedAt = quizCreatedAt;
    }

    public void setQuizUpdatedAt(String quizUpdatedAt) {
        this.quizUpdatedAt = quizUpdatedAt;
    }
}
