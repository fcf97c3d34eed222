/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.rallanix.kwe.workanalysis;

class InstrumentationStatusSampleSource$1 {
}
