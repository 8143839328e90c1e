/*
 * Pairs an optional mission, photo and title with a type, where one of the companion constants
 * names it as a header, photo item or mission item.
 */
package com.dordevik.dordevik.models

class CustomMissionsPhotosWins(mission: UserMission?, photo: PhotoUser?, type: Int,title: String?) {
    var mission: UserMission? = null
    var photo: PhotoUser? = null
    var title:String? = null
    var type:Int = 0

    init {
        this.mission = mission
        this.photo = photo
        this.title = title
        this.type = type
    }
    companion object {
        var TYPE_HEADER = 0
        var TYPE_ITEM_PHOTO = 1
        var TYPE_ITEM_MISSION = 2
    }


}
