// Stand-in for Firebase Messaging (a push service, not served): it holds the auto-init flag only.
// d() = getInstance(), j(enabled) = setAutoInitEnabled, f.c() = isEnabled.
package com.google.firebase.messaging

class FirebaseMessaging private constructor() {
    class AutoInit {
        @Volatile
        internal var enabled = true

        fun c(): Boolean = enabled
    }

    @JvmField
    val f = AutoInit()

    fun j(enabled: Boolean) {
        f.enabled = enabled
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun d(): FirebaseMessaging = instance
    }
}
