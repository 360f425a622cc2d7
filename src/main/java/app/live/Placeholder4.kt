package app.live

/**
 * Has no members, so instances carry no state at all.
 */
public class Placeholder4
