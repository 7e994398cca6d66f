package com.cynolio.base.livedata;

/**
 * Represents a function and accepts 2 arguments and produces a result.
 *
 * @param <IX> the type of the first argument
 * @param <IY> the type of the second argument
 * @param <O> the type of the result of the operation
 */
public interface BiFunction<IX, IY, O> {

    /**
     * Applies this function to the given arguments
     *
     * @param x the first function argument
     * @param y the second function argument
     * @return the function result
     */
    O apply(IX x, IY y);

}
