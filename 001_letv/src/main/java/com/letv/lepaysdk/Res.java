/*
 * Declares an empty public class with no fields or methods.
 */
package com.letv.lepaysdk;

public class Res {
}
