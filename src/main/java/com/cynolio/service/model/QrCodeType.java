/*
 * Two QR code kinds, USER and TEAM; @Keep stops code shrinking from removing or renaming the enum.
 */
package com.cynolio.service.model;

import androidx.annotation.Keep;

@Keep
public enum QrCodeType {

    USER, TEAM;
}
