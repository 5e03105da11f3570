package app.helpers.metadata;

import java.util.regex.Pattern;

/**
 * Reads the stream title out of an ICY metadata entry's text, such as title="Artist - Song".
 */
public class RegexPatterns {
	/**
	 * Non-greedy, so it stops at the first closing quote: title="Song",url="x" captures Song.
	 */
	public static final Pattern METADATA_PATTERN =
		Pattern.compile("title=\"(.*?)\"");
}
