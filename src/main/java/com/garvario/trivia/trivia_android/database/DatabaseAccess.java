/*
 * Wraps the app's SQLite store, opened through DbHelper, with one method per read, insert or
 * delete on the user, daily question, daily question answer and error log tables. Each method
 * opens a writable database into the shared database field and runs one statement or query; most
 * then close it before returning, so the object holds no connection between those calls. Readers
 * walk a cursor over a fixed column array and build one model object per row, passing values in
 * the array's order, so constructor argument order must match that array. Many methods catch
 * exceptions and report them as false or a shorter list instead of throwing.
 */
package com.garvario.trivia.trivia_android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garvario.trivia.trivia_android.dailyquiz.DailyQuestion;
import com.garvario.trivia.trivia_android.dailyquiz.DailyQuestionAnswer;
import com.garvario.trivia.trivia_android.model.ErrorLog;

import java.util.ArrayList;

public class DatabaseAccess {

		/*
		 *  Database name : table_DB
		 * 	Table name : table_TB
		 * 	Columns:id,user_name,password,user_id
		 */

    private DbHelper dbHelper;
    /**
     * Reassigned by each method that touches the store, so it holds whatever handle the latest
     * call opened.
     */
    private SQLiteDatabase database;

    /**
     * Only builds the helper; the database file is not opened or created until a method asks
     * DbHelper for a database.
     */
    public DatabaseAccess(Context context) {
        this.dbHelper = new DbHelper(context);
    }


