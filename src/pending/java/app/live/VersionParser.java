/*
 * Turns a version string into a Jackson Version by splitting it on any of - _ . / ; : and reading
 * major, minor and patch from the leading digits of the first three parts. The fourth part, if
 * present, is kept as the snapshot info.
 */
package app.live;

import com.fasterxml.jackson.core.Version;

import java.util.regex.Pattern;

public class VersionParser
{
    public final static Pattern VERSION_SPLITTER = Pattern.compile("[-_./;:]");

    public static Version parseVersion(String versionStr, String groupId, String artifactId)
    {
        // need non-null, non-empty String
        if (versionStr != null)
        {
            versionStr = versionStr.trim();
            int len = versionStr.length();
            if (len > 0)
            {
                String[] parts = VERSION_SPLITTER.split((CharSequence) versionStr);
                // Missing parts default to 0. For example, "2.5-beta" splits into 2, 5 and beta,
                // giving 2.5.0 with no snapshot part.
                return new Version(parseNumber(parts[0]),
                        (parts.length > 1 ? parseNumber(parts[1]) : 0),
                        (parts.length > 2 ? parseNumber(parts[2]) : 0),
                        ((parts.length > 3) ? parts[3] : null),
                        groupId, artifactId);
            }
        }
        // all we are left with is null, "" or " "...
        return Version.unknownVersion();
    }

    public static int parseNumber(String parts) {
        int length = parts.length();
        int n = 0;
        for (int i = 0; i < length; ++i) {
            int d;
            char toParse = parts.charAt(i);
            // Parsing stops at the first non-digit, so "12rc" gives 12 and "rc1" gives 0.
            if (toParse > '9' || toParse < '0') break;
            n = (d = toParse - '0') + 10 * n;
        }

        return n;
    }

    public static final void throwInternalError() {
        throw new RuntimeException("Internal error: this code path should never get executed");
    }
}
