package click;

/** The shared last-tap time ({@code ClickTime.lastClickTime}); the field of {@link ClickTimer}. */
public class ClickTime extends ClickTimer {
}
