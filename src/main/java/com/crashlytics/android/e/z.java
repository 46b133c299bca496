/*
 * Wraps a fixed array of report files together with a string and a per-instance copy of the p0.g
 * map, and exposes them through the o0 interface. The first file stands in for the whole report in
 * p() and r(), so the array must not be empty, while remove() deletes every file and logs each
 * path first.
 */
package com.crashlytics.android.e;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class z implements o0 {
    private final File[] a_4;
    private final Map<String, String> b;
    private final String c;

    /**
     * The files array is stored as given, not copied, so o() hands callers the same array.
     */
    public z(String c, File[] a_4) {
        this.a_4 = a_4;
        this.b = new HashMap<>(p0.g);
        this.c = c;
    }

    @Override
    public a m() {
        return a.JAVA;
    }

    @Override
    public Map<String, String> n() {
        return Collections.unmodifiableMap(this.b);
    }

    @Override
    public File[] o() {
        return this.a_4;
    }

    @Override
    public String p() {
        return this.a_4[0].getName();
    }

    @Override
    public String q() {
        return this.c;
    }

    @Override
    public File r() {
        return this.a_4[0];
    }

    @Override
    public void remove() {
        for (File file : this.a_4) {
            io.fabric.sdk.android.Fabric.getLogger().d("CrashlyticsCore", "Removing invalid report file at " + file.getPath());
            file.delete();
        }

    }
}
