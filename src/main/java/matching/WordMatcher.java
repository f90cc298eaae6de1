/*
 * Both matchers first normalize each side: they lowercase it, remove everything but letters,
 * digits and whitespace, and collapse runs of whitespace. matchesExact compares the results.
 * matchesLoose also accepts an edit distance of 1, computed with a single-row Levenshtein table.
 */
package matching;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Compares words, or whole phrases, as the learner or the recognizer gives them.
 */
public class WordMatcher
{
	private static final List<String> ARTICLES = Arrays.asList("a", "an", "the");

	// Equal but for case and punctuation: "Cat," matches "cat"
	public static boolean matchesExact(String a, String b)
	{
		return normalize(a).equals(normalize(b));
	}

	/**
	 * A recognised word against the expected one: exact, or one letter off ("cats" for "cat") in
	 * words of three letters or more. An article matches only itself.
	 */
	public static boolean matchesLoose(String recognised, String expected)
	{
		String a = normalize(recognised);
		String b = normalize(expected);
		if (a.equals(b))
			return true;
		// Articles are checked before length: "an" and "a" are rejected as articles, and "in" and
		// "is" because the expected "is" has only two letters.
		if (ARTICLES.contains(a) || ARTICLES.contains(b) || b.length() < 3)
			return false;
		return distance(a, b) <= 1;
	}

	private static String normalize(String text)
	{
		return text.toLowerCase(Locale.ENGLISH).replaceAll("[^\\p{L}\\p{N}\\s]", "")
				.replaceAll("\\s+", " ").trim();
	}

	// Levenshtein distance
	private static int distance(String a, String b)
	{
		int[] row = new int[b.length() + 1];
		for (int j = 0; j <= b.length(); j++)
			row[j] = j;
		for (int i = 1; i <= a.length(); i++)
		{
			// diagonal keeps the previous row's value at j-1 from before it is overwritten, so one
			// array does the work of two table rows.
			int diagonal = row[0];
			row[0] = i;
			for (int j = 1; j <= b.length(); j++)
			{
				int above = row[j];
				int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
				row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diagonal + cost);
				diagonal = above;
			}
		}
		return row[b.length()];
	}
}
