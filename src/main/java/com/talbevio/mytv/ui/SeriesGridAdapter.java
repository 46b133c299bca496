/*
 * Binds series rows from a cursor into grid cells showing two status lines, a top label and a
 * poster whose height is derived from the screen width. Text comes from fixed cursor columns, with
 * special handling when the list mode is 31. Posters load through Glide. A stored color other than
 * -1 is applied directly, while -1 goes through PaletteGlide and PosterTarget, which pick a color
 * and persist it. Load failures from either path go to reportImageError, which may clear the
 * series image through SerieDao or log the error.
 */
package com.talbevio.mytv.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.talbevio.mytv.R;
import com.talbevio.mytv.helpers.CrashHelper;
import com.talbevio.mytv.helpers.SerieDao;
import com.talbevio.mytv.helpers.SyncTimeStore;
import com.talbevio.mytv.http.Utils;
import com.talbevio.mytv.utils.utilsglide.PaletteDrawable;
import com.talbevio.mytv.utils.utilsglide.PaletteGlide;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class SeriesGridAdapter extends CursorAdapter {

    private int listMode;
    private int posterHeight;

    public SeriesGridAdapter(Context context, Cursor cursor, int flags, int listMode) {
        super(context, cursor, flags);
        this.listMode = listMode;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int columns = context.getResources().getInteger(R.integer.series_list_columns);
        // The division is integer division before the float multiply: a 1080-pixel-wide screen
        // with 3 columns gives 1080 / 3 = 360, then 360 * 1.47 = 529.2, truncated to 529.
        posterHeight = (int) (displayMetrics.widthPixels / columns * 1.47f);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        final GridViewHolder holder = (GridViewHolder) view.getTag();

        final int seasons = cursor.getInt(8);
        final int seasonEpisodes = cursor.getInt(9);

        boolean watched = cursor.getInt(12) == 1;

        final String title;
        title = Utils.formatSeasonEpisode(seasons, seasonEpisodes);

        final String status1;
        // In list mode 31 a watched row replaces the season/episode text with the coming-soon
        // string.
        if (listMode == 31 && watched) {
            status1 = context.getString(R.string.item_comming_soon);
        } else {
            status1 = title;
        }
        holder.line1.setText(status1);

        String status2 = cursor.getString(10);

        // Outside list mode 31, line2 shows column 10 unchanged. In mode 31 a watched row gets
        // null, which a TextView shows as empty. An unwatched row shows the coming-soon string
        // when column 11 is empty, and otherwise a relative day label.
        if (listMode == 31) {
            if (watched) {
                status2 = null;
            } else {
                final String broadcastDate = cursor.getString(11);
                if (broadcastDate.equals("")) {
                    status2 = context.getString(R.string.item_comming_soon);
                } else {
                    String relativeDate;
                    boolean addDay = SyncTimeStore.isSyncNeeded(context);
                    // When SyncTimeStore.isSyncNeeded is true, the label is built from the day
                    // after the broadcast date. A null from nextDayDate or from relativeDayLabel
                    // ends up as an empty line2.
                    if (addDay) {
                        String nextDayDate = Utils.nextDayDate(broadcastDate);
                        if (nextDayDate != null) {
                            relativeDate = Utils.relativeDayLabel(context, nextDayDate);
                        } else {
                            relativeDate = null;
                        }
                    } else {
                        relativeDate = Utils.relativeDayLabel(context, broadcastDate);
                    }
                    if (relativeDate != null) {
                        status2 = relativeDate;
                    } else {
                        status2 = "";
                    }
                }
            }
        }
        holder.line2.setText(status2);

        final String top = cursor.getString(4);
        holder.topView.setText(top);
        holder.seasonCount = seasons;
        holder.episodeCount = seasonEpisodes;
        holder.serieId = cursor.getInt(1);
        // serieId is read again from the holder inside the Glide callbacks when they fire, not
        // captured here.
        holder.rowId = cursor.getInt(0);

        final String imageUrl;
        imageUrl = cursor.getString(5);
        int imageColor = cursor.getInt(6);

        // With no URL the cell shows the default green box and clears any poster left over from a
        // recycled row.
        if (imageUrl.equals("")) {
            final int backColor = ContextCompat.getColor(context, R.color.colorGreen_200);
            holder.dataBox.setBackgroundColor(backColor);
            holder.posterView.setImageDrawable(null);
        } else {
            // A stored color skips the palette step: the cached color is applied right away and a
            // plain Glide load fills the poster.
            if (imageColor != -1) {
                Glide.with(context)
                        .load(imageUrl)
                        .fitCenter()
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e,
                                                        Object model,
                                                        Target<Drawable>
                                                                target,
                                                        boolean isFirstResource) {
                                SeriesGridAdapter.this.reportImageError(e, holder.serieId, context, imageUrl);
                                // Returning false lets Glide go on to its usual failure handling
                                // after the error is reported.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource,
                                                           Object model,
                                                           Target<Drawable>
                                                                   target,
                                                           DataSource dataSource,
                                                           boolean isFirstResource) {

                                // Returning false lets Glide deliver the drawable to the ImageView
                                // as usual.
                                return false;
                            }
                        })
                        .into(holder.posterView);
                holder.dataBox.setBackgroundColor(imageColor);
            } else {
                // Green shows until PosterTarget replaces it with the palette color once the image
                // arrives.
                final int backColor = ContextCompat.getColor(context, R.color.colorGreen_200);
                holder.dataBox.setBackgroundColor(backColor);
                PaletteGlide.getGlideRequests(context)
                        .as(PaletteDrawable.class)
                        .load(imageUrl)
                        .fitCenter()
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .listener(new RequestListener<PaletteDrawable>() {

                            @Override
                            public boolean onLoadFailed(GlideException e,
                                                        Object model,
                                                        Target<PaletteDrawable>
                                                                target,
                                                        boolean isFirstResource) {
                                SeriesGridAdapter.this.reportImageError(e, holder.serieId, context, imageUrl);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(PaletteDrawable resource,
                                                           Object model,
                                                           Target<PaletteDrawable>
                                                                   target,
                                                           DataSource dataSource,
                                                           boolean isFirstResource) {

                                // Returning false is needed here, because Glide then passes the
                                // drawable on to PosterTarget, whose onResourceReady picks and
                                // saves the color.
                                return false;
                            }
                        })
                        .into(new PosterTarget(this, holder.posterView, context, holder));
            }
        }
    }

    /**
     * A null error does nothing. Glide's error is checked through its root causes, the errors of
     * its loaders. A FileNotFoundException, or an IOException whose message contains 403 or 404,
     * clears the series image. Any other IOException is dropped, and that includes the listed
     * network exceptions, which are all IOException subclasses. Only non-IO errors are logged,
     * together with the URL.
     */
    private void reportImageError(Exception e, int serieId, final Context context, String
            imageUrl) {
        // Only a GlideException with root causes is unwrapped, and each cause is reported on its
        // own, so one failed load can both clear the image and log. A GlideException with no root
        // causes falls through and, since it is not an IOException, gets logged.
        if (e instanceof GlideException && !((GlideException) e).getRootCauses().isEmpty()) {
            for (Throwable cause : ((GlideException) e).getRootCauses()) {
                // A cause that is a Throwable but not an Exception is wrapped in a new Exception,
                // which is not an IOException, so it reaches the logging branch.
                reportImageError(cause instanceof Exception ? (Exception) cause : new Exception(cause), serieId, context, imageUrl);
            }
            return;
        }
        // "404" or "403" anywhere in the message matches, not just as a status code. A not-found
        // answer comes as the FileNotFoundException that HttpURLConnection throws.
        if (e instanceof FileNotFoundException || e != null && e instanceof IOException &&
                e.getMessage() != null &&
                (e.getMessage().contains("404") || e.getMessage().contains("403"))) {

            // Clears the stored image through SerieDao for the serieId passed in from the holder.
            SerieDao.clearImage(context, serieId);
        } else if (e != null && !(e instanceof UnknownHostException) &&
                !(e instanceof SocketTimeoutException) && !(e instanceof SocketException) &&
                !(e instanceof IOException)) {
            //Logging no identificado
            CrashHelper.logImageDownloadError("Stacktrace:--" + e.toString() + "-- " + "--" + Utils.stackTraceToString(e) +
                    "-- Error no identificado al descargar imagen:--" + imageUrl + "--", imageUrl);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.grid_item_serieslist,
                parent,
                false);
        // posterHeight from the constructor is handed to each new holder, so every cell created by
        // this adapter gets the same poster height.
        GridViewHolder holder = new GridViewHolder(view, posterHeight);
        view.setTag(holder);
        return view;
    }

    public class GridViewHolder {
        public final LinearLayout dataBox;
        public final TextView line1;
        public final TextView line2;
        public final ImageView posterView;
        public final TextView topView;
        public int seasonCount;
        public int episodeCount;
        public int serieId;
        public int rowId;

        public GridViewHolder(View view, int posterHeight) {
            dataBox = view.findViewById(R.id.data_box);
            line1 = view.findViewById(R.id.line1);
            line2 = view.findViewById(R.id.line2);
            posterView = view.findViewById(R.id.image);
            topView = view.findViewById(R.id.top);
            // The top label is given the poster height as well, so both occupy the same height in
            // the cell.
            posterView.getLayoutParams().height = posterHeight;
            topView.getLayoutParams().height = posterHeight;
        }
    }

}
