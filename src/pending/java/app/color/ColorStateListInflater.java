/*
 * Builds a ColorStateList from a selector XML resource. createFromXml skips to the first start
 * tag, then createFromXmlInner reads each item's color, alpha multiplier, optional L* and state
 * attributes into parallel growable arrays. An item color that points to another resource is
 * parsed recursively, and that list's default color is used. When an L* target is given, a CAM16
 * search finds a color with that lightness near the original hue before alpha is applied.
 */
package app.color;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.util.Xml;

import java.io.IOException;
import java.lang.reflect.Array;

import org.xmlpull.v1.XmlPullParserException;

import app.math.Numbers;
import app.res.ItemAttributes;

public final class ColorStateListInflater {

    public static final ThreadLocal<TypedValue> tempTypedValue = new ThreadLocal<>();

    public static ColorStateList createFromXml(Resources resources, XmlResourceParser xmlResourceParser, Resources.Theme theme) throws XmlPullParserException, IOException {
        int next;
        AttributeSet asAttributeSet = Xml.asAttributeSet(xmlResourceParser);
        // skip to the first START_TAG (2) or END_DOCUMENT (1)
        do {
            next = xmlResourceParser.next();
            if (next == 2) {
                break;
            }
        } while (next != 1);
        // Reaching END_DOCUMENT with no start tag leaves next at 1, so an empty document is
        // rejected here.
        if (next != 2) {
            throw new XmlPullParserException("No start tag found");
        }
        return createFromXmlInner(resources, xmlResourceParser, asAttributeSet, theme);
    }

