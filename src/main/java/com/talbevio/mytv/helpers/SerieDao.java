/*
 * Reads and writes TV series and episode rows through the app's content provider, using SQL
 * selection strings with ? placeholders and the fixed column projections declared at the top of
 * the class. Writes convert Serie and Episode objects into ContentValues. Reads turn a query
 * Cursor back into model objects through the positional readers serieFromCursor and
 * episodeFromCursor, so the projections and those readers must stay in the same column order. Each
 * series row also holds one current episode, whose columns updateEpisode rewrites in place.
 * createScheduleLoader builds the CursorLoader queries for the schedule tabs from a tab mode and
 * the current date.
 */
package com.talbevio.mytv.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.talbevio.mytv.data.SeriesUris;
import com.talbevio.mytv.helpers.model.Episode;
import com.talbevio.mytv.helpers.model.Serie;
import com.talbevio.mytv.http.Utils;

import java.util.ArrayList;
import java.util.Vector;

public class SerieDao {

    /**
     * Public so other classes can match series rows on serie_id. The trailing space lets the
     * string be joined with further clauses.
     */
    public static String serieIdSelection = "serie_id = ? ";
    // selection constants
    private static String idSelection = "_id = ? ";
    private static String tvdbIdSelection = "tvdb_id = ? ";
    private static String imdbIdSelection = "imdb_id = ? ";
    private static String broadcastDateSelection = "episode_date_broadcast = ? ";
    /**
     * getCompletedSeries and getWatchedOngoingSeries both reuse this one string and differ only in
     * the serie_completed argument they bind.
     */
    private static String unwatchedSeriesSelection = "episode_date_broadcast != ? AND episode_watch = ? AND serie_completed = ? ";

    /**
     * Same text as serieIdSelection, but kept for matching episode rows on their owning serie_id.
     */
    private static String episodeSerieSelection = "serie_id = ? ";
    private static String serieEpisodeUidSelection = "serie_id = ? AND episode_uid = ? ";
    /**
     * Together with uidAscOrder this picks the smallest episode_uid above the given one.
     * serieUidBeforeSelection with uidDescOrder picks the largest one below it.
     */
    private static String serieUidAfterSelection = "serie_id = ? AND episode_uid > ? ";
    private static String serieUidBeforeSelection = "serie_id = ? AND episode_uid < ? ";
    private static String episodeIdSelection = "episode_id = ? ";

    // sort order constants
    public static String uidAscOrder = "episode_uid ASC";
    /**
     * When a query sorts by this order, the first row of the Cursor has the highest episode_uid.
     */
    private static String uidDescOrder = "episode_uid DESC";
    /**
     * getLastSeason takes only the first row, so this order makes it return the highest season
     * number.
     */
    private static String seasonDescOrder = "episode_season DESC";

    // serie columns
    private static final String[] serieColumns = new String[]{
            "seriestable._id",
            "serie_id",
            "imdb_id",
            "tvdb_id",
            "serie_title",
            "img_thetvdb",
            "img_thetvdb_color",
            "episode_id",
            "episode_season",
            "episode_num",
            "episode_title",
            "episode_date_broadcast",
            "episode_watch",
            "is_hidden",
            "serie_completed"
    };

    // episode columns
    private static final String[] episodeColumns = new String[]{
            "episodestable._id",
            "episode_id",
            "serie_id",
            "episode_season",
            "episode_num",
            "episode_title",
            "episode_date_broadcast",
            "episode_date_nextday",
            "episode_uid",
    };

    /**
     * Loads the row first so the stored code comes from Serie.visibleCode after setHidden.
     * Returns false when no row has this serie_id; otherwise returns whether any row changed.
     */
    public static boolean setSerieHidden(Context context, int serieId, boolean hidden) {
        Serie serie = getSerieById(context, serieId);
        if (serie == null) {
            return false;
        }
        serie.setHidden(hidden);

        ContentValues values = new ContentValues();
        values.put("is_hidden", serie.visibleCode());

        int updated = context.getContentResolver().update(SeriesUris.seriesUri,
                values,
                serieIdSelection,
                new String[]{String.valueOf(serieId)}
        );

        return updated > 0;
    }

