// Stand-in for the AMap SDK (com.amap.api.*), which can't be had here: a word to look up, preferring one city.
package com.amap.api.services.help;

public class InputtipsQuery {
    final String keyword;
    final String city;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }
}
