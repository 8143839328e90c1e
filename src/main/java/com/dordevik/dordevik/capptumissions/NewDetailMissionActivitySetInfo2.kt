/*
 * Same capitalizing function as setInfo1; an empty string comes back empty.
 */
package com.dordevik.dordevik.capptumissions

internal val setInfo2 = { it: String -> it.capitalize() }