    /**
     * Maps each Episode to one ContentValues row and inserts them all in a single bulkInsert on
     * the episodes URI. It returns the count that the provider reports. An empty vector gives an
     * empty array, so nothing is inserted. episode_uid and episode_watch are not set here.
     */
    public static int insertEpisodes(Context context, Vector<Episode> episodes) {

        int total = episodes.size();
        Vector<ContentValues> allContentValues = new Vector<>();

        for (int i = 0; i < total; i++) {
            Episode episode = episodes.get(i);

            ContentValues values = new ContentValues();

            values.put("serie_id", episode.serieId);
            values.put("episode_id", episode.episodeId);
            values.put("episode_season", episode.season);
            values.put("episode_num", episode.num);
            values.put("episode_title", episode.title);
            values.put("episode_date_broadcast", episode.broadcastDate);
            values.put("episode_date_nextday", episode.nextDayDate);

            allContentValues.add(values);
        }

        // bulkInsert takes an array, so the vector is copied into an array sized to match.
        ContentValues[] apiCvArray = new ContentValues[allContentValues.size()];
        allContentValues.toArray(apiCvArray);

        return context.getContentResolver().bulkInsert(SeriesUris.episodesUri, apiCvArray);
    }

    /**
     * The values come from serieToValues, so the provider defaults from putDefaults are written as
     * well. The row id that insert returns is discarded.
     */
    public static void insertSerie(Context context, Serie serie) {
        ContentValues contentValues = serieToValues(serie);

        context.getContentResolver().insert(SeriesUris.seriesUri, contentValues);
    }

    /**
     * Same mapping as insertSerie, batched into one bulkInsert. The return value is the number of
     * rows the provider reports as inserted.
     */
    public static int insertSeries(Context context, Vector<Serie> series) {

        Vector<ContentValues> cVVector = new Vector<>();
        int total = series.size();
        for (int i = 0; i < total; i++) {
            Serie serie = series.get(i);

            ContentValues values = serieToValues(serie);

            cVVector.add(values);
        }
        ContentValues[] cvArray = new ContentValues[cVVector.size()];
        cVVector.toArray(cvArray);

        return context.getContentResolver().bulkInsert(SeriesUris.seriesUri, cvArray);
    }

    /**
     * The projection is always episodeColumns, so episodeFromCursor and getLastSeason can read the
     * columns by position. A null return is passed on to the caller unchanged.
     */
    private static Cursor queryEpisodes(Context context, String selection, String[] args, String order) {
        return context
                .getContentResolver()
                .query(
                        SeriesUris.episodesUri,
                        episodeColumns,
                        selection,
                        args,
                        order
                );
    }

    /**
     * The projection is always serieColumns, which serieFromCursor depends on. The caller owns the
     * returned Cursor and must close it.
     */
    private static Cursor querySeries(Context context, String selection, String[] args, String order) {
        return context
                .getContentResolver()
                .query(
                        SeriesUris.seriesUri,
                        serieColumns,
                        selection,
                        args,
                        order
                );
    }

    /**
     * Writes an empty image with color -1. The row is matched on serie_id.
     */
    public static int clearImage(Context context, int serieId) {
        ContentValues values = new ContentValues();
        values.put("img_thetvdb", "");
        values.put("img_thetvdb_color", -1);

        return context
                .getContentResolver()
                .update(
                        SeriesUris.seriesUri,
                        values,
                        serieIdSelection,
                        new String[]{String.valueOf(serieId)}
                );
    }

    /**
     * Unlike clearImage, this matches on tvdb_id rather than serie_id. A null image is stored as
     * an empty string, which is the value getSeriesWithoutImage searches for. The stored color is
     * left unchanged.
     */
    public static int setImage(Context context, int tvdbId, String image) {
        String imgUrl = image == null ? "" : image;
        ContentValues values = new ContentValues();
        values.put("img_thetvdb", imgUrl);

        return context
                .getContentResolver()
                .update(
                        SeriesUris.seriesUri,
                        values,
                        tvdbIdSelection,
                        new String[]{String.valueOf(tvdbId)}
                );
    }

