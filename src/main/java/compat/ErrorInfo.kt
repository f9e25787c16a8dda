package compat

/** A web resource error, as the compat library gives it. */
class ErrorInfo