    /**
     * Empties the error log table; returns true once the DELETE runs and false on any exception.
     */
    public boolean clearErrorLogs() {
        try {
            database = dbHelper.getWritableDatabase();
            String deleteQuery = "DELETE FROM ERROR_LOG_TABLE";
            database.execSQL(deleteQuery);
            database.close();
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Deletes the count oldest logs: those that getErrorLogs read first and an upload sent.
     */
    public boolean clearErrorLogs(int count) {
        try {
            database = dbHelper.getWritableDatabase();
            // The subquery picks the count rows with the lowest LOGID, and LOGID autoincrements,
            // so these are the earliest inserted. For example, with ids 1 to 10 and count 3, rows
            // 1, 2 and 3 are removed. A count of zero deletes nothing, a count larger than the
            // table deletes every row, and SQLite treats a negative LIMIT as no limit.
            String deleteQuery = "DELETE FROM ERROR_LOG_TABLE WHERE LOGID IN (SELECT LOGID FROM ERROR_LOG_TABLE ORDER BY LOGID LIMIT ?)";
            // The count is bound as a parameter instead of being concatenated into the SQL.
            database.execSQL(deleteQuery, new Object[]{count});
            database.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Removes every stored answer; on failure the stack trace is printed and false is returned.
     */
    public boolean clearDailyQuestionAnswers() {
        try {
            database = dbHelper.getWritableDatabase();
            String deleteQuery = "DELETE FROM TABLE_DAILY_QUESTION_ANSWER";
            database.execSQL(deleteQuery);
            database.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Deletes every daily question whose QUESTIONNO equals the argument; matching no rows still
     * returns true. QUESTIONNO has INTEGER affinity, so SQLite converts a numeric string such as
     * "5" before comparing it with the stored 5.
     */
    public boolean deleteDailyQuestion(String questionNo) {
        try {
            database = dbHelper.getWritableDatabase();
            String deleteQuery = "DELETE FROM TABLE_DAILY_QUESTION WHERE QUESTIONNO = ?";
            database.execSQL(deleteQuery, new Object[]{questionNo});
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * A null where clause means no filter, so every user row goes. Unlike the other deletes, this
     * one lets exceptions reach the caller.
     */
    public void clearUsers() {
        database = dbHelper.getWritableDatabase();
        database.delete("table_TB", null, null);
        database.close();
    }


    /**
     * Returns every stored answer in whatever order SQLite yields them, since no ORDER BY is
     * given; an empty table gives an empty list.
     */
    public ArrayList<DailyQuestionAnswer> getDailyQuestionAnswers() {

        ArrayList<DailyQuestionAnswer> itemList = new ArrayList<>();
        String[] columns = {"DAILYQUIZID", "QUESTIONNO", "ANSWER"};

        try {
            database = dbHelper.getWritableDatabase();
            // Opens a writable handle even though it only reads. Index 0 is DAILYQUIZID, 1 is
            // QUESTIONNO and 2 is ANSWER; getString returns the two INTEGER columns as text.
            Cursor cursor = database.query("TABLE_DAILY_QUESTION_ANSWER", columns, null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {

                    itemList.add(new DailyQuestionAnswer(
                            cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2)));
                }
            }
            cursor.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        database.close();
        return itemList;
    }

    /**
     * Reads every error log row into an ErrorLog, passing the ten columns in the order of the
     * columns array. LOGID is not selected, so the list carries no row ids.
     */
    public ArrayList<ErrorLog> getErrorLogs() {
        database = dbHelper.getWritableDatabase();

        ArrayList<ErrorLog> itemList = new ArrayList<>();
        String[] columns = {"MANUFACTURER", "DEVICEMODEL", "VERSION", "VERSIONRELEASE", "CURRENTDATETIME", "APPVERSION", "APINAME", "USERID", "COMMENT", "LOG"};

        try {
            Cursor cursor = database.query("ERROR_LOG_TABLE", columns, null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    itemList.add(new ErrorLog(
                            cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getString(6),
                            cursor.getString(7),
                            cursor.getString(8),
                            cursor.getString(9)
                    ));
                }
                cursor.close();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        database.close();
        return itemList;
    }

    /**
     * Builds one UserRecord per row of the user table. Index 0 is the id column; indexes 1 to 3
     * fill the name, password and user id.
     */
    public ArrayList<UserRecord> getUsers() {

        ArrayList<UserRecord> itemList = new ArrayList<>();
        String user_name, user_id, password;
        String[] columns = {"id", "user_name", "password", "user_id"};
        UserRecord record;

        try {
            database = dbHelper.getWritableDatabase();
            Cursor cursor = database.query("table_TB", columns, null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {

                    user_name = cursor.getString(1);
                    password = cursor.getString(2);
                    user_id = cursor.getString(3);

                    record = new UserRecord();
                    record.setUserName(user_name);
                    record.setPassword(password);
                    record.setUserId(user_id);

                    itemList.add(record);

                }
                cursor.close();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        database.close();
        return itemList;
    }

    /**
     * Loads every daily question, mapping the nine selected columns in array order onto the
     * DailyQuestion constructor; the two INTEGER columns come back as text.
     */
    public ArrayList<DailyQuestion> getDailyQuestions() {
        database = dbHelper.getWritableDatabase();

        ArrayList<DailyQuestion> itemList = new ArrayList<>();
        String[] columns = {"DAILYQUIZID", "QUESTIONNO", "QUESTION", "OPTION1", "OPTION2", "OPTION3", "OPTION4", "REWARDTYPE", "REWARD"};

        try {
            Cursor cursor = database.query("TABLE_DAILY_QUESTION", columns, null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {

                    itemList.add(new DailyQuestion(
                            cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getString(6),
                            cursor.getString(7),
                            cursor.getString(8)));
                }
                cursor.close();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        database.close();
        return itemList;
    }

    /**
     * Copies the ten ErrorLog fields into their columns. LOGID is left out, so SQLite assigns the
     * next autoincrement value. The method returns false when insert reports -1, which
     * SQLiteDatabase.insert returns for a row it could not add.
     */
    public boolean insertErrorLog(ErrorLog log) {
        database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("MANUFACTURER", log.getManufacturer());
        values.put("DEVICEMODEL", log.getDeviceModel());
        values.put("VERSION", log.getVersion());
        values.put("VERSIONRELEASE", log.getVersionRelease());
        values.put("CURRENTDATETIME", log.getCurrentDateTime());
        values.put("APPVERSION", log.getAppVersion());
        values.put("APINAME", log.getApiName());
        values.put("USERID", log.getUserId());
        values.put("COMMENT", log.getComment());
        values.put("LOG", log.getLog());
        long inserted = database.insert("ERROR_LOG_TABLE", null, values);
        if (inserted == -1) {
            database.close();
            return false;
        } else {
            database.close();
            return true;
        }

    }

    /**
     * The answer's setting id goes into DAILYQUIZID and its question id into QUESTIONNO. ANSWER is
     * NOT NULL, so a null answer makes insert return -1, and this method then returns false.
     */
    public boolean insertDailyQuestionAnswer(DailyQuestionAnswer questionAnswer) {
        long insertQuery = -1;
        try {

            database = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("DAILYQUIZID", questionAnswer.getSettingId());
            values.put("QUESTIONNO", questionAnswer.getQuestionId());
            values.put("ANSWER", questionAnswer.getAnswer());


            insertQuery = database.insert("TABLE_DAILY_QUESTION_ANSWER", null, values);
            if (insertQuery == -1) return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns true only for a positive row id. The "id" nullColumnHack matters only for empty
     * values, and three keys are put here. All three columns are NOT NULL, so a null field makes
     * the insert fail.
     */
    public boolean insertUser(UserRecord record) {
        long insertQuery;
        try {
            database = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("user_name", record.getUserName());
            values.put("password", record.getPassword());
            values.put("user_id", record.getUserId());

            insertQuery = database.insert("table_TB", "id", values);

            if (insertQuery > 0) {
                database.close();
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        database.close();
        return false;
    }

}
