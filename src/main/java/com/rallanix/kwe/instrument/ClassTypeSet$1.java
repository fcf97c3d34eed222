/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.rallanix.kwe.instrument;

class ClassTypeSet$1 {}
