/*
 * Holds the shared database file name and log tag constants.
 */
package kr.co.zentalor.bundlekit.util;

public class Constants {
    public static final String DATABASE_NAME = "bundelkit.db";
    public static final String logTag = "DB";
}
