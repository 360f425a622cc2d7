/*
 * An empty class; it declares no fields, methods or constructor parameters.
 */
package app.live

class EmptyToken
