/*
 * A stateless token type that only code in this package can create.
 */
package com.evvora.ethionews;

public final class AccessToken {
    private AccessToken() {}

    AccessToken(byte unused) {
        this();
    }
}
