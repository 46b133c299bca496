/*
 * Holds an episode number and a name, and the constructor takes the name from szSerieName without
 * reading the names map.
 */
package com.talbevio.mytv.http;

import java.util.List;
import java.util.Map;

public class EpisodeInfo {

    public int number;
    public String name;

    public EpisodeInfo(int number, Map<String, List<String>> names, String szSerieName) {
        this.number = number;
        this.name = szSerieName;
    }
}
