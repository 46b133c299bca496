package com.talbevio.mytv.helpers;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.talbevio.mytv.MainActivity;
import com.talbevio.mytv.R;
import com.talbevio.mytv.http.Utils;
import com.talbevio.mytv.helpers.model.Episode;
import com.talbevio.mytv.helpers.model.EpisodesResult;
import com.talbevio.mytv.helpers.model.MediaItem;
import com.talbevio.mytv.helpers.model.PosterResult;
import com.talbevio.mytv.helpers.model.Serie;
import com.talbevio.mytv.helpers.model.SerieSummary;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Static entry points that sync tracked series with TVDB, schedule the daily 19:00 alarm and post
 * new-episode notifications. Most methods report 1 for success and a negative code for failure
 * rather than throwing.
 */
public class ControllerHelper {

    /*
    Static fields
     */
    private static int newEpisodeNotificationId = 1;
    /**
     * Per-series notifications take ids from 3 upward, because the base is incremented before
     * first use. They never replace the summary notification with id 1.
     */
    private static int serieNotificationBaseId = 2;
    /**
     * Must match the id given to the NotificationChannel and to every builder. On API 26+ a
     * notification posted to a channel that was never created is not shown.
     */
    private static String channelNewEpisode = "channel_new_episode";

    /**
     * Copies the ended state, the custom title and, if asked, the poster from a fresh TVDB lookup
     * into the stored row. Each field is written only when it differs, and a null lookup leaves
     * the row untouched.
     */
    private static void refreshEntry(Context c, Serie serie, boolean downloadImages) {

        MediaItem mediaItem = TvdbApi.getSeriesInfo(serie.id, false);
        if (mediaItem != null) {
            // Written only when the remote and stored ended flags disagree.
            if ((mediaItem.isEnded() && !serie.isEnded()) || (!mediaItem.isEnded() && serie.isEnded())) {
                SerieDao.setCompleted(c, serie.uid, mediaItem.isEnded());
            }
            // A null remote title never clears a stored one.
            if (mediaItem.getImdbId() != null
                    && (serie.getImdbId() == null || !mediaItem.getImdbId().equals(serie.getImdbId()))) {
                SerieDao.setImdbId(c, serie.uid, mediaItem.getImdbId());
            }
            if (downloadImages) {
                if (mediaItem.getPosterUrl() != null &&
                        (!mediaItem.getPosterUrl().equals(serie.posterUrl))) {
                    // Unlike the other setters above, this one is keyed by TVDB id rather than
                    // uid.
                    SerieDao.setImage(c, serie.id, mediaItem.getPosterUrl());
                }
            }
        }

    }

    /**
     * Consulta los estados de las series y actualiza la informacion necesaria
     * @param context
     * @param force true para actualizar sin tener en cuenta la fecha de la ultima actualizacion
     */
    private static void refreshEntries(Context context, boolean force) {
        // First group of series is checked once per week
        String lastUpdate = SyncTimeStore.getNotEndedUpdateTime(context);
        // 604800000 ms = 7 days.
        if (force || lastUpdate == null || Utils.isOlderThan(lastUpdate, 604800000L)) {
            ArrayList<Serie> entries;

            entries = SerieDao.getWatchedOngoingSeries(context);
            if (entries != null) {
                for (Serie serie : entries) {
                    processEntry(context, serie);
                }
            }
            // The weekly timestamp is saved only after both weekly lists have been processed.
            entries = SerieDao.getSeriesWithoutBroadcastDate(context);
            if (entries != null) {
                for (Serie serie : entries) {
                    processEntry(context, serie);
                }
            }

            SyncTimeStore.setNotEndedUpdateTime(context);
        }

        // Second group of series is checked every 20 days
        lastUpdate = SyncTimeStore.getWatchedAndEndedUpdateTime(context);
        // 1728000000 ms = 20 days.
        if (force || lastUpdate == null || Utils.isOlderThan(lastUpdate, 1728000000L)) {
            ArrayList<Serie> entries = SerieDao.getSeriesWithoutImdbId(context);
            // Ended series are merged in so they are rechecked too. Entries already present, as
            // judged by contains, are skipped so none is processed twice.
            ArrayList<Serie> endedEntries = SerieDao.getCompletedSeries(context);
            if (endedEntries != null) {
                if (entries != null) {
                    for (Serie endedEntry : endedEntries) {
                        if (!entries.contains(endedEntry)) {
                            entries.add(endedEntry);
                        }
                    }
                } else {
                    // With no periodic list, the ended list is used as it is.
                    entries = endedEntries;
                }
            }

            if (entries != null) {
                for (Serie serie : entries) {
                    processEntry(context, serie);
                }
                // If both lists are null the timestamp is left unchanged, so the next run tries
                // again.
                SyncTimeStore.setWatchedAndEndedUpdateTime(context);
            }
        }

    }

