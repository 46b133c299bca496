/*
 * Checks the backup screen under Robolectric: series are exported to a JSON file in an external
 * storage folder and imported back, and both actions are gated by the write-storage permission.
 * Each test opens the activity, taps the export or import button and reads the outcome from the
 * newest snackbar. An import first needs the positive button of its confirmation dialog, which
 * confirmImport() presses. The expected folder is built here from the external storage directory
 * so the messages can be compared in full.
 */
package com.talbevio.mytv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talbevio.mytv.R;
import com.talbevio.mytv.data.SeriesUris;
import com.talbevio.mytv.helpers.SerieDao;
import com.talbevio.mytv.helpers.model.Serie;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DataBackupActivityTest {
    /**
     * The only permission these tests grant or answer; once granted on the shadow application, the
     * buttons act without asking.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();
    private final File dir = new File(Environment.getExternalStorageDirectory(), "mitv-series-data");

    @Before
    public void setUp() {
        // Runs before every test, so each one starts with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The text of the newest snackbar: each one is added last to the screen's container. */
    private static String snack(DataBackupActivity activity) {
        // Idles the main looper first so a snackbar shown by posted work is attached before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup container = activity.findViewById(R.id.base_container);
        // The last child is taken because each newer snackbar is added after the older ones; after
        // the second export, index 0 would still hold the first message.
        return ((TextView) container.getChildAt(container.getChildCount() - 1)
                .findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    private static void confirmImport() {
        // The latest dialog must be the import confirmation, and it must be an AppCompat
        // AlertDialog for this cast to work.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void exportsAndImportsWithThePermission() {
        shadowOf(app).grantPermissions(WRITE);
        DataBackupActivity activity = Robolectric.setupActivity(DataBackupActivity.class);
        assertEquals("Your series are saved to and restored from the folder " + dir,
                ((TextView) activity.findViewById(R.id.export_description)).getText().toString());

        // The database is empty at this point, so the first export reports that there is nothing
        // to back up.
        activity.findViewById(R.id.export_data_button).performClick();
        assertEquals("There are no series to back up", snack(activity));

        // One series is stored so that the second export has something to write to the file.
        SerieDao.insertSerie(app, new Serie(101, "Casualty Ward", "tt0101", 11, 2, 3, "Pilot", "20150321",
                "", false, false, false, true));
        activity.findViewById(R.id.export_data_button).performClick();
        assertEquals("Backup saved in " + dir, snack(activity));
        assertTrue(new File(dir, "mitv-series-data.json").isFile());

        // Every series row is deleted before the import, so the title read afterwards can only
        // have come back from the file.
        app.getContentResolver().delete(SeriesUris.seriesUri, null, null);
        activity.findViewById(R.id.import_data_button).performClick();
        confirmImport();
        assertEquals("Backup restored", snack(activity));
        assertEquals("Casualty Ward", SerieDao.getSerieByTvdbId(app, 101).title);
    }

    @Test
    public void asksForThePermissionAndActsOnTheAnswer() {
        // No permission is granted in this test, so the export tap asks for it with request code
        // 1, and the import tap later asks with code 2.
        DataBackupActivity activity = Robolectric.setupActivity(DataBackupActivity.class);
        activity.findViewById(R.id.export_data_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(WRITE, request.requestedPermissions[0]);
        // A denied answer gives the permission snackbar, and the backup folder is never created.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Storage permission is needed for the backup", snack(activity));
        assertFalse(dir.exists());

        activity.findViewById(R.id.import_data_button).performClick();
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        // Granting code 2 carries on to the import confirmation; the denied export wrote nothing,
        // so the snackbar reports the missing file by its full path.
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        confirmImport();
        assertEquals("No backup file found at " + new File(dir, "mitv-series-data.json"), snack(activity));
    }
}