    /**
     * Fills provider columns that have no Serie field with fixed starting values (0, empty string,
     * or -1 for colors). Because updateSerie also goes through serieToValues, an update resets
     * these columns to these values too.
     */
    private static ContentValues putDefaults(ContentValues values) {
        values.put("serie_status", 0);
        values.put("episode_date_nextday", "");

        values.put("last_episode_watch", 0);
        values.put("next_episode", 0);

        values.put("img_url", "");
        values.put("img_url_color", -1);
        values.put("img_thetvdb_previous", "");
        values.put("img_thetvdb_previous_color", -1);

        values.put("hash", "");
        values.put("espoiler_rate", "");

        values.put("title_base", "");
        values.put("sync_status", "");

        return values;
    }

    /**
     * Matches on _id, not on serie_id, so it changes at most the one row with that row id. It
     * returns the number of rows the provider updated.
     */
    public static int setTvdbId(Context context, int serieRowId, int tvdbId) {
        ContentValues values = new ContentValues();
        values.put("tvdb_id", tvdbId);

        int updated = context.getContentResolver().update(SeriesUris.seriesUri,
                values,
                idSelection,
                new String[]{String.valueOf(serieRowId)}
        );

        return updated;
    }

    /**
     * The boolean is stored as 1 or 0. Those are the values that the serie_completed clauses in
     * createScheduleLoader and getCompletedSeries compare against.
     */
    public static int setCompleted(Context context, int serieId, boolean isCompleted) {
        ContentValues values = new ContentValues();
        values.put("serie_completed", isCompleted ? 1 : 0);
        int updated = context.getContentResolver().update(SeriesUris.seriesUri,
                values,
                serieIdSelection,
                new String[]{String.valueOf(serieId)}
        );

        return updated;
    }

    /**
     * Writes the given episode into the current-episode columns of the series row or rows whose
     * serie_id matches. It does not touch the episodes URI. Watched is stored as 1 or 0 in
     * episode_watch. It returns the number of rows updated.
     */
    public static int updateEpisode(Context context, int serieId, Episode next, boolean watched) {
        ContentValues values = new ContentValues();

        values.put("episode_id", next.episodeId);
        values.put("episode_season", next.season);
        values.put("episode_num", next.num);
        values.put("episode_title", next.title);
        values.put("episode_date_broadcast", next.broadcastDate);
        values.put("episode_watch", watched ? 1 : 0);

        int updated = context.getContentResolver().update(SeriesUris.seriesUri,
                values,
                serieIdSelection,
                new String[]{String.valueOf(serieId)}
        );

        return updated;
    }

    /**
     * Writes the same columns, on the same match, as updateEpisode.
     */
    public static int updateEpisodeCopy(Context context, int serieId, Episode next, boolean watched) {
        ContentValues values = new ContentValues();

        values.put("episode_id", next.episodeId);
        values.put("episode_season", next.season);
        values.put("episode_num", next.num);
        values.put("episode_title", next.title);
        values.put("episode_date_broadcast", next.broadcastDate);
        values.put("episode_watch", watched ? 1 : 0);

        int updated = context.getContentResolver().update(SeriesUris.seriesUri,
                values,
                serieIdSelection,
                new String[]{String.valueOf(serieId)}
        );

        return updated;
    }

    public static int setImageColor(Context context, int serieId, int color) {
        ContentValues values = new ContentValues();
        values.put("img_thetvdb_color", color);
        int updated = context.getContentResolver().update(SeriesUris.seriesUri,
                values,
                serieIdSelection,
                new String[]{String.valueOf(serieId)}
        );

        return updated;
    }

