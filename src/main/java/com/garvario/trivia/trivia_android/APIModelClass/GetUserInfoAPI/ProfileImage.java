package com.garvario.trivia.trivia_android.APIModelClass.GetUserInfoAPI;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user's profile picture. file_name holds the image address that the profile screen loads.
 */
public class ProfileImage
{
    @Expose
    @SerializedName("file_name")
    public String file_name;

    public String getFileName() {
        return file_name;
    }
}
