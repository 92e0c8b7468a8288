package fentenia

/** Base of the image information sent to the Dart side as JSON. */
open class ImageInfoBase
