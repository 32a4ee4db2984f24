/*
 * Two values naming the forgot-password and reset-password pages.
 */
package com.app.runkad.model.type;

public enum PasswordPage {
    FORGOT,
    RESET
}
