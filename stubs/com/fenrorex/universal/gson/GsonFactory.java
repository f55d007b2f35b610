package com.fenrorex.universal.gson;

import com.google.gson.Gson;

/**
 * Stand-in for the maker's Gson factory, which can't be had: one shared Gson.
 */
public class GsonFactory {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
