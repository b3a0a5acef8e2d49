package clickguard;

import click.ClickTimer;

/** The shared last-tap time ({@code ClickTimeHolder.lastClickTime}); the field of {@link ClickTimer}. */
public class ClickTimeHolder extends ClickTimer {
}