    /**
     * img_thetvdb and tvdb_id are always written. A null imdbId leaves the stored imdb_id as it
     * was, instead of clearing it.
     */
    public static int updateIds(Context context, int serieId, String imgUrl, int tvdbId, String imdbId) {
        ContentValues values = new ContentValues();
        values.put("img_thetvdb", imgUrl);
        values.put("tvdb_id", tvdbId);
        if (imdbId != null) {
            values.put("imdb_id", imdbId);
        }

        int updated = context.getContentResolver().update(SeriesUris.seriesUri,
                values,
                serieIdSelection,
                new String[]{String.valueOf(serieId)}
        );

        return updated;
    }

    /**
     * The string is stored as given. getSeriesWithoutImdbId finds rows where the stored value is
     * empty.
     */
    public static int setImdbId(Context context, int serieId, String imdbId) {
        ContentValues values = new ContentValues();
        values.put("imdb_id", imdbId);

        int updated = context.getContentResolver().update(SeriesUris.seriesUri,
                values,
                serieIdSelection,
                new String[]{String.valueOf(serieId)}
        );

        return updated;
    }

    /**
     * The match is tvdb_id = serie.id, which is the same field serieToValues writes into tvdb_id.
     * So the row is found by its current tvdb id. Every column from serieToValues, including the
     * putDefaults values, is overwritten.
     */
    public static int updateSerie(Context context, Serie serie) {
        ContentValues values = serieToValues(serie);

        int updated = context.getContentResolver().update(SeriesUris.seriesUri,
                values,
                tvdbIdSelection,
                new String[]{String.valueOf(serie.id)}
        );

        return updated;
    }

    /**
     * Fetches every series row, but only moveToFirst is checked. It returns true when at least one
     * row exists and false when there are none or the Cursor is null.
     */
    public static boolean hasAnySerie(Context context) {
        Cursor cursor = querySeries(context, null, null, null);
        if (cursor == null) return false;
        boolean has = cursor.moveToFirst();
        cursor.close();

        return has;
    }

    /**
     * serieFromCursor reads these columns back by position, so the two must change together.
     */
    private static ContentValues serieToValues(Serie serie) {
        ContentValues values = new ContentValues();
        // serie.uid is stored in serie_id and serie.id is stored in tvdb_id. The lookup methods
        // match on these two columns.
        values.put("serie_id", serie.uid);
        values.put("serie_title", serie.title);
        values.put("episode_id", serie.episodeId);
        values.put("episode_season", serie.episodeSeason);
        values.put("episode_num", serie.episodeNum);
        values.put("episode_title", serie.episodeTitle);
        values.put("episode_date_broadcast", serie.broadcastDate);

        values.put("tvdb_id", serie.id);
        // A null imdb id is saved as an empty string. serieFromCursor turns an empty string back
        // into null, and getSeriesWithoutImdbId searches for the empty string.
        values.put("imdb_id", serie.getImdbId() == null ? "" : serie.getImdbId());
        values.put("img_thetvdb", serie.posterUrl);
        values.put("img_thetvdb_color", serie.color);

        values.put("is_hidden", serie.visibleCode());
        values.put("serie_completed", serie.endedCode());
        values.put("episode_watch", serie.watchedCode());

        return putDefaults(values);
    }

    /**
     * Reads only the first row, taking positions 1 to 7 of episodeColumns in order: episode_id,
     * serie_id, season, num, title, broadcast date and next-day date. episode_uid at position 8 is
     * not read. It returns null for a null Cursor or one with no rows. The Cursor is not closed
     * here, so each caller closes it.
     */
    private static Episode episodeFromCursor(Cursor seriesC) {

        if (seriesC == null) return null;
        Episode episode = null;

        if (seriesC.moveToFirst()) {
            return new Episode(
                    seriesC.getInt(1),
                    seriesC.getInt(2),
                    seriesC.getInt(3),
                    seriesC.getInt(4),
                    seriesC.getString(5),
                    seriesC.getString(6),
                    seriesC.getString(7)
            );
        }

        return episode;
    }

