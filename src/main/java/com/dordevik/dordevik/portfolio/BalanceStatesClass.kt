/*
 * Works out one balance display state from four flags: whether the portfolio is the viewer's own,
 * and whether it has sold, pending and requested photos. Each constructor stores its flags and
 * sets currentState once. Changing isHasSoldPhotos later does not recompute currentState.
 */
package com.dordevik.dordevik.portfolio

class BalanceStatesClass {
    var isHasSoldPhotos = false
    private var isHasRequestedPhotos = false
    private var isHasPendingPhotos = false
    private var isMyPortfolio = false
    internal var currentState: BalanceState

    fun getIsHasSoldPhotos(): Boolean {
        return isHasSoldPhotos
    }

    /**
     * On the viewer's own portfolio, pending and requested photos decide the state before sold
     * photos count. For example, own with sold and pending but none requested gives
     * MY_PENDING_PHOTOS. On another user's portfolio, sold photos give USER_SOLDS_PHOTOS, and
     * every other mix stays WITHOUT_STATE.
     */
    private fun setCurrentStateBalance(): BalanceState {
        var currentState = BalanceState.WITHOUT_STATE
        if (this.isMyPortfolio) {
            if (this.isHasPendingPhotos && !this.isHasRequestedPhotos) {
                currentState = BalanceState.MY_PENDING_PHOTOS
            } else if (!this.isHasPendingPhotos && this.isHasRequestedPhotos) {
                currentState = BalanceState.MY_REQUESTED_PHOTOS
            } else if (this.isHasPendingPhotos && this.isHasRequestedPhotos) {
                currentState = BalanceState.MY_REQUESTED_AND_PENDING_PHOTOS
            } else if (this.isHasSoldPhotos && !this.isHasPendingPhotos && !this.isHasRequestedPhotos) {
                currentState = BalanceState.MY_LAST_SOLD_PHOTOS
            }
        } else if (this.isHasSoldPhotos) {
            currentState = BalanceState.USER_SOLDS_PHOTOS
        }
        return currentState
    }

    enum class BalanceState {
        HASNT_SOLD_PHOTOS,
        USER_SOLDS_PHOTOS,
        MY_PENDING_PHOTOS,
        MY_REQUESTED_PHOTOS,
        MY_REQUESTED_AND_PENDING_PHOTOS,
        MY_LAST_SOLD_PHOTOS,
        WITHOUT_STATE
    }

    /**
     * With no sold photos this constructor gives HASNT_SOLD_PHOTOS. The four-flag constructor
     * gives WITHOUT_STATE for the same flags when nothing is pending or requested.
     */
    constructor(isMyPortfolio: Boolean, isHasSoldPhotos: Boolean) {
        this.isMyPortfolio = isMyPortfolio
        this.isHasSoldPhotos = isHasSoldPhotos
        if (isHasSoldPhotos) {
            currentState = setCurrentStateBalance()
        } else {
            currentState = BalanceState.HASNT_SOLD_PHOTOS
        }
    }

    constructor(
        isMyPortfolio: Boolean,
        isHasSoldPhotos: Boolean,
        isHasPendingPhotos: Boolean,
        isHasRequestedPhotos: Boolean
    ) {
        this.isMyPortfolio = isMyPortfolio
        this.isHasSoldPhotos = isHasSoldPhotos
        this.isHasPendingPhotos = isHasPendingPhotos
        this.isHasRequestedPhotos = isHasRequestedPhotos
        currentState = setCurrentStateBalance()
    }
}
