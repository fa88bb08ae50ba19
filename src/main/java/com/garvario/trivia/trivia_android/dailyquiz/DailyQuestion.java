/*
 * Immutable holder for one daily question: the constructor takes nine strings in field order, with
 * exactly four answer options, and each getter returns its field as given. Nothing is parsed or
 * checked, so points stays text and a null or empty argument passes through unchanged. Every
 * parameter is a String, so swapping two arguments still compiles, and callers must keep the
 * order.
 */
package com.garvario.trivia.trivia_android.dailyquiz;

/**
 * One row of TABLE_DAILY_QUESTION.
 */
public class DailyQuestion {

    private String settingId;
    private String questionId;
    private String question;
    private String option1;
    private String option2;
    private String option3;
    private String option4;
    private String pointsLabel;
    private String points;

    public DailyQuestion(String settingId, String questionId, String question, String option1,
                         String option2, String option3, String option4, String pointsLabel,
                         String points) {
        this.settingId = settingId;
        this.questionId = questionId;
        this.question = question;
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        this.option4 = option4;
        this.pointsLabel = pointsLabel;
        this.points = points;
    }

    public String getSettingId() {
        return settingId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getQuestion() {
        return question;
    }

    public String getOption1() {
        return option1;
    }

    public String getOption2() {
        return option2;
    }

    public String getOption3() {
        return option3;
    }

    public String getOption4() {
        return option4;
    }

    public String getPointsLabel() {
        return pointsLabel;
    }

    public String getPoints() {
        return points;
    }
}
