package events;

/**
 * Posted when ThemeManager deleted a theme file.
 */
public class ThemeDeletedEvent {
}