    public static ColorStateList createFromXmlInner(Resources resources, XmlResourceParser xmlResourceParser, AttributeSet attributeSet, Resources.Theme theme) throws XmlPullParserException, IOException {
        String name = xmlResourceParser.getName();
        // The root must be selector; any other root is rejected with the parser position in the
        // message.
        if (!name.equals("selector")) {
            throw new XmlPullParserException(xmlResourceParser.getPositionDescription() + ": invalid color state list tag " + name);
        }
        // Items are direct children of the selector, one level deeper than it.
        int innerDepth = xmlResourceParser.getDepth() + 1;
        // Colors and state specs share the index listSize and start with room for 20 items.
        // stateSpecs is typed Object[] but holds an int[][].
        Object[] stateSpecs = new int[20][];
        int[] colors = new int[20];
        int listSize = 0;
        while (true) {
            int next = xmlResourceParser.next();
            // END_DOCUMENT
            if (next == 1) {
                break;
            }
            int depth = xmlResourceParser.getDepth();
            // END_TAG of the selector
            if (depth < innerDepth && next == 3) {
                break;
            }
            // Only item start tags at child depth are handled, so other tags and anything nested
            // inside an item are skipped.
            if (next == 2 && depth <= innerDepth && xmlResourceParser.getName().equals("item")) {
                int[] itemAttrs = ItemAttributes.COLOR_STATE_LIST_ITEM;
                TypedArray typedArray;
                // With a theme, theme attribute references in the item can be resolved; without
                // one, attributes come from resources alone.
                if (theme == null) {
                    typedArray = resources.obtainAttributes(attributeSet, itemAttrs);
                } else {
                    typedArray = theme.obtainStyledAttributes(attributeSet, itemAttrs, 0, 0);
                }
                // Index 0 is read as the item's color. -1 means it holds no resource reference, in
                // which case the attribute is read as a plain color.
                int resourceId = typedArray.getResourceId(0, -1);
                int defaultColor;
                if (resourceId != -1) {
                    ThreadLocal<TypedValue> threadLocal = tempTypedValue;
                    TypedValue typedValue = threadLocal.get();
                    if (typedValue == null) {
                        typedValue = new TypedValue();
                        threadLocal.set(typedValue);
                    }
                    resources.getValue(resourceId, typedValue, true);
                    int valueType = typedValue.type;
                    // types 28..31 are plain color ints; anything else may be a nested color state list
                    if (valueType < 28 || valueType > 31) {
                        // A value that is not a color int is parsed as a nested color state list.
                        // Any failure falls back to reading the attribute as a plain color, and
                        // try-with-resources closes the parser either way.
                        try (XmlResourceParser nested = resources.getXml(resourceId)) {
                            defaultColor = createFromXml(resources, nested, theme).getDefaultColor();
                        } catch (Exception e) {
                            defaultColor = typedArray.getColor(0, -65281);
                        }
                    } else {
                        defaultColor = typedArray.getColor(0, -65281);
                    }
                } else {
                    defaultColor = typedArray.getColor(0, -65281);
                }
                float alphaMod;
                // The alpha multiplier comes from index 1 if set, else index 3, else 1.0, which
                // leaves alpha untouched.
                if (typedArray.hasValue(1)) {
                    alphaMod = typedArray.getFloat(1, 1.0f);
                } else if (typedArray.hasValue(3)) {
                    alphaMod = typedArray.getFloat(3, 1.0f);
                } else {
                    alphaMod = 1.0f;
                }
                float lStar;
                // Index 2 is read only on API 31 or later and only when present; otherwise index 4
                // is read. The -1 default marks that no L* was requested.
                if (Build.VERSION.SDK_INT >= 31 && typedArray.hasValue(2)) {
                    lStar = typedArray.getFloat(2, -1.0f);
                } else {
                    lStar = typedArray.getFloat(4, -1.0f);
                }
                // Recycled before the state loop, which reads only the AttributeSet, so typedArray
                // must not be used after this point.
                typedArray.recycle();
                int attributeCount = attributeSet.getAttributeCount();
                int[] stateSpec = new int[attributeCount];
                int stateCount = 0;
                // Each attribute other than color, alpha and two further excluded ids becomes a
                // state. A false value is stored negated, the StateSet form for a state that must
                // be absent; for example, state_enabled=false adds -enabled.
                for (int i = 0; i < attributeCount; i++) {
                    int attributeNameResource = attributeSet.getAttributeNameResource(i);
                    if (attributeNameResource != android.R.attr.color && attributeNameResource != android.R.attr.alpha
                            && attributeNameResource != 2130968624 && attributeNameResource != 2130969039) {
                        int nextCount = stateCount + 1;
                        if (!attributeSet.getAttributeBooleanValue(i, false)) {
                            attributeNameResource = -attributeNameResource;
                        }
                        stateSpec[stateCount] = attributeNameResource;
                        stateCount = nextCount;
                    }
                }
                int[] trimStateSet = StateSet.trimStateSet(stateSpec, stateCount);
                boolean hasLStar = lStar >= 0.0f && lStar <= 100.0f;
                if (alphaMod != 1.0f || hasLStar) {
                    // Alpha is scaled, rounded and clamped to 0..255; for example, 255 * 0.5 + 0.5
                    // gives 128.
                    int alpha = Numbers.clamp((int) (Color.alpha(defaultColor) * alphaMod + 0.5f), 0, 255);
                    lStarSearch:
                    {
                        if (hasLStar) {
                            CamColor fromInt = CamColor.fromInt(defaultColor);
                            CamViewingConditions conditions = CamViewingConditions.DEFAULT;
                            float highChroma = fromInt.chroma;
                            // Colors with source chroma under 1, or an L* that rounds to 0 or 100,
                            // skip the search and take intFromLStar directly.
                            if (!(highChroma < 1.0) && !(Math.round(lStar) <= 0.0) && !(Math.round(lStar) >= 100.0)) {
                                float sourceHue = fromInt.hue;
                                float hue;
                                if (sourceHue < 0.0f) {
                                    hue = 0.0f;
                                } else {
                                    hue = Math.min(360.0f, sourceHue);
                                }
                                // The chroma range starts as [0, source chroma] and narrows until
                                // it is under 0.4 wide. The first pass tries the source chroma
                                // itself, and later passes bisect toward the highest chroma that
                                // still yields a candidate.
                                float lowChroma = 0.0f;
                                float chroma = highChroma;
                                CamColor best = null;
                                boolean first = true;
                                // binary search over chroma, and for each chroma over lightness, for the requested L*
                                while (Math.abs(lowChroma - highChroma) >= 0.4f) {
                                    float bestLDelta = 1000.0f;
                                    float lowL = 0.0f;
                                    float highL = 100.0f;
                                    float bestDistance = 1000.0f;
                                    CamColor candidate = null;
                                    // Bisects J over 0..100 until the interval is 0.01 or
                                    // narrower, moving toward the J whose rendered color has the
                                    // target L*.
                                    while (Math.abs(lowL - highL) > 0.01f) {
                                        float midL = (highL - lowL) / 2.0f + lowL;
                                        int argb = CamColor.fromJch(midL, chroma, hue).toInt(CamViewingConditions.DEFAULT);
                                        float red = CamMath.linearized(Color.red(argb));
                                        float green = CamMath.linearized(Color.green(argb));
                                        float blue = CamMath.linearized(Color.blue(argb));
                                        float[] yRow = CamMath.SRGB_TO_XYZ[1];
                                        // Relative luminance Y of the rendered color, scaled to
                                        // 0..1, is converted with the CIE L* formula: linear below
                                        // the 0.008856 threshold and cube root above it.
                                        float y = (red * yRow[0] + green * yRow[1] + blue * yRow[2]) / 100.0f;
                                        float actualLStar;
                                        if (y <= 0.008856452f) {
                                            actualLStar = y * 903.2963f;
                                        } else {
                                            actualLStar = (float) Math.cbrt(y) * 116.0f - 16.0f;
                                        }
                                        float lDelta = Math.abs(lStar - actualLStar);
                                        // found and reference share J and C, so dJ is zero and the
                                        // distance measures only how far found's hue drifted from
                                        // the requested hue. A later accepted color replaces an
                                        // earlier one.
                                        if (lDelta < 0.2f) {
                                            CamColor found = CamColor.fromInt(argb);
                                            CamColor reference = CamColor.fromJch(found.lightness, found.chroma, hue);
                                            float dJ = found.brightness - reference.brightness;
                                            float dA = found.colorfulness - reference.colorfulness;
                                            float dB = found.saturation - reference.saturation;
                                            float distance = (float) (Math.pow(Math.sqrt(dB * dB + (dA * dA + dJ * dJ)), 0.63) * 1.41);
                                            if (distance <= 1.0f) {
                                                bestDistance = distance;
                                                candidate = found;
                                                bestLDelta = lDelta;
                                            }
                                        }
                                        // Stops early only on an exact zero L* difference and zero
                                        // distance; otherwise the bisection runs until the
                                        // interval is 0.01 wide.
                                        if (bestLDelta == 0.0f && bestDistance == 0.0f) {
                                            break;
                                        }
                                        if (actualLStar < lStar) {
                                            lowL = midL;
                                        } else {
                                            highL = midL;
                                        }
                                    }
                                    // A candidate at the source chroma is used as is. Otherwise
                                    // the search moves to the midpoint; for example, if chroma 40
                                    // fails, chroma 20 is tried next.
                                    if (first) {
                                        if (candidate != null) {
                                            defaultColor = candidate.toInt(conditions);
                                            break lStarSearch;
                                        }
                                        chroma = (highChroma - lowChroma) / 2.0f + lowChroma;
                                        first = false;
                                    } else {
                                        // No candidate means this chroma cannot reach the target
                                        // L* near the hue, so the upper bound drops. A candidate
                                        // is kept as best and raises the lower bound.
                                        if (candidate == null) {
                                            highChroma = chroma;
                                        } else {
                                            best = candidate;
                                            lowChroma = chroma;
                                        }
                                        chroma = (highChroma - lowChroma) / 2.0f + lowChroma;
                                    }
                                }
                                if (best == null) {
                                    defaultColor = CamMath.intFromLStar(lStar);
                                } else {
                                    defaultColor = best.toInt(conditions);
                                }
                            } else {
                                defaultColor = CamMath.intFromLStar(lStar);
                            }
                        }
                    }
                    // Replaces only the top byte with the scaled alpha and keeps the RGB from the
                    // base or searched color, so the alpha multiplier also applies to a searched
                    // color.
                    defaultColor = (defaultColor & 16777215) | (alpha << 24);
                }
                int newSize = listSize + 1;
                int length = colors.length;
                int grownSize = 8;
                // A full array grows to 8 slots when listSize is 4 or less, and otherwise to twice
                // listSize. With the initial 20 slots, the 21st item grows the array to 40.
                if (newSize > length) {
                    int[] grownColors = new int[listSize <= 4 ? 8 : listSize * 2];
                    System.arraycopy(colors, 0, grownColors, 0, listSize);
                    colors = grownColors;
                }
                colors[listSize] = defaultColor;
                // stateSpecs grows by the same rule and is created with its runtime component
                // type, so it stays an int[][].
                if (newSize > stateSpecs.length) {
                    Class<?> componentType = stateSpecs.getClass().getComponentType();
                    if (listSize > 4) {
                        grownSize = listSize * 2;
                    }
                    Object[] grownSpecs = (Object[]) Array.newInstance(componentType, grownSize);
                    System.arraycopy(stateSpecs, 0, grownSpecs, 0, listSize);
                    stateSpecs = grownSpecs;
                }
                stateSpecs[listSize] = trimStateSet;
                listSize = newSize;
            }
        }
        // Trims both arrays to exactly listSize entries, so a selector with no items gives empty
        // arrays.
        int[] colorList = new int[listSize];
        int[][] stateSpecList = new int[listSize][];
        System.arraycopy(colors, 0, colorList, 0, listSize);
        System.arraycopy(stateSpecs, 0, stateSpecList, 0, listSize);
        return new ColorStateList(stateSpecList, colorList);
    }
}
