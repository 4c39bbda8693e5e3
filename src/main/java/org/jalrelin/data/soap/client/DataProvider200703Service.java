/*
 * JAX-RPC service interface for the DataProvider200703 port: its default address, and stubs bound
 * to that address or to a given URL.
 */
package org.jalrelin.data.soap.client;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface DataProvider200703Service extends Service {
    public String getDataProvider200703Address();

    public DataProvider200703_PortType getDataProvider200703()
        throws ServiceException;

    public DataProvider200703_PortType getDataProvider200703(URL portAddress)
        throws ServiceException;
}
