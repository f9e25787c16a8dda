package relay

import request.CallDelegate

/** Runs method calls relayed from another channel through its delegate. */
class ChannelHandler(@JvmField val delegate: CallDelegate)
