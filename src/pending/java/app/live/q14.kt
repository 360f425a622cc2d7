/*
 * q14 adds no members to what it inherits from c14.
 */
package app.live

public interface q14 : c14
