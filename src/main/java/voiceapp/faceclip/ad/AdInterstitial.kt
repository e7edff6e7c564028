package voiceapp.faceclip.ad

/**
 * Callers treat false as a failure and may try another provider.
 */
interface AdInterstitial {

    /**
     * Tries to show interstitial.
     * returns true if interstitial is showing,
     * false if any error occurred
     */
    fun show(): Boolean
}
