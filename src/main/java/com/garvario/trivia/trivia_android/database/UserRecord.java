/*
 * Mutable holder for one user row's name, password and user id. DatabaseAccess.getUsers fills it
 * and insertUser reads it; the table's id column has no field here.
 */
package com.garvario.trivia.trivia_android.database;

public class UserRecord {

    private String userName;
    private String password;
    private String userId;


    public String getPassword() {
        return password;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
