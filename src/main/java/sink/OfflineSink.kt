package sink

/** The event sink that offline results and progress go to; handed in by the caller. */
interface OfflineSink {
    fun success(event: Any?)

    fun error(code: String, message: String?, details: Any?)
}
