/*
 * An empty public class with no fields, methods or constructors declared.
 */
package com.cynolio.model;

public class Placeholder {

}
