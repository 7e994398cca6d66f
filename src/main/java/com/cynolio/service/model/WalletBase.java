/*
 * Abstract wallet view: password flag, balance text, name and identity number.
 */
package com.cynolio.service.model;

public abstract class WalletBase {

    public abstract boolean hasPassword();
    public abstract String getBalanceText();
    public abstract String getName();
    public abstract String getIdentityNo();

}
