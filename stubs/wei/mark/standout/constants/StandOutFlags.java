package wei.mark.standout.constants;

/**
 * Stand-in for the StandOut floating-window library's window flags (the library is not served on
 * Maven Central; this is a small replacement written from the app's calls). A service returns a
 * combination of these from StandOutWindow.getFlags(int). The bits sit above the WindowManager
 * flag range: any lower bits in the returned value are passed on unchanged as
 * WindowManager.LayoutParams flags when the window is laid out.
 */
public final class StandOutFlags {

    /** Dragging the window body moves the window. */
    public static final int FLAG_BODY_MOVE_ENABLE = 1 << 24;

    /** The window never takes key focus (WindowManager FLAG_NOT_FOCUSABLE). */
    public static final int FLAG_WINDOW_FOCUSABLE_DISABLE = 1 << 25;

    /** A moved window is kept inside the screen edges. */
    public static final int FLAG_WINDOW_EDGE_LIMITS_ENABLE = 1 << 26;

    /** Mask of the StandOut bits; the rest are WindowManager flags. */
    public static final int STANDOUT_FLAGS_MASK = FLAG_BODY_MOVE_ENABLE | FLAG_WINDOW_FOCUSABLE_DISABLE | FLAG_WINDOW_EDGE_LIMITS_ENABLE;

    private StandOutFlags() {
    }
}
