// Stand-in for Facebook login (a sign-in service that can't be reached here).
package com.facebook;

public class FacebookException extends RuntimeException {
}
