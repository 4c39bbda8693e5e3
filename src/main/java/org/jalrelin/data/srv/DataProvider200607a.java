/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package org.jalrelin.data.srv;

public class DataProvider200607a {

}
