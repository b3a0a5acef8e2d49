package click;

/**
 * The shared last-tap time as the click listeners read and write it
 * ({@code ClickState.lastClickTime}); it is the same field as {@link ClickTimer#lastClickTime}.
 */
public class ClickState extends ClickTimer {
}
