package dalvifen.core.presentation.ui.generated.resources

/**
 * Root of the UI module's Compose resources: the accessors of each resource type extend its
 * nested object (strings: `Res.string.<key>`, read from `composeResources/` on the class path).
 */
internal object Res {
    /**
     * Has no members. Every string is an extension property on it.
     */
    object string
}
