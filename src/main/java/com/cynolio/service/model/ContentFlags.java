/*
 * Integer constants: plain values 0 to 2, and single-bit flags.
 */
package com.cynolio.service.model;

public interface ContentFlags {

    int VALUE_NONE          = 0;
    int VALUE_FIRST         = 1;
    int VALUE_SECOND        = 2;

    /**
     * The flags are distinct powers of two, so they combine with OR. For example, FLAG_FIRST |
     * FLAG_THIRD is 5, and each flag is then tested with a bitwise AND.
     */
    int FLAG_FIRST          = 1;
    int FLAG_SECOND         = 1 << 1;
    int FLAG_THIRD          = 1 << 2;
}