    /**
     * Reads the row at the Cursor's current position, so the caller must have moved the Cursor
     * onto a row first. Every index refers to the position in serieColumns. The order of the
     * arguments passed to the constructor is not the order of the columns: for example,
     * episode_watch at 12 is passed after serie_completed at 14.
     */
    private static Serie serieFromCursor(Cursor seriesC) {
        Serie serie = new Serie(
                seriesC.getInt(0), // seriestable._id
                seriesC.getInt(1), // serie_id
                seriesC.getInt(3), // tvdb_id
                seriesC.getString(4), // serie_title
                seriesC.getString(5), // img_thetvdb
                seriesC.getInt(6), // img_thetvdb_color
                seriesC.getInt(7), // episode_id
                seriesC.getInt(8), // episode_season
                seriesC.getInt(9), // episode_num

                seriesC.getString(10), // episode_title
                seriesC.getString(11), // episode_date_broadcast
                seriesC.getInt(13) == 0, // is_hidden
                seriesC.getInt(14) == 1, // serie_completed
                seriesC.getInt(12) == 1, // episode_watch
                true
        );
        // An empty imdb_id is mapped to null. This reverses the empty-string substitution that
        // serieToValues makes when saving.
        if (seriesC.getString(2).equals("")) {
            serie.setImdbId(null); // imdb_id
        } else {
            serie.setImdbId(seriesC.getString(2)); // imdb_id
        }
        return serie;
    }

    /**
     * Collects one Serie per row and closes the Cursor. A null Cursor gives null, while a query
     * with no rows gives an empty list.
     */
    private static ArrayList<Serie> readSeries(Cursor seriesC) {
        if (seriesC == null) return null;
        ArrayList<Serie> result = new ArrayList<>();

        if (seriesC.moveToFirst()) {
            do {
                result.add(serieFromCursor(seriesC));
            } while (seriesC.moveToNext());
        }
        seriesC.close();

        return result;
    }

    /**
     * No selection or sort order is applied, so the Uri passed in decides which episode rows are
     * loaded.
     */
    public static Loader<Cursor> episodeLoader(Context context, Uri episodeUri) {
        return new CursorLoader(
                context,
                episodeUri,
                episodeColumns,
                null,
                null,
                null);
    }

