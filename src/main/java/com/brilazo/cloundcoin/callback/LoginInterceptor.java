/*
 * Tells the trade dialog whether sign-in must precede submitting.
 */
package com.brilazo.cloundcoin.callback;

public interface LoginInterceptor {
    boolean isLoginRequired();
}
