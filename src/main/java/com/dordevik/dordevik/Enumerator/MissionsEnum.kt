/*
 * ZERO is declared first, so NEW has ordinal 1.
 */
package com.dordevik.dordevik.Enumerator

enum class MissionsEnum {
    ZERO,NEW, OPEN, DELIVERED, COMPLETED, INCOMPLETE
}
