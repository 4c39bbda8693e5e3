/*
 * JAX-RPC service interface for the DataManagerReplication200703 port, giving its default address
 * and DataManagerReplication stubs for that address or a given URL.
 */
package org.jalrelin.data.soap.client;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface DataManagerReplicationService extends Service {

    public String getDataManagerReplication200703Address();

    public DataManagerReplication getDataManagerReplication200703(
            )
            throws ServiceException;

    public DataManagerReplication getDataManagerReplication200703(
            URL portAddress)
            throws ServiceException;
}
