/*
 * Declares the remote operations of the DataProvider200703 port; each call returns its whole
 * result as one string and may fail with RemoteException. Operations differ in whether they take
 * an id, four rectangle bounds as doubles, or start and end strings ahead of the trailing time
 * zone and locale pair.
 */
package org.jalrelin.data.soap.client;

public interface DataProvider200703_PortType extends java.rmi.Remote {
    /**
     * Takes no arguments and is the only member here without time zone and locale parameters.
     */
    public java.lang.String getProfileSchema() throws java.rmi.RemoteException;
    public java.lang.String getLatestDataAll(java.lang.String timezone, java.lang.String locale) throws java.rmi.RemoteException;
    public java.lang.String getLatestData(java.lang.String id, java.lang.String timezone, java.lang.String locale) throws java.rmi.RemoteException;
    /**
     * The rectangle is given by its north and south latitudes and its east and west longitudes.
     */
    public java.lang.String getLatestDataByAreaRect(double north, double south, double east, double west, java.lang.String timezone, java.lang.String locale) throws java.rmi.RemoteException;
    /**
     * Hourly, daily and monthly variants take the same id, start and end timestamps, time zone
     * and locale.
     */
    public java.lang.String getDataHourlyAggregated(java.lang.String id, java.lang.String start, java.lang.String end, java.lang.String timezone, java.lang.String locale) throws java.rmi.RemoteException;
    public java.lang.String getDataDailyAggregated(java.lang.String id, java.lang.String start, java.lang.String end, java.lang.String timezone, java.lang.String locale) throws java.rmi.RemoteException;
    public java.lang.String getDataMonthlyAggregated(java.lang.String id, java.lang.String start, java.lang.String end, java.lang.String timezone, java.lang.String locale) throws java.rmi.RemoteException;
    public java.lang.String getProfileAll(java.lang.String timezone, java.lang.String locale) throws java.rmi.RemoteException;
    /**
     * Takes its bounds in the same north, south, east, west order as getLatestDataByAreaRect.
     */
    public java.lang.String getProfileByAreaRect(double north, double south, double east, double west, java.lang.String timezone, java.lang.String locale) throws java.rmi.RemoteException;
    /**
     * Id, start, end, time zone and locale are all plain strings, so the compiler cannot catch a
     * swapped start and end; the order matches the aggregated queries.
     */
    public java.lang.String getArchiveCombinedData(java.lang.String id, java.lang.String start, java.lang.String end, java.lang.String timezone, java.lang.String locale) throws java.rmi.RemoteException;
    public java.lang.String getArchiveProfile(java.lang.String id, java.lang.String start, java.lang.String end, java.lang.String timezone, java.lang.String locale) throws java.rmi.RemoteException;
    /**
     * Takes an id plus the time zone and locale pair, the same shape as getLatestData.
     */
    public java.lang.String getProfile(java.lang.String id, java.lang.String timezone, java.lang.String locale) throws java.rmi.RemoteException;
}
