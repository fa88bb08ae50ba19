package com.garvario.trivia.trivia_android.model;

/**
 * One entry of the server's reply to the contact upload. Stored as Gson JSON in the "friendlist"
 * preferences and read back by ConnectAddressFragment.
 */
public class Friend {

    private String userId;
    private String name;
    private String phoneNumber;
    private String amount;
    private String profileImage;
    private String status;

    public Friend(String userId, String name, String phoneNumber, String amount, String profileImage, String status) {
        this.userId = userId;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.amount = amount;
        this.profileImage = profileImage;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }

    public String getProfileImage() {
        return profileImage;
    }
}
