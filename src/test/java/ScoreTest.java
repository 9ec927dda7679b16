/*
 * These tests check the end-of-run screen, the high-score pages and the saved roster together.
 * Each test seeds saved rows through fill, drives the game with the Phone helpers, and then reads
 * a fresh Roster to see what was stored.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class ScoreTest extends Phone {

	/**
	 * Nothing is returned, because a later new Roster() reads back the rows submitted here.
	 */
	private static void fill(int rows, int score) throws Exception {
		Roster roster = new Roster();
		for (int i = 0; i < rows; i++) {
			roster.submit("Bob", (byte) 0, score, 0);
		}
	}

	@Test
	public void leavingTheLastDepthAliveIsAWin() throws Exception {
		Hero hero = corridor();
		model.depth = 8;
		screen.level.world.tiles[6][10] = 25;
		hold(RIGHT, () -> screen.state == 7);
		assertTrue(screen.heroWon);
		assertEquals(8, screen.heroLevel);
		waitFor(() -> screen.stateTicks > 31);
		key(FIRE);
		waitFor(() -> screen.state == 8);
		// No rows were seeded, so the winning entry sits in row 0, with -1 as its killer kind.
		assertEquals(-1, screen.saveData.killerKinds[0]);
	}

	@Test
	public void afterThreeSecondsAKeySavesTheEntryAndOpensItsPage() throws Exception {
		// Six rows scoring 5 outrank the new entry, so it lands at index 6.
		fill(6, 5);
		Hero hero = corridor();
		hero.gold = 40;
		hero.killer = 2;
		hero.hp = 0;
		waitFor(() -> screen.state == 7);
		key(FIRE);
		// This FIRE comes before stateTicks passes 31, so it is ignored and the state stays 7.
		assertEquals(7, screen.state);
		waitFor(() -> screen.stateTicks > 31);
		key(FIRE);
		waitFor(() -> screen.state == 8 && screen.stateTicks > 1);
		assertEquals(6, screen.selectedIndex);
		// Index 6 falls on the page that starts at row 5.
		assertEquals(5, screen.listScroll);
		Roster saved = new Roster();
		assertEquals("Ann", saved.names[6]);
		assertEquals(2, saved.killerKinds[6]);
		assertEquals(1, saved.scores[6]);
		assertEquals(40, saved.golds[6]);
	}

	@Test
	public void anEntryOffTheTableGoesBackToTheMenu() throws Exception {
		// Twenty rows fill the table, so the new entry ranks 20 and no page opens for it.
		fill(20, 5);
		corridor().hp = 0;
		waitFor(() -> screen.state == 7 && screen.stateTicks > 31);
		key(FIRE);
		waitFor(() -> current() instanceof List);
	}

	@Test
	public void highScoresTurnPagesWithinTheTable() throws Exception {
		fill(7, 5);
		menu();
		choose(1);
		waitFor(() -> screen.state == 8 && screen.stateTicks > 1);
		key(DOWN);
		// Seven rows give pages at 0 and 5, so '8' cannot go past 5.
		assertEquals(5, screen.listScroll);
		key('8');
		assertEquals(5, screen.listScroll);
		key('2');
		key(UP);
		assertEquals(0, screen.listScroll);
		key(FIRE);
		waitFor(() -> current() instanceof List);
	}

	@Test
	public void theRosterKeepsTwentyRowsByScore() throws Exception {
		Roster roster = new Roster();
		assertEquals(0, roster.submit("A", (byte) 0, 3, 0));
		assertEquals(0, roster.submit("B", (byte) 1, 5, 0));
		// below an equal score
		assertEquals(2, roster.submit("C", (byte) 2, 3, 0));
		for (int i = 0; i < 17; i++) {
			roster.submit("D", (byte) 0, 4, 0);
		}
		assertEquals(20, roster.entryCount);
		assertEquals(20, roster.submit("E", (byte) 0, 3, 0));
		// C falls off
		assertEquals(18, roster.submit("F", (byte) 3, 4, 7));
		Roster saved = new Roster();
		assertEquals(20, saved.entryCount);
		assertEquals("B", saved.names[0]);
		assertEquals("F", saved.names[18]);
		assertEquals(3, saved.killerKinds[18]);
		assertEquals(7, saved.golds[18]);
		assertEquals("A", saved.names[19]);
	}
}
