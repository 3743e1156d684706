/* Stand-in for Kotlin's MatchResult.groupValues. */
package app.text;

import app.common.RegexGroups;

public final class MatchGroupList {
    public final RegexGroups match;

    public MatchGroupList(RegexGroups match) {
        this.match = match;
    }

    public String get(int index) {
        String value = match.matcher.group(index);
        return value == null ? "" : value;
    }
}
