/*
 * Calls four admin operations on a local SOAP endpoint: all profiles, neighbors, the schema and a
 * lookup of one service name. It prints each result under a label. The first exception prints its
 * stack trace and skips the remaining calls.
 */
package org.jalrelin.test;

import java.net.URL;

import org.jalrelin.data.soap.client.Admin200703Service;
import org.jalrelin.data.soap.client.Admin200703ServiceLocator;
import org.jalrelin.data.soap.client.Admin200703_PortType;

public class TestAdmin200703 {

	public static void main(String args[]) {
		try {
			Admin200703Service dps = new Admin200703ServiceLocator();
			// The locator binds the port to this explicit endpoint URL.
			Admin200703_PortType srv = dps.getAdmin200703(new URL("http://127.0.0.1/axis/services/Admin200703"));

			//GetProfileAll
			System.out.println("GetProfileAll");
			System.out.println(srv.getProfileAll());

			//GetNeighbor
			System.out.println("GetNeighbor");
			System.out.println(srv.getNeighbor());
		
			//GetSchema
			System.out.println("GetSchema");
			System.out.println(srv.getSchema());
		
			//QueryService
			System.out.println("queryService");
			System.out.println(srv.queryService("GlobalDataProvider200703"));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
