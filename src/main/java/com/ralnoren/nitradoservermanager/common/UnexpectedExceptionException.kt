package com.ralnoren.nitradoservermanager.common

/**
 * Wraps an exception that no screen expects, so it is reported and shown as an unknown error.
 */
class UnexpectedExceptionException(cause: Throwable) : Exception(cause)
