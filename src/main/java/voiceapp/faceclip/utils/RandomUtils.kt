package voiceapp.faceclip.utils

import kotlin.random.Random

/**
 * Runs nextAction with the given chance; 0.25 fires on about a quarter of calls.
 */
fun checkRandomAnd(probability: Double, nextAction: () -> Unit) {
    if (Random.nextDouble(0.0, 1.0) < probability) nextAction()
}
