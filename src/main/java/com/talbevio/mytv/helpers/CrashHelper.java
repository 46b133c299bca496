package com.talbevio.mytv.helpers;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * Sends non-fatal reports to Crashlytics. Each failure kind has its own exception type, so the
 * reports can be told apart.
 */
public class CrashHelper {

    //Non fatal errors keys
    private static String tvdbIdKey = "TVDBId";
    /**
     * Custom keys stay attached to later reports until overwritten, so each report sets the title,
     * a null one included.
     */
    private static String serieTitleKey = "serieTitle";
    private static String imageUrlKey = "imageURL";

    /*
    Internal classes
     */
    private static class BackupJSONException extends Exception {
        /**
         * These exceptions carry no message or cause; all context travels in the text and keys
         * logged alongside them.
         */
        public BackupJSONException() {
            super();
        }
    }
    private static class BackupNoFileAccessException extends Exception {
        public BackupNoFileAccessException() {
            super();
        }
    }
    private static class BackupNoExternalStorageException extends Exception {
        public BackupNoExternalStorageException() {
            super();
        }
    }
    private static class ImageDownloadException extends Exception {
        public ImageDownloadException() {
            super();
        }
    }
    private static class SerieInfoParseException extends Exception {
        public SerieInfoParseException() {
            super();
        }
    }
    private static class SearchParseException extends Exception {
        public SearchParseException() {
            super();
        }
    }
    private static class EpisodesParseException extends Exception {
        public EpisodesParseException() {
            super();
        }
    }
    private static class TvdbImageParseException extends Exception {
        public TvdbImageParseException() {
            super();
        }
    }
    private static class TokenParseException extends Exception {
        public TokenParseException() {
            super();
        }
    }
    private static class IMDBIdNotExistAtTVDBException extends Exception {
        public IMDBIdNotExistAtTVDBException() {
            super();
        }
    }
    private static class SerieNotExistAtEpisodesException extends Exception {
        public SerieNotExistAtEpisodesException() {
            super();
        }
    }
    private static class DownloadEpisodesErrorException extends Exception {
        public DownloadEpisodesErrorException() {
            super();
        }
    }
    private static class EpisodesNotEnglishNotSpanishException extends Exception {
        public EpisodesNotEnglishNotSpanishException() {
            super();
        }
    }
    /*
    Public methods
     */

    /**
     * No fatal crash. Error handling to use when parsing JSON file from backup
     * @param additionalInfo Data to be shown along with the error
     */
    public static void logBackupJsonError(String additionalInfo) {
        // When this check is false, neither the text nor the exception is recorded.
        if (Fabric.isInitialized()) {
            Crashlytics.log(additionalInfo);
            Crashlytics.logException(new BackupJSONException());
        }
    }

    /**
     * No fatal crash. Error handling to use when no read and write storage
     * permissions were granted
     * @param additionalInfo Data to be shown along with the error
     */
    public static void logBackupFileError(String additionalInfo) {
        // When this check is false, nothing is recorded for the missing storage permissions.
        if (Fabric.isInitialized()) {
            Crashlytics.log(additionalInfo);
            Crashlytics.logException(new BackupNoFileAccessException());
        }
    }

    /**
     * No fatal crash. Error handling to use when no SD card or Shared Memory are
     * contained into the device
     * @param additionalInfo Data to be shown along with the error
     */
    public static void logBackupStorageError(String additionalInfo) {
        if (Fabric.isInitialized()) {
            Crashlytics.log(additionalInfo);
            Crashlytics.logException(new BackupNoExternalStorageException());
        }
    }

    /**
     * No fatal crash. Error handling to use when episodes for a given tvdb id
     * and serie title were not found neither in English nor in Spanish
     * @param additionalInfo Data to be shown along with the error
     */
    public static void logEpisodesNotFound(String additionalInfo, int tvdbId, String serieTitle) {
        if (Fabric.isInitialized()) {
            // Keys are set before the exception is logged, so they belong to this report.
            Crashlytics.setInt(tvdbIdKey, tvdbId);
            Crashlytics.setString(serieTitleKey, serieTitle);
            Crashlytics.log(additionalInfo);
            Crashlytics.logException(new EpisodesNotEnglishNotSpanishException());
        }
    }

