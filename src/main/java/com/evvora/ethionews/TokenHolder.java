/*
 * Creates one AccessToken at class load through the package-only constructor and shares it.
 */
package com.evvora.ethionews;

final class TokenHolder {
    public static final AccessToken token = new AccessToken((byte) 0);
}
