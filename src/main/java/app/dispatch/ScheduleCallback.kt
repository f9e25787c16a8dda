package app.dispatch

/** Told when an event has been scheduled; kind 4 takes it but does not call it. */
interface ScheduleCallback
