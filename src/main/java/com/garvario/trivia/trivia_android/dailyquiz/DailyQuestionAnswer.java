/*
 * Immutable holder with the same settingId and questionId fields as DailyQuestion plus the answer,
 * all kept as the strings passed in and never changed.
 */
package com.garvario.trivia.trivia_android.dailyquiz;

/**
 * One row of TABLE_DAILY_QUESTION_ANSWER.
 */
public class DailyQuestionAnswer {

    private String settingId;
    private String questionId;
    private String answer;

    public DailyQuestionAnswer(String settingId, String questionId, String answer) {
        this.settingId = settingId;
        this.questionId = questionId;
        this.answer = answer;
    }

    public String getSettingId() {
        return settingId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getAnswer() {
        return answer;
    }
}
