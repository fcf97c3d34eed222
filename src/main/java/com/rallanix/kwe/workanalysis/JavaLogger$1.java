/*
 * Declares an empty package-private class that has no fields or methods.
 */
package com.rallanix.kwe.workanalysis;

class JavaLogger$1 {}
