package utils.graphics.color;

/** RGB to HSL for HSLView: hue in degrees [0, 360), saturation and lightness in [0, 1]. */
public final class RgbToHslConverter {

    private RgbToHslConverter() {
    }

    /** r, g and b are 0 to 255; the result goes into out as {hue, saturation, lightness}. */
    public static void rgbToHsl(int r, int g, int b, float[] out) {
        float rf = r / 255.0f;
        float gf = g / 255.0f;
        float bf = b / 255.0f;
        float max = Math.max(rf, Math.max(gf, bf));
        float min = Math.min(rf, Math.min(gf, bf));
        float delta = max - min;
        float l = (max + min) / 2.0f;
        float h = 0.0f;
        float s = 0.0f;
        if (delta != 0.0f) {
            s = delta / (1.0f - Math.abs(2.0f * l - 1.0f));
            if (max == rf) {
                h = 60.0f * (((gf - bf) / delta) % 6.0f);
            } else if (max == gf) {
                h = 60.0f * ((bf - rf) / delta + 2.0f);
            } else {
                h = 60.0f * ((rf - gf) / delta + 4.0f);
            }
            if (h < 0.0f) {
                h += 360.0f;
            }
        }
        out[0] = h;
        out[1] = Math.min(s, 1.0f);
        out[2] = l;
    }
}
