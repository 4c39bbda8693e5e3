/*
 * Declares an empty class holding only a no-argument constructor.
 */
package org.jalrelin.data.srv;

public class DataUpload200608
{
	public DataUpload200608()
	{
	}
}
