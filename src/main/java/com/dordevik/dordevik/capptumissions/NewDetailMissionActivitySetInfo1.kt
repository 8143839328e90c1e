/*
 * Holds a function that returns its string argument with the first letter capitalized.
 */
package com.dordevik.dordevik.capptumissions

internal val setInfo1 = { it: String -> it.capitalize() }
