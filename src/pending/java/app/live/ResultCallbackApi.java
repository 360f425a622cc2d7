/*
 * A single-method callback that receives a CallbackResult through onResult.
 */
package app.live;

public interface ResultCallbackApi { void onResult(CallbackResult result); }
