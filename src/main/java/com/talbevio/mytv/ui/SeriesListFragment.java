package com.talbevio.mytv.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.talbevio.mytv.R;
import com.talbevio.mytv.helpers.ControllerHelper;
import com.talbevio.mytv.helpers.SerieDao;
import com.talbevio.mytv.helpers.SyncTimeStore;
import com.talbevio.mytv.helpers.model.Serie;
import com.talbevio.mytv.service.EmptyMarker;

/**
 * A fragment representing a list of Items.
 */
public class SeriesListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {


    /**
     * List id parsed from the "listid" argument. Ids 30 to 33 choose the empty-state text, and the
     * same id is passed to both the adapter and the schedule loader.
     */
    int listId;
    private SeriesGridAdapter adapter;
    GridView gridView;
    TextView emptyText;
    /**
     * Starts false and is reset to false before each reload request. onResume compares it with
     * SyncTimeStore.isSyncNeeded, and onCreateLoader passes it to createScheduleLoader.
     */
    Boolean cachedFlag;



    public SeriesListFragment() {
    }

    /**
     * The id is stored as a String under "listid", so 30 becomes "30". onCreate reads it back with
     * Integer.parseInt, so both sides must keep this key and format.
     */
    @SuppressWarnings("unused")
    public static SeriesListFragment newInstance(int listId) {
        SeriesListFragment fragment = new SeriesListFragment();
        Bundle args = new Bundle();
        args.putString("listid",String.valueOf( listId));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        //si estoy en the to watch y la lista esta vacia, en lugar que no me siga, dejo un mensaje de onboarding

        if (listId == 30){
            // emptyText is assigned only in onCreateView, so this relies on onCreateView having run first.
            if (SerieDao.hasAnySerie(getActivity())){
               emptyText.setText(getString(R.string.list_emptytext_pending_to_see));
            }else {
                emptyText.setText(getString(R.string.welcome_add_series_login));
            }
        }

        //Si al final hubo sincronizacion, reiniciar el cursor
        if (SyncTimeStore.isSyncNeeded(getActivity()) !=cachedFlag ){
            // Set before the request because onCreateLoader reads cachedFlag when it builds the loader.
            cachedFlag =false;
            getLoaderManager().restartLoader(123,null,SeriesListFragment.this);
        }

    }


    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Id 123 must match the id used in onResume, and this fragment is passed as the callback for it.
        getLoaderManager().initLoader(123, null, this);//con esto carga la lista desde el loader
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return SerieDao.createScheduleLoader(getActivity(),listId,cachedFlag);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The new cursor becomes the one that the click listener and the empty view read.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor, so clicks are ignored until data arrives again.
        adapter.swapCursor(null);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws NumberFormatException if the "listid" value is null or not numeric. newInstance
        // always writes a number.
        listId=Integer.parseInt(getArguments().getString("listid"));
        SyncTimeStore.isSyncNeeded(getActivity());
        // Starting at false means onResume requests a reload whenever isSyncNeeded reports true.
        cachedFlag =false;


    }

    public void onEventMainThread(EmptyMarker e){

    }





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The adapter has no cursor until onLoadFinished swaps one in.
        adapter = new SeriesGridAdapter(getActivity(), null, 0,listId);
        View rootView = inflater.inflate(R.layout.fragment_series_list_grid, container, false);
        gridView = rootView.findViewById(R.id.grid);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Cursor cursor = adapter.getCursor();
                // The cursor can be null before the first load or after onLoaderReset. A position that is no
                // longer in the cursor makes moveToPosition fail, so nothing opens.
                if (cursor != null) {
                    if (cursor.moveToPosition(position)) {
                        Intent i= new Intent(getActivity(), SerieSeasonsActivity.class);
                        // Column 1 holds the series id and column 0 the row id, so the loader's
                        // columns must keep this order.
                        i.putExtra("com.talbevio.mytv.serieid",cursor.getInt(1));
                        i.putExtra("com.talbevio.mytv.rowid",cursor.getInt(0));
                        startActivity(i);
                    }
                }

            }
        });


        registerForContextMenu(gridView);



        // The grid shows this container when the adapter has no rows, so the texts set below are
        // what the user sees on an empty list.
        gridView.setEmptyView(rootView.findViewById(R.id.empty_container));
        emptyText=rootView.findViewById(R.id.empty_view_text);

        // Any id other than 30 to 33 falls back to the same text as 30. onResume may later replace the
        // text for 30.
        switch (listId){
            case 30:
                emptyText.setText(getString(R.string.list_emptytext_pending_to_see));
                break;
            case 32:
                emptyText.setText(getString(R.string.list_emptytext_completed));
                break;
            case 33:
                emptyText.setText(getString(R.string.list_emptytext_onhold));
                break;
            case 31:
                emptyText.setText(getString(R.string.list_emptytext_comming_soon));
                break;

            default:
                emptyText.setText(getString(R.string.list_emptytext_pending_to_see));
                break;
        }

        rootView.findViewById(R.id.add_serie_button).setOnClickListener(
                v ->{
                    startActivity(new Intent(getActivity(), AddSerieToAgendaActivity.class));
                }
        );

        return rootView;
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Every item gets the same menu, menu_series_list_item.
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_series_list_item, menu);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The target view's tag must be a SeriesGridAdapter.GridViewHolder, otherwise this cast throws.
        final SeriesGridAdapter.GridViewHolder holder = (SeriesGridAdapter.GridViewHolder) ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).targetView.getTag();
        int itemId = item.getItemId();
        if (itemId == R.id.action_delete) {//eliminar

             AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // s is null for an unknown row id, and the title then falls back to an empty string.
            Serie s=SerieDao.getSerieByRowId(getActivity(),holder.rowId);

             builder.setMessage(getActivity().getString(R.string.sure_to_delete,(s!=null?s.title:"")));
             builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) {
                     // Removal runs only when OK is pressed, using the row id captured when the
                     // menu was opened.
                     ControllerHelper.removeSerieAlt(getActivity(),holder.rowId,"act_eliminar_desde_imagenes");
                 }
             });
             builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) {
                     // User cancelled the dialog, do nothing
                 }
             });

             // Create the AlertDialog object and return it
             builder.create().show();
            return true;

        } else if (itemId == R.id.action_hide) {
            // Hide and show act on the series id, not on the row id used for deletion.
            ControllerHelper.enableAutoCheck(getActivity(),holder.serieId);
            return true;
        }  else if (itemId == R.id.action_show) {
            ControllerHelper.disableAutoCheck(getActivity(),holder.serieId);
            return true;
        }
        return super.onContextItemSelected(item);
    }


}