    /**
     * A series without a TVDB id (-1) is resolved through its custom title, used as an IMDb id.
     * The new id goes to the DB by index and to the object, so the download below uses it. Series
     * still at -1 are skipped.
     */
    private static void processEntry(Context context, Serie serie) {
        if (serie.id == -1 && serie.getImdbId() != null) {
            int newId = TvdbApi.findIdByImdb(serie.getImdbId());
            if (newId != -1) {
                SerieDao.setTvdbId(context, serie.index, newId);
                serie.id = newId;
            }
        }
        if (serie.id != -1) {
            // isNewEntry is false, so failures here never produce crash reports.
            downloadEpisodes(context, serie.id, serie.uid, false);
            // downloadImages is false; posters are left to refreshImages.
            refreshEntry(context, serie, false);
        }
    }

    /**
     * Gestiona el alta de una nueva serie. Comprueba si existe, y de no existir, la anade a la DB.
     * Descarga sus episodios y de querer, tambien su imagen.
     * Si se reciben strings de analytics para SHOWCASE y ORIGEN del Alta, es debido a que se desea
     * reportar esta informacion y debe ser incorporada como parametros siempre *
     *
     * @param context
     * @param newSerie         Serie a anadir
     * @param refreshImages    true si se desean descargar imagenes de la serie, false en otro caso
     * @param showcaseForLog
     * @param analyticsOrigin
     * @return Devuelve 1 si se ha insertado algun valor, -1 en otro caso
     */
    public static int addEntry(final Context context, final Serie newSerie, final String
            showcaseForLog, String analyticsOrigin, final boolean refreshImages) {

        /*
        Se busca si ya existe una posible coincidencia de serie en la DB de series
        La comprobacion se realiza tanto en la columna correspondiente al
        titulo como en la del ID
         */
        Serie querySeriesByUid = SerieDao.getSerieById(context, newSerie.uid);
        // A match on either uid or TVDB id counts as a duplicate and returns -1, with nothing
        // written or logged.
        Serie querySeriesById = SerieDao.getSerieByTvdbId(context, newSerie.id);


        if (querySeriesByUid == null && querySeriesById == null) {
            SerieDao.insertSerie(context, newSerie);

            // The row is inserted synchronously, but episodes and images download on a background
            // thread. The method returns 1 before they arrive.
            new Thread(new Runnable() {
                public void run() {
                    downloadEpisodes(context, newSerie.id, newSerie.uid, true);
                    if (refreshImages) refreshEntry(context, newSerie, true);
                }
            }).start();

            AnalyticsHelper.logAddSeries(context, showcaseForLog, newSerie.title);
            if (analyticsOrigin != null) {
                AnalyticsHelper.logAddSeriesOrigin(context, analyticsOrigin);
            }

            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Gestiona el alta de una nueva serie desde un resultado de búsqueda.
     * Si se reciben strings de analytics para SHOWCASE y ORIGEN del Alta, es debido a que se desea
     * reportar esta informacion y debe ser incorporada como parametros siempre *
     *
     * @param context
     * @param serie            Resultado de busqueda con la informacion de la serie
     * @param showcaseForLog
     * @param analyticsOrigin
     * @return Devuelve 1 si se ha insertado algun valor, -1 en otro caso
     */
    public static int addEntryFromSearchResult(Context context, SerieSummary serie, String showcaseForLog, String analyticsOrigin) {
        // Images are requested here, whereas addEntryFromSerieInfo passes the MediaItem poster URL
        // straight into the Serie and skips the image refresh.
        Serie newSerie = new Serie(serie.serieId, serie.title, null, getDefaultEpisodeTitle(context), null,
                null,
                -1, serie.isSpecial, false);

        return addEntry(context, newSerie, showcaseForLog, analyticsOrigin, true);
    }

    /**
     * Gestiona el alta de una nueva serie desde la info de una serie.
     * Descarga sus episodios, pero no sus imagenes.
     * Si se reciben strings de analytics para SHOWCASE y ORIGEN del Alta, es debido a que se desea
     * reportar esta informacion y debe ser incorporada como parametros siempre *
     *
     * @param context
     * @param serieName
     * @param mediaItem
     * @param showcaseForLog
     * @param analyticsOrigin
     * @return Devuelve 1 si se ha insertado algun valor, -1 en otro caso
     */
    public static int addEntryFromSerieInfo(final Context context, String serieName,
                                            MediaItem mediaItem, String showcaseForLog, String
                                                    analyticsOrigin) {

        final Serie newSerie = new Serie(mediaItem.id, serieName, mediaItem.getImdbId(), getDefaultEpisodeTitle(context),
                null,
                mediaItem.getPosterUrl(), -1, mediaItem.isEnded(), false);

        return addEntry(context, newSerie, showcaseForLog, analyticsOrigin, false);
    }

    /*
    Funciones de actualizacion
     */
    private static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs before every notification; repeating it with an existing channel id does
            // not change the importance already set.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelNewEpisode, context.getString(R.string
                    .channel_name_new_episode), importance);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context
                    .NOTIFICATION_SERVICE);
            if (notificationManager != null) notificationManager.createNotificationChannel(channel);
        }
    }

    private static void runDailyCheck(Context c, boolean force) {
        // The alarm is re-armed first, even when offline, so the daily chain never depends on
        // connectivity.
        scheduleDailyAlarm(c);

        if (Utils.isNetworkConnected(c)) {
            refreshEntries(c, force);
            refreshImages(c);
            // Saved only when online, so an offline run is retried on the next runCheckAsync call.
            SyncTimeStore.setLastAgendaSyncTime(c);
        }

    }

    /**
     * Gestiona el evento de compartir la App o una serie especifica *
     *
     * @param context
     * @param packageName
     * @param serieName
     * @param analyticsOrigin
     */
    public static void shareSerie(Context context, String packageName, String serieName, String analyticsOrigin) {

        AnalyticsHelper.logShareCompleted(context, "act_do_compartir");
        if (analyticsOrigin != null) AnalyticsHelper.logShareOrigin(context, analyticsOrigin, serieName);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, serieName == null ?
                context.getString(R.string.share_message_app, "https://play.google.com/store/apps/details?id=com.talbevio.mytv&referrer=utm_source%3Dappshare") :
                context.getString(R.string.share_message_serie, serieName, "https://play.google.com/store/apps/details?id=com.talbevio.mytv&referrer=utm_source%3Dserieshare"));
        shareIntent.setType("text/plain");

        // With a target package the intent goes straight to that app if it is installed. Facebook
        // falls back once to com.facebook.lite; any other missing app falls back to the chooser.
        if (packageName != null) {
            shareIntent.setPackage(packageName);
            if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
                AnalyticsHelper.logChannelShare(context, packageName);
                context.startActivity(shareIntent);
            }
            else if (packageName.equals("com.facebook.katana")) shareSerie(context,
                    "com.facebook.lite", serieName, analyticsOrigin);
            else {
                // The package is cleared so the chooser can list every app that accepts
                // text/plain.
                shareIntent.setPackage(null);
                AnalyticsHelper.logChannelShare(context, null);
                context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string
                        .share_chooser_intent_title)));
            }
        } else {
            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string
                    .share_chooser_intent_title)));
        }
    }

    /**
     * notifId decides replacement: posting again with the same id replaces the earlier
     * notification.
     */
    private static void showNotification(Context context, CharSequence title, CharSequence text, int notifId) {

        createNotificationChannel(context);
        NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
        textStyle.bigText(text);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelNewEpisode);
        mBuilder.setSmallIcon(R.drawable.ic_notification);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(text);
        mBuilder.setAutoCancel(true);
        mBuilder.setColor(ContextCompat.getColor(context, R.color.colorGreen_200));
        mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);
        mBuilder.setStyle(textStyle);

        // Set the intent that will fire when the user taps the notification
        Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, which only opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(notifId, mBuilder.build());
    }

    /*
    Funciones auxiliares
     */
    private static String getDefaultEpisodeTitle(Context context) {
        // Placeholder for a newly added series: season 1, episode 1.
        return context.getString(R.string.episode_default_title, 1, 1);
    }


    /*
    Download episodes methods
     */

    /**
     * Descarga los episodios relativos a la serie
     *
     * @param context
     * @param serieId
     * @param serieUid
     * @param isNewEntry
     * @return Devuelve 1 si se han descargado episodios, -3 si la serie no existe y -2 si hay
     *          problemas con los idiomas de los episodios
     */
    public static int downloadEpisodes(final Context context, final int serieId, final int
                                        serieUid, final boolean isNewEntry) {
        // Returns 0 when offline, before any request is made.
        if (!Utils.isNetworkConnected(context)) {
            return 0;
        }

        EpisodesResult result = TvdbApi.getEpisodes(context, serieId);
        // On an empty result, the result's status carries the error code and is returned as is: -1
        // unknown error, -2 no English or Spanish episodes, -3 series not on TVDB. Crash reports
        // are sent only for new entries.
        if (result.episodes == null || result.episodes.size() == 0) {
            if (isNewEntry) {
                Serie serie = SerieDao.getSerieByTvdbId(context, serieId);
                String serieName = serie != null ? serie.title : null;
                switch (result.status) {
                    case -1: //Hay error, pero no sabemos cual, solo server -1
                        // The unknown error is reported only when no episodes were stored before.
                        if (SerieDao.getLastEpisode(context, serieId) == null) {
                            String errorLog = "Title: " + serieName + " TVDBId: " + serieId + "" +
                                    ". Error grave al descargar episodios";
                            CrashHelper.logEpisodesDownloadError(errorLog,serieId, serieName);
                        }
                        break;
                    case -2: //La serie no esta en ingles ni en espanol
                        String errorLog = "Title: " + serieName + " TVDBId: " + serieId + ". No existe ni en ingles ni en espanol";
                        CrashHelper.logEpisodesNotFound(errorLog,serieId, serieName);
                        break;
                    case -3: //La serie no existe
                        String errorLog2 = "Title: " + serieName + " TVDBId: " + serieId + ". La serie no existe y por tanto no tiene episodios";
                        CrashHelper.logSerieNotExist(errorLog2,serieId, serieName);
                        break;
                }

            }
            return result.status;
        }

        // Se inserta la info obtenida de los episodios
        int updatedEpisodes = SerieDao.insertEpisodes(context, result.episodes);
        if (updatedEpisodes < 0) {
            return -1;
        }

        // A serieUid of -1 returns -1 after the episodes are already inserted, without marking them
        // downloaded.
        if (serieUid != -1) {
            SerieDao.deleteEpisodes(context,serieUid);
            Utils.logInfo("Episodios Descargados V4. "+updatedEpisodes+" insertados");
        }
        else {
            return -1;
        }


        Serie newSerie = SerieDao.getSerieById(context, serieUid);
        if (newSerie != null) {

            // Key of the episode the series currently points at; the candidates below are looked
            // up relative to it.
            int lastEpisodeId = Utils.toKey(newSerie.episodeSeason, newSerie.episodeNum);

            boolean watched = false;

            Episode nextEpisode;
            //If watched, then show next episode
            if (newSerie.isWatched()) {
                // Watched: prefer the next episode, then the current one, then the one before it.
                // watched is set when either fallback is chosen.
                nextEpisode = SerieDao.getNextEpisode(context, newSerie.id, lastEpisodeId);
                if (nextEpisode == null) {
                    nextEpisode = SerieDao.getEpisodeBySerieAndUid(context, serieId, lastEpisodeId);

                    if (nextEpisode != null) {
                        watched = true;
                    }
                    else {
                        nextEpisode = SerieDao.getPreviousEpisode(context, newSerie.id, lastEpisodeId);
                        if (nextEpisode != null) {
                            watched = true;
                        }
                    }
                }
            }
            //If not watched, then show last aired episode
            else {
                // Not watched: prefer the current episode, then the next one, then the one before
                // it. watched is set only in that final case.
                nextEpisode = SerieDao.getEpisodeBySerieAndUid(context, serieId, lastEpisodeId);
                if (nextEpisode == null) {
                    nextEpisode = SerieDao.getNextEpisode(context, newSerie.id, lastEpisodeId);
                    if (nextEpisode == null) {
                        nextEpisode = SerieDao.getPreviousEpisode(context, newSerie.id, lastEpisodeId);
                        if (nextEpisode != null) {
                            watched = true;
                        }
                    }
                }
            }


            // With no candidate the stored episode stays as it was, and 1 is still returned.
            if (nextEpisode != null) {
                SerieDao.updateEpisodeCopy(context, newSerie.uid, nextEpisode, watched);
            }
        }
        return 1;

    }

    /*
    Image methods
     */
    public static int updateImageById(final Context context, final int rowId, int serieId) {
        // -1 means there is no TVDB id, so no request is made.
        if (serieId == -1) return -1;
        PosterResult goodImage = TvdbApi.getPoster(serieId);
        if (goodImage != null) {
            // No original name is passed on the id path; only the name lookup supplies one.
            return updateImageFromResult(context, rowId, goodImage, null);
        }
        return -1;
    }

    private static int updateImageByName(final Context context, final int rowId, String serieName) {
        PosterResult goodImage = TvdbApi.getPosterByImdb(serieName);
        if (goodImage != null) {
            return updateImageFromResult(context, rowId, goodImage, serieName);
        }
        return -1;
    }

    /*
    Other DB management
     */

    /**
     * Determina el codigo de episodio al que se quiere acceder
     *
     * @param context
     * @param serieId
     * @return El codigo del episodio. En caso de error, -1
     */
    public static int getEpisodeNumber(Context context, int serieId) {
        Serie serie = SerieDao.getSerieById(context, serieId);
        if (serie == null) return -1;
        // A watched series reports the key of its current episode; any other reports the key
        // before it.
        if (serie.isWatched())
            return Utils.toKey(serie.episodeSeason, serie.episodeNum);
        else
            return Utils.previousKey(serie.episodeSeason, serie.episodeNum);
    }

    /**
     * Recupera la informacion de una serie a traves de su tvdbId y devuelve la sinopsis y la
     * imagen si la hay. Por simplicidad se usa un MediaItem para almacenar los datos
     * @param context
     * @param tvdbId
     * @return
     */
    public static MediaItem getSerieImageInfo(Context context, int tvdbId, boolean isSpanish) {
        if (!Utils.isNetworkConnected(context)) {
            return null;
        }

        MediaItem mediaItem = TvdbApi.getSeriesInfo(tvdbId, isSpanish);

        if (mediaItem == null) return null;
        // A missing synopsis is taken from the other language, while the poster still comes from
        // the first lookup.
        if (mediaItem.synopsis == null) {
            MediaItem otherLanguageItem = TvdbApi.getSeriesInfo(tvdbId, !isSpanish);
            if (otherLanguageItem != null) mediaItem.synopsis = otherLanguageItem.synopsis;
        }

        if (mediaItem.getPosterUrl() == null) return mediaItem;

        // The poster is stored only for a series already in the DB; the item is returned either
        // way.
        if (SerieDao.getSerieByTvdbId(context, tvdbId) == null) return mediaItem;
        SerieDao.setImage(context, tvdbId, mediaItem.getPosterUrl());

        return mediaItem;
    }

    /**
     * Actualiza las imagenes de las series con el poster
     *
     * @param context
     */
    private static void refreshImages(Context context) {

        // getSeriesWithoutImage must not return null here, since size is read directly.
        ArrayList<Serie> series = SerieDao.getSeriesWithoutImage(context);
        for (int i=0 ; i < series.size() ; i++) {
            Serie actualSerie = series.get(i);
            Utils.logVerbose(actualSerie.title);
            // Looked up by TVDB id when known, otherwise by custom title. Series with neither are
            // skipped.
            if (actualSerie.id != -1) {
                updateImageById(context, actualSerie.uid, actualSerie.id);
            }
            else {
                if (actualSerie.getImdbId()!= null) updateImageByName(context, actualSerie.uid, actualSerie.getImdbId());
            }

        }
    }

    /**
     * Modifica una serie para que deje de ser etiquetada como WatchingNext y pase a ser en emision.
     *
     * @param context
     * @param rowId
     */
    public static void enableAutoCheck(Context context, int serieId) {
        SerieDao.setSerieHidden(context, serieId, true);
    }

    /**
     * Determina el siguiente episodio de emision de la serie pasada y se muestran notificaciones
     * con las series que tengan episodios nuevos para ese dia *
     *
     * @param context
     */
    public static void showNewEpisodeNotifications(Context context) {

        // With same-day notifications the summary covers today's episodes, otherwise tomorrow's.
        ArrayList<Serie> series = SerieDao.getSeriesByBroadcastDate(context,
                    SyncTimeStore.isSyncNeeded(context) ?
                            Utils.formatToday("yyyyMMdd") : Utils.formatTomorrow("yyyyMMdd"));
        if (series != null && series.size() > 0) {
            int serieNumber = series.size();
            StringBuilder content = new StringBuilder();
            // Names are built as the first title, then middle titles through
            // noti_title_inthemidle, with the last one passed separately. For A, B, C this gives
            // "A" plus middle("B"), and last "C". For two series the loop adds nothing.
            StringBuilder serieNamesFormat = new StringBuilder(series.get(0).title);
            //Se recoge la lista entera de series en emision este dia
            if (serieNumber != 1) {
                for (int i = 1; i < serieNumber -1; i++) {
                    serieNamesFormat.append(context.getString(R.string.noti_title_inthemidle, series.get(i).title));
                }
                content.append(context.getString(R.string.noti_new_episode_content_multiple, serieNamesFormat, series.get(serieNumber -1).title));
            } else {
                content.append(context.getString(R.string.noti_new_episode_content_1, serieNamesFormat));
            }

            Utils.logVerbose(content.toString());
            AnalyticsHelper.logNotifications(context);
            showNotification(context, context.getString(R.string.noti_new_episodes), content,
                    newEpisodeNotificationId);
        }

        // A second pass flags premieres: tomorrow with same-day notifications, otherwise
        // yesterday.
        series = SerieDao.getSeriesByBroadcastDate(context,
                SyncTimeStore.isSyncNeeded(context) ?
                        Utils.formatTomorrow("yyyyMMdd") : Utils.formatYesterday("yyyyMMdd"));
        if (series != null) {
            int currentNotificationId = serieNotificationBaseId;
            for (Serie serie : series) {
                // Ids start at 3 and rise by one per series, including series that post nothing.
                // Each notification therefore keeps its own id.
                currentNotificationId++;
                // Season 1 episode 1 is a new series, and episode 1 of a later season is a new
                // season. Any other episode posts nothing.
                if (serie.episodeSeason == 1 && serie.episodeNum== 1) {
                    showNotification(context, context.getString(R.string.noti_new_serie),
                            context.getString(R.string.noti_new_serie_long, serie.title),
                            currentNotificationId);
                } else if (serie.episodeNum == 1) {
                    showNotification(context, context.getString(R.string.noti_new_season),
                            context.getString(R.string.noti_new_season_long, serie.title),
                            currentNotificationId);
                }
            }
        }
    }

    /**
     * Quita la posibilidad de que una serie emita nuevos episodios automaticamente y pase a ser
     * Vista Siguiente en la DB. Se modifica el estado en la base de datos
     */
    public static void disableAutoCheck(Context context, int serieId) {
        SerieDao.setSerieHidden(context, serieId, false);
    }

    public static int removeSerie(Context context, int id, String originForLog) {
        // Removes by TVDB id; removeSerieAlt removes by row index instead.
        Serie querySeriesById = SerieDao.getSerieByTvdbId(context, id);

        if (querySeriesById != null) {
            SerieDao.deleteSerie(context, querySeriesById.uid, querySeriesById.id);

            //Analytics. Eliminar una serie
            AnalyticsHelper.logRemoveSeries(context, originForLog, querySeriesById.title);
            return 1;
        } else {
            return -1;
        }
    }

    public static int removeSerieAlt(Context context, int rowId, String originForLog) {
        Serie serie = SerieDao.getSerieByRowId(context, rowId);

        if (serie != null) {
            SerieDao.deleteSerieWithLinks(context, serie.index, serie.uid, serie.id);

            //Analytics. Eliminar una serie
            AnalyticsHelper.logRemoveSeries(context, originForLog, serie.title);
            return 1;
        } else {
            return -1;
        }
    }


    private static int updateImageFromResult(Context context, int rowId, PosterResult goodImage,
                                               String originalName) {
        // A null label returns -1 without touching the DB. Zero updated rows also returns -1.
        if (goodImage.posterUrl != null) {
            int numRows = SerieDao.updateIds(context, rowId, goodImage.posterUrl, goodImage.tvdbId,
                    originalName);
            if (numRows <= 0) {
                Utils.logError("No se ha modificado ninguna fila DB en GET GOOD IMAGE");
                return -1;
            } else {
                return 1;
            }
        }
        return -1;
    }


    /**
     * Fires on the daily alarm and only posts notifications; the data refresh runs through
     * runCheckAsync.
     */
    public static class AlarmReceiver extends BroadcastReceiver {
        // the method will be called when the alarm triggers
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.logInfo("(ReceiverControllerH) ALARMA RECIBIDA");
            AnalyticsHelper.logMigrationReceivers(context, "act_alarma_new");
            showNewEpisodeNotifications(context);
        }
    }

    /**
     * Alarms do not survive a reboot, so the boot broadcast re-arms the daily one.
     */
    public static class DeviceBootReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                Utils.logInfo("(ReceiverControllerH) Boot Received. Se programan los checks");
                AnalyticsHelper.logMigrationReceivers(context, "act_boot_new");
                scheduleDailyAlarm(context);
            }
        }
    }

    public static void scheduleDailyAlarm(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Set for 19:00, next day if that time has already been reached today
        if (calendar.get(Calendar.HOUR_OF_DAY) > 19
                || (calendar.get(Calendar.HOUR_OF_DAY) == 19
                && calendar.get(Calendar.MINUTE) >= 0)) {
            // At hour 19 the minute test always holds, so any time from 19:00 on moves to
            // tomorrow. For example, 18:30 gives today at 19:00, while 19:00 or 21:10 gives
            // tomorrow at 19:00. Seconds and milliseconds keep their current values.
            calendar.add(Calendar.DATE, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, 19);
        calendar.set(Calendar.MINUTE, 0);
        Utils.logVerbose("Alarma establecida a las: "+calendar.get(Calendar.DAY_OF_MONTH)
                +" "+calendar.get(Calendar.HOUR_OF_DAY)
                +":"+calendar.get(Calendar.MINUTE));
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        // The same request code and intent are used each time, so rescheduling replaces the
        // previous alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Inexact, so the system may shift delivery to batch wakeups.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    public static ArrayList<SerieSummary> getAgendaSeries(Context context, String query) {
        ArrayList<SerieSummary> agendaSeries = TvdbApi.searchSeries(query);
        // Returns null when the agenda request fails.
        if (agendaSeries == null) return null;

        ArrayList<Serie> currentSeries = SerieDao.getAllSeries(context);
        // Marks each agenda entry whose serieId matches a stored TVDB id. getAllSeries must not
        // return null here. The cost is agenda size times stored count.
        for (int i=0; i<agendaSeries.size() ; i++) {
            for (int j=0; j<currentSeries.size(); j++ ) {
                if (agendaSeries.get(i).serieId == currentSeries.get(j).id) {
                    agendaSeries.get(i).inAgenda = true;
                    Utils.logVerbose("En agenda "+agendaSeries.get(i).title);
                    break;
                }
            }
        }
        return agendaSeries;
    }
    /**
     * Actualiza el episodio visto/no visto de la DB. El actual o el siguiente
     * @param context
     * @param isSeen
     * @param serieEpisodeId
     * @return
     */
    public static int updateEpisodeStatus(Context context, boolean isSeen, int serieEpisodeId,
                                                     int originalSerieId) {
        //Get episode from db
        Episode querySerieEpisode = SerieDao.getEpisodeById(context, serieEpisodeId);
        if (querySerieEpisode == null) return -1;

        //If episode is seen, get next one from db
        boolean watched = false;
        // Marking as seen moves the pointer to the next episode. With no next episode, the current
        // one is kept and watched is passed as true.
        if (isSeen) {
            Episode queryNextEpisode = SerieDao.getNextEpisode(context, querySerieEpisode.serieId, querySerieEpisode.getUid());
            if (queryNextEpisode != null) {
                querySerieEpisode = queryNextEpisode;
            } else {
                watched = true;
            }
        }

        //Episode to be updated is known. Update serie info
        int result = SerieDao.updateEpisode(context, originalSerieId, querySerieEpisode, watched);
        if (result <= 0) return -1;
        return 1;
    }


    public static void runCheckAsync(Context context, boolean force) {
        String lastCheck = SyncTimeStore.getLastAgendaSyncTime(context);
        // Throttled to once per 60 × Utils.ONE_MINUTE_MS unless forced; the work itself runs on a
        // new thread.
        if (force || lastCheck == null || Utils.isOlderThan(lastCheck, Utils.ONE_MINUTE_MS * 60L)) {
            new Thread(new Runnable() {
                public void run() {
                    runDailyCheck(context, force);
                }
            }).start();
        }
    }

}
