/*
 * Empty class with no fields or methods, so it holds no state.
 */
package com.rallanix.kwe.workanalysis;

class TrackedClassByWorkload$1 {

}
