// Stand-in for Firebase Messaging (a push service, not served): it holds the auto-init flag only.
package com.google.firebase.messaging

class FirebaseMessaging private constructor() {
    class AutoInit {
        @Volatile
        internal var enabled = true

        fun isEnabled(): Boolean = enabled
    }

    @JvmField
    val autoInit = AutoInit()

    fun setAutoInitEnabled(enabled: Boolean) {
        autoInit.enabled = enabled
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
