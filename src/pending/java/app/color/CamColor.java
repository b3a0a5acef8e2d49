/*
 * Converts between packed sRGB ints and CAM16 appearance values. fromInt linearizes the channels,
 * applies the sRGB-to-XYZ and XYZ-to-CAM16 matrices, adapts and compresses the channels, and
 * derives hue, lightness J and chroma C from the result. fromJch fills the same fields directly
 * from J, C and hue. toInt runs the steps backwards for a given conditions object. Both factories
 * use CamViewingConditions.DEFAULT, so a round trip matches only when toInt gets those same
 * conditions.
 */
package app.color;

import android.graphics.Color;

import app.colorspace.XyzColors;

/**
 * Color appearance values: hue, chroma, lightness and the derived J*, a*, b* coordinates.
 */
public final class CamColor {
    public final float brightness;
    public final float chroma;
    public final float colorfulness;
    public final float hue;
    public final float lightness;
    public final float saturation;

    /**
     * Parameter order differs from field order. Both factories fill brightness, colorfulness and
     * saturation with J*, a* and b*, not with the quantities those names suggest.
     */
    public CamColor(float hue, float chroma, float lightness, float brightness, float colorfulness, float saturation) {
        this.hue = hue;
        this.chroma = chroma;
        this.lightness = lightness;
        this.brightness = brightness;
        this.colorfulness = colorfulness;
        this.saturation = saturation;
    }

