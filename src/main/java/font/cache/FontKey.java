/*
 * Value key made of a family name, a weight and an italic value. Its equality ignores the weight
 * whenever either side's weight is negative, and its hash covers only the name and the italic
 * value.
 */
package font.cache;

import android.text.TextUtils;

import androidx.core.util.ObjectsCompat;

public class FontKey {
	
	public final String familyName;
	
	public final int weight;
	
	public final int italic;
	
	public FontKey(String familyName, int weight, int italic) {
		this.familyName = familyName;
		this.weight = weight;
		this.italic = italic;
	}
	
	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof FontKey)) {
			return false;
		}
		FontKey other = (FontKey) obj;
		
		int italic = this.italic;
		String familyName = this.familyName;
		
		// 両方のweightが0以上であれば、FamilyName/Weight/Italicで比較する。
		if (weight >= 0 && other.weight >= 0) {
			
			return TextUtils.equals(familyName, other.familyName) && weight == other.weight && italic == other.italic;
			// それ以外は、FamilyNameとItalicで比較する。
		} else {
			
			return TextUtils.equals(familyName, other.familyName) && italic == other.italic;
		}
		
	}
	
	@Override
	public final int hashCode() {
		Integer italic = this.italic;
		
		// Weight is left out of the hash so keys that match through the weight-blind branch still
		// hash alike. For example, ("A",400,0) and ("A",-1,0) are equal and share a hash, while
		// ("A",400,0) and ("A",700,0) are unequal but still share a hash.
		return ObjectsCompat.hash(familyName, italic);
	}
	
}
