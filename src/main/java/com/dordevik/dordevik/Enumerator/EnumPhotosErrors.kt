package com.dordevik.dordevik.Enumerator

/**
 * Enum created to map the different types of photo errors
 */
enum class EnumPhotosErrors {
    /**
     * Entries carry no id; only name and ordinal identify each one.
     */
    NOT_ALLOWED, DISLIKED_BEFORE, MISSING_TAGS, FORMAT_INCORRECT, TAG_COUNT_MINUS_ARRAY,
    REPORT_HIS_OWN_PHOTO, PHOTO_BELONGS_TO_ONE_BEFORE, REPORTED_THIS_PHOTO_ONE_TIME, LIKED_BEFORE,
    INVALID_KEYS, EMPTY_FIELD
}
