package config

/** [limit]: the most work handed to schedulers at once. */
class SchedulerConfig(@JvmField val limit: Int)
