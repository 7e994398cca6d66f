/*
 * Small integer and single-bit constants; BIT_4 * BIT_4 - 1 gives the mask 15 that IntervalCodec
 * uses.
 */
package com.cynolio.service.model;

/**
 * 比特数据
 *
 */
public interface BitFlags {
    int ZERO = 0;
    int ONE = 1;
    int TWO = 2;
    int THREE = 3;

    int BIT_1 = 1;
    int BIT_2 = 1 << 1;
    int BIT_4 = 1 << 2;
    int BIT_8 = 1 << 3;
}
