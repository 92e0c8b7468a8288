/*
 * Exposes a fixed empty list, so no model ever matches it.
 */
package app.fentenia

/** Lower-case model name prefixes of phones whose torch must be off after each capture; none known. */
object FlashUnsupportedModels {
    val models: List<String> = emptyList()
}
