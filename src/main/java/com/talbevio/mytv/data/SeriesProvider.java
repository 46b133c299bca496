/*
 * Exposes the two tables of SeriesDatabaseHelper through a ContentProvider. Each request is routed
 * by matching its path against a static UriMatcher, and the matching SQLite operation is then run.
 * bulkInsert, insert, delete and update notify the request URI after writing. Episode rows get an
 * episode_uid computed from season and episode number before they are stored, in both the single
 * and the bulk insert. Unknown paths make each operation throw UnsupportedOperationException, and
 * update accepts only the series path. bulkInsert instead passes unknown paths to the default
 * implementation.
 */
package com.talbevio.mytv.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talbevio.mytv.helpers.SerieDao;
import com.talbevio.mytv.http.Utils;

/**
 * Backs the com.talbevio.mytv authority with two tables. Plain paths return cursors with no
 * notification URI. The "cursor" paths set one, so observers of that exact URI are refreshed.
 */
public class SeriesProvider extends ContentProvider {

    /**
     * Built once when the class loads; the int codes below are compile-time constants, so they
     * already hold their values when buildUriMatcher runs even though they are declared after this
     * field.
     */
    private static final UriMatcher URI_MATCHER = buildUriMatcher();

    private static final int SERIES=100;
    private static final int SERIES_CURSOR=101;
    private static final int EPISODES=400;
    private static final int EPISODES_CURSOR_ALL=401;


    private SeriesDatabaseHelper dbHelper;

