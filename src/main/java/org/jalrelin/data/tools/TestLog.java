/*
 * Holds an empty entry point; running it does nothing.
 */
package org.jalrelin.data.tools;

public class TestLog {
    public static void main(String[] args) {
    }
}
