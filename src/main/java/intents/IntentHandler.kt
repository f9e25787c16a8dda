package intents

import android.content.Intent

/** Handles an intent; the app's code. */
fun interface IntentHandler {
    fun handle(intent: Intent)
}
