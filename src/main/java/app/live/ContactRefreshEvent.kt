package app.live

/**
 * Posted on the EventBus when the contact lists should redraw their rows; the fans, follows and
 * friends lists each rebind on it. It carries no data.
 */
class ContactRefreshEvent