    private static UriMatcher buildUriMatcher(){

        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI("com.talbevio.mytv","serie", SERIES);
        matcher.addURI("com.talbevio.mytv","serie/cursor", SERIES_CURSOR);
        matcher.addURI("com.talbevio.mytv","episode", EPISODES);
        // Each * matches exactly one path segment, so "episode/42/3/cursor" matches with 42 as
        // series id and 3 as season, while "episode/42/cursor" matches nothing.
        matcher.addURI("com.talbevio.mytv","episode/*/*/cursor", EPISODES_CURSOR_ALL);

        return matcher;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int match = URI_MATCHER.match(uri);
        int rowsCount =0;
        Context ctx = getContext();

        switch(match){
            case SERIES:
                // All inserts share one transaction, so the batch is committed together at
                // endTransaction.
                db.beginTransaction();

                try{
                    for (ContentValues value : values) {
                        // Insertamos o remplazamoos si ya estan insertados por id
                        long _id = db.insert("seriestable",null, value);
                        // insert returns -1 for a row that failed; such rows are not counted,
                        // while the rest of the batch still commits.
                        if( _id != -1){
                            rowsCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                }finally {
                    db.endTransaction();
                }

                if(getContext()!=null){
                    getContext().getContentResolver().notifyChange(uri, null);
                }

                break;
            case EPISODES:
                db.beginTransaction();

                try{
                    // Precondition: all values in one call belong to the same series. The first
                    // value's serie_id selects which stored episodes are deleted, so the batch
                    // replaces that series' whole episode list. A first value without serie_id
                    // throws, and the transaction then rolls back.
                    if(values.length>0) {
                        //Eliminamos capitulos anteriores
                        String selection = "serie_id = ? ";
                        String[] selectionArgs = new String[]{String.valueOf(values[0].getAsInteger("serie_id").intValue())};

                        db.delete("episodestable", selection, selectionArgs);
                    }
                    for (ContentValues value : values) {
                        //insertamos el uid
                        value.put("episode_uid", Utils.toKey(value.getAsInteger("episode_season"), value.getAsInteger("episode_num")));
                        long _id = db.insert("episodestable",null, value);
                        if( _id != -1){
                            rowsCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                }finally {
                    db.endTransaction();
                }

                if(ctx!=null){
                    ctx.getContentResolver().notifyChange(uri, null);
                }

                break;
            default:
                // The base implementation calls insert once per value, so unknown paths still end
                // in UnsupportedOperationException there.
                return super.bulkInsert(uri, values);
        }
        // Example: three series values where one insert returns -1 give a result of 2.
        return rowsCount;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int match = URI_MATCHER.match(uri);
        int rowsDeleted;

        switch (match){
            case SERIES:
                rowsDeleted =  db.delete("seriestable", selection,selectionArgs);
                break;
            case EPISODES:
                rowsDeleted =  db.delete("episodestable", selection,selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("***update**** Unknown uri: "+ uri);
        }

        //Evitar notificar si no se ejecuto ninguna eliminacion
        if (selection==null || rowsDeleted!=0){
            if(getContext()!=null) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
        return rowsDeleted;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {

        switch (URI_MATCHER.match(uri)){
            case SERIES:
            case SERIES_CURSOR:
                return "vnd.android.cursor.dir/com.talbevio.mytv/serie";
            case EPISODES:
            case EPISODES_CURSOR_ALL:
                return "vnd.android.cursor.dir/com.talbevio.mytv/episode";

            default:
                throw new UnsupportedOperationException("***getType*** Unknown uri: "+ uri);
        }

    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {

        SQLiteDatabase db =dbHelper.getWritableDatabase();
        long _id;
        Uri newUri;

        int match = URI_MATCHER.match(uri);

        switch (match){
            case SERIES:
                _id = db.insert("seriestable", null, values);
                // Only a positive row id counts as success; -1 from a failed insert raises
                // SQLException instead of returning a Uri.
                if (_id > 0){
                    newUri = Uri.parse("***URI DEVUELTA INSERT - SERIES***");
                }else {
                    throw new SQLException("****insert***** Failed to insert row into " + uri);
                }
                break;
            case EPISODES:
                //Se recupera la temporada y el numero del episodio para calcular el UID
                values.put("episode_uid", Utils.toKey(values.getAsInteger("episode_season"), values.getAsInteger("episode_num")));
                _id = db.insert("episodestable", null, values);
                if (_id > 0){
                    newUri = Uri.parse("***URI DEVUELTA INSERT - EPISODES***");
                }else {
                    throw new SQLException("****insert***** Failed to insert row into " + uri);
                }
                break;
            default:
                throw new UnsupportedOperationException("***insert**** Unknown uri: "+ uri);
        }

        if(getContext()!=null){
            getContext().getContentResolver().notifyChange(uri,null);
        }

        return newUri;
    }

    @Override
    public boolean onCreate() {
        // Only the helper is created here; the database file is opened on the first read or write,
        // which keeps provider start-up cheap.
        dbHelper = new SeriesDatabaseHelper(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {

        Cursor cursor;
        int match = URI_MATCHER.match(uri);

        switch (match){
            case SERIES:
                //Series sin URI de notificacion
                cursor = dbHelper.getReadableDatabase().query("seriestable", projection, selection, selectionArgs, null,null, sortOrder);

                break;

            case SERIES_CURSOR:
                //Series con URI de notificacion
                cursor = dbHelper.getReadableDatabase().query("seriestable", projection, selection, selectionArgs, null,null, sortOrder);
                if(getContext()!= null){
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
                break;

            case EPISODES:
                //Episodios sin URI de notificacion
                cursor = dbHelper.getReadableDatabase().query("episodestable", projection, selection, selectionArgs, null,null, sortOrder);
                break;

            case EPISODES_CURSOR_ALL:
                //Episodios de una serie y temporada, con URI de notificacion
                String _selectionArgs[] = new String[]{uri.getPathSegments().get(1), uri.getPathSegments().get(2)};

                // The caller's selection, selectionArgs and sortOrder are ignored here; rows are
                // filtered by the path values and ordered by SerieDao.uidAscOrder.
                cursor = dbHelper.getReadableDatabase().query("episodestable", projection,
                        "serie_id = ? AND episode_season = ? ",
                        _selectionArgs, null,null, SerieDao.uidAscOrder);
                if(getContext()!= null){
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
                break;

            default:
                throw new UnsupportedOperationException("***Query**** Unknown uri: "+ uri);
        }
        return cursor;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int rowsUpdated;
        int match = URI_MATCHER.match(uri);

        switch (match){
            case SERIES:
                rowsUpdated =  db.update("seriestable", values, selection,selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("***update**** Unknown uri: "+ uri);
        }

        // Notification is skipped when no row changed, so observers do not requery after an update
        // that changed nothing.
        if(rowsUpdated!=0 && getContext()!=null){
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsUpdated;
    }
}
