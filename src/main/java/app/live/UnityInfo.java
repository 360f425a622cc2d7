/*
 * Keeps a process-wide framework name and tells whether it marks a Unity framework.
 */
package app.live;

public class UnityInfo {

    public static volatile String frameworkName;

    public static String getFrameworkName() {
        return frameworkName;
    }

    public static boolean isUnityFramework() {

        return frameworkName != null && frameworkName.startsWith("Unity.");
    }
}
