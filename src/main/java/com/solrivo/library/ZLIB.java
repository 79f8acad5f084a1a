/*
 * Reports the library's version as a fixed string.
 */
package com.solrivo.library;

public final class ZLIB {
    public static String VERSION() {
        return "2.0.0.508";
    }
}