    public static CamColor fromInt(int color) {
        CamViewingConditions conditions = CamViewingConditions.DEFAULT;
        // Channels are linearized from 0..255 before the matrix product, since the sRGB-to-XYZ
        // matrix applies to linear light.
        float red = CamMath.linearized(Color.red(color));
        float green = CamMath.linearized(Color.green(color));
        float blue = CamMath.linearized(Color.blue(color));
        float[][] srgbToXyz = CamMath.SRGB_TO_XYZ;
        float[] xRow = srgbToXyz[0];
        float x = xRow[0] * red + xRow[1] * green + xRow[2] * blue;
        float[] yRow = srgbToXyz[1];
        float y = yRow[0] * red + yRow[1] * green + yRow[2] * blue;
        float[] zRow = srgbToXyz[2];
        float z = zRow[0] * red + zRow[1] * green + zRow[2] * blue;
        float[][] xyzToCam = CamMath.XYZ_TO_CAM16RGB;
        float[] rRow = xyzToCam[0];
        float rC = rRow[0] * x + rRow[1] * y + rRow[2] * z;
        float[] gRow = xyzToCam[1];
        float gC = gRow[0] * x + gRow[1] * y + gRow[2] * z;
        float[] bRow = xyzToCam[2];
        float bC = bRow[0] * x + bRow[1] * y + bRow[2] * z;
        float[] rgbD = conditions.rgbD;
        float rD = rgbD[0] * rC;
        float gD = rgbD[1] * gC;
        float bD = rgbD[2] * bC;
        float fl = conditions.fl;
        // Compression raises the magnitude of channel*FL/100 to the power 0.42. The next lines
        // restore the sign and map each value x through 400x/(x+27.13), which keeps every response
        // below 400 in magnitude.
        float rAF = (float) Math.pow(Math.abs(rD) * fl / 100.0, 0.42);
        float gAF = (float) Math.pow(Math.abs(gD) * fl / 100.0, 0.42);
        float bAF = (float) Math.pow(Math.abs(bD) * fl / 100.0, 0.42);
        float rA = Math.signum(rD) * 400.0F * rAF / (rAF + 27.13F);
        float gA = Math.signum(gD) * 400.0F * gAF / (gAF + 27.13F);
        float bA = Math.signum(bD) * 400.0F * bAF / (bAF + 27.13F);
        double blueAdapted = bA;
        // Opponent axes: redGreen is (11R - 12G + B)/11 and yellowBlue is (R + G - 2B)/9. u feeds
        // the eccentricity denominator and p2 the achromatic response.
        float redGreen = (float) (gA * -12.0 + rA * 11.0 + blueAdapted) / 11.0F;
        float yellowBlue = (float) (rA + gA - blueAdapted * 2.0) / 9.0F;
        float greenTimes20 = gA * 20.0F;
        float u = (21.0F * bA + (rA * 20.0F + greenTimes20)) / 20.0F;
        float p2 = (rA * 40.0F + greenTimes20 + bA) / 20.0F;
        // atan2 returns -180..180 degrees, so the negative branch is the one that applies here;
        // for example, -30 becomes 330.
        float hue = (float) Math.atan2(yellowBlue, redGreen) * 180.0F / 3.1415927F;
        if (hue < 0.0F) {
            hue += 360.0F;
        } else if (hue >= 360.0F) {
            hue -= 360.0F;
        }
        float hueRadians = 3.1415927F * hue / 180.0F;
        float ac = p2 * conditions.nbb;
        float aw = conditions.aw;
        float surround = conditions.c;
        // J = 100 * (A/Aw)^(c*z), where A is p2 scaled by nbb and Aw is the white's achromatic
        // response, so A equal to Aw gives J = 100.
        float lightness = (float) Math.pow(ac / aw, conditions.z * surround) * 100.0F;
        Math.sqrt(lightness / 100.0F);
        float awPlusFour = aw + 4.0F;
        // Eccentricity term: hues below 20.14 enter the cosine shifted by 360, so hue 10 is used
        // as 370. t grows with the opponent magnitude and shrinks as u grows.
        float t = (float) (Math.cos((hue < 20.14 ? 360.0F + hue : hue) * 3.141592653589793 / 180.0 + 2.0) + 3.8)
                * 0.25F * 3846.1538F * conditions.nc * conditions.ncb
                * (float) Math.sqrt(yellowBlue * yellowBlue + redGreen * redGreen) / (u + 0.305F);
        // alpha combines the background factor n with t^0.9. Chroma C = alpha * sqrt(J/100), so J
        // = 0 forces C to 0.
        float alpha = (float) Math.pow(1.64 - Math.pow(0.29, conditions.n), 0.73) * (float) Math.pow(t, 0.9);
        float chroma = alpha * (float) Math.sqrt(lightness / 100.0);
        // Colorfulness M is chroma scaled by FL^0.25. M* = ln(1 + 0.0228 M)/0.0228, where 43.85965
        // is 1/0.0228, and a* and b* split M* along the hue angle.
        float m = conditions.flRoot * chroma;
        Math.sqrt(alpha * surround / awPlusFour);
        float log = (float) Math.log(m * 0.0228F + 1.0F) * 43.85965F;
        double radians = hueRadians;
        float aStar = log * (float) Math.cos(radians);
        float bStar = log * (float) Math.sin(radians);
        // J* = 1.7J / (1 + 0.007J); for J = 50 this gives 85 / 1.35, about 62.96.
        return new CamColor(hue, chroma, lightness, 1.7F * lightness / (0.007F * lightness + 1.0F), aStar, bStar);
    }

    /**
     * Builds values from J, C and hue with no range check, computing J*, a* and b* the same way as
     * fromInt. The hue is used as given and is not wrapped into 0..360.
     */
    public static CamColor fromJch(float lightness, float chroma, float hue) {
        CamViewingConditions conditions = CamViewingConditions.DEFAULT;
        float surround = conditions.c;
        double lightnessRatio = lightness / 100.0;
        Math.sqrt(lightnessRatio);
        float awPlusFour = conditions.aw + 4.0F;
        float m = conditions.flRoot * chroma;
        Math.sqrt(chroma / (float) Math.sqrt(lightnessRatio) * conditions.c / awPlusFour);
        float log = (float) Math.log(m * 0.0228 + 1.0) * 43.85965F;
        double radians = 3.1415927F * hue / 180.0F;
        float cos = log * (float) Math.cos(radians);
        float sin = log * (float) Math.sin(radians);
        return new CamColor(hue, chroma, lightness, 1.7F * lightness / (0.007F * lightness + 1.0F), cos, sin);
    }

