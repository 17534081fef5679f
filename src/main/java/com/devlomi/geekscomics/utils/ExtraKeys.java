/*
 * Holds the intent extra key under which a comic id is passed.
 */
package com.devlomi.geekscomics.utils;

public class ExtraKeys {
    public static String comicIdExtra = "comicId";
}
