/*
 * Seven-input function type, contravariant in its inputs and covariant in its result, extending
 * ActionHandler.
 */
package app.live

interface Function7<
        in P1,
        in P2,
        in P3,
        in P4,
        in P5,
        in P6,
        in P7,
        out R> : ActionHandler<R>
