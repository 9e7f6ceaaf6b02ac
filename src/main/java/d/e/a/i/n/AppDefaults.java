package d.e.a.i.n;

public class AppDefaults {
    /**
     * On the brightness bar's scale, 0..100.
     */
    public static int defaultBrightness = 50;
    /**
     * The player's buffer in MiB; 0 keeps the player's own default.
     */
    public static int defaultBufferSize = 15;
}
