/*
 * Robolectric tests of BackupHelper's export and import through the JSON file at
 * getExportFilePath. They check a round trip that must restore every compared field, and that the
 * previous export is moved to an .OLD.json file. They also check that a repeat import writes
 * nothing and that a broken file gives 5. setUp reports external storage as mounted before each
 * test.
 */
package com.talbevio.mytv.helpers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import com.talbevio.mytv.data.SeriesUris;
import com.talbevio.mytv.helpers.model.Serie;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackupHelperTest {
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private List<String> stored() {
        List<String> rows = new ArrayList<>();
        for (Serie s : SerieDao.getAllSeries(ctx)) {
            // One string per series holding every compared field, with the three flags joined
            // without separators, such as "truetruefalse".
            rows.add(s.id + "|" + s.title + "|" + s.getImdbId() + "|" + s.posterUrl + "|" + s.episodeId + "|" + s.episodeSeason
                    + "|" + s.episodeNum + "|" + s.episodeTitle + "|" + s.broadcastDate + "|" + s.isHidden() + s.isEnded() + s.isWatched());
        }
        // Sorting makes the comparison ignore the order in which rows come back.
        Collections.sort(rows);
        return rows;
    }

    private List<Integer> uids() {
        List<Integer> uids = new ArrayList<>();
        // Unlike stored(), uids keep query order and are compared as lists.
        for (Serie s : SerieDao.getAllSeries(ctx)) uids.add(s.uid);
        return uids;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void exportThenImportRestoresTheSeries() throws Exception {
        // With no series, export returns 0; once series exist it returns 1.
        assertEquals(0, BackupHelper.exportData(ctx));
        SerieDao.insertSerie(ctx, new Serie(101, "Casualty Ward", "tt0101", 11, 2, 3, "Pilot", "20150321",
                "http://127.0.0.1/p.jpg", true, true, false, true));
        // This series has a null IMDb id and an empty date and poster, so nulls and empty strings
        // must survive the round trip.
        SerieDao.insertSerie(ctx, new Serie(102, "Colina del sol", null, 21, 1, 1, "Llegada", "", "", false, false, true, true));
        List<String> before = stored();

        assertEquals(1, BackupHelper.exportData(ctx));
        File file = new File(BackupHelper.getExportFilePath());
        String first = read(file);
        // Changing series 102 makes the second export differ from the first, which must then be
        // found in mitv-series-data.OLD.json beside the export file.
        SerieDao.setCompleted(ctx, SerieDao.getSerieByTvdbId(ctx, 102).uid, true);
        assertEquals(1, BackupHelper.exportData(ctx));
        assertEquals(first, read(new File(file.getParentFile(), "mitv-series-data.OLD.json")));

        // All series are deleted and the first export is written back, so the import must restore
        // the state captured in before.
        ctx.getContentResolver().delete(SeriesUris.seriesUri, null, null);
        Files.write(file.toPath(), first.getBytes(StandardCharsets.UTF_8));
        assertEquals(1, BackupHelper.importData(ctx));
        assertEquals(before, stored());

        // An update would store the imported entry's new uid, so equal uids mean nothing was written.
        List<Integer> uids = uids();
        assertEquals(1, BackupHelper.importData(ctx));
        assertEquals(uids, uids());
    }

    @Test
    public void brokenFileGives5() throws Exception {
        File file = new File(BackupHelper.getExportFilePath());
        // The export directory may not exist yet in a fresh test, so it is created first.
        file.getParentFile().mkdirs();
        // The array and object are never closed, so the JSON cannot be parsed; import must return
        // 5 for it.
        Files.write(file.toPath(), "{\"data\": [{\"tvdb_id\": 1".getBytes(StandardCharsets.UTF_8));
        assertEquals(5, BackupHelper.importData(ctx));
    }
}
