/*
 * Declares the Room database for series as one lazily created instance per process, along with the
 * two hand-written migrations it registers. getInstance builds the database once under a class
 * lock and registers MIGRATION_3_4 and MIGRATION_4_5. MIGRATION_3_4 adds tmdb_id to seriestable
 * only when checkColumnMissing reports the column absent, so running it again does not repeat the
 * ALTER. MIGRATION_4_5 copies each seriestable row into the new seriestable2 layout. Along the way
 * it turns sentinel and empty values into NULL and folds season and episode into one episode_uid,
 * then drops episodestable and recreates it empty.
 */
package com.talbevio.mytv.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import r0.j_2;
import util.Util;

public abstract class SeriesDatabase extends RoomDatabase {

    /**
     * Implemented by SeriesDatabase_Impl, which creates one SeriesDaoImpl lazily and hands out the
     * same instance afterwards.
     */
    public abstract SeriesDao getSeriesDao();

    /**
     * volatile so that a thread which sees a non-null value in the unlocked check also sees the
     * fully built database.
     */
    private static volatile SeriesDatabase INSTANCE;
    /**
     * Shared pool of four threads, created when the class loads; package-private so other classes
     * in this package can submit work to it.
     */
    static final ExecutorService executor = Executors.newFixedThreadPool(4);

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building a database.
     */
    static SeriesDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (SeriesDatabase.class) {
                if (INSTANCE == null) {

                    // The application context is passed so this process-long singleton does not
                    // keep an Activity or another short-lived context reachable; the database file
                    // is named series_database.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), SeriesDatabase.class, "series_database")
                            .c()
                            .e()
                            .addMigrations(MIGRATION_3_4, MIGRATION_4_5)
                            .d();
                }
            }
        }
        return INSTANCE;
    }

    // Migration (from old version of db to the latest one)

    private static boolean checkColumnMissing(j_2 database, String table, String column) {
        // Reads at most one row and looks the column up among the cursor's column names, which are
        // known even when the table has no rows; a null cursor is also reported as a missing
        // column.
        boolean columnMissing = false;

        Cursor cursor = database.L("SELECT * FROM " + table + " LIMIT 1");
        if (cursor != null) {

            if (cursor.getColumnIndex(column) == -1) {
                columnMissing = true;
            }
            cursor.close();
        } else {
            columnMissing = true;
        }

        return columnMissing;
    }

    /**
     * Used by the migrations; it returns checkColumnMissing's answer unchanged.
     */
    static boolean isColumnMissing(j_2 database, String table, String column) {
        return checkColumnMissing(database, table, column);
    }

    static final o0.b_2 MIGRATION_3_4 = new o0.b_2(3, 4) {

        @Override
        public void a(j_2 database) {
            Util.log("Inicio de la migracion 3_4");

            // The check makes the ALTER conditional, because SQLite has no ADD COLUMN IF NOT
            // EXISTS and adding a column that already exists fails.
            if (isColumnMissing(database, "seriestable", "tmdb_id"))
            {
                Util.log("A\u00f1adimos COLUMN_TMDB_ID");

                // Existing rows get -1, the same value that MIGRATION_4_5 later turns into NULL
                // for tmdb_id.
                database.o("ALTER TABLE seriestable ADD COLUMN tmdb_id INTEGER DEFAULT -1;");
            }

            Util.log("Fin Migracion 3_4");
        }
    };

    /**
     * The CREATE below must match the seriestable2 layout that SeriesDatabase_Impl checks, or a
     * migrated database fails that check.
     */
    static final o0.b_2 MIGRATION_4_5 = new o0.b_2(4, 5) {

        @Override
        public void a(j_2 database) {
            Util.log("Inicio de la Migracion 4_5");

            // Creamos la nueva tabla seriestable2
            database.o("CREATE TABLE IF NOT EXISTS `seriestable2` (`serie_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `imdb_id` TEXT, `tmdb_id` INTEGER, `tvdb_id` INTEGER, `serie_title` TEXT NOT NULL, `poster` TEXT, `poster_color` INTEGER, `episode_uid` INTEGER NOT NULL, `episode_title` TEXT NOT NULL, `episode_date` TEXT, `episode_watch` INTEGER NOT NULL, `serie_completed` INTEGER NOT NULL, `is_hidden` INTEGER NOT NULL)");

            // Copiamos los datos y los vamos migrando
            Cursor cursor = database.L("SELECT * FROM `seriestable`");
            // If no cursor comes back, or the old table has no rows, seriestable2 is still created
            // but stays empty.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ContentValues values = new ContentValues();

                        String imdb_id = cursor.getString(cursor.getColumnIndex("imdb_id"));
                        // Empty strings become NULL, so seriestable2 holds no value rather than an
                        // empty one; poster and episode_date follow the same rule.
                        if (imdb_id!= null && imdb_id.equals("")) imdb_id = null;
                        Integer tmdb_id = cursor.getInt(cursor.getColumnIndex("tmdb_id"));
                        // -1 marks an unknown id in the old table and becomes NULL; for example, a
                        // row with tmdb_id -1 and tvdb_id 81189 is copied as NULL and 81189.
                        if (tmdb_id==-1) tmdb_id = null;
                        Integer tvdb_id = cursor.getInt(cursor.getColumnIndex("tvdb_id"));
                        if (tvdb_id==-1) tvdb_id = null;

                        String serie_title = cursor.getString(cursor.getColumnIndex("serie_title"));
                        // serie_title and episode_title are NOT NULL in seriestable2, so a missing
                        // value becomes an empty string instead of making the insert fail.
                        if (serie_title == null) serie_title = "";
                        // The old img_thetvdb and img_thetvdb_color columns carry over as poster
                        // and poster_color.
                        String poster = cursor.getString(cursor.getColumnIndex("img_thetvdb"));
                        if (poster!= null && poster.equals("")) poster = null;
                        Integer poster_color = cursor.getInt(cursor.getColumnIndex("img_thetvdb_color"));
                        if (poster_color == -1) poster_color = null;

                        int season = cursor.getInt(cursor.getColumnIndex("episode_season"));
                        int episode_num = cursor.getInt(cursor.getColumnIndex("episode_num"));
                        // Season and episode number are folded into one value by
                        // Util.getEpisodeUid, since seriestable2 has no separate season or episode
                        // number column.
                        int episode_uid = Util.getEpisodeUid(season, episode_num);

                        String episode_title = cursor.getString(cursor.getColumnIndex("episode_title"));
                        if (episode_title == null) episode_title = "";
                        String episode_date = cursor.getString(cursor.getColumnIndex("episode_date_broadcast"));
                        if (episode_date!= null && episode_date.equals("")) episode_date = null;

                        // Only a stored 1 counts as true. A 0, a NULL or any other value gives
                        // false. is_hidden is the reverse: seriestable stores 0 for a hidden series
                        // and 1 for a visible one (Serie.visibleCode).
                        boolean episode_watch = cursor.getInt(cursor.getColumnIndex("episode_watch")) == 1;
                        boolean serie_completed = cursor.getInt(cursor.getColumnIndex("serie_completed")) == 1;
                        boolean is_hidden = cursor.getInt(cursor.getColumnIndex("is_hidden")) == 0;

                        values.put("imdb_id", imdb_id);
                        values.put("tmdb_id", tmdb_id);
                        values.put("tvdb_id", tvdb_id);
                        values.put("serie_title", serie_title);
                        values.put("poster", poster);
                        values.put("poster_color", poster_color);
                        values.put("episode_uid", episode_uid);
                        values.put("episode_title", episode_title);
                        values.put("episode_date", episode_date);
                        values.put("episode_watch", episode_watch);
                        values.put("serie_completed", serie_completed);
                        values.put("is_hidden", is_hidden);

                        // serie_id is never put, so each copied row receives a fresh autoincrement
                        // id in seriestable2.
                        long newRowId = database.N("seriestable2", 4 /* SQLiteDatabase.CONFLICT_IGNORE */, values);
                        // A failed insert is only logged, and the loop goes on with the next row.
                        if (newRowId == -1) Util.logError("Error al guardar " + serie_title);

                    } while ( cursor.moveToNext() );
                }

                cursor.close();
            }

            // borramos la tabla antigua de episodios y la volvemos a crear

            database.o("DROP TABLE IF EXISTS `episodestable`");
            database.o("CREATE TABLE IF NOT EXISTS `episodestable` (`rowid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `serie_id` INTEGER NOT NULL, `episode_season` INTEGER NOT NULL, `episode_num` INTEGER NOT NULL, `episode_uid` INTEGER NOT NULL, `episode_title` TEXT NOT NULL, `episode_date_broadcast` TEXT)");

            Util.log("Fin Migracion 4_5");
        }
    };


}
