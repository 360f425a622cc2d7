/*
 * Empty public class with no fields, no methods and no behavior of its own.
 */
package com.velmenia.live.data.been.dynamic;

public class Temp {
}
