// Stand-in for the remote interface of Torque's service (org.prowl.torque.remote.TorqueService),
// with only the members that Carfetee calls. Debian's aidl turns it into the Java interface.
package torque.api.remote.service;

interface ConnectionEvent {
    float getPidValue(long pid, boolean flag);
    String getPidName(long pid);
    String getPidUnit(long pid);
    float getPidMinimum(long pid);
    float getPidMaximum(long pid);
    long[] getActivePidList();
    String getPidTitle(long pid);
    String getPidSummary(long pid);
}
