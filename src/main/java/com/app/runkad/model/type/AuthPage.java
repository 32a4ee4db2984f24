/*
 * Two values naming the sign-in and sign-up authentication pages.
 */
package com.app.runkad.model.type;

public enum AuthPage {
    SIGN_IN,
    SIGN_UP
}
