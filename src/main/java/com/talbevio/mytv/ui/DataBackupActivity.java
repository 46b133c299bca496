/*
 * Lets the user export or import backup data through BackupHelper, but only after the
 * WRITE_EXTERNAL_STORAGE permission is granted. Both buttons call checkStoragePermission with a
 * request code: 1 for export, 2 for import. If the permission is already granted it goes straight
 * to runBackupOrImport; otherwise the system prompt answers in onRequestPermissionsResult with the
 * same code. Export runs at once, while import first asks for confirmation and then has importData
 * turn BackupHelper's numeric result into a snackbar on base_container.
 */
package com.talbevio.mytv.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talbevio.mytv.R;
import com.talbevio.mytv.helpers.BackupHelper;
import com.talbevio.mytv.http.ToolbarActivity;
import com.talbevio.mytv.http.Utils;

public class DataBackupActivity extends ToolbarActivity implements ActivityCompat.OnRequestPermissionsResultCallback {


    Context context ;

    /**
     * Request code 1 runs the export; any other code takes the import path. Export results map to
     * messages as follows: 0 gives the zero-series error, 1 gives success with the export
     * directory path, 2 to 4 give a file error with the code formatted in, and 5 gives a JSON
     * error. Any other value shows nothing.
     */
    private void runBackupOrImport(int requestCode){

        if(requestCode==1){
            int exportCode = BackupHelper.exportData(this);
            if(exportCode==0){
                Utils.errorSnackbarFromResId(this, findViewById(R.id.base_container), R.string.export_zero_series, true).show();
            }else if(exportCode==1){
                Utils.infoSnackbar(this, findViewById(R.id.base_container), getString(R.string.export_ok, BackupHelper.getExportDirPath()), true).show();
            }else if(exportCode==2||exportCode==3||exportCode==4){
                Utils.errorSnackbar(this, findViewById(R.id.base_container), getString(R.string.export_file_error, exportCode), true).show();
            }else if(exportCode==5){
                Utils.errorSnackbarFromResId(this, findViewById(R.id.base_container), R.string.export_json_error, true).show();
            }

        }else {
            // Import is never run directly from here: importData is called only from the dialog's
            // positive button, so cancelling leaves current data untouched.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.sure_to_import);

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    importData();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                }
            });

            AlertDialog alertDialog = builder.create();

            alertDialog.show();
        }

    }

    /**
     * Runs the import once the user has confirmed it. Codes 0 and 1 both count as success. Codes 2
     * and 4 show a stream error carrying the code, 3 shows a file error naming the export file
     * path, and 5 shows a JSON error. Unlisted codes show nothing.
     */
    private void importData(){

        int importCode = BackupHelper.importData(this);


        if(importCode == 0 || importCode == 1){
            Utils.infoSnackbarFromResId(this, findViewById(R.id.base_container), R.string.import_ok, true).show();
        }else if(importCode == 2||importCode == 4){
            Utils.errorSnackbar(this, findViewById(R.id.base_container), getString(R.string.import_stream_error, importCode), true).show();
        }else if(importCode == 3){
            Utils.errorSnackbar(this, findViewById(R.id.base_container), getString(R.string.import_file_error, BackupHelper.getExportFilePath()), true).show();
        }else if(importCode == 5){
            Utils.errorSnackbarFromResId(this, findViewById(R.id.base_container), R.string.import_json_error, true).show();
        }
    }

    /**
     * The action code doubles as the permission request code, so the callback knows whether to
     * resume an export or an import after the prompt.
     */
    private void checkStoragePermission(int requestCode) {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);

        } else {
            runBackupOrImport(requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        setContentView(R.layout.activity_data_backup);
        TextView description = (TextView) findViewById(R.id.export_description);
        description.setText(getString(R.string.export_description, BackupHelper.getExportDirPath()));

        Button exportButton = (Button) findViewById(R.id.export_data_button);
        Button importButton = (Button) findViewById(R.id.import_data_button);

        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkStoragePermission(1);
            }
        });

        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkStoragePermission(2);
            }
        });


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the two action codes are handled. A denial or an empty result shows the
        // storage_permissions_needed error and runs nothing.
        if(requestCode==1||requestCode==2) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                runBackupOrImport(requestCode);

            } else {

                Utils.errorSnackbarFromResId(this, findViewById(R.id.base_container), R.string.storage_permissions_needed, true).show();

            }
        }
    }
    
    

}
