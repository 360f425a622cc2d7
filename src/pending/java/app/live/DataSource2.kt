/*
 * A generic interface that only combines KPackageRef, Annotated and Pageable, declaring nothing
 * itself.
 */
package app.live

interface DataSource2<T> : KPackageRef, Annotated, Pageable {

}
