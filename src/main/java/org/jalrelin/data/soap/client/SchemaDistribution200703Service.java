/*
 * Declares lookup of the SchemaDistribution200703 port; unlike the other service interfaces, its
 * accessor names omit the 200703 suffix.
 */
package org.jalrelin.data.soap.client;

public interface SchemaDistribution200703Service extends javax.xml.rpc.Service {
    public java.lang.String getSchemaDistributionAddress();

    public org.jalrelin.data.soap.client.SchemaDistribution200703 getSchemaDistribution() throws javax.xml.rpc.ServiceException;

    public org.jalrelin.data.soap.client.SchemaDistribution200703 getSchemaDistribution(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
