/*
 * Opens the app's SQLite database and defines its one table, instagram_file, which holds both
 * account profile image rows and downloaded file rows. A fresh install gets the whole table from
 * onCreate, and an older database is brought up by onUpgrade.
 */
package com.ixvolix.mediadownloader.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper {


    public DatabaseHelper(Context context) {

        // At version 2, onCreate already includes likeStatus and hideStatus, so onUpgrade runs
        // only for a database stored at an older version.
        super(context, "instaDown", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        sqLiteDatabase.execSQL("CREATE TABLE instagram_file (id integer primary key autoincrement, username varchar(100),accountNumber varchar(100), downPath varchar(1000),imgPath varchar(1000),videoPath varchar(1000),userImg varchar(1000),status varchar(1),showStatus varchar(1), createTime TIMESTAMP default (datetime('now', 'localtime')),updateTime long(20),likeStatus int(1) DEFAULT (0),hideStatus int(1) DEFAULT (0)) ;");
    }

    // Adds the like and hide columns to tables created by the first schema version
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("alter table instagram_file add likeStatus int(1) DEFAULT (0);");
        sqLiteDatabase.execSQL("alter table instagram_file add hideStatus int(1) DEFAULT (0);");
    }
}
