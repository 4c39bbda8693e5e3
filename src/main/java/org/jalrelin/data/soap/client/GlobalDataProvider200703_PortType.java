package org.jalrelin.data.soap.client;

/**
 * Same operations as DataProvider200703_PortType plus search, with every argument and result
 * passed as a string except the rectangle corners.
 */
public interface GlobalDataProvider200703_PortType extends java.rmi.Remote {
    public java.lang.String getProfileSchema() throws java.rmi.RemoteException;
    public java.lang.String getLatestDataAll(java.lang.String offset, java.lang.String limit) throws java.rmi.RemoteException;
    public java.lang.String getLatestData(java.lang.String dataType, java.lang.String areaId, java.lang.String count) throws java.rmi.RemoteException;
    /**
     * Here the last argument is named count, where the DataProvider200703 variant names it offset.
     */
    public java.lang.String getLatestDataByAreaRect(double SWlong, double SWlat, double NElong, double NElat, java.lang.String dataType, java.lang.String count) throws java.rmi.RemoteException;
    public java.lang.String getDataHourlyAggregated(java.lang.String areaId, java.lang.String date, java.lang.String offset, java.lang.String limit, java.lang.String dataType) throws java.rmi.RemoteException;
    public java.lang.String getDataDailyAggregated(java.lang.String areaId, java.lang.String month, java.lang.String offset, java.lang.String limit, java.lang.String dataType) throws java.rmi.RemoteException;
    public java.lang.String getDataMonthlyAggregated(java.lang.String areaId, java.lang.String year, java.lang.String offset, java.lang.String limit, java.lang.String dataType) throws java.rmi.RemoteException;
    public java.lang.String getProfileAll(java.lang.String offset, java.lang.String limit) throws java.rmi.RemoteException;
    public java.lang.String getProfileByAreaRect(double SWlong, double SWlat, double NElong, double NElat, java.lang.String offset, java.lang.String limit) throws java.rmi.RemoteException;
    public java.lang.String getArchiveCombinedData(java.lang.String areaId, java.lang.String starttime, java.lang.String endtime, java.lang.String offset, java.lang.String limit) throws java.rmi.RemoteException;
    public java.lang.String getArchiveProfile(java.lang.String areaId, java.lang.String starttime, java.lang.String endtime, java.lang.String offset, java.lang.String limit) throws java.rmi.RemoteException;
    public java.lang.String search(java.lang.String key) throws java.rmi.RemoteException;
    public java.lang.String getProfile(java.lang.String areaId, java.lang.String starttime, java.lang.String endtime) throws java.rmi.RemoteException;
}
