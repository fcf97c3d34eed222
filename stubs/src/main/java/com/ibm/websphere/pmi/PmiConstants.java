/*
 * Plain stand-in for WebSphere (the host application server): the PMI constants interface (the client uses none of its constants).
 */
package com.ibm.websphere.pmi;

/**
 * PMI constants.
 */
public interface PmiConstants
{
}
