/*
 * Exception subclass that carries only a message and no cause.
 */
package com.ralnoren.nitradoservermanager.common

class UnexpectedValueException(message: String) : Exception(message)
