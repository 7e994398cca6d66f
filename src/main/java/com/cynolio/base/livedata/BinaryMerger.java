package com.cynolio.base.livedata;

/**
 * A function which takes two inputs of the same type and produces a result
 *
 * @param <I> input type
 * @param <O> output type
 */
public interface BinaryMerger<I, O> {

    /**
     * Merges the two inputs into one result.
     *
     * @param input the first input
     * @param target the second input
     * @return the function result
     */
    O merge(I input, I target);

}
