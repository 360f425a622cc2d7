package app.live

/**
 * Implements Tagged and adds a resolve method that takes a TypeArgument.
 */
class StubResolver : Tagged {

    fun resolve(r: TypeArgument): String = throw NullPointerException()
}
