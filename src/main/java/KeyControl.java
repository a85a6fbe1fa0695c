/**
 * Type of GameScreen's three soft-key fields, which nothing reads or assigns.
 */
public final class KeyControl {
}
