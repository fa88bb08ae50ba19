package com.garvario.trivia.trivia_android;

/**
 * A name with one value and an image: a leaderboard row (name, amount, image) or a phone contact
 * (name, phone number, "No profile image"). The second value is the amount of a leaderboard row
 * and the number of a phone contact.
 */
public class Contact {

    private String name;
    private String amount;
    private String profileImage;

    public Contact(String name, String amount, String profileImage) {
        this.name = name;
        this.amount = amount;
        this.profileImage = profileImage;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }

    public String getPhoneNumber() {
        return amount;
    }

    public String getProfileImage() {
        return profileImage;
    }
}
