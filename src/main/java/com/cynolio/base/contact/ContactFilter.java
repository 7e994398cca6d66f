/*
 * Predicate that decides whether a Contact is accepted.
 */
package com.cynolio.base.contact;

public interface ContactFilter {
    boolean matches(Contact contact);
}
