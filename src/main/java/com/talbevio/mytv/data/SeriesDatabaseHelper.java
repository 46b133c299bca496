/*
 * Creates and migrates the local SQLite store for series and their episodes. onCreate builds both
 * tables from scratch. onUpgrade first tries in-place migrations that add missing columns to
 * seriestable. It drops both tables and calls onCreate again only when the stored version has no
 * migration path. Every column addition checks isColumnMissing first, so a migration run on a
 * table that already has some of the columns adds only the rest.
 */
package com.talbevio.mytv.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talbevio.mytv.http.Utils;

public class SeriesDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Schema version stored in the database file; raising it makes the framework call onUpgrade
     * with the stored value as oldVersion, and onUpgrade treats 3 as current.
     */
    private static final int VERSION = 3;

    public SeriesDatabaseHelper(Context context){
        // The helper opens the database lazily, so onCreate or onUpgrade run on the first
        // getReadableDatabase or getWritableDatabase call, not here.
        super(context, "series_database", null, VERSION);
    }

    /**
     *
     * @param db base de datos
     * @param table nombre de la tabla
     * @param column columna a chequear
     * @return = true: NO existe la columna. false: Si existe
     */
    private static boolean isColumnMissing(SQLiteDatabase db, String table, String column){

        // Limit "1" keeps the probe cheap; column names come from the query itself, so the check
        // also works when the table has no rows.
        Cursor cursor = db.query(table, null, null, null, null, null, null, "1");
        // A null cursor is reported as a missing column, which makes the caller try to add it.
        if (cursor == null) return true;
        boolean exists = (cursor.getColumnIndex(column) != -1);
        cursor.close();
        // Example: probing "img_url_color" on a table that has it gives an index of 0 or more, so
        // exists is true and the method returns false.
        return !exists;
    }

    /**
     * Both tables are dropped, so all stored series and episodes are lost before onCreate rebuilds
     * an empty schema.
     */
    private void dropAndRecreate(SQLiteDatabase db){

        String sql = "DROP TABLE IF EXISTS " + "seriestable";
        db.execSQL(sql);
        sql = "DROP TABLE IF EXISTS " + "episodestable";
        db.execSQL(sql);
        onCreate(db);
    }

    private void addColorColumns(SQLiteDatabase db){

        String sql;
        // Existing rows receive -1 through the DEFAULT clause, which a NOT NULL column needs when
        // it is added to a table that already has rows.
        if (isColumnMissing(db, "seriestable", "img_url_color")) {
            Utils.logWarning("Añadimos COLUMN_IMG_URL_COLOR");
            sql = "ALTER TABLE " + "seriestable"
                    + " ADD COLUMN " + "img_url_color"
                    + " INTEGER NOT NULL DEFAULT -1;";
            db.execSQL(sql);
        }
        if (isColumnMissing(db, "seriestable", "img_thetvdb_color")) {
            Utils.logWarning("Añadimos COLUMN_IMG_THETVDB_COLOR");
            sql = "ALTER TABLE " + "seriestable"
                    + " ADD COLUMN " + "img_thetvdb_color"
                    + " INTEGER NOT NULL DEFAULT -1;";
            db.execSQL(sql);
        }
        if (isColumnMissing(db, "seriestable", "img_thetvdb_previous_color")) {
            Utils.logWarning("Añadimos COLUMN_IMG_THETVDB_PREVIOUS_COLOR");
            sql = "ALTER TABLE " + "seriestable"
                    + " ADD COLUMN " + "img_thetvdb_previous_color"
                    + " INTEGER NOT NULL DEFAULT -1;";
            db.execSQL(sql);
        }
    }

    /**
     * Same guarded pattern as addColorColumns; serie_completed and episode_watch default to 0 for
     * rows already present.
     */
    private void addSyncColumns(SQLiteDatabase db) {
        String sql;
        if (isColumnMissing(db, "seriestable", "sync_status")) {
            Utils.logWarning("Añadimos COLUMN_SYNC_STATUS");
            sql = "ALTER TABLE " + "seriestable"
                    + " ADD COLUMN " + "sync_status"
                    + " TEXT NOT NULL DEFAULT " + "not_modified" + ";";
            db.execSQL(sql);
        }
        if (isColumnMissing(db, "seriestable", "serie_completed")) {
            Utils.logWarning("Añadimos COLUMN_SERIE_COMPLETED");
            sql = "ALTER TABLE " + "seriestable"
                    + " ADD COLUMN " + "serie_completed"
                    + " INTEGER NOT NULL DEFAULT 0;";
            db.execSQL(sql);
        }
        if (isColumnMissing(db, "seriestable", "episode_watch")) {
            Utils.logWarning("Añadimos COLUMN_EPISODE_WATCH");
            sql = "ALTER TABLE " + "seriestable"
                    + " ADD COLUMN " + "episode_watch"
                    + " INTEGER NOT NULL DEFAULT 0;";
            db.execSQL(sql);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // UNIQUE(serie_id) ON CONFLICT REPLACE makes an insert with an existing serie_id delete
        // the old row and store the new one, so plain inserts act as upserts keyed by series.
        String sql = "CREATE TABLE " +
                "seriestable" +
                " (" +
                //Columns
                "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "serie_id" + " INTEGER NOT NULL, " +
                "imdb_id" + " TEXT NOT NULL, " +
                "tvdb_id" + " INTEGER NOT NULL, " +
                "serie_title" + " TEXT NOT NULL, " +
                "episode_id" + " INTEGER NOT NULL, "+
                "episode_season" + " INTEGER NOT NULL, "+
                "episode_num" + " INTEGER NOT NULL, "+
                "episode_title" + " TEXT NOT NULL, "+
                "episode_date_broadcast" + " TEXT NOT NULL, "+
                "img_thetvdb" + " TEXT NOT NULL, " +
                "img_thetvdb_color" +  " INTEGER NOT NULL, " +
                "is_hidden" + " INTEGER NOT NULL, " +
                "sync_status" + " TEXT NOT NULL, " +
                "serie_completed" + " INTEGER NOT NULL, " +
                "episode_watch" + " INTEGER NOT NULL, " +
                "title_base" + " TEXT NOT NULL, " +
                "espoiler_rate" + " TEXT NOT NULL, " +
                "hash" + " TEXT NOT NULL, " +
                "img_url" + " TEXT NOT NULL, " +
                "img_url_color" +  " INTEGER NOT NULL, " +
                "img_thetvdb_previous" + " TEXT NOT NULL, " +
                "img_thetvdb_previous_color" +  " INTEGER NOT NULL, " +
                "episode_date_nextday" + " TEXT NOT NULL, "+
                "serie_status" + " INTEGER NOT NULL, " +
                "last_episode_watch" + " INTEGER NOT NULL, "+
                "next_episode" + " INTEGER NOT NULL, "+

                "UNIQUE (" + "serie_id" + ") " +"ON CONFLICT REPLACE" +
        ");";

        db.execSQL(sql);

        // Episodes are unique per series, season and episode number; a second insert for the same
        // triple replaces the first row.
        sql = "CREATE TABLE " +
                "episodestable" +
                " (" +
                //Columns
                "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "episode_id" + " INTEGER NOT NULL, "+
                "serie_id" + " INTEGER NOT NULL, "+
                "episode_season" + " INTEGER NOT NULL, "+
                "episode_num" + " INTEGER NOT NULL, "+
                "episode_title" + " TEXT NOT NULL, "+
                "episode_date_broadcast" + " TEXT NOT NULL, "+
                "episode_date_nextday" + " TEXT NOT NULL, "+
                "episode_uid" + " INTEGER NOT NULL, "+
                "UNIQUE (" + "serie_id" + " , "+ "episode_season" + " , "+ "episode_num" + ") ON CONFLICT REPLACE" +
        ");";

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 lacks both the colour and the sync columns, and version 2 lacks only the sync
        // columns; each case brings the schema to 3 and records that in oldVersion.
        switch (oldVersion){
            case 1:
                addColorColumns(db);
                addSyncColumns(db);
                oldVersion = 3;
                break;

            case 2:
                addSyncColumns(db);
                oldVersion = 3;
                break;

        }

        // Any other stored version passes through the switch unchanged and triggers a full rebuild
        // instead of a migration.
        if (oldVersion != 3){
            dropAndRecreate(db);
        }
    }
}
