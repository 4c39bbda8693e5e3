/*
 * Appends 200,000 replicateRawArchive children to one replicateRawArchiveCollection made by the
 * replicate DataFactory, printing each index before it is added. It then exits with status 0.
 */
package org.jalrelin.test;

import org.jalrelin.data.exception.JalreLinException;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.replicate.DataFactory;

public class TestMaxCounts {

	public static void main(String args[]) throws JalreLinException {
		DataFactory df = DataFactory.getInstance();
		AbstractData parent = df.create("replicateRawArchiveCollection");
		for (int i = 0; i < 200000; i++) {
System.out.println(i);
			AbstractData child = df.create("replicateRawArchive");
			parent.append(child);
		}
System.exit(0);
	}
}
