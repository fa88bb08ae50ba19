/*
 * Holds one response that bundles two clock strings, an app version string, and the nested
 * SponsorInfo and NextQuiz objects. Gson fills the nested objects from the "sponsor_info" and
 * "next_quiz" JSON objects. If either key is absent or null, the matching field stays null, so
 * callers must check before reading through it.
 */
package com.garvario.trivia.trivia_android.APIModelClass.NextQuizInformation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NextQuizInformationModel {

    /**
     * The server and database times are two separate raw strings. Neither is parsed or compared
     * here.
     */
    @SerializedName("server_time")
    @Expose
    public String server_time;
    @SerializedName("app_version")
    @Expose
    public String app_version;
    @SerializedName("sponsor_info")
    @Expose
    public SponsorInfo sponsorInfo;
    @SerializedName("next_quiz")
    @Expose
    public NextQuiz nextQuiz;
    @SerializedName("database_time")
    @Expose
    public String database_time;

    /**
     * Used by Gson when it reads a response. Nested objects stay null until the JSON supplies
     * them.
     */
    public NextQuizInformationModel() {
    }

    public NextQuizInformationModel(String server_time, String app_version, SponsorInfo sponsorInfo, NextQuiz nextQuiz, String database_time) {
        this.server_time = server_time;
        this.app_version = app_version;
        this.sponsorInfo = sponsorInfo;
        this.nextQuiz = nextQuiz;
        this.database_time = database_time;
    }

    public String getServer_time() {
        return server_time;
    }

    public void setServer_time(String server_time) {
        this.server_time = server_time;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public SponsorInfo getSponsorInfo() {
        return sponsorInfo;
    }

    public void setSponsorInfo(SponsorInfo sponsorInfo) {
        this.sponsorInfo = sponsorInfo;
    }

    public NextQuiz getNextQuiz() {
        return nextQuiz;
    }

    public void setNextQuiz(NextQuiz nextQuiz) {
        this.nextQuiz = nextQuiz;
    }

    public String getDatabase_time() {
        return database_time;
    }

    public void setDatabase_time(String database_time) {
        this.database_time = database_time;
    }
}
