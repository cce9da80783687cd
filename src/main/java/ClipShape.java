/**
 * A drawing mask made by the toolkit (Canvas3.createSpanSet): sprites, lines and glyphs drawn
 * through it keep only the pixels that fall inside its rows.
 */
abstract class ClipShape {
}
