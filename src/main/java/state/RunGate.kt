package state

/** A gate that picks one of two runnables. */
class RunGate(@Volatile @JvmField var open: Boolean)
