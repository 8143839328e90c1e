/*
 * Holds an explore result: server date, recent, popular and most-sold photo lists, recommendations
 * and one feed photo, all nullable.
 */
package com.dordevik.dordevik.models

class  ExploreResponse {

    var date_server: String? = null
    var recents: ArrayList<PhotoUser>? = null
    var popular: ArrayList<PhotoUser>? = null
    var most_sold: ArrayList<PhotoUser>? = null
    var recommended: RecommendedExplore? = null
    var feed: PhotoUser? = null


}
