/*
 * Holds string keys for intent extras and preferences. KEY_PATH and KEY_PATH_ACTIVITY hold the
 * same string, as do the two file-type keys, so a value stored under one name is read under the
 * other.
 */
package com.lanvedor.free.utils;

public class Key {
    public static final String KEY_PATH = "ket_intent_path";
    public static final String KEY_PATH_ACTIVITY = "ket_intent_path";
    public static final String KEY_FILE_TYPE = "key_intent_file_type";
    public static final String KEY_FILE_TYPE_ACTIVITY = "key_intent_file_type";
    public static final String KEY_CHECK_PERMISSION_AGAIN = "check_permision_again";
    public static final String KEY_IS_FROM = "is_from";
    public static final String KEY_IS_ALARM_SCHEDULE = "is_alarm_schedule";
    public static final String KEY_DELETED_FILE = "key_deleted_file";
    public static final String KEY_INCREMENT_COUNT = "interstitial_ads_count";
}
