/*
 * Adds nothing to ToolbarActivity; all of its behaviour is inherited.
 */
package com.talbevio.mytv.ui;

import com.talbevio.mytv.http.ToolbarActivity;

public class TestActivity extends ToolbarActivity {
}
