/*
 * Declares an empty public class with no fields or methods.
 */
package com.telrara.module;

public class AbsBlock {
}
