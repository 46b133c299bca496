/*
 * Base activity for screens with a toolbar. Subclasses call setupToolbar() after setContentView,
 * so that R.id.the_toolbar exists when it is made the support action bar.
 */
package com.talbevio.mytv.http;

import androidx.appcompat.widget.Toolbar;

import com.talbevio.mytv.R;

public abstract class ToolbarActivity extends androidx.appcompat.app.AppCompatActivity {

    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.the_toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
