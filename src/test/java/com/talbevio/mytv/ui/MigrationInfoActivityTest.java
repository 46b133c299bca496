/*
 * Opens the migration info screen and checks that its text view shows exactly the migration_text
 * string resource.
 */
package com.talbevio.mytv.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.talbevio.mytv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MigrationInfoActivityTest {
    @Test
    public void showsTheMigrationText() {
        MigrationInfoActivity activity = Robolectric.setupActivity(MigrationInfoActivity.class);
        assertEquals(activity.getString(R.string.migration_text),
                ((TextView) activity.findViewById(R.id.text)).getText().toString());
    }
}
