package methods

import request.CallDelegate

/** Runs method calls from the method channel through its delegate. */
class MethodChannelHandler(@JvmField val delegate: CallDelegate)
