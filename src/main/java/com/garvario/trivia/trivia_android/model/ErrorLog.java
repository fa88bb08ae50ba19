/*
 * Immutable record of one error report: ten strings covering device maker and model, two version
 * strings, a timestamp, app version, API name, user id, a comment and the log text. The
 * constructor stores each argument as given and each getter returns it, with no checks, so nulls
 * and empty strings pass through. All ten parameters are Strings, so an argument in the wrong
 * position still compiles; keep the constructor order when adding a field.
 */
package com.garvario.trivia.trivia_android.model;

/**
 * One row of ERROR_LOG_TABLE, in the table's column order.
 */
public class ErrorLog {

    private String manufacturer;
    private String deviceModel;
    private String version;
    private String versionRelease;
    private String currentDateTime;
    private String appVersion;
    private String apiName;
    private String userId;
    private String comment;
    private String log;

    public ErrorLog(String manufacturer, String deviceModel, String version, String versionRelease,
                    String currentDateTime, String appVersion, String apiName, String userId,
                    String comment, String log) {
        this.manufacturer = manufacturer;
        this.deviceModel = deviceModel;
        this.version = version;
        this.versionRelease = versionRelease;
        this.currentDateTime = currentDateTime;
        this.appVersion = appVersion;
        this.apiName = apiName;
        this.userId = userId;
        this.comment = comment;
        this.log = log;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getVersion() {
        return version;
    }

    public String getVersionRelease() {
        return versionRelease;
    }

    public String getCurrentDateTime() {
        return currentDateTime;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getApiName() {
        return apiName;
    }

    public String getUserId() {
        return userId;
    }

    public String getComment() {
        return comment;
    }

    public String getLog() {
        return log;
    }
}
