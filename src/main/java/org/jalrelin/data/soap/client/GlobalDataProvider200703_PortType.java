/*
 * Declares the remote contract that GlobalDataProvider200703 stubs implement; each method returns
 * one string and may throw RemoteException. The interface extends only java.rmi.Remote, not
 * DataProvider200703_PortType, so the two types are not interchangeable even where their
 * signatures match, and DataProvider200703ServiceLocator.getPort(Class) rejects this interface.
 */
package org.jalrelin.data.soap.client;

/**
 * Same operations as DataProvider200703_PortType plus search, with every argument and result
 * passed as a string except the rectangle bounds.
 */
public interface GlobalDataProvider200703_PortType extends java.rmi.Remote {
    /**
     * The only operation with no parameters.
     */
    public java.lang.String getProfileSchema() throws java.rmi.RemoteException;
    public java.lang.String getLatestDataAll(java.lang.String timezone, java.lang.String locale) throws java.rmi.RemoteException;
    public java.lang.String getLatestData(java.lang.String id, java.lang.String timezone, java.lang.String locale) throws java.rmi.RemoteException;
    /**
     * Bounds are ordered north, south, east, west, then the time zone and locale strings.
     */
    public java.lang.String getLatestDataByAreaRect(double north, double south, double east, double west, java.lang.String timezone, java.lang.String locale) throws java.rmi.RemoteException;
    /**
     * Start and end are strings like every other non-bound argument, so the argument order is the
     * only guard against mixing them up.
     */
    public java.lang.String getDataHourlyAggregated(java.lang.String id, java.lang.String start, java.lang.String end, java.lang.String timezone, java.lang.String locale) throws java.rmi.RemoteException;
    public java.lang.String getDataDailyAggregated(java.lang.String id, java.lang.String start, java.lang.String end, java.lang.String timezone, java.lang.String locale) throws java.rmi.RemoteException;
    public java.lang.String getDataMonthlyAggregated(java.lang.String id, java.lang.String start, java.lang.String end, java.lang.String timezone, java.lang.String locale) throws java.rmi.RemoteException;
    public java.lang.String getProfileAll(java.lang.String timezone, java.lang.String locale) throws java.rmi.RemoteException;
    /**
     * Same bound order as getLatestDataByAreaRect.
     */
    public java.lang.String getProfileByAreaRect(double north, double south, double east, double west, java.lang.String timezone, java.lang.String locale) throws java.rmi.RemoteException;
    public java.lang.String getArchiveCombinedData(java.lang.String id, java.lang.String start, java.lang.String end, java.lang.String timezone, java.lang.String locale) throws java.rmi.RemoteException;
    public java.lang.String getArchiveProfile(java.lang.String id, java.lang.String start, java.lang.String end, java.lang.String timezone, java.lang.String locale) throws java.rmi.RemoteException;
    /**
     * The only operation taking a single query string, with no time zone or locale.
     */
    public java.lang.String search(java.lang.String query) throws java.rmi.RemoteException;
    /**
     * Takes an id with a time zone and locale pair, like getLatestData.
     */
    public java.lang.String getProfile(java.lang.String id, java.lang.String timezone, java.lang.String locale) throws java.rmi.RemoteException;
}
