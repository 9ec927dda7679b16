/**
 * The game's input. Nothing calls through it: GameScreen handles its keys itself.
 */
public interface Input {
}
