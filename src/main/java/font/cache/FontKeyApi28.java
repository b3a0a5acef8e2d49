/*
 * Adds nothing to FontKey, and FontKey's instanceof check lets it equal a plain FontKey with the
 * same fields.
 */
package font.cache;

public final class FontKeyApi28 extends FontKey {
	
	public FontKeyApi28(String familyName, int weight, int italic) {
		super(familyName, weight, italic);
	}
}
