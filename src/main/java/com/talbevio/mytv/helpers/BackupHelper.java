/*
 * Backs up and restores the user's saved series as a JSON file in a fixed folder on external
 * storage. Export reads every series from SerieDao, turns each one into an object in a top-level
 * "data" array, and writes the result as UTF-8 after moving any earlier file aside. Import reads
 * that same file, parses the array and merges it back: it inserts series not yet stored and
 * updates stored ones whose fields differ. Both directions report their outcome as a small integer
 * code instead of throwing, and they log failures through CrashHelper. The folder and file names
 * are repeated in several methods and must match, or a backup cannot be found again.
 */
package com.talbevio.mytv.helpers;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.talbevio.mytv.helpers.model.Serie;
import com.talbevio.mytv.http.Utils;

public class BackupHelper {
    /**
     * Returns 1 on success, 0 when there is nothing to back up, 2 when external storage is not
     * mounted, 3 when the folder cannot be made, 4 when writing fails and 5 when the JSON could
     * not be built; callers tell these apart by value.
     */
    public static int exportData(Context context) {
        String data2Export = buildExportJson(context);

        // A null result means building the JSON failed, while an empty string means there are no
        // series, so the two cases are checked separately before storage is touched.
        if (data2Export == null) {
            return 5;

        } else if (data2Export.equals("")) {
            return 0;

        } else {
            // Starts as success and is overwritten by whichever failure occurs; at most one
            // failure code can be set, because each failing step skips the steps after it.
            int result = 1;

            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                CrashHelper.logBackupStorageError("External storage state (exportData): " + Environment.getExternalStorageState());
                result = 2;

            } else {
                boolean createExportDir = true;
                File exportDir = new File(Environment.getExternalStorageDirectory(), "mitv-series-data");
                // mkdirs returns false both on failure and when the folder already exists, so
                // isDirectory decides; for example, on a second export the folder is already
                // there, mkdirs gives false, isDirectory gives true and the write goes ahead.
                if (!exportDir.mkdirs()) {
                    if (!exportDir.isDirectory()) {
                        createExportDir = false;
                        result = 3;
                    }
                }
                if (createExportDir) {
                    File exportFile = new File(exportDir, "mitv-series-data.json");

                    // Rename existing file
                    if (exportFile.exists()) {
                        // The last backup is kept under the .OLD name before the new one is
                        // written, so a failed write below does not leave only a partial file.
                        exportFile.renameTo(new File(exportDir, "mitv-series-data.OLD.json"));
                    }

                    // Create file with current data
                    FileOutputStream fo = null;
                    try {
                        fo = new FileOutputStream(exportFile);
                        // An explicit UTF-8 writer matches the UTF-8 reader in importData, so
                        // titles with non-ASCII characters survive a round trip; closing the
                        // writer flushes the text to the file.
                        Writer fw = new OutputStreamWriter(fo, "UTF-8");
                        fw.write(data2Export);
                        fw.close();
                        // Analytics is logged only after the write and close succeed, because any
                        // exception jumps straight to a catch block.
                        AnalyticsHelper.logBackups(context, "act_backup_realizado");
                    } catch (FileNotFoundException fne) {
                        CrashHelper.logBackupFileError("Export exception. --" + fne.toString() + "-- --" + Utils.stackTraceToString(fne) + "-- Export exception (exportData.FileNotFoundException)");
                        result = 4;
                    } catch (UnsupportedEncodingException uee) {
                        CrashHelper.logBackupFileError("Export exception. " + uee.toString() + " " + Utils.stackTraceToString(uee) + "-- Export exception (exportData.UnsupportedEncodingException)");
                        result = 4;
                    } catch (IOException ioe) {
                        CrashHelper.logBackupFileError("Export exception. " + ioe.toString() + " " + Utils.stackTraceToString(ioe) + "-- Export exception (exportData.IOException)");
                        result = 4;
                    } finally {
                        // Closed here too, so a failed write leaves no open file.
                        try {
                            if (fo != null) {
                                fo.close();
                            }
                        } catch (IOException e) {
                        }
                    }
                }
            }

            return result;
        }
    }

    /**
     * Returns an empty string when there are no series, null when building the JSON fails, and the
     * indented JSON text otherwise; exportData relies on these three cases. The keys are the same
     * names parseImportJson reads back, so renaming a key here requires the same change there.
     */
    private static String buildExportJson(Context context) {
        ArrayList<Serie> allSeries = SerieDao.getAllSeries(context);
        if (allSeries.size() == 0) {
            return "";
        }

        JSONArray jsonDataArray = new JSONArray();
        for (Serie serie : allSeries) {
            Map<String, Object> mapFromFav = new HashMap<>();
            mapFromFav.put("tvdb_id",               serie.id);
            mapFromFav.put("imdb_id",               serie.getImdbId());
            mapFromFav.put("serie_title",           serie.title);
            mapFromFav.put("img_thetvdb",           serie.posterUrl);
            mapFromFav.put("epi_id_thetvdb",        serie.episodeId);
            mapFromFav.put("epi_season",            serie.episodeSeason);
            mapFromFav.put("epi_num",               serie.episodeNum);
            mapFromFav.put("epi_title",             serie.episodeTitle);
            mapFromFav.put("epi_date_broadcast",    serie.broadcastDate);
            mapFromFav.put("is_hidden",             serie.isHidden());
            mapFromFav.put("serie_completed",       serie.isEnded());
            mapFromFav.put("epi_watch",             serie.isWatched());

            JSONObject jsonObject = new JSONObject(mapFromFav);
            jsonDataArray.put(jsonObject);

        }

        try {
            JSONObject jsonDataObj = new JSONObject();
            jsonDataObj.put("data", jsonDataArray);

            // toString(1) indents each nesting level by one space and puts values on separate
            // lines; importData later joins the lines without breaks, which the parser accepts
            // because the breaks fall between tokens.
            return jsonDataObj.toString(1);

        } catch (JSONException jsonEx) {
            CrashHelper.logBackupJsonError("Export exception. --" + jsonEx.toString() + "-- --" + Utils.stackTraceToString(jsonEx) +"-- Export exception (getData2Export)");
        }

        return null;
    }

    /**
     * Rebuilds the same path that exportData writes to and importData reads from; it does not
     * check that the file exists.
     */
    public static String getExportFilePath() {
        File exportDir = new File(Environment.getExternalStorageDirectory(), "mitv-series-data");
        File exportFile = new File(exportDir, "mitv-series-data.json");

        return exportFile.toString();
    }
    public static String getExportDirPath() {
        return new File(Environment.getExternalStorageDirectory(), "mitv-series-data").toString();
    }

    /**
     * Returns 1 on success, 2 when storage is not mounted, 3 when the file is missing, unreadable
     * or cannot be opened, and 4 on a read error; otherwise it returns whatever parseImportJson
     * gives, which is 1 or 5.
     */
    public static int importData(Context context) {
        int result = 1;

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            CrashHelper.logBackupStorageError("External storage state: " + Environment.getExternalStorageState());
            result = 2;

        } else {
            File dataDir = new File(Environment.getExternalStorageDirectory(), "mitv-series-data");
            File dataFile = new File( dataDir, "mitv-series-data.json");

            if (dataFile.exists() && dataFile.canRead()) {
                BufferedReader br = null;
                try {
                    StringBuilder data2Import = new StringBuilder();
                    br = new BufferedReader(new InputStreamReader(new FileInputStream(dataFile), "UTF-8"));
                    String line;
                    // readLine strips line breaks, so the lines are joined with nothing between
                    // them; this suits the exported JSON, whose breaks only separate tokens.
                    while ((line = br.readLine()) != null) {
                        data2Import.append(line);
                    }
                    br.close();
                    // The restore event is logged once the file has been read but before parsing,
                    // so it is recorded even when the JSON then turns out to be invalid.
                    AnalyticsHelper.logBackups(context, "act_restore_realizado");
                    result = parseImportJson(context, data2Import.toString());

                } catch (FileNotFoundException fne) {
                    CrashHelper.logBackupFileError("Import exception. --" + fne.toString() + "-- --" + Utils.stackTraceToString(fne) + "-- Import exception (importData.FileNotFoundException)");
                    result = 3;
                } catch (IOException ioe) {
                    CrashHelper.logBackupFileError("Import exception. --" + ioe.toString() + "-- --" + Utils.stackTraceToString(ioe) + "-- Import exception (importData.IOException)");
                    result = 4;
                } finally {
                    // Closed here too, so a failed read leaves no open file.
                    try {
                        if (br != null) {
                            br.close();
                        }
                    } catch (IOException e) {
                    }
                }

            } else {
                result = 3;
            }
        }

        return result;
    }

    /**
     * Returns 1 when the whole array was processed and 5 on any JSON error. New series are
     * gathered and inserted together after the loop, while existing ones are updated one at a time
     * inside it. An error partway through therefore leaves earlier updates applied but inserts
     * none of the collected new series.
     */
    private static int parseImportJson(Context context, String data2Import) {
        boolean series_ja_existe;

        try {
            JSONArray data_array = new JSONObject(data2Import).getJSONArray("data");

            Vector<Serie> series = new Vector<>();

            for (int i = 0; i < data_array.length(); i++) {
                JSONObject series_detail = data_array.getJSONObject(i);

                // Every key is read with a strict getter, so an entry that lacks any field or
                // holds a value of the wrong type raises JSONException and ends the whole import
                // with code 5.
                int tvdb_id                 = series_detail.getInt("tvdb_id");
                String imdb_id              = series_detail.getString("imdb_id");
                // Empty text and the literal text "null" are folded into a real null, so the id
                // comparison below treats all three as having no IMDb id.
                if (imdb_id == null || imdb_id.equals("") || imdb_id.equals("null")) {
                    imdb_id = null;
                }
                String title                = series_detail.getString("serie_title");
                String img_bg_tvdb          = series_detail.getString("img_thetvdb");
                int epi_id_thetvdb          = series_detail.getInt("epi_id_thetvdb");
                int epi_season              = series_detail.getInt("epi_season");
                int epi_num                 = series_detail.getInt("epi_num");
                String epi_title            = series_detail.getString("epi_title");
                String epi_date_of_air      = series_detail.getString("epi_date_broadcast");

                boolean is_hidden           = series_detail.getBoolean("is_hidden");
                boolean completed           = series_detail.getBoolean("serie_completed");
                boolean watched             = series_detail.getBoolean("epi_watch");

                // Go find this serie in DB...
                Serie serie = new Serie( tvdb_id, title, imdb_id, epi_id_thetvdb, epi_season, epi_num, epi_title, epi_date_of_air, img_bg_tvdb, is_hidden, completed, watched, false);
                // Matching is by tvdb_id alone; the other fields only decide whether an update is
                // needed.
                Serie saved_serie = SerieDao.getSerieByTvdbId(context, tvdb_id);

                if (saved_serie == null) {
                    // Doesn't exist: add serie to list for future insertion into DB
                    series.add(serie);
                } else {

                    // If any of the fields differ, update the saved serie with the imported one
                    series_ja_existe = ( saved_serie.id == tvdb_id
                            && saved_serie.title.equals(title)
                            && saved_serie.posterUrl.equals(img_bg_tvdb)
                            && saved_serie.episodeId == epi_id_thetvdb
                            && saved_serie.episodeSeason == epi_season
                            && saved_serie.episodeNum == epi_num
                            && saved_serie.episodeTitle.equals(epi_title)
                            && saved_serie.broadcastDate.equals(epi_date_of_air)
                            && saved_serie.isHidden() == is_hidden
                            && saved_serie.isEnded() == completed
                            && saved_serie.isWatched() == watched
                            && ((saved_serie.getImdbId() == null && imdb_id == null) || (saved_serie.getImdbId() != null && saved_serie.getImdbId().equals(imdb_id)))
                    );

                    // An entry that equals the stored series in every compared field is skipped,
                    // so unchanged series cause no database write.
                    if (!series_ja_existe) {
                        SerieDao.updateSerie(context, serie);
                    }
                }
            }

            // Runs even when the list is empty, for example when every imported series was already
            // stored.
            SerieDao.insertSeries(context, series);

        } catch (JSONException jsonEx) {
            CrashHelper.logBackupJsonError("Import exception. --" + jsonEx.toString() + "-- --" + Utils.stackTraceToString(jsonEx) + "-- Import exception (readData2Import)");
            return 5;
        }

        return 1;
    }
}
