/*
 * Supplies per-thread initial values by kind: kind 0 gives a boxed 0L, and every other kind gives
 * each thread its own AES/CTR/NoPadding Cipher, since Cipher objects are stateful.
 */
package app.dynamite.loader;


import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

public final class CipherThreadLocal extends ThreadLocal {
    public final int kind;

    public CipherThreadLocal(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object initialValue() {
        switch (kind) {
            case 0:
                return 0L;
            default:
                try {
                    return Cipher.getInstance("AES/CTR/NoPadding");
                } catch (GeneralSecurityException e) {
                    // The checked lookup failure is rethrown unchecked because initialValue cannot
                    // declare GeneralSecurityException.
                    throw new IllegalStateException(e);
                }
        }
    }
}
