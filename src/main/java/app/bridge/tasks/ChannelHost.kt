package app.bridge.tasks

import messaging.ChannelMessenger

/** Holds the messenger that BridgeTask task 0 sends through. */
class ChannelHost(@JvmField val sender: ChannelMessenger)
