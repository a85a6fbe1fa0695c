/**
 * Built once by GameManager.init; it holds nothing of its own, since the settings live in
 * GameManager and its record stores.
 */
public final class Settings {
}
