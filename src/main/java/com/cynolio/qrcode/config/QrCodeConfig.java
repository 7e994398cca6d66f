package com.cynolio.qrcode.config;

import java.io.Serializable;

/**
 * Options of the scanner, passed to QrCodeActivity under "zxingConfig".
 */
public class QrCodeConfig implements Serializable {

    /**
     * Shows the flash light switch under the viewfinder.
     */
    private boolean optionEnabled = true;

    public boolean isOptionEnabled() {
        return optionEnabled;
    }

    public void setOptionEnabled(boolean optionEnabled) {
        this.optionEnabled = optionEnabled;
    }
}
