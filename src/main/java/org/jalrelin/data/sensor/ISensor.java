/*
 * Declares the calls a sensor offers: its type flag, current data and profile, and archived data
 * or profile over a time range, with aggregation codes.
 */
package org.jalrelin.data.sensor;

import org.jalrelin.data.expr.AbstractData;

public interface ISensor {
    /**
     * Aggregation codes for getArchiveData's first argument: 0 none, 1 hourly, 2 daily, 3 monthly.
     */
    int aggPeriodNone = 0;
    int aggPeriodHourly = 1;
    int aggPeriodDaily = 2;
    int aggPeriodMonthly = 3;

    boolean isCombined();

    AbstractData getProfile();

    AbstractData getArchiveProfile(long startTime, long endTime);

    AbstractData getData();

    AbstractData getArchiveData(
            int aggPeriodType, long startTime, long endTime);
}