    /**
     * No fatal crash. Error handling to use when episodes for a given tvdb id
     * and serie title could not be downloaded from TVDB
     * @param additionalInfo Data to be shown along with the error
     */
    public static void logEpisodesDownloadError(String additionalInfo, int tvdbId, String serieTitle) {
        if (Fabric.isInitialized()) {
            // The id key is always written, so it replaces any id left by an earlier report.
            Crashlytics.setInt(tvdbIdKey, tvdbId);
            Crashlytics.setString(serieTitleKey, serieTitle);
            Crashlytics.log(additionalInfo);
            Crashlytics.logException(new DownloadEpisodesErrorException());
        }
    }

    /**
     * No fatal crash. Error handling to use when episodes for a given tvdb id
     * and serie title were asked to download but TVDB does not contain such serie
     * @param additionalInfo Data to be shown along with the error
     */
    public static void logSerieNotExist(String additionalInfo, int tvdbId, String serieTitle) {
        if (Fabric.isInitialized()) {
            Crashlytics.setInt(tvdbIdKey, tvdbId);
            Crashlytics.setString(serieTitleKey, serieTitle);
            Crashlytics.log(additionalInfo);
            Crashlytics.logException(new SerieNotExistAtEpisodesException());
        }
    }

    /**
     * No fatal crash. Error handling to use when an image URL download was not
     * successful
     * @param additionalInfo Data to be shown along with the error
     */
    public static void logImageDownloadError(String additionalInfo, String imageUrl) {
        if (Fabric.isInitialized()) {
            // The image URL key is set before the exception, so it describes this download
            // failure.
            Crashlytics.setString(imageUrlKey, imageUrl);
            Crashlytics.log(additionalInfo);
            Crashlytics.logException(new ImageDownloadException());
        }
    }

    /**
     * No fatal crash. Error handling to use when episodes for a given tvdb
     * id is not a valid json object
     * @param additionalInfo Data to be shown along with the error
     */
    public static void logEpisodesParseError(String additionalInfo, int tvdbId, String serieTitle) {
        if (Fabric.isInitialized()) {
            Crashlytics.setInt(tvdbIdKey, tvdbId);
            Crashlytics.setString(serieTitleKey, serieTitle);
            Crashlytics.log(additionalInfo);
            Crashlytics.logException(new EpisodesParseException());
        }
    }

    /**
     * No fatal crash. Error handling to use when the tvdb image for a given tvdb id
     * is not a valid json object
     * @param additionalInfo Data to be shown along with the error
     */
    public static void logTvdbImageParseError(String additionalInfo, int tvdbId) {
        if (Fabric.isInitialized()) {
            // Only the id key is written, so a title key from an earlier report may still be
            // present.
            Crashlytics.setInt(tvdbIdKey, tvdbId);
            Crashlytics.log(additionalInfo);
            Crashlytics.logException(new TvdbImageParseException());
        }
    }

    /**
     * No fatal crash. Error handling to use when searched series were not a valid json object
     * @param additionalInfo Data to be shown along with the error
     */
    public static void logSearchParseError(String additionalInfo) {
        if (Fabric.isInitialized()) {
            Crashlytics.log(additionalInfo);
            Crashlytics.logException(new SearchParseException());
        }
    }

    /**
     * No fatal crash. Error handling to use when the serie info for a given tvdb id
     * is not a valid json object
     * @param additionalInfo Data to be shown along with the error
     */
    public static void logSerieInfoParseError(String additionalInfo, int tvdbId) {
        if (Fabric.isInitialized()) {
            Crashlytics.setInt(tvdbIdKey, tvdbId);
            Crashlytics.log(additionalInfo);
            Crashlytics.logException(new SerieInfoParseException());
        }
    }

    /**
     * No fatal crash. Error handling to use when no token was found
     * @param additionalInfo Data to be shown along with the error
     */
    public static void logTokenParseError(String additionalInfo) {
        if (Fabric.isInitialized()) {
            Crashlytics.log(additionalInfo);
            Crashlytics.logException(new TokenParseException());
        }
    }

    /**
     * No fatal crash. Error handling to use when an IMDB id is not found
     * in TVDB database
     * @param additionalInfo Data to be shown along with the error
     */
    public static void logImdbIdNotFound(String additionalInfo) {
        if (Fabric.isInitialized()) {
            Crashlytics.log(additionalInfo);
            Crashlytics.logException(new IMDBIdNotExistAtTVDBException());
        }
    }

    /**
     * Crashlytics settings
     * @param context Application context
     */
    public static void initCrashlytics(Context context) {
        Fabric.with(context, new Crashlytics());
    }

}
