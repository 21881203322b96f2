// Stand-in for Torque's remote service (org.prowl.torque.remote.TorqueService), the host app that
// reads the car: it answers ConnectionEvent from a table of PID readings that its user gives it.
// A PID not in the table has no name, unit or title and reads 0.
package org.prowl.torque.remote;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import torque.api.remote.service.ConnectionEvent;

public class TorqueService extends ConnectionEvent.Stub {
    private static class Reading {
        final String name;
        final String unit;
        final float minimum;
        final float maximum;
        volatile float value;

        Reading(String name, String unit, float minimum, float maximum, float value) {
            this.name = name;
            this.unit = unit;
            this.minimum = minimum;
            this.maximum = maximum;
            this.value = value;
        }
    }

    private static final Reading NONE = new Reading(null, null, 0f, 0f, 0f);

    // The pages poll from their timer threads while the user changes readings.
    private final Map<Long, Reading> readings = new ConcurrentSkipListMap<>();

    public void putReading(long pid, String name, String unit, float minimum, float maximum, float value) {
        readings.put(pid, new Reading(name, unit, minimum, maximum, value));
    }

    public void setValue(long pid, float value) {
        readings.get(pid).value = value;
    }

    private Reading reading(long pid) {
        return readings.getOrDefault(pid, NONE);
    }

    @Override
    public float getPidValue(long pid, boolean flag) {
        return reading(pid).value;
    }

    @Override
    public String getPidName(long pid) {
        return reading(pid).name;
    }

    @Override
    public String getPidUnit(long pid) {
        return reading(pid).unit;
    }

    @Override
    public float getPidMinimum(long pid) {
        return reading(pid).minimum;
    }

    @Override
    public float getPidMaximum(long pid) {
        return reading(pid).maximum;
    }

    @Override
    public long[] getActivePidList() {
        return readings.keySet().stream().mapToLong(Long::longValue).toArray();
    }

    @Override
    public String getPidTitle(long pid) {
        return reading(pid).name;
    }

    @Override
    public String getPidSummary(long pid) {
        final Reading reading = reading(pid);
        return reading == NONE ? null : reading.minimum + " to " + reading.maximum + " " + reading.unit;
    }
}
