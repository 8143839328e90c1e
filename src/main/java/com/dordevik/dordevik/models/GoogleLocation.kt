/*
 * A mutable latitude and longitude pair, both in degrees.
 */
package com.dordevik.dordevik.models

class GoogleLocation(var lat: Double, var lng: Double)
