/*
 * Scores an RGB color's brightness as an integer weighted sum and treats scores above 200 as
 * light.
 */
package color;

public class ColorUtils {
    public static boolean isLightColor(int color) {
        return calculateBrightness(color) > 200;
    }

    public static int calculateBrightness(int color) {
        // The masks drop the alpha byte, so only the low 24 bits count.
        int R = (color & 0xff0000) >> 16;
        int G = (color & 0x00ff00) >> 8;
        int B = (color & 0x0000ff);

        // 计算亮度值
        int brightness = (R * 38 + G * 75 + B * 15) >> 7;
        return brightness;
    }

}
