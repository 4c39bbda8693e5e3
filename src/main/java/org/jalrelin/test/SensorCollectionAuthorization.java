/*
 * Registers authorization for a range of virtual sensors. For each combined ID it builds an add
 * command line with the ID, a fixed password, an owner name and a mail address, and passes it to
 * Authorization.main.
 */
package org.jalrelin.test;

import org.jalrelin.data.command.Authorization;

public class SensorCollectionAuthorization {

	public static void main(String args[]) {
		int start = 0;
		int end = 99;

		try {
			start = Integer.parseInt(args[0]);
			end = Integer.parseInt(args[1]);
		}
		catch (Exception e) {
			System.out.println("Usage: $java org.jalrelin.test.SensorCollectionAuthorization [start] [end]");
			System.out.println(" Default start=0");
			System.out.println(" Default end=99");
		}
		System.out.println(new StringBuffer("start=").append(start).append("; end=").append(end).toString());	

		GenerateSensorID gen = new GenerateSensorID();
		String combined[] = gen.generateCombinedID(start, end);

		// combined is null when start exceeds end, so reading its length throws a
		// NullPointerException.
		for (int c = 0; c < combined.length; c++) {
			String rargs[] = new String[9];
			rargs[0] = "add";
			rargs[1] = "-i";
			rargs[2] = combined[c];
			rargs[3] = "-p";
			rargs[4] = "00000000";
			rargs[5] = "-o";
			rargs[6] = "Taro Example";
			rargs[7] = "-m";
			rargs[8] = "owner@mail.example";

	
			try {
				System.out.println(new StringBuffer("@").append(c).toString());
				Authorization.main(rargs);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
