/*
 * Reads and writes string values in the inherited KeyValueBase store under keys that all begin
 * with one fixed prefix, keeping its entries in their own namespace. Both lookup and store build
 * the key the same way, so a value written by store under a key is found by lookup with that same
 * key.
 */
package com.calrolix.smile.codec;

public final class PrefixedStore extends KeyValueBase {
    /**
     * Decoded once at class load and prepended to every key.
     */
    private static final String prefix = PrefixedStore.decode("");

    // XORs each character with a repeating five-value mask.
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            final int mask;
            switch (index % 5) {
                case 0:
                    mask = 16;
                    break;
                case 1:
                    mask = 93;
                    break;
                case 2:
                    mask = 89;
                    break;
                case 3:
                    mask = 88;
                    break;
                default:
                    mask = 98;
                    break;
            }
            chars[index] = (char) (mask ^ chars[index]);
            index++;
        } while (chars.length > index);
        return new String(chars).intern();
    }

    public static String lookup(final String key) {
        // An empty string is passed as the second argument to getString.
        return PrefixedStore.getString(new StringBuilder(prefix).append(key).toString(), "");
    }

    public static void store(final String key, final String value) {
        PrefixedStore.putString(new StringBuilder(prefix).append(key).toString(), value);
    }
}
