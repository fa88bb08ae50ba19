/*
 * Holds one upcoming-quiz record as Gson reads it from a JSON object. Each field is bound to a
 * snake_case key by @SerializedName, and plain getters and setters wrap the same public fields.
 * Dates and times are kept as raw strings with no parsing or checking, while ids, amounts and
 * flags are primitives.
 */
package com.garvario.trivia.trivia_android.APIModelClass.NextQuizInformation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The fields are public as well as wrapped in accessors, so callers may write them either way and
 * nothing here keeps any two of them consistent.
 */
public class NextQuiz {
    @SerializedName("quiz_id")
    @Expose
    public int quiz_id;
    @SerializedName("quiz_name")
    @Expose
    public String quiz_name;
    @SerializedName("quiz_money")
    @Expose
    public int quiz_money;
    /**
     * Date and time arrive as two separate strings and are never combined or parsed here, so their
     * format is whatever the JSON sent.
     */
    @SerializedName("quiz_date")
    @Expose
    public String quiz_date;
    @SerializedName("quiz_time")
    @Expose
    public String quiz_time;
    @SerializedName("quiz_status")
    @Expose
    public boolean quiz_status;
    @SerializedName("video_id")
    @Expose
    public int video_id;
    /**
     * Only the sponsor's id is held here. The sponsor details come as a separate SponsorInfo in
     * NextQuizInformationModel, and the shown code does not link the two.
     */
    @SerializedName("ad_sponsor_id")
    @Expose
    public int ad_sponsor_id;
    @SerializedName("question_number")
    @Expose
    public int question_number;
    @SerializedName("quiz_complete")
    @Expose
    public boolean quiz_complete;
    @SerializedName("quiz_counter")
    @Expose
    public int quiz_counter;
    @SerializedName("created_at")
    @Expose
    public String created_at;
    @SerializedName("updated_at")
    @Expose
    public String updated_at;

    /**
     * Gson can build the object through this constructor and then set the fields. A key missing
     * from the JSON leaves its field at 0, false or null.
     */
    public NextQuiz() {
    }

    /**
     * Copies the thirteen arguments in order. Several int and String parameters sit next to each
     * other, so swapping two of them still compiles and silently stores the wrong value.
     */
    public NextQuiz(int quiz_id, String quiz_name, int quiz_money, String quiz_date, String quiz_time, boolean quiz_status, int video_id, int ad_sponsor_id, int question_number, boolean quiz_complete, int quiz_counter, String created_at, String updated_at) {
        this.quiz_id = quiz_id;
        this.quiz_name = quiz_name;
        this.quiz_money = quiz_money;
        this.quiz_date = quiz_date;
        this.quiz_time = quiz_time;
        this.quiz_status = quiz_status;
        this.video_id = video_id;
        this.ad_sponsor_id = ad_sponsor_id;
        this.question_number = question_number;
        this.quiz_complete = quiz_complete;
        this.quiz_counter = quiz_counter;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public int getQuiz_id() {
        return quiz_id;
    }

    public void setQuiz_id(int quiz_id) {
        this.quiz_id = quiz_id;
    }

    public String getQuiz_name() {
        return quiz_name;
    }

    public void setQuiz_name(String quiz_name) {
        this.quiz_name = quiz_name;
    }

    public int getQuiz_money() {
        return quiz_money;
    }

    public void setQuiz_money(int quiz_money) {
        this.quiz_money = quiz_money;
    }

    public String getQuiz_date() {
        return quiz_date;
    }

    public void setQuiz_date(String quiz_date) {
        this.quiz_date = quiz_date;
    }

    public String getQuiz_time() {
        return quiz_time;
    }

    public void setQuiz_time(String quiz_time) {
        this.quiz_time = quiz_time;
    }

    /**
     * The boolean fields use "is" getters, isQuiz_status and isQuiz_complete, rather than "get".
     */
    public boolean isQuiz_status() {
        return quiz_status;
    }

    public void setQuiz_status(boolean quiz_status) {
        this.quiz_status = quiz_status;
    }

    public int getVideo_id() {
        return video_id;
    }

    public void setVideo_id(int video_id) {
        this.video_id = video_id;
    }

    public int getAd_sponsor_id() {
        return ad_sponsor_id;
    }

    public void setAd_sponsor_id(int ad_sponsor_id) {
        this.ad_sponsor_id = ad_sponsor_id;
    }

    public int getQuestion_number() {
        return question_number;
    }

    public void setQuestion_number(int question_number) {
        this.question_number = question_number;
    }

    public boolean isQuiz_complete() {
        return quiz_complete;
    }

    public void setQuiz_complete(boolean quiz_complete) {
        this.quiz_complete = quiz_complete;
    }

    public int getQuiz_counter() {
        return quiz_counter;
    }

    public void setQuiz_counter(int quiz_counter) {
        this.quiz_counter = quiz_counter;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