    /**
     * Builds the query for one schedule tab on seriesCursorUri. Dates are compared as yyyyMMdd
     * strings, and because the width is fixed, string order matches date order. A mode other than
     * 30 to 33 leaves the selection null, so every row is loaded with the newest broadcast date
     * first.
     */
    public static Loader<Cursor> createScheduleLoader(Context context, int mode, boolean schedulePageCheck) {
        Uri schedulesUri = SeriesUris.seriesCursorUri;

        String selection = null;
        String[] args = null;
        String order = "episode_date_broadcast DESC";

        String visible = String.valueOf(1);
        String notwatched = String.valueOf(0);
        String today = Utils.formatToday("yyyyMMdd");
        String noBroadString = "";

        // schedulePageCheck decides which side today's date falls on. When it is true, the past
        // side uses < today and the next side uses >= today, so an episode airing today matches
        // case 31 rather than case 30. When it is false, the past side uses <= today, so that
        // episode matches case 30.
        String anyNextOfPast = schedulePageCheck ? " < ?" : " <= ?";
        String anyPastOfNext = schedulePageCheck ? " >= ?" : " > ?";

        String ended = String.valueOf(1);
        String watched = String.valueOf(1);

        int tabMode = mode;
        switch (tabMode) {
            // The four arguments are bound in order: is_hidden = 1, episode_watch = 0, the
            // broadcast date is not empty, and the broadcast date is on the past side of today.
            case 30: { // unwatched episodes already broadcast
                selection =
                        "is_hidden == ? " +
                                "AND episode_watch == ? " +

                                "AND episode_date_broadcast != ? " +
                                "AND episode_date_broadcast" + anyNextOfPast;

                // The argument order must follow the order of the ? marks in the selection above.
                args = new String[]{
                        visible,
                        notwatched,
                        noBroadString,
                        today
                };

                break;
            }
            // Matches is_hidden = 1, a non-empty broadcast date on the past side of today,
            // episode_watch = 1 and serie_completed = 1. The five arguments are bound in that
            // order.
            case 32: { // watched and completed series
                selection =
                        "is_hidden == ? " +

                                "AND episode_date_broadcast != ? " +
                                "AND episode_date_broadcast" + anyNextOfPast + " " +

                                "AND episode_watch == ? " +
                                "AND serie_completed == ? ";

                args = new String[]{
                        visible,
                        noBroadString,
                        today,
                        watched,
                        ended
                };

                break;
            }
            // The only condition is is_hidden = 0, with "0" taken from the notwatched string.
            case 33: { // hidden series
                selection =
                        "is_hidden == ? ";

                args = new String[]{
                        notwatched
                };

                break;
            }
            // Matches is_hidden = 1 where one of three things holds: the broadcast date is empty,
            // the date is on the next side of today, or the date is on the past side with
            // episode_watch = 1 and serie_completed = 0. The two bindings of today fill the
            // next-side and past-side comparisons in that order.
            case 31: { // upcoming, undated or watched ongoing series
                selection =
                        "is_hidden == ? " +
                                "AND (" +
                                " episode_date_broadcast == ? OR " +
                                " episode_date_broadcast" + anyPastOfNext + " OR " +
                                " (episode_date_broadcast" + anyNextOfPast + " " +
                                " AND episode_watch == ? " +
                                " AND serie_completed == ? )" +
                                ")";

                args = new String[]{
                        visible,
                        noBroadString,
                        today,
                        today,
                        watched,
                        notwatched
                };

                // Sorts in three steps. First, episode_watch = 0 evaluates to 1 for unwatched
                // rows, so DESC puts them first. Next, episode_date_broadcast = '' is 0 for dated
                // rows, so they come before undated rows. Last, dated rows are ordered from the
                // earliest date upward.
                order = "episode_watch = " + notwatched + " DESC, episode_date_broadcast = '', episode_date_broadcast ASC";

                break;
            }
        }

        return new CursorLoader(
                context,
                schedulesUri,
                serieColumns,
                selection,
                args,
                order);
    }

    /**
     * Removes the episode rows whose serie_id equals serieId, then those whose serie_id equals
     * tvdbId. After that it removes the series row matched on serie_id = serieId. Each delete runs
     * separately, and the counts they return are ignored.
     */
    public static void deleteSerie(Context context, int serieId, int tvdbId) {
        context.getContentResolver().delete(
                SeriesUris.episodesUri,
                episodeSerieSelection, new String[]{String.valueOf(serieId)}
        );

        context.getContentResolver().delete(
                SeriesUris.episodesUri,
                episodeSerieSelection, new String[]{String.valueOf(tvdbId)}
        );

        context.getContentResolver().delete(
                SeriesUris.seriesUri,
                serieIdSelection, new String[]{String.valueOf(serieId)}
        );
    }

    /**
     * Also removes the episode rows keyed by mztvId. Unlike deleteSerie, the final series delete
     * here matches serieId against _id.
     */
    public static void deleteSerieWithLinks(Context context, int serieId, int tvdbId, int mztvId) {
        context.getContentResolver().delete(
                SeriesUris.episodesUri,
                episodeSerieSelection, new String[]{String.valueOf(serieId)}
        );

        context.getContentResolver().delete(
                SeriesUris.episodesUri,
                episodeSerieSelection, new String[]{String.valueOf(tvdbId)}
        );

        context.getContentResolver().delete(
                SeriesUris.episodesUri,
                episodeSerieSelection, new String[]{String.valueOf(mztvId)}
        );

        context.getContentResolver().delete(
                SeriesUris.seriesUri,
                idSelection, new String[]{String.valueOf(serieId)}
        );
    }

    /**
     * Removes only the episode rows for this serie_id. The series row itself is kept.
     */
    public static void deleteEpisodes(Context context, int serieId) {
        context.getContentResolver().delete(
                SeriesUris.episodesUri,
                episodeSerieSelection, new String[]{String.valueOf(serieId)}
        );
    }

