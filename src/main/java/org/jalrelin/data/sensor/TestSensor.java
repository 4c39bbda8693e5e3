/*
 * Console check for the sensor layer. main passes each command-line ID to printOutSensorState,
 * which resolves the ID through SensorManager and prints whether it is combined or element. It
 * then prints XML for the current data, the profile, archive data at each of the four aggregation
 * codes over fixed UTC ranges, and the archive profile. Each result is framed by begin and end
 * marker lines. One Calendar and one DOM Document are reused for every query.
 */
package org.jalrelin.data.sensor;

import java.util.Calendar;
import java.util.TimeZone;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.util.Xml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TestSensor {
    public static void printOutSensorState(String id) {
        System.out.println("============================================");
        System.out.println("ID: " + id);
        // A null result means SensorManager rejected the ID, so no queries are made and the method
        // returns after one line.
        ISensor s = SensorManager.resolve(id);
        if (s == null) {
            System.out.println("EntityType: NotRegistered");
            return;
        }
        if (s.isCombined()) {
            System.out.println("EntityType: Combined");
        } else {
            System.out.println("EntityType: Element");
        }
        // The same Document owns every Element built below; each Element is only printed, never
        // attached.
        Document doc = Xml.newDocument();
        Element e = null;
        AbstractData expr = s.getData();
        e = expr.getXml(doc);
        System.out.println("---- getData ('" + id + "')(begin) ----");
        System.out.println(Xml.toString(e));
        System.out.println("---- getData ('" + id + "')(emd) ----");
        expr = s.getProfile();
        e = expr.getXml(doc);
        System.out.println("---- getProfile ('" + id + "')(begin) ----");
        System.out.println(Xml.toString(e));
        System.out.println("---- getProfile ('" + id + "')(emd) ----");
        long startTime, endTime;
        // A UTC calendar keeps the computed range boundaries independent of the local time zone.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.set(2009, Calendar.JANUARY, 1, 0, 0, 0);
        // Calendar.set leaves the milliseconds field untouched, so truncating to whole seconds
        // makes the boundary exact; for example, 1234 ms becomes 1000 ms.
        cal.setTimeInMillis((cal.getTimeInMillis() / 1000) * 1000);
        startTime = cal.getTimeInMillis();
        cal.set(2009, Calendar.JANUARY, 2, 0, 0, 0);
        cal.setTimeInMillis((cal.getTimeInMillis() / 1000) * 1000);
        endTime = cal.getTimeInMillis();
        // Code 0 matches aggPeriodNone and queries a one-day range.
        expr = s.getArchiveData(0, startTime, endTime);
        e = expr.getXml(doc);
        System.out.println(
                "---- getArchiveData ('" + id + "')(aggPeriodNone)("
                + startTime
                + ")("
                + endTime
                + ")(begin) ----");
        System.out.println(Xml.toString(e));
        System.out.println(
                "---- getArchiveData ('" + id + "')(aggPeriodNone)("
                + startTime
                + ")("
                + endTime
                + ")(end) ----");
        // Code 1, hourly, reuses the same one-day range, so about 24 buckets would be expected.
        expr = s.getArchiveData(1, startTime, endTime);
        e = expr.getXml(doc);
        System.out.println(
                "---- getArchiveData ('" + id + "')(aggPeriodHourly)("
                + startTime
                + ")("
                + endTime
                + ")(begin) ----");
        System.out.println(Xml.toString(e));
        System.out.println(
                "---- getArchiveData ('" + id + "')(aggPeriodHourly)("
                + startTime
                + ")("
                + endTime
                + ")(end) ----");
        // The range widens to one month for the daily code 2 below.
        cal.set(2009, Calendar.JANUARY, 1, 0, 0, 0);
        cal.setTimeInMillis((cal.getTimeInMillis() / 1000) * 1000);
        startTime = cal.getTimeInMillis();
        cal.set(2009, Calendar.FEBRUARY, 1, 0, 0, 0);
        cal.setTimeInMillis((cal.getTimeInMillis() / 1000) * 1000);
        endTime = cal.getTimeInMillis();
        expr = s.getArchiveData(2, startTime, endTime);
        e = expr.getXml(doc);
        System.out.println(
                "---- getArchiveData ('" + id + "')(aggPeriodDaily)("
                + startTime
                + ")("
                + endTime
                + ")(begin) ----");
        System.out.println(Xml.toString(e));
        System.out.println(
                "---- getArchiveData ('" + id + "')(aggPeriodDaily)("
                + startTime
                + ")("
                + endTime
                + ")(end) ----");

        // The range widens to one year for the monthly code 3 below.
        cal.set(2008, Calendar.JANUARY, 1, 0, 0, 0);
        cal.setTimeInMillis((cal.getTimeInMillis() / 1000) * 1000);
        startTime = cal.getTimeInMillis();
        cal.set(2009, Calendar.JANUARY, 1, 0, 0, 0);
        cal.setTimeInMillis((cal.getTimeInMillis() / 1000) * 1000);
        endTime = cal.getTimeInMillis();
        expr = s.getArchiveData(3, startTime, endTime);
        e = expr.getXml(doc);
        System.out.println(
                "---- getArchiveData ('" + id + "')(aggPeriodMonthly)("
                + startTime
                + ")("
                + endTime
                + ")(begin) ----");
        System.out.println(Xml.toString(e));
        System.out.println(
                "---- getArchiveData ('" + id + "')(aggPeriodMonthly)("
                + startTime
                + ")("
                + endTime
                + ")(end) ----");

        // The same one-year range is recomputed for the archive profile query.
        cal.set(2008, Calendar.JANUARY, 1, 0, 0, 0);
        cal.setTimeInMillis((cal.getTimeInMillis() / 1000) * 1000);
        startTime = cal.getTimeInMillis();
        cal.set(2009, Calendar.JANUARY, 1, 0, 0, 0);
        cal.setTimeInMillis((cal.getTimeInMillis() / 1000) * 1000);
        endTime = cal.getTimeInMillis();
        expr = s.getArchiveProfile(startTime, endTime);
        e = expr.getXml(doc);
        System.out.println(
                "---- getArchiveProfile ('" + id + "')("
                + startTime
                + ")("
                + endTime
                + ")(begin) ----");
        System.out.println(Xml.toString(e));
        System.out.println(
                "---- getArchiveProfile ('" + id + "')("
                + startTime
                + ")("
                + endTime + ")(end) ----");
        System.out.println();
    }

    public static void main(String[] args) {
        // With no arguments, the program prints usage and exits with status 0.
        if (args.length == 0) {
            System.out.println("No ID Specified...");
            System.out.println(
                    "Usage: java org.jalrelin.data.sensor.TestSensor (ID)*");
            System.out.println();
            System.exit(0);
        }
        String[] id_list = args;
        // IDs are processed in argument order; a repeated ID reuses the Sensor cached by
        // SensorManager.
        for (int i = 0; i < id_list.length; i++) {
            printOutSensorState(id_list[i]);
        }
    }
}
