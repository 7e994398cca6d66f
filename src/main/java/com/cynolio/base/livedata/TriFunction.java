package com.cynolio.base.livedata;

/**
 * Represents a function and accepts 3 arguments and produces a result.
 *
 * @param <IX> the type of input to the operation
 * @param <IY> the type of input to the operation
 * @param <IZ> the type of input to the operation
 * @param <O> the type of the result of the operation
 */
public interface TriFunction<IX, IY, IZ, O> {

    /**
     * joinThree passes null for track or device when no item has the phone's key.
     */
    O apply(IX x, IY y, IZ z);

}
