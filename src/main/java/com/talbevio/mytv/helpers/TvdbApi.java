/*
 * Wraps the TVDB v3 REST API for series lookups: name search, resolving an IMDb id to a TVDB id,
 * picking a poster, reading series details and collecting every aired episode across pages. Every
 * authenticated call goes through makeRequest, which logs in lazily, sends the JSON and versioned
 * Accept headers plus an Accept-Language of en or es and a bearer token, and on a 401 logs in
 * again and retries once. The token is a static field shared by all callers. Episodes and posters
 * fall back to the other language when the first yields nothing, and searches merge both
 * languages. Failures come back as null, -1 ids or negative status codes rather than exceptions.
 */
package com.talbevio.mytv.helpers;

import android.content.Context;
import android.util.Pair;

import com.talbevio.mytv.R;
import com.talbevio.mytv.helpers.model.Episode;
import com.talbevio.mytv.helpers.model.EpisodesResult;
import com.talbevio.mytv.helpers.model.MediaItem;
import com.talbevio.mytv.helpers.model.PosterResult;
import com.talbevio.mytv.helpers.model.Serie;
import com.talbevio.mytv.helpers.model.SerieSummary;
import com.talbevio.mytv.http.EpisodeInfo;
import com.talbevio.mytv.http.HttpHelper;
import com.talbevio.mytv.http.Utils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TvdbApi {

	private static String apiKey = "YOUR_TVDB_API_KEY";
	private static String apiVersion = "3.0.0";
	/**
	 * Sent as a second Accept header next to application/json, naming the API version whose
	 * response shape the parsers below read.
	 */
	private static String acceptVersion = "application/vnd.thetvdb.v" + apiVersion;
	/**
	 * Bearer token shared by every request; null until the first makeRequest logs in, and replaced
	 * whenever a 401 forces a new login.
	 */
	private static String token;
	private static String languageEn = "en";
	private static String languageEs = "es";

	private static String apiBaseUrl = "https://api.thetvdb.com";
	private static String bannerBaseUrl = "https://artworks.thetvdb.com/banners/";

	// The system properties point the client at another server, such as the stand-in in stubs/tvdb.
	private static String apiBase() {
		return System.getProperty("mytv.tvdb.url", apiBaseUrl);
	}

	/**
	 * Prefix joined to the relative artwork file names found in API responses, overridable through
	 * the mytv.tvdb.banners property.
	 */
	static String bannerBase() {
		return System.getProperty("mytv.tvdb.banners", bannerBaseUrl);
	}

	private static String authHeader = "Authorization";
	private static String contentTypeHeader = "Content-Type";
	private static String acceptHeader = "Accept";
	private static String acceptLanguageHeader = "Accept-Language";
	private static String jsonMimeType = "application/json";

	/**
	 * Builds a fresh list on each call so makeRequest can append language and auth headers without
	 * affecting other requests; Accept is deliberately listed twice.
	 */
	private static List<Pair<String, String>> baseHeaders() {
		List<Pair<String, String>> hd = new ArrayList<>();
		hd.add(new Pair<>(contentTypeHeader, jsonMimeType));
		hd.add(new Pair<>(acceptHeader, jsonMimeType));
		hd.add(new Pair<>(acceptHeader, acceptVersion));
		return hd;
	}

	/**
	 * Result status: 1 when episodes were found in either language, -2 when a HEAD on the series
	 * answers 200, -3 when it answers 404, and -1 otherwise, including a failed login, no response
	 * or any other HEAD code.
	 */
	public static EpisodesResult getEpisodes(Context ctx, int serieIdTVDB) {

		// Series cuyos episodios se piden primero en español
		boolean isInEngBefore = false;
		// The flag is passed as the spanish argument, so the listed ids are fetched in Spanish
		// first and every other id in English first.
		if(serieIdTVDB == 282623
		|| serieIdTVDB == 322620
		|| serieIdTVDB == 322621
		|| serieIdTVDB == 279017
		|| serieIdTVDB == 80650
		|| serieIdTVDB == 82753
		|| serieIdTVDB == 292262
		|| serieIdTVDB == 327417
		|| serieIdTVDB == 334427
		|| serieIdTVDB == 334622
		|| serieIdTVDB == 333917
		|| serieIdTVDB == 323225
		|| serieIdTVDB == 334618
		|| serieIdTVDB == 332034
		|| serieIdTVDB == 331722
		|| serieIdTVDB == 337911
		|| serieIdTVDB == 321364
		|| serieIdTVDB == 326027
		|| serieIdTVDB == 348224
		|| serieIdTVDB == 294741
		|| serieIdTVDB == 340029
		|| serieIdTVDB == 327799
		|| serieIdTVDB == 279123
		|| serieIdTVDB == 223111
		|| serieIdTVDB == 294176
		|| serieIdTVDB == 281016
		|| serieIdTVDB == 345990
		|| serieIdTVDB == 335726
		|| serieIdTVDB == 307881
		|| serieIdTVDB == 300907
		|| serieIdTVDB == 347325
		|| serieIdTVDB == 262381) {

			isInEngBefore = true;
		}

		// A null here means login failed or a page gave no response; a non-null result with null
		// episodes carries the HTTP code of the failing page.
		EpisodesResult firstResult = fetchEpisodesPaged(ctx, serieIdTVDB, isInEngBefore);

		//Vemos si tiene episodios en el primer idioma
		if (firstResult != null && firstResult.episodes != null) {
			Utils.logVerbose("tvdbId " + serieIdTVDB + " tiene episodios en " + (!isInEngBefore ? "ingles" : "español"));
			// Status is overwritten with 1 whatever HTTP code was recorded, so callers test for 1
			// rather than 200.
			firstResult.status = 1;
			return firstResult;
		}

		//Si no existen probamos en el otro idioma
		EpisodesResult otherResult = fetchEpisodesPaged(ctx, serieIdTVDB, !isInEngBefore);
		if (otherResult != null && otherResult.episodes != null) {
			Utils.logVerbose("tvdbId " + serieIdTVDB + " tiene episodios en " + (isInEngBefore ? "ingles" : "español"));
			otherResult.status = 1;
			return otherResult;
		}

		// If both languages answer 404, the HEAD check below tells a series without episodes (-2)
		// from one that does not exist (-3).
		if (firstResult != null && firstResult.status == HttpURLConnection.HTTP_NOT_FOUND
				&& otherResult != null && otherResult.status == HttpURLConnection.HTTP_NOT_FOUND) {
			Utils.logError("tvdbId " + serieIdTVDB + " no existe ni en español ni ingles");
		}
		Utils.logError("tvdbId " + serieIdTVDB + " ha tenido error al descargar episodios. O no existen en ningun idioma, o la serie no existe, o...");

		//Miramos si la serie existe
		EpisodeInfo seriesExists = fetchSeriesHead(serieIdTVDB);

		// A null from the HEAD request and any code other than 200 or 404 both fall through to -1.
		if (seriesExists != null) {
			// Existe, pero no tiene episodios en ningun idioma
			if (seriesExists.number == HttpURLConnection.HTTP_OK) {
				return new EpisodesResult(-2, null);
			} else if (seriesExists.number == HttpURLConnection.HTTP_NOT_FOUND){
				// No existe
				return new EpisodesResult(-3, null);
			}
		}

		return new EpisodesResult(-1, null);
	}


	/**
	 * Returns -1 for a null or empty id, a failed request, a 404, an empty body or a body with no
	 * id match; the id is appended to the query without URL encoding.
	 */
	protected static int findIdByImdb(String imdbId) {
		int tvdbId = -1;

		if (imdbId != null && !imdbId.equals("")) {
			EpisodeInfo info = makeRequest(apiBase() + "/search/series?imdbId=" + imdbId, null, false);

			if (info == null) {
				return tvdbId;
			}

			if (info.number == HttpURLConnection.HTTP_NOT_FOUND) {
				CrashHelper.logImdbIdNotFound("IMDBId: --" + imdbId + "-- Response code 404. No existe ninguna serie con ese id");
				return tvdbId;
			}

			if (info.name == null) {
				return tvdbId;
			}

			// The lazy group stops at the first comma, so the first "id": field in the raw text
			// wins; for text containing "id": 81189, the group is " 81189" and trim gives 81189.
			Pattern p = Pattern.compile("id\":(.+?)\\,");
			Matcher m = p.matcher(info.name);
			if (m.find()) {
				return Integer.valueOf(m.group(1).trim());
			}

			CrashHelper.logImdbIdNotFound("Error parsing: --" + info.name + "-- IMDB no existe en TVDB. IMDBId: " + imdbId + "--");
		}

		return tvdbId;
	}

	/**
	 * -1 is the not-found marker from findIdByImdb; English artwork is tried first and Spanish
	 * only when English yields no path.
	 */
	public static PosterResult getPoster(int tvdbId) {

		if (tvdbId == -1) {
			return null;
		}

		String path = fetchImageUrl(tvdbId, "poster", false);
		if (path == null) {
			path = fetchImageUrl(tvdbId, "poster", true);
			if (path == null) {
				return null;
			}
		}

		return new PosterResult(tvdbId, path, null);
	}

	public static PosterResult getPosterByImdb(String imdbId) {
		int tvdbId = findIdByImdb(imdbId);
		if (tvdbId == -1) {
			return null;
		}

		return getPoster(tvdbId);
	}

	/**
	 * Collects every image with its average rating and returns the last one in response order
	 * whose rating is within 0.3 of the best; null when the request fails, the data array is empty
	 * or parsing throws.
	 */
	private static String fetchImageUrl(int tvdbId, String keyType, boolean inSpanish) {
		String imagePath = null;
		String url = apiBase() + "/series/" + tvdbId + "/images/query?keyType=" + keyType;
		EpisodeInfo data = makeRequest(url, null, inSpanish);

		if (data != null && data.name != null) {
			JSONObject jsonData;
			JSONArray imageData;
			try {
				jsonData = new JSONObject(data.name);
				imageData = jsonData.getJSONArray("data");

				List<Pair<String, Double>> sortedImageList = new ArrayList<>();
				double topRating = 0;
				for (int i = 0; i < imageData.length(); i++) {
					JSONObject obj = imageData.getJSONObject(i);
					String fileName = obj.getString("fileName");

					Double rating = obj.getJSONObject("ratingsInfo").getDouble("average");
					sortedImageList.add(new Pair<>(bannerBase() + fileName.trim(), rating));
					if (topRating < rating) {
						topRating = rating;
					}
				}

				// Example: ratings 7.0, 9.0, 8.8, 6.0 give a top of 9.0 and a minimum near 8.7;
				// scanning from the end skips 6.0 and picks the 8.8 image. topRating starts at 0,
				// so negative ratings never raise it.
				double minRatting = topRating - 0.3f;

				// Por defecto la ultima imagen; si no, la ultima cuya nota supera el minimo
				imagePath = sortedImageList.isEmpty() ? null : sortedImageList.get(sortedImageList.size() - 1).first;
				for (int i = sortedImageList.size() - 1; i >= 0; i--) {
					if (sortedImageList.get(i).second > minRatting) {
						imagePath = sortedImageList.get(i).first;

						break;
					}
				}
			} catch (JSONException e) {
				CrashHelper.logTvdbImageParseError("Imagenes. Error parsing response:--" + data.name + "-- responseCode: " + data.number + " TVDBId:--" + tvdbId + "--", tvdbId);
				Utils.logError("Imagenes. Error parsing response:--" + data.name + "-- responseCode: " + data.number);
			}
		} else {
			Utils.logVerbose("Imagenes. No se reciben datos al descargar --" + url + "--");
		}

		if (imagePath != null) {
			Utils.logVerbose("Imagenes. Id --" + tvdbId + "-- con --" + keyType + "-- descargado OK");
		} else {
			Utils.logVerbose("Imagenes. Id --" + tvdbId + "-- no tiene --" + keyType + "--");
		}
		return imagePath;
	}

	/**
	 * Sends a HEAD in English; only the status code in the returned EpisodeInfo is read, by
	 * getEpisodes, to tell an empty series from a missing one.
	 */
	public static EpisodeInfo fetchSeriesHead(int serieIdTVDB) {
		return makeRequest(apiBase() + "/series/" + serieIdTVDB, "HEAD", false);
	}

	/**
	 * Parses in two stages: first the "data" object is cut out of the envelope, then its fields
	 * are read. getString throws on any missing key, so one absent field makes the whole call
	 * return null after logging.
	 */
	public static MediaItem getSeriesInfo(int tvdbId, boolean es) {

		String data = null;
		EpisodeInfo info = makeRequest(apiBase() + "/series/" + tvdbId, null, es);

		// A 404, a code of -1 or an empty body leave data null, and the method returns null
		// without logging.
		if (info != null && info.number != HttpURLConnection.HTTP_NOT_FOUND && info.number != -1 && info.name != null) {
			JSONObject jsonData = null, result;
			try {
				jsonData = new JSONObject(info.name);
				result = jsonData.getJSONObject("data");
				data = result.toString();
			} catch (JSONException e) {
				CrashHelper.logSerieInfoParseError("Response:--" + info.name + "-- Serie Info: Error parseo inicial " + tvdbId + " enEspañol:--" + es + "--", tvdbId);
				return null;
			}
		}

		if (data == null) {
			return null;
		}

		JSONObject jsonData;
		String title = null;
		// Stays 21 unless the API status is exactly "Ended", which sets 20; parseSearchResults
		// uses the same two codes.
		int status = 21;
		String firstAired = null, network = null, synop = null;
		ArrayList<String> genres = new ArrayList<>();
		String imdb = "";
		// getLong drops the fraction of the site rating, so 8.7 becomes 8.
		long voteAverage = 0;
		int voteCount;

		try {
			jsonData = new JSONObject(data);

			title = jsonData.getString("seriesName");
			// Android's getString turns a JSON null into the text "null", so that text is handled
			// like an empty value here and in the checks below.
			if (title == null || title.equals("") || title.equals("null")) {
				title = null;
			}

			String mStatus = jsonData.getString("status");
			if (mStatus != null && mStatus.equals("Ended")) {
				status = 20;
			}

			firstAired = jsonData.getString("firstAired");
			if (firstAired == null || firstAired.equals("") || firstAired.equals("null")) {
				firstAired = null;
			} else {
				// Converts the API's yyyy-MM-dd form to yyyyMMdd, the format parseEpisodes also
				// uses.
				firstAired = Utils.reformatDate(firstAired, "yyyy-MM-dd", "yyyyMMdd");
			}

			network = jsonData.getString("network");
			if (network == null || network.equals("") || network.equals("null")) {
				network = "";
			}

			JSONArray gen = jsonData.getJSONArray("genre");

			for (int i = 0; i < gen.length(); i++) {
				String ge = gen.getString(i);
				genres.add(ge);
			}
			synop = jsonData.getString("overview");
			if (synop == null || synop.equals("") || synop.equals("null")) {
				synop = null;
			}

			imdb = jsonData.getString("imdbId");
			if (imdb == null || imdb.equals("") || imdb.equals("null")) {
				imdb = "";
			}

			voteAverage = jsonData.getLong("siteRating");
			voteCount = jsonData.getInt("siteRatingCount");
			// The re-serialized series object is kept as the raw data of the MediaItem.
			data = jsonData.toString();
			String posterPath = jsonData.getString("poster");
			if (posterPath != null && !posterPath.equals("") && !posterPath.equals("null")) {
				posterPath = bannerBase() + posterPath.trim();
			} else {
				posterPath = null;
			}
			String backgroundPath = jsonData.getString("fanart");
			if (backgroundPath != null && !backgroundPath.equals("") && !backgroundPath.equals("null")) {
				backgroundPath = bannerBase() + backgroundPath.trim();
			} else {
				backgroundPath = null;
			}

			return new MediaItem(tvdbId, title, status, firstAired, network, genres,
					synop, imdb, voteAverage, voteCount, posterPath, backgroundPath, data);
		} catch (JSONException e) {
			CrashHelper.logSerieInfoParseError("RawData: " + data + " Serie Info: Error parseo RawData TVDBId:--" + tvdbId + "--", tvdbId);
			return null;
		}
	}

	/**
	 * Posts the API key as JSON to /login; only a 200 with a parsable token updates the shared
	 * token, and on any failure the previous token is left in place.
	 */
	private static boolean login() {
		String requestData = "{\"apikey\": \"" + apiKey + "\"}";
		EpisodeInfo data = HttpHelper.requestWithHeaders(apiBase() + "/login", baseHeaders(), requestData);
		JSONObject jsonData;

		if (data != null && data.number == HttpURLConnection.HTTP_OK && data.name != null) {
			try {
				jsonData = new JSONObject(data.name);
				token = jsonData.getString("token");
				Utils.logVerbose("Nuevo JWT Solicitado");
				return true;
			} catch (JSONException e) {
				CrashHelper.logTokenParseError("Response:--" + data.name + "-- responseCode:--" + data.number + "-- Token. Error parsing response.");
				Utils.logError("Token. Error parsing response:--" + data.name + "-- responseCode: " + data.number);
			}
		}

		return false;
	}

	/**
	 * Returns null only when a needed login fails; otherwise the response from HttpHelper, whose
	 * number is the HTTP status and whose name is the body text.
	 */
	private static EpisodeInfo makeRequest(String url, String method, boolean onlySpanish) {
		if (token == null) {
			if (!login()) {
				return null;
			}
		}

		EpisodeInfo data;
		List<Pair<String, String>> hd = baseHeaders();
		// onlySpanish picks es, otherwise en; the API uses this header to choose which translation
		// it returns.
		hd.add(new Pair<>(acceptLanguageHeader, onlySpanish ? languageEs : languageEn));
		hd.add(new Pair<>(authHeader, "Bearer " + token));

		Utils.logVerbose("Make Request: " + url + " ES:" + onlySpanish);

		if (method != null && method.equals("HEAD")) {
			data = HttpHelper.head(url, hd);
		} else {
			data = HttpHelper.requestWithHeaders(url, hd, method);
		}

		// On 401 the client logs in again and repeats the same request once; the second response
		// is returned whatever its code, so a repeated 401 never loops.
		if (data != null && data.number == HttpURLConnection.HTTP_UNAUTHORIZED) {
			if (!login()) {
				return null;
			}

			// The headers are rebuilt because the old list still holds the previous bearer value.
			hd = baseHeaders();
			hd.add(new Pair<>(acceptLanguageHeader, onlySpanish ? languageEs : languageEn));
			hd.add(new Pair<>(authHeader, "Bearer " + token));
			Utils.logVerbose("Make Request con TOKEN nuevo: " + url);

			return method != null && method.equals("HEAD") ? HttpHelper.head(url, hd) : HttpHelper.requestWithHeaders(url, hd, method);
		}

		return data;
	}


	/**
	 * https://api.thetvdb.com/series/{id}/episodes?page={page}
	 * El numero de paginas esta en "last" de "links".
	 *
	 * @param serieIdTVDB = serie tvdbid de la que tenemos que buscar episodios
	 * @param spanish = pedir los episodios en español
	 * @return episodios de esta serie descartando especiales (aireSeason 0)
	 */
	private static EpisodesResult fetchEpisodesPaged(Context ctx, int serieIdTVDB, boolean spanish) {
		Vector<Episode> episodios = new Vector<>();
		int maxPage = 1;
		EpisodeInfo data = null;

		// maxPage is refreshed from each response, so the loop runs until the last page reported;
		// with links.last of 3 it fetches pages 1, 2 and 3.
		for (int page = 1; page <= maxPage; page++) {
			data = makeRequest(apiBase() + "/series/" + serieIdTVDB + "/episodes?page=" + page, null, spanish);

			// Returning null here drops any episodes already gathered from earlier pages.
			if (data == null) { //Login fallido o sin respuesta
				return null;
			}

			// On the first page a 404 or empty body returns that status with null episodes, which
			// makes getEpisodes try the other language; on later pages the episodes gathered so
			// far are kept and reported as 200.
			if (data.number == HttpURLConnection.HTTP_NOT_FOUND || data.name == null) {
				Utils.logError("serieIdTVDB " + serieIdTVDB + " no existe en idioma o response es null. inSpanish: " + spanish);
				if (episodios.size() > 0) {
					return new EpisodesResult(HttpURLConnection.HTTP_OK, episodios);
				}
				return new EpisodesResult(data.number, null);
			}

			// A JSON error on the envelope discards earlier pages and returns the status with null
			// episodes.
			try {
				JSONObject jsonData = new JSONObject(data.name);
				maxPage = jsonData.getJSONObject("links").getInt("last");
				Vector<Episode> resp = parseEpisodes(ctx, serieIdTVDB, jsonData.getJSONArray("data"));
				if (resp == null) {
					Utils.logError("serieIdTVDB " + serieIdTVDB + " Error parseando data array: " + data.name);
					if (episodios.size() > 0) {
						return new EpisodesResult(HttpURLConnection.HTTP_OK, episodios);
					}
					return new EpisodesResult(data.number, null);
				}
				episodios.addAll(resp);
			} catch (JSONException e) {
				Utils.logError("serieIdTVDB " + serieIdTVDB + " error parseando links/last: " + data.name);
				// The stored series is looked up only to put its title in the crash log; the title
				// stays null when the series is not stored locally.
				Serie serie = SerieDao.getSerieByTvdbId(ctx, serieIdTVDB);
				String title = null;
				if (serie != null) {
					title = serie.title;
				}
				CrashHelper.logEpisodesParseError("Response:--" + data.name + "-- Error parseando links/last. Title:--" + title + "-- TVDBId:--" + serieIdTVDB + "--", serieIdTVDB, title);
				return new EpisodesResult(data.number, null);
			}
		}
		return new EpisodesResult(HttpURLConnection.HTTP_OK, episodios);
	}

	/**
	 * Keeps only entries with an id, a positive aired season and a positive aired episode number;
	 * a missing id becomes -1 and a missing season becomes 0, so both are skipped. Returns null on
	 * a JSON error, which fetchEpisodesPaged treats like an unreadable page.
	 */
	private static Vector<Episode> parseEpisodes(Context ctx, int serieIdTVDB, JSONArray episodesInSeason) {
		String title = "null";
		String airDate = "";
		String nextAirDate = "";
		String aTitle;
		try {
			Vector<Episode> ret = new Vector<>();
			for (int i = 0; i < episodesInSeason.length(); i++) {
				JSONObject jObj = episodesInSeason.getJSONObject(i);
				// optString with a null fallback returns null only when the key is absent; a JSON
				// null still arrives as "null", which is why the title check below also tests that
				// text.
				int number = jObj.optInt("id", -1);
				int episode_number = jObj.optInt("airedEpisodeNumber", 0);
				int season_number = jObj.optInt("airedSeason");
				title = jObj.optString("episodeName", null);
				String aDate = jObj.optString("firstAired", null);

				if (number > -1 && season_number > 0 && episode_number > 0) {
					// Dates are reset for each kept entry, so a missing or unparsable date gives
					// empty strings rather than the previous episode's date.
					if (aDate != null && !aDate.equals("") && !aDate.equals("null")) {
						airDate = Utils.reformatDate(aDate, "yyyy-MM-dd", "yyyyMMdd");
						airDate = airDate == null ? "" : airDate;
						// The day after the air date is stored next to it; both are empty strings
						// when reformatting yields null.
						nextAirDate = Utils.nextDayDate(airDate);
						nextAirDate = nextAirDate == null ? "" : nextAirDate;
					} else {
						airDate = "";
						nextAirDate = "";
					}

					if (title == null || title.equals("") || title.equals("null")) {
						// Example: an entry with airedSeason 2, airedEpisodeNumber 3 and no name
						// gets the default title resource filled with 2 and 3.
						title = ctx.getString(R.string.episode_default_title, season_number, episode_number);
					}

					aTitle = title.trim();

					ret.add(new Episode(number, serieIdTVDB, season_number, episode_number, aTitle, airDate, nextAirDate));
				}
			}
			return ret;
		} catch (JSONException e) {
			Serie serie = SerieDao.getSerieByTvdbId(ctx, serieIdTVDB);
			String serieTitle = "null";
			if (serie != null) {
				serieTitle = serie.title;
			}
			CrashHelper.logEpisodesParseError("Data Array:--" + episodesInSeason.toString() + "-- Error parseando data Array. Title:--" + serieTitle + "-- TVDBId:--" + serieIdTVDB + "--", serieIdTVDB, serieTitle);
			return null;
		}
	}

	/**
	 * Returns null for blank text or any failure, an empty list only when both languages answer
	 * 404, and otherwise the English results followed by Spanish results not already present by
	 * SerieSummary.equals.
	 */
	public static ArrayList<SerieSummary> searchSeries(String searchTxtUn) {

		if (searchTxtUn == null || searchTxtUn.trim().length() == 0) {
			return null;
		}

		String searchTxt;
		try {
			// Trimmed text is form-encoded, so "the office" is sent as "the+office".
			searchTxt = URLEncoder.encode(searchTxtUn.trim(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}

		String searchUrl = apiBase() + "/search/series?name=" + searchTxt;
		EpisodeInfo data = makeRequest(searchUrl, null, false);
		ArrayList<SerieSummary> mtvPosters = null;

		try {
			//Intentamos con la respuesta inicial
			if (data != null && data.number != HttpURLConnection.HTTP_NOT_FOUND && data.number != -1 && data.name != null) {
				JSONArray seriesArr = new JSONObject(data.name).optJSONArray("data");
				if (seriesArr != null) {
					mtvPosters = parseSearchResults(searchTxt, seriesArr);
				}
			}

			//Miramos si hay resultados en el otro idioma
			EpisodeInfo dataEs = makeRequest(searchUrl, null, true);
			ArrayList<SerieSummary> mtvPostersEs;
			if (dataEs != null && dataEs.number != HttpURLConnection.HTTP_NOT_FOUND && dataEs.number != -1 && dataEs.name != null) {
				JSONArray seriesArr = new JSONObject(dataEs.name).optJSONArray("data");
				if (seriesArr != null) {
					mtvPostersEs = parseSearchResults(searchTxt, seriesArr);
					if (mtvPosters == null) {
						mtvPosters = mtvPostersEs;
					} else if (mtvPostersEs != null) {
						for (SerieSummary m : mtvPostersEs) {
							if (!mtvPosters.contains(m)) {
								mtvPosters.add(m);
							}
						}
					}
				}
			}

			// A non-empty merged list wins even if one language failed; two 404s mean a real empty
			// answer, and any other mix is reported as an error with null.
			if (mtvPosters != null && mtvPosters.size() != 0) {
				return mtvPosters;
			} else if (data != null && data.number == HttpURLConnection.HTTP_NOT_FOUND
					&& dataEs != null && dataEs.number == HttpURLConnection.HTTP_NOT_FOUND) { //No hay resultados en ninguno de los dos idiomas
				return new ArrayList<>();
			} else { //Ha habido un error
				return null;
			}
		} catch (JSONException e) {
			String message = "Search: Error parseo inicial searchTxt: " + searchTxt;
			if (data == null) {
				message = message + " Response completa null";
			} else {
				message = message + " RespCode: " + data.number;
				if (data.name == null) {
					message = message + " Response text null";
				} else {
					message = " Response:--" + data.name + "-- " + message;
				}
			}
			Utils.logError(message);
			CrashHelper.logSearchParseError(message);
			return null;
		}
	}

	/**
	 * Returns null when any entry lacks a numeric id, since getInt throws for the whole array;
	 * entries with no title, or whose title contains the "403: Series Not Permitted" text, are
	 * dropped rather than failing the batch.
	 */
	private static ArrayList<SerieSummary> parseSearchResults(String search, JSONArray searchResults) {

		String overview, serieTitle, network, status;
		int number, estado;
		try {
			ArrayList<SerieSummary> mtvPosters = new ArrayList<>();
			for (int i = 0; i < searchResults.length(); i++) {
				JSONObject jObj = searchResults.getJSONObject(i);
				number = jObj.getInt("id");
				network = jObj.optString("network", null);
				overview = jObj.optString("overview", null);
				serieTitle = jObj.optString("seriesName", null);
				status = jObj.optString("status", null);

				if (network == null || network.equals("") || network.equals("null")) {
					network = null;
				}
				if (overview == null || overview.equals("") || overview.equals("null")) {
					overview = null;
				}
				if (serieTitle == null || serieTitle.equals("") || serieTitle.equals("null")) {
					serieTitle = null;
				}
				// Any status other than exactly "Ended", including a missing one, maps to 21.
				if (status != null && status.equals("Ended")) {
					estado = 20;
				} else {
					estado = 21;
				}

				if (serieTitle != null && !serieTitle.contains("403: Series Not Permitted")) {
					mtvPosters.add(new SerieSummary(number, serieTitle, network, overview, estado));
				}
			}
			return mtvPosters;
		} catch (JSONException e) {
			Utils.logError("Search. Error parseando registros. Array: " + searchResults.toString());
			CrashHelper.logSearchParseError("Array: " + searchResults.toString() + "-- Search. Error parseando registros. Text Search: --" + search + "--");
			return null;
		}
	}


}
