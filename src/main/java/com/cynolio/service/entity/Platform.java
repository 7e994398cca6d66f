/*
 * Holds the fixed platform identifier string "ANDROID" as an interface constant.
 */
package com.cynolio.service.entity;

public interface Platform {

    String PLATFORM = "ANDROID";
}
