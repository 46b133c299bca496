/*
 * Shows a fixed migration notice: onCreate inflates activity_migration_info and fills its EditText
 * with the migration_text string resource.
 */
package com.talbevio.mytv.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import com.talbevio.mytv.R;
import com.talbevio.mytv.http.ToolbarActivity;

public class MigrationInfoActivity extends ToolbarActivity {


    Context context ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        setContentView(R.layout.activity_migration_info);

        EditText text = (EditText) findViewById(R.id.text);
        text.setText(R.string.migration_text);

    }

}
