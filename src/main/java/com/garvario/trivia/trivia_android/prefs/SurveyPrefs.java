/*
 * Reads a survey date string from a private preferences file and returns an empty string when none
 * is stored; this class has no method that writes it.
 */
package com.garvario.trivia.trivia_android.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SurveyPrefs {

    int counter = 0;
    SharedPreferences prefs;

    Context context;

    String SURVEY_DATE = "survey_date";

    public SurveyPrefs(Context context) {

        this.context = context;
        prefs = context.getSharedPreferences("SurveyDate", 0);
        prefs.edit();
    }

    public String getSurveyDate() {
        String surveyDate = prefs.getString(SURVEY_DATE, "");
        return surveyDate;
    }

}
