/*
 * Lists the notification kinds as plain constants with no id field. EMPTY is declared first, so it
 * has ordinal 0, and reordering entries shifts every later ordinal.
 */
package com.dordevik.dordevik.Enumerator

/**
 * Enum created to map the different types of notifications
 */
enum class EnumNotifications {
    EMPTY,
    NEW_FOLLOWER, PHOTO_LIKE, MY_PHOTO_WAS_COMMENTED,
    PHOTO_REPORT, MISSION_WINNER, NEW_MISSION, WARD_COMMENT_NOTIFICATION, PHOTO_SOLD,
    DISPERSION_SUCCESSFUL, DISPERSION_FAILED, PHOTO_APPROVED, PHOTO_NOT_APPROVED,
    PHOTO_LIKE_BRANDS, PHOTO_REPORT_USER_BRANDS, PHOTO_REPORT_ADMIN_BRANDS,
    PHOTO_REGRESS_BRANDS, PHOTO_SELECTED_BRANDS, PHOTO_SELF_COMMENT, BRAND_APPROVED, BRAND_REJECTED, GENERIC, BRAND_GENERIC
}
