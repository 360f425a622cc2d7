/*
 * Open, empty subclass of ExtendedBase that other presenters can extend.
 */
package app.live

open class DefaultPresenter : ExtendedBase() {

}
