/* Stand-in for Kotlin's MatchResult over a java.util.regex.Matcher. */
package app.common;

import app.text.MatchGroupList;

import java.util.regex.Matcher;

public final class RegexGroups {
    public final Matcher matcher;
    public final CharSequence input;
    public MatchGroupList groupList;

    public RegexGroups(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
    }
}
