/*
 * Empty public class with no fields, methods or declared constructor.
 */
package app.live;

public class ReservedHolder {
}
