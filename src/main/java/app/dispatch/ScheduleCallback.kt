package app.dispatch

/** Told once kind 4 has scheduled an event: null when it was stored, else why it was not. */
interface ScheduleCallback {
    fun onSchedule(error: Exception?)
}
