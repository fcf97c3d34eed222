package com.rallanix.kwe.workanalysis;

/**
 * Marks the classes whose data travels between the collector and the agent as keyed values
 * (samples, requests and responses). It declares nothing; the keys are the numbers each class
 * passes to its add and get methods.
 */
interface DataKeys
{
}
