/*
 * Creates and versions the SQLite file that DatabaseAccess uses, with four tables: users, daily
 * questions, daily question answers and an error log. onCreate builds them on first open. When the
 * version passed to the superclass is higher than the one stored in the file, onUpgrade drops and
 * rebuilds all four, so any version bump erases every stored row. SQL errors in either step are
 * printed and swallowed.
 */
package com.garvario.trivia.trivia_android.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context) {
        // Passes the file name, no cursor factory and schema version 12. Raising this number is
        // what makes SQLiteOpenHelper call onUpgrade on the next open.
        super(context, "table_DB", null, 12);
    }

    @Override
    protected void finalize() throws Throwable {
        // Closes any database the helper still holds when the object is garbage collected.
        this.close();
        super.finalize();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        try {
            // IF NOT EXISTS turns each statement into a no-op when the table is already present.
            // All four statements share one try, so a failure in one skips every statement after
            // it.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS table_TB(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "user_name TEXT NOT NULL," +
                    "password TEXT NOT NULL, user_id TEXT NOT NULL);");

            // DAILYQUIZID and QUESTIONNO have no key or uniqueness constraint, so the same
            // question can be stored more than once.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS TABLE_DAILY_QUESTION(" +
                    "DAILYQUIZID INTEGER," +
                    "QUESTIONNO INTEGER ," +
                    "QUESTION TEXT NOT NULL, " +
                    "OPTION1 TEXT NOT NULL," +
                    "OPTION2 TEXT NOT NULL," +
                    "OPTION3 TEXT NOT NULL," +
                    "OPTION4 TEXT NOT NULL," +
                    "REWARDTYPE TEXT NOT NULL," +
                    "REWARD TEXT NOT NULL);");

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS TABLE_DAILY_QUESTION_ANSWER(" +
                    "DAILYQUIZID INTEGER," +
                    "QUESTIONNO INTEGER ," +
                    "ANSWER TEXT NOT NULL);");

            // LOGID autoincrements, which gives the insertion order that clearErrorLogs(int) uses
            // when it deletes the lowest ids first.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS ERROR_LOG_TABLE(" +
                    "LOGID INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "MANUFACTURER TEXT ," +
                    "DEVICEMODEL TEXT, " +
                    "VERSION TEXT, " +
                    "VERSIONRELEASE TEXT," +
                    "CURRENTDATETIME TEXT, " +
                    "APPVERSION TEXT, " +
                    "APINAME TEXT, " +
                    "USERID TEXT, " +
                    "COMMENT TEXT, " +
                    "LOG TEXT);");
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Ignores oldVersion and newVersion: every upgrade drops each table and recreates it with
        // the same definitions as onCreate. Change both methods together whenever a column
        // changes.
        try {


            // Each DROP runs before its CREATE, so the recreated table starts empty.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS table_TB");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS table_TB(id INTEGER PRIMARY KEY AUTOINCREMENT,user_name TEXT NOT NULL,password TEXT NOT NULL, user_id TEXT NOT NULL);");

            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS TABLE_DAILY_QUESTION");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS TABLE_DAILY_QUESTION(DAILYQUIZID INTEGER,QUESTIONNO INTEGER ,QUESTION TEXT NOT NULL, OPTION1 TEXT NOT NULL," +
                    "OPTION2 TEXT NOT NULL," +
                    "OPTION3 TEXT NOT NULL," +
                    "OPTION4 TEXT NOT NULL," +
                    "REWARDTYPE TEXT NOT NULL," +
                    "REWARD TEXT NOT NULL);");

            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS TABLE_DAILY_QUESTION_ANSWER");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS TABLE_DAILY_QUESTION_ANSWER(DAILYQUIZID INTEGER,QUESTIONNO INTEGER ,ANSWER TEXT NOT NULL);");

            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS ERROR_LOG_TABLE");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS ERROR_LOG_TABLE(LOGID INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "MANUFACTURER TEXT ," +
                    "DEVICEMODEL TEXT, " +
                    "VERSION TEXT, " +
                    "VERSIONRELEASE TEXT," +
                    "CURRENTDATETIME TEXT, " +
                    "APPVERSION TEXT, " +
                    "APINAME TEXT, " +
                    "USERID TEXT, " +
                    "COMMENT TEXT, " +
                    "LOG TEXT);");
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

}
