/**
 * Converts integers and decimal text to 16.16 fixed-point longs and back, and does arithmetic on
 * them. Shifting left by 16 scales an integer up, and shifting right drops the fraction. multiply
 * shifts the product back down, while divide shifts the dividend up before dividing. Sine and
 * cosine go through double and truncate the result.
 */
public final class FixedMath {

    // 16.16 fixed point numbers held in a long: 1.0 is 65536

    private FixedMath() {
    }

    /**
     * Parses a decimal such as "-0.5", "10" or "0.170352" (up to 6 decimals).
     */
    public static long parse(String text) {
        // The sign is stripped here and applied to the whole value at the end, so "-0.5" gives
        // -32768 rather than -0 plus a positive fraction.
        boolean negative = text.startsWith("-");
        if (negative) {
            text = text.substring(1);
        }
        int dot = text.indexOf('.');
        String whole = dot < 0 ? text : text.substring(0, dot);
        long value = whole.length() > 0 ? Long.parseLong(whole) << 16 : 0L;
        if (dot >= 0 && dot + 1 < text.length()) {
            String decimals = text.substring(dot + 1);
            if (decimals.length() > 6) {
                decimals = decimals.substring(0, 6);
            }
            long scale = 1L;
            for (int i = 0; i < decimals.length(); i++) {
                scale *= 10L;
            }
            // Adding half the scale rounds to the nearest unit: for "0.5", scale is 10 and (327680
            // + 5) / 10 gives 32768.
            value += ((Long.parseLong(decimals) << 16) + (scale >> 1)) / scale;
        }
        return negative ? -value : value;
    }

    public static long toFixed(long n) {
        return n << 16;
    }

    public static long fromInt(long n) {
        return n << 16;
    }

    public static long toInt(long f) {
        return f >> 16;
    }

    public static long multiply(long a, long b) {
        return (a * b) >> 16;
    }

    public static long divide(long a, long b) {
        return (a << 16) / b;
    }

    public static long sin(long radians) {
        return (long) (Math.sin(radians / 65536.0) * 65536.0);
    }

    public static long cos(long radians) {
        return (long) (Math.cos(radians / 65536.0) * 65536.0);
    }
}
