/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.rallanix.kwe.workanalysis;

class HeapObjectTracker$1
{
}
