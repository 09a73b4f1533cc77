package com.ralnoren.nitradoservermanager.service

/**
 * Thrown when the requested service is not supported by the app
 */
class UnsupportedServiceException : Exception()
