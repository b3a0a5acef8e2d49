package click;

/** The shared last-tap time ({@code ClickTimestamp.lastClickTime}); the field of {@link ClickTimer}. */
public class ClickTimestamp extends ClickTimer {
}
