/*
 * A GPU filter that tints dark pixels towards one hue and bright pixels towards the opposite hue.
 * The fragment shader blends the two tint colours by each pixel's luminance and adds the result,
 * offset by 0.5, scaled by strength. Uniform locations are read in onInit, and onInitialized sends
 * the stored hue and saturation through them, so values set before the program exists still reach
 * the shader.
 */
package com.adjust;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Split tone: shadows are tinted towards the chosen hue and highlights towards its opposite.
 * Saturation 1 leaves the image unchanged; each step above 1 adds that much tint.
 */
public class SplitToneFilter extends GPUImageFilter {
    /**
     * Luminance uses 0.299, 0.587 and 0.114 weights; with hue 0 a black pixel gets tint (1, 0, 0),
     * so red rises by 0.5 * strength and green and blue fall by the same amount.
     */
    public static final String SPLIT_TONE_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp vec3 shadowTint;\n"
            + "uniform lowp vec3 highlightTint;\n"
            + "uniform lowp float strength;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp float lum = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n"
            + "    lowp vec3 tint = mix(shadowTint, highlightTint, lum);\n"
            + "    lowp vec3 toned = color.rgb + (tint - vec3(0.5)) * strength;\n"
            + "    gl_FragColor = vec4(clamp(toned, 0.0, 1.0), color.a);\n"
            + "}";

    private float hue;
    private float saturation = 1.0f;
    /**
     * Stay 0 until onInit looks them up in the linked program.
     */
    private int shadowTintLocation;
    private int highlightTintLocation;
    private int strengthLocation;

    public SplitToneFilter(float hue) {
        super(NO_FILTER_VERTEX_SHADER, SPLIT_TONE_FRAGMENT_SHADER);
        this.hue = hue;
    }

    @Override
    public void onInit() {
        super.onInit();
        shadowTintLocation = GLES20.glGetUniformLocation(getProgram(), "shadowTint");
        highlightTintLocation = GLES20.glGetUniformLocation(getProgram(), "highlightTint");
        strengthLocation = GLES20.glGetUniformLocation(getProgram(), "strength");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setHue(hue);
        setSaturation(saturation);
    }

    /** Hue in degrees; the highlights get hue + 180. */
    public void setHue(float hue) {
        this.hue = hue;
        setFloatVec3(shadowTintLocation, hueToRgb(hue));
        setFloatVec3(highlightTintLocation, hueToRgb(hue + 180.0f));
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
        // Strength is saturation minus 1, never negative: 1.5 gives 0.5, and anything up to 1
        // gives 0.
        setFloat(strengthLocation, Math.max(0.0f, saturation - 1.0f));
    }

    /** Fully saturated colour of a hue in degrees, as r, g, b in [0, 1]. */
    static float[] hueToRgb(float hue) {
        // The hue is wrapped into [0, 360) and split into six 60-degree sectors: -30 becomes 330,
        // h = 5.5, x = 0.5, and the default case gives (1, 0, 0.5).
        float h = ((hue % 360.0f) + 360.0f) % 360.0f / 60.0f;
        float x = 1.0f - Math.abs(h % 2.0f - 1.0f);
        switch ((int) h) {
            case 0: return new float[]{1.0f, x, 0.0f};
            case 1: return new float[]{x, 1.0f, 0.0f};
            case 2: return new float[]{0.0f, 1.0f, x};
            case 3: return new float[]{0.0f, x, 1.0f};
            case 4: return new float[]{x, 0.0f, 1.0f};
            default: return new float[]{1.0f, 0.0f, x};
        }
    }
}
