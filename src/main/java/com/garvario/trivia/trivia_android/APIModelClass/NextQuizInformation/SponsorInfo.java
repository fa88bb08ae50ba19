/*
 * Holds one sponsor record read by Gson from the "sponsor_info" object of a
 * NextQuizInformationModel. It exposes the id, the name, an image path and two timestamp strings,
 * all stored as received.
 */
package com.garvario.trivia.trivia_android.APIModelClass.NextQuizInformation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SponsorInfo {
    /**
     * Uses the same JSON key as NextQuiz.ad_sponsor_id, but nothing in this class checks that the
     * two match.
     */
    @SerializedName("ad_sponsor_id")
    @Expose
    public int ad_sponsor_id;
    @SerializedName("ad_sponsor_name")
    @Expose
    public String ad_sponsor_name;
    /**
     * Kept as the raw string from the JSON. Nothing here resolves it into a full address or loads
     * the image.
     */
    @SerializedName("image_path")
    @Expose
    public String image_path;
    @SerializedName("created_at")
    @Expose
    public String created_at;
    @SerializedName("updated_at")
    @Expose
    public String updated_at;

    /**
     * A key missing from the JSON leaves its field at 0 or null.
     */
    public SponsorInfo() {
    }

    public SponsorInfo(int ad_sponsor_id, String ad_sponsor_name, String image_path, String created_at, String updated_at) {
        this.ad_sponsor_id = ad_sponsor_id;
        this.ad_sponsor_name = ad_sponsor_name;
        this.image_path = image_path;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public int getAd_sponsor_id() {
        return ad_sponsor_id;
    }

    public void setAd_sponsor_id(int ad_sponsor_id) {
        this.ad_sponsor_id = ad_sponsor_id;
    }

    public String getAd_sponsor_name() {
        return ad_sponsor_name;
    }

    public void setAd_sponsor_name(String ad_sponsor_name) {
        this.ad_sponsor_name = ad_sponsor_name;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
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
