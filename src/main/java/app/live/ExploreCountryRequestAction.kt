/*
 * Marker action with no payload, dispatched to ReKotlin reducers.
 */
package app.live

import org.rekotlin.Action

class ExploreCountryRequestAction : Action
