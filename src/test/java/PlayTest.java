/*
 * Plays the game through the emulator with Phone's helpers: level generation, walking, pickups,
 * the automap, the pause menu and the step to the next depth.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class PlayTest extends Phone {

	@Test
	public void newGameGeneratesDepthOne() throws Exception {
		Hero hero = newGame();
		assertEquals(1, screen.level.depth);
		assertEquals("Ann", model.heroName);
		World world = screen.level.world;
		int exits = 0, floors = 0;
		for (int x = 0; x < 48; x++) {
			for (int y = 0; y < 48; y++) {
				// Bit 0x80 marks a tile as unseen, so it is masked off before the tile ids are
				// compared.
				exits += (world.tiles[x][y] & 0x7f) == 25 ? 1 : 0;
				floors += (world.tiles[x][y] & 0x7f) == world.floorTile ? 1 : 0;
			}
		}
		assertEquals(1, exits);
		assertTrue(floors > 50);
		assertEquals(world.floorTile, world.tiles[hero.posX >> 6][hero.posY >> 6] & 0x7f);
	}

	@Test
	public void arrowsWalkUntilReleasedOrAWall() throws Exception {
		Hero hero = corridor();
		hold(RIGHT, () -> hero.posX >> 6 >= 7);
		// After the key is released the hero still finishes the step to its target tile, so the
		// position is read only once it stands on that tile.
		waitFor(() -> !hero.walking && hero.posX == hero.targetX);
		int stopped = hero.posX;
		Thread.sleep(300);
		assertEquals(stopped, hero.posX);
		// Tile 13 holds 0x81, a solid void tile, so the walk ends at tile 12.
		hold(RIGHT, () -> hero.posX == 12 << 6);
		Thread.sleep(300);
		assertEquals(12 << 6, hero.posX);
		// the camera follows and the tiles around become seen
		assertTrue(12 - screen.cameraTileX < 6);
		// beginFrame clears the unseen bit within three tiles of the hero, so standing on tile 12
		// reveals tile 13.
		assertEquals(0, screen.level.world.tiles[13][10] & 0x80);
	}

	@Test
	public void walkingOntoAnItemPicksItUp() throws Exception {
		Hero hero = corridor();
		World world = screen.level.world;
		world.tiles[6][10] = 28;
		hold(RIGHT, () -> hero.power > 0);
		assertEquals(5, hero.power);
		assertEquals(world.floorTile, world.tiles[6][10]);
		// Tile 28 raises power by 5, and the message it shows is text 100 + 28.
		assertEquals(Sprites.getText(128), screen.pendingMessage);
	}

	@Test
	public void keyOneShowsTheAutomapAndAnyKeyGoesBack() throws Exception {
		newGame();
		waitFor(() -> screen.stateTicks > 2);
		key('1');
		waitFor(() -> screen.state == 6);
		key(FIRE);
		waitFor(() -> screen.state == 5);
	}

	@Test
	public void softKeyLeavesAndContinueGoesBack() throws Exception {
		Hero hero = corridor();
		hold(RIGHT, () -> hero.posX >> 6 >= 7);
		waitFor(() -> !hero.walking && hero.posX == hero.targetX);
		int x = hero.posX;
		Level level = screen.level;
		key(SOFT1);
		waitFor(() -> current() instanceof List);
		// While a game runs, Continue is item 1 of the menu.
		assertEquals(Sprites.getText(21), ((List) current()).getString(1));
		choose(1);
		waitFor(() -> screen.state == 5 && screen.stateTicks > 2);
		assertSame(level, screen.level);
		assertEquals(x, hero.posX);
	}

	@Test
	public void theExitLeadsToTheNextDepth() throws Exception {
		Hero hero = corridor();
		hero.gold = 30;
		hero.scrolls = 1;
		screen.level.world.tiles[6][10] = 25;
		hold(RIGHT, () -> model.depth == 2);
		waitFor(() -> screen.level != null && !screen.level.dirty);
		assertEquals(2, screen.level.depth);
		assertSame(hero, screen.level.hero);
		assertEquals(30, hero.gold);
		// the scroll was read and mapped the level
		assertEquals(0, hero.scrolls);
		// With a scroll, the new level is never marked unseen. The hero starts at a room centre
		// whose y is at least 4, so row 0 lies outside the three tiles it sees, and a clear bit
		// there shows that the scroll mapped the level.
		assertEquals(0, screen.level.world.tiles[hero.posX >> 6][0] & 0x80);
	}
}
