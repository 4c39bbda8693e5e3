/*
 * JAX-RPC service interface for the Admin200703 port, giving its default address and stubs bound
 * to that address or to a given URL.
 */
package org.jalrelin.data.soap.client;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface Admin200703Service extends Service {

    public String getAdmin200703Address();

    public Admin200703_PortType getAdmin200703(
            )
            throws ServiceException;

    public Admin200703_PortType getAdmin200703(
            URL portAddress)
            throws ServiceException;
}