    // fetch episode by episode id
    public static Episode getEpisodeById(Context context, int episodeId) {
        // Returns the first matching episode, or null if there is none. No order is set, so if
        // several rows share the id, which one is returned is up to the provider.
        String selection = episodeIdSelection;
        String[] args = new String[]{String.valueOf(episodeId)};
        String order = null;

        Cursor cursor = queryEpisodes(context, selection, args, order);
        Episode episode = episodeFromCursor(cursor);

        if (cursor != null) {
            cursor.close();
        }
        return episode;
    }

    // fetch episode by serie and uid
    public static Episode getEpisodeBySerieAndUid(Context context, int serieId, int episodeUid) {
        String selection = serieEpisodeUidSelection;
        String[] args = new String[]{String.valueOf(serieId), String.valueOf(episodeUid)};
        String order = null;

        // Takes the first row with that serie_id and episode_uid pair. It returns null when the
        // pair has no row.
        Cursor cursor = queryEpisodes(context, selection, args, order);
        Episode episode = episodeFromCursor(cursor);

        if (cursor != null) {
            cursor.close();
        }
        return episode;
    }

    // get greatest episode by uid
    public static Episode getLastEpisode(Context context, int serieId) {
        // With uids 5, 6 and 7 stored, the descending order puts 7 first, so that episode is
        // returned. A series with no episodes gives null.
        String selection = episodeSerieSelection;
        String[] args = new String[]{String.valueOf(serieId)};
        String order = uidDescOrder; // sort descending and get first

        Cursor cursor = queryEpisodes(context, selection, args, order);
        Episode episode = episodeFromCursor(cursor);

        if (cursor != null) {
            cursor.close();
        }
        return episode;
    }

    // get greatest season
    public static int getLastSeason(Context context, int serieId) {
        // -1 means either the query returned no Cursor or the series has no episode rows.
        String selection = episodeSerieSelection;
        String[] args = new String[]{String.valueOf(serieId)};
        String order = seasonDescOrder; // sort descending and get first

        Cursor cursor = queryEpisodes(context, selection, args, order);
        if (cursor == null) return -1;

        int season = -1;
        if (cursor.moveToFirst()) {
            // Position 3 of episodeColumns is episode_season.
            season = cursor.getInt(3);
        }
        cursor.close();

        return season;
    }

    // get episode after uid
    public static Episode getNextEpisode(Context context, int serieId, int episodeUid) {
        // For example, with uids 5, 6 and 7 and episodeUid 6, only 7 passes the > filter, and
        // ascending order returns it first. For 7 the result is null.
        String selection = serieUidAfterSelection;
        String[] args = new String[]{String.valueOf(serieId), String.valueOf(episodeUid)};
        String order = uidAscOrder;  // sort ascending and get first

        Cursor cursor = queryEpisodes(context, selection, args, order);
        Episode episode = episodeFromCursor(cursor);

        if (cursor != null) {
            cursor.close();
        }
        return episode;
    }

    // get episode before uid
    public static Episode getPreviousEpisode(Context context, int serieId, int episodeUid) {
        // For uids 5, 6 and 7 and episodeUid 6, the < filter leaves only 5. The descending order
        // would make the closest lower uid come first.
        String selection = serieUidBeforeSelection;
        String[] args = new String[]{String.valueOf(serieId), String.valueOf(episodeUid)};
        String order = uidDescOrder; // sort descending and get first

        Cursor cursor = queryEpisodes(context, selection, args, order);

        Episode episode = episodeFromCursor(cursor);
        if (cursor != null) {
            cursor.close();
        }

        return episode;
    }

    /**
     * The argument is matched against serie_id. setSerieHidden uses this method to load the row
     * before it writes. It returns null when there is no Cursor or no matching row.
     */
    public static Serie getSerieById(Context context, int mztvId) {
        String selection = serieIdSelection;
        String[] args = new String[]{String.valueOf(mztvId)};
        String order = null;

        Cursor cursor = querySeries(context, selection, args, order);

        Serie serie = null;
        if (cursor == null) return null;

        if (cursor.moveToFirst()) {
            serie = serieFromCursor(cursor);
        }
        cursor.close();

        return serie;
    }

