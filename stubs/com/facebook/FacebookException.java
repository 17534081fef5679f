// Stand-in for the Facebook SDK's FacebookException (sign-in service not rebuilt); its text is
// its message.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
