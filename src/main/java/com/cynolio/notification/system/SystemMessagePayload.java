/*
 * Empty Serializable object carried as the system-message extra inside a relay intent.
 */
package com.cynolio.notification.system;

import java.io.Serializable;

public class SystemMessagePayload implements Serializable {
}
