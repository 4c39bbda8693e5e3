/*
 * Checks W3CTimestamp parsing and formatting for offsets, Z, fractions, null and rejected text.
 */
package org.jalrelin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class W3CTimestampTest {

	@Test
	public void readsItsOwnOutputFractionsAndZ() {
		Calendar cal = W3CTimestamp.parse("2007-06-01T00:00:00+09:00");
		assertEquals("2007-06-01T00:00:00+09:00", W3CTimestamp.toString(cal));
		// 15:00Z on 31 May is the same instant as midnight on 1 June at +09:00.
		assertEquals(cal.getTimeInMillis(), W3CTimestamp.parse("2007-05-31T15:00:00Z").getTimeInMillis());
		// The fraction .1230000 adds 123 ms.
		assertEquals(cal.getTimeInMillis() + 123,
			W3CTimestamp.parse("2007-06-01T00:00:00.1230000+09:00").getTimeInMillis());
		assertEquals("2007-05-31T15:00:00+00:00",
			W3CTimestamp.toString(cal.getTimeInMillis(), TimeZone.getTimeZone("UTC")));
		// A one-digit fraction is written back with three digits, so .5 becomes .500.
		assertEquals("2007-06-01T00:00:00.500+09:00",
			W3CTimestamp.parseToDateString("2007-06-01T00:00:00.5+09:00"));
	}

	@Test
	public void nullIsAnOpenEndAndBadTextThrows() {
		assertNull(W3CTimestamp.parse(null));
		assertNull(W3CTimestamp.toString((java.util.Date) null, TimeZone.getDefault()));
		// A word, month 13, and a space with no seconds must each throw a RuntimeException.
		for (String bad : new String[] { "yesterday", "2007-13-01T00:00:00Z", "2007-06-01 00:00" }) {
			try {
				W3CTimestamp.parse(bad);
				fail(bad);
			} catch (RuntimeException e) {
				// expected
			}
		}
	}
}