    /**
     * The argument is matched against the _id row id.
     */
    public static Serie getSerieByRowId(Context context, int tvdbId) {
        String selection = idSelection;
        String[] args = new String[]{String.valueOf(tvdbId)};
        String order = null;

        Cursor c = querySeries(context, selection, args, order);

        Serie df = null;
        if (c == null) return null;

        if (c.moveToFirst()) {
            df = serieFromCursor(c);
        }
        c.close();

        return df;
    }

    /**
     * The argument is matched against tvdb_id. If several rows share it, only the first row
     * returned is used.
     */
    public static Serie getSerieByTvdbId(Context context, int tvdbId) {
        String selection = tvdbIdSelection;
        String[] args = new String[]{String.valueOf(tvdbId)};
        String order = null;

        Cursor cursor = querySeries(context, selection, args, order);

        Serie serie = null;
        if (cursor == null) return null;

        if (cursor.moveToFirst()) {
            serie = serieFromCursor(cursor);
        }
        cursor.close();

        return serie;
    }

    /**
     * Passes the Cursor to readSeries, so the result is null when the query fails and empty when
     * the table has no rows.
     */
    public static ArrayList<Serie> getAllSeries(Context context) {
        return readSeries(querySeries(context, null, null, null));
    }

    /**
     * Matches the date string exactly, so it must use the same stored format (for example
     * yyyyMMdd) to find rows.
     */
    public static ArrayList<Serie> getSeriesByBroadcastDate(Context context, String broadcastDate) {
        String selection = broadcastDateSelection;
        String[] args = new String[]{broadcastDate};
        String order = null;

        return readSeries(querySeries(context, selection, args, order));
    }

    public static ArrayList<Serie> getCompletedSeries(Context context) {

        // The arguments bind a non-empty broadcast date, episode_watch = 1 and serie_completed =
        // 1.
        String selection = unwatchedSeriesSelection;
        String[] args = new String[]{"",
                String.valueOf(1),
                String.valueOf(1),
        };
        String order = null;

        return readSeries(querySeries(context, selection, args, order));
    }

    public static ArrayList<Serie> getWatchedOngoingSeries(Context context) {

        // The same selection as getCompletedSeries, but serie_completed is bound to 0.
        String selection = unwatchedSeriesSelection;
        String[] args = new String[]{"",
                String.valueOf(1),
                String.valueOf(0),
        };
        String order = null;

        return readSeries(querySeries(context, selection, args, order));
    }

    /**
     * Finds rows whose broadcast date was stored as an empty string. These are the same rows that
     * case 31 of createScheduleLoader treats as undated.
     */
    public static ArrayList<Serie> getSeriesWithoutBroadcastDate(Context context) {
        String selection = broadcastDateSelection;
        String[] args = new String[]{""};
        String order = null;


        return readSeries(querySeries(context, selection, args, order));
    }

    /**
     * serieToValues stores a missing imdb id as an empty string, so this finds series saved
     * without one.
     */
    public static ArrayList<Serie> getSeriesWithoutImdbId(Context context) {
        String selection = imdbIdSelection;
        String[] args = new String[]{""};
        String order = null;

        return readSeries(querySeries(context, selection, args, order));
    }

    /**
     * setImage and clearImage both store an empty string to mean there is no image. Unlike
     * readSeries, a null Cursor here gives an empty list rather than null.
     */
    public static ArrayList<Serie> getSeriesWithoutImage(Context context) {
        String selection = "img_thetvdb = ? ";
        String[] args = new String[]{""};
        String order = null;

        Cursor serieC = querySeries(context, selection, args, order);
        ArrayList<Serie> series = new ArrayList<Serie>();
        if (serieC == null) return series;

        if (serieC.moveToFirst()) {
            do {
                series.add(serieFromCursor(serieC));
            } while (serieC.moveToNext());
        }
        serieC.close();

        return series;
    }
}
