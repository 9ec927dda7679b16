/*
 * These tests check the start-up path from state 2 to state 3 to the menu, the help screen timing
 * out to the menu, and Exit ending the loop thread.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest extends Phone {

	@Test
	public void splashThenTitleThenMenu() throws Exception {
		assertEquals(2, screen.state);
		key(FIRE);
		waitFor(() -> screen.state == 3);
		key(FIRE);
		waitFor(() -> current() instanceof List);
		List menu = (List) current();
		// no Continue without a game
		assertEquals(4, menu.size());
		assertEquals(Sprites.getText(22), menu.getString(1));
	}

	@Test
	public void helpShowsForTwoSecondsThenTheMenu() throws Exception {
		menu();
		choose(2);
		waitFor(() -> current() == screen && screen.state == 9);
		long shown = System.currentTimeMillis();
		waitFor(() -> current() instanceof List);
		// This allows slack below two seconds for polling delays.
		assertTrue(System.currentTimeMillis() - shown >= 1500);
		assertNotNull(Sprites.getText(152));
	}

	@Test
	public void exitEndsTheProgram() throws Exception {
		Thread loop = screen.thread;
		menu();
		choose(3);
		// The join is bounded, so a loop that never stops fails the test instead of hanging it.
		loop.join(2000);
		assertFalse(loop.isAlive());
		assertNotSame(Midlet.instance, MIDletBridge.getCurrentMIDlet());
	}
}
