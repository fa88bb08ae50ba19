/*
 * Three integer counters read from the life_eraser_info part of the user-information JSON, mapped
 * by Gson through snake_case keys.
 */
package com.garvario.trivia.trivia_android.APIModelClass.GetUserInfoAPI;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LifeEraserInfo
{
    /**
     * Because these fields are primitives, they stay 0 rather than null when the JSON omits the
     * key or holds null. A missing count therefore cannot be told apart from a real zero.
     */
    @Expose
    @SerializedName("life_count")
    public int life_count;

    @Expose
    @SerializedName("eraser_count")
    public int eraser_count;

    @Expose
    @SerializedName("point_count")
    public int point_count;



    public LifeEraserInfo(int life_count, int eraser_count, int point_count) {
        this.life_count = life_count;
        this.eraser_count = eraser_count;
        this.point_count = point_count;
    }

    public LifeEraserInfo() {
    }

    public int getEraser_count() {
        return eraser_count;
    }

    public int getLife_count() {
        return life_count;
    }

    public int getPoint_count() {
        return point_count;
    }

    public void setEraser_count(int eraser_count) {
        this.eraser_count = eraser_count;
    }

    public void setLife_count(int life_count) {
        this.life_count = life_count;
    }

    public void setPoint_count(int point_count) {
        this.point_count = point_count;
    }
}
