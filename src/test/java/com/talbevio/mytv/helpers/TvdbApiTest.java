/*
 * Tests TvdbApi against a local server loaded with DATA: merged searches, series info per
 * language, paged episode lists, poster choice and logging in again after a rejected token. DATA
 * holds four series with English and Spanish names, plus a pageSize of 2, so the five episodes of
 * series 101 come back over several pages. setUp starts a new server for each test, and the token
 * test swaps it for another one partway through.
 */
package com.talbevio.mytv.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talbevio.mytv.TvdbStandIn;
import com.talbevio.mytv.helpers.model.Episode;
import com.talbevio.mytv.helpers.model.MediaItem;
import com.talbevio.mytv.helpers.model.EpisodesResult;
import com.talbevio.mytv.helpers.model.SerieSummary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TvdbApiTest {
    // 282623 is one of the ids whose episodes TvdbApi asks for in Spanish first.
    private static final String DATA = """
        {"pageSize": 2, "series": [
         {"id": 101, "imdbId": "tt0101", "status": "Ended", "firstAired": "2015-03-21", "network": "North One",
          "genre": ["Drama"], "siteRating": 7.8, "siteRatingCount": 12, "poster": "p/101-b.jpg", "fanart": "f/101.jpg",
          "seriesName": {"en": "Casualty Ward", "es": "Sala de urgencias"},
          "overview": {"en": "Doctors.", "es": "Médicos."},
          "images": {"poster": [{"fileName": "p/101-a.jpg", "language": "en", "rating": 7.0},
            {"fileName": "p/101-b.jpg", "language": "en", "rating": 8.0},
            {"fileName": "p/101-c.jpg", "language": "en", "rating": 7.8},
            {"fileName": "p/101-d.jpg", "language": "en", "rating": 5.0}]},
          "episodes": [{"id": 10, "season": 0, "number": 1, "firstAired": "2015-01-01", "episodeName": {"en": "Special"}},
            {"id": 11, "season": 1, "number": 1, "firstAired": "2015-03-21", "episodeName": {"en": "Pilot"}},
            {"id": 12, "season": 1, "number": 2, "firstAired": "2015-03-28", "episodeName": {"en": ""}},
            {"id": 21, "season": 2, "number": 1, "firstAired": "", "episodeName": {"en": "Back"}},
            {"id": 22, "season": 2, "number": 2, "episodeName": {"en": "End"}}]},
         {"id": 282623, "status": "Continuing", "seriesName": {"en": "Sun Hill", "es": "Colina del sol"},
          "episodes": [{"id": 31, "season": 1, "number": 1, "firstAired": "2020-01-01",
            "episodeName": {"en": "Arrival", "es": "Llegada"}}]},
         {"id": 103, "status": "Ended", "seriesName": {"es": "La casa del lago"},
          "episodes": [{"id": 41, "season": 1, "number": 1, "episodeName": {"es": "El lago"}}]},
         {"id": 104, "status": "Continuing", "seriesName": {"en": "Casa Grande", "es": "Casa Grande"}}]}
        """;

    private Context ctx;
    private TvdbStandIn tvdb;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        tvdb = TvdbStandIn.start(DATA);
    }

    @After
    public void tearDown() throws Exception {
        tvdb.stop();
    }

    @Test
    public void searchMergesEnglishAndSpanishResults() {
        List<Integer> ids = new ArrayList<>();
        // "cas" matches Casualty Ward and Casa Grande in English and La casa del lago only in
        // Spanish. English hits come first, then Spanish ones not yet listed, so 104 appears once
        // even though both of its names match.
        for (SerieSummary s : TvdbApi.searchSeries("cas")) ids.add(s.serieId);
        assertEquals(List.of(101, 104, 103), ids);
        assertTrue(TvdbApi.searchSeries("zzz").isEmpty());
    }

    @Test
    public void seriesInfoInEachLanguage() {
        MediaItem en = TvdbApi.getSeriesInfo(101, false);
        assertEquals("Casualty Ward", en.name);
        assertEquals(20, en.status);
        assertEquals("Doctors.", en.synopsis);
        // The poster is the series "poster" file, p/101-b.jpg, placed under the server url and
        // /banners.
        assertEquals(tvdb.url + "/banners/p/101-b.jpg", en.getPosterUrl());
        MediaItem es = TvdbApi.getSeriesInfo(101, true);
        assertEquals("Sala de urgencias", es.name);
        assertEquals("Médicos.", es.synopsis);
        // An id the server does not know gives null rather than an item.
        assertNull(TvdbApi.getSeriesInfo(999, false));
    }

    @Test
    public void episodesAcrossPagesWithoutSpecials() {
        EpisodesResult list = TvdbApi.getEpisodes(ctx, 101);
        assertEquals(1, list.status);
        List<String> got = new ArrayList<>();
        for (Episode e : list.episodes) got.add(e.season + "x" + e.num + " " + e.title + " " + e.broadcastDate + " " + e.nextDayDate);
        // The season 0 special is dropped. The untitled 1x2 gets a generated title, and each
        // next-day date is one day after the broadcast. Episodes whose firstAired is empty or
        // missing get empty strings for both dates, not null, which leaves the two trailing
        // spaces.
        assertEquals(List.of("1x1 Pilot 20150321 20150322", "1x2 Episode 1×2 20150328 20150329",
                "2x1 Back  ", "2x2 End  "), got);
        assertEquals(101, list.episodes.get(0).serieId);
    }

    @Test
    public void episodesLanguageOrder() {
        // For 282623 the Spanish name wins over the English one; 103 has only a Spanish name, so
        // it is used.
        assertEquals("Llegada", TvdbApi.getEpisodes(ctx, 282623).episodes.get(0).title);
        assertEquals("El lago", TvdbApi.getEpisodes(ctx, 103).episodes.get(0).title);
    }

    @Test
    public void episodesErrorCodes() {
        // A series with no episodes gives -2, and an unknown series gives -3.
        assertEquals(-2, TvdbApi.getEpisodes(ctx, 104).status);
        assertEquals(-3, TvdbApi.getEpisodes(ctx, 999).status);
    }

    @Test
    public void posterIsTheLastRatedNearTheBest() {
        // The ratings are 7.0, 8.0, 7.8 and 5.0. The best is 8.0 (b), but c at 7.8 is close enough
        // to it and comes later in the list, so c wins; a at 7.0 is not chosen.
        String expected = tvdb.url + "/banners/p/101-c.jpg";
        assertEquals(expected, TvdbApi.getPoster(101).posterUrl);
        assertEquals(expected, TvdbApi.getPosterByImdb("tt0101").posterUrl);
        // Series 104 has no images, so no poster is returned.
        assertNull(TvdbApi.getPoster(104));
    }

    @Test
    public void rejectedTokenLogsInAgain() throws Exception {
        // This first call logs in and leaves TvdbApi with a token from the old server.
        assertNotNull(TvdbApi.getSeriesInfo(101, false));
        tvdb.stop();
        // A new server knows none of the tokens the old one issued, so the first call answers 401.
        tvdb = TvdbStandIn.start(DATA);
        // The call still succeeds, so a rejected request makes TvdbApi log in again and retry.
        assertEquals("Casualty Ward", TvdbApi.getSeriesInfo(101, false).name);
    }
}
