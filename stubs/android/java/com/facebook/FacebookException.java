// Stand-in for the Facebook SDK (com.facebook.FacebookException): an error of the SDK.
package com.facebook;

public class FacebookException extends RuntimeException {
}
