package com.bellaria.osb.data

import kotlinx.serialization.KSerializer

/** The serializer that Kotlin classes find for the Java [OCPOSColor]: its own `$serializer`. */
@Suppress("UNCHECKED_CAST")
object OCPOSColorSerializer : KSerializer<OCPOSColor> by (OCPOSColor.`$serializer`.INSTANCE as KSerializer<OCPOSColor>)
