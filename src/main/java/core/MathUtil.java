package core;

/**
 * Integer trigonometry in whole degrees; CLDC has no floating-point trigonometry.
 */
public class MathUtil {
    /** sin(0..90 degrees) x 1024. */
    private static final short[] SIN = {
            0, 18, 36, 54, 71, 89, 107, 125, 143, 160, 178, 195, 213, 230, 248, 265, 282, 299, 316, 333,
            350, 367, 384, 400, 416, 433, 449, 465, 481, 496, 512, 527, 543, 558, 573, 587, 602, 616, 630, 644,
            658, 672, 685, 698, 711, 724, 737, 749, 761, 773, 784, 796, 807, 818, 828, 839, 849, 859, 868, 878,
            887, 896, 904, 912, 920, 928, 935, 943, 949, 956, 962, 968, 974, 979, 984, 989, 994, 998, 1002, 1005,
            1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024, 1024
    };

    private static int sin1024(int deg) {
        deg = (deg % 360 + 360) % 360;
        if (deg <= 90) return SIN[deg];
        if (deg <= 180) return SIN[180 - deg];
        if (deg <= 270) return -SIN[deg - 180];
        return -SIN[360 - deg];
    }

    /** r * cos(deg), truncated toward 0. */
    public static int scaledCos(int deg, int r) {
        return r * sin1024(deg + 90) / 1024;
    }

    /** r * sin(deg), truncated toward 0; positive is down on the screen. */
    public static int scaledSin(int deg, int r) {
        return r * sin1024(deg) / 1024;
    }

    /** Direction in degrees (0-359) from point 1 to point 2 in screen coordinates; 0 when equal. */
    public static int angleBetween(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        int adx = Math.abs(dx);
        int ady = Math.abs(dy);
        int a = 0;
        while (a < 90 && SIN[a] * adx < SIN[90 - a] * ady) {
            a++;
        }
        if (dx < 0) a = 180 - a;
        if (dy < 0) a = 360 - a;
        return a % 360;
    }
}
