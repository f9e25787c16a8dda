package messagingplugin

/** The Firebase Messaging plugin. */
class MessagingPlugin
