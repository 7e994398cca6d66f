package com.cynolio.base.livedata;

/**
 * Represents a function and accepts 4 arguments and produces a result.
 *
 * @param <IA> the type of the first input to the operation
 * @param <IB> the type of the second input to the operation
 * @param <IC> the type of the third input to the operation
 * @param <ID> the type of the fourth input to the operation
 * @param <O> the type of the result of the operation
 */
public interface QuadFunction<IA, IB, IC, ID, O> {

    /**
     * Named combine rather than apply. joinFour passes null for any source with no item under the
     * key.
     */
    O combine(IA itemA, IB itemB, IC itemC, ID itemD);

}
