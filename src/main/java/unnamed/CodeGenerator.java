/*
 * Turns two strings into a four-digit string. Each digit adds the character codes at fixed
 * positions in both strings, applies an offset and wraps the result into 0-9.
 */
package unnamed;

public class CodeGenerator {
	public static String buildCode(String first, String second) {
		// The first character of first is dropped, so first needs at least 8 characters and second
		// at least 8, or charAt throws.
		String firstLower = first.substring(1).toLowerCase();
		String secondLower = second.toLowerCase();
		StringBuffer sb = new StringBuffer();
		sb.append(wrapDigit((charCode(secondLower.charAt(7)) + charCode(firstLower.charAt(6))),
				-2));
		sb.append(wrapDigit((charCode(secondLower.charAt(5)) + charCode(firstLower.charAt(2))),
				-4));
		sb.append(wrapDigit((charCode(secondLower.charAt(0)) + charCode(firstLower.charAt(1))),
				-1));
		sb.append(wrapDigit((charCode(secondLower.charAt(4)) + charCode(firstLower.charAt(3))),
				0));
		return sb.toString();

	}

	// shifts the sum by the offset and wraps it into a single digit
	private static int wrapDigit(int charCode, int offset) {
		// Example: sum 195 with offset -2 gives 193, and the loop lowers it to 3.
		int value = charCode + offset;
		while (value < 0)
			value += 10;
		while (value > 9)
			value -= 10;
		return value;
	}

	private static int charCode(char c) {
		// Character.hashCode equals the char value, so 'a' gives 97.
		Character boxed = new Character(c);
		return boxed.hashCode();
	}
}
