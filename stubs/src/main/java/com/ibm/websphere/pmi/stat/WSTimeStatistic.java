/*
 * Plain stand-in for WebSphere (the host application server): a timing PMI statistic.
 */
package com.ibm.websphere.pmi.stat;

/**
 * An average over measured times.
 */
public interface WSTimeStatistic extends WSAverageStatistic
{
}