    public final int toInt(CamViewingConditions conditions) {
        float chroma = this.chroma;
        float lightness = this.lightness;
        double lightnessDouble;
        float alpha;
        // When chroma or lightness is zero, alpha is set to 0 directly, which keeps J = 0 from
        // dividing by sqrt(0).
        if (chroma != 0.0 && (lightnessDouble = lightness) != 0.0) {
            alpha = chroma / (float) Math.sqrt(lightnessDouble / 100.0);
        } else {
            alpha = 0.0F;
        }
        // Inverts alpha = k * t^0.9 as t = (alpha/k)^(1/0.9), where 1.1111 is 1/0.9.
        float t = (float) Math.pow(alpha / Math.pow(1.64 - Math.pow(0.29, conditions.n), 0.73), 1.1111111111111112);
        double hueRadians = this.hue * 3.1415927F / 180.0F;
        float eHue = (float) (Math.cos(2.0 + hueRadians) + 3.8) * 0.25F;
        float jRoot = (float) Math.pow(lightness / 100.0, 1.0 / conditions.c / conditions.z);
        float ac = conditions.aw * jRoot;
        float p1 = eHue * 3846.1538F * conditions.nc * conditions.ncb;
        float p2 = ac / conditions.nbb;
        float hSin = (float) Math.sin(hueRadians);
        float hCos = (float) Math.cos(hueRadians);
        // gamma solves the opponent equations for the magnitude along the hue direction. The 1403
        // divisions then recover the three compressed responses from p2 and the two axes.
        float gamma = (0.305F + p2) * 23.0F * t / (t * 108.0F * hSin + (11.0F * t * hCos + p1 * 23.0F));
        float redGreen = hCos * gamma;
        float yellowBlue = gamma * hSin;
        float p2Scaled = p2 * 460.0F;
        float rA = (288.0F * yellowBlue + (451.0F * redGreen + p2Scaled)) / 1403.0F;
        float gA = (p2Scaled - 891.0F * redGreen - 261.0F * yellowBlue) / 1403.0F;
        float bA = (p2Scaled - redGreen * 220.0F - yellowBlue * 6300.0F) / 1403.0F;
        // Inverse compression: the base is 27.13|x|/(400-|x|), raised to 1/0.42 and scaled by
        // 100/FL. A magnitude above 400 makes the base negative, and max clamps it to 0.
        float rCBase = (float) Math.max(0.0, Math.abs(rA) * 27.13 / (400.0 - Math.abs(rA)));
        float rSign = Math.signum(rA);
        float flInverse = 100.0F / conditions.fl;
        float rC = rSign * flInverse * (float) Math.pow(rCBase, 2.380952380952381);
        float gCBase = (float) Math.max(0.0, Math.abs(gA) * 27.13 / (400.0 - Math.abs(gA)));
        float gC = Math.signum(gA) * flInverse * (float) Math.pow(gCBase, 2.380952380952381);
        float bCBase = (float) Math.max(0.0, Math.abs(bA) * 27.13 / (400.0 - Math.abs(bA)));
        float bC = Math.signum(bA) * flInverse * (float) Math.pow(bCBase, 2.380952380952381);
        float[] rgbD = conditions.rgbD;
        float rF = rC / rgbD[0];
        float gF = gC / rgbD[1];
        float bF = bC / rgbD[2];
        float[][] camToXyz = CamMath.CAM16RGB_TO_XYZ;
        float[] xRow = camToXyz[0];
        float x = xRow[0] * rF + xRow[1] * gF + xRow[2] * bF;
        float[] yRow = camToXyz[1];
        float y = yRow[0] * rF + yRow[1] * gF + yRow[2] * bF;
        float[] zRow = camToXyz[2];
        float z = zRow[0] * rF + zRow[1] * gF + zRow[2] * bF;
        return XyzColors.toArgb(x, y, z);
    }
}
