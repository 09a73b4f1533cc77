package com.ralnoren.nitradoservermanager.common

/**
 * Maps an enum's wire value to the string resource that names it.
 */
class EnumToLocalizedString : HashMap<String?, Int>()
