/*
 * Fight tests in the running emulator on Phone's corridor, with monsters placed east of the hero
 * at tile (5, 10).
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class FightTest extends Phone {

	@Test
	public void aMonsterWalksToTheHeroAndHitsIt() throws Exception {
		Hero hero = corridor();
		Monster rat = new Monster(0, 9, 10);
		screen.level.world.enemies.addElement(rat);
		waitFor(() -> hero.hp < 20);
		// The rat steps west from tile 9 until it stands next to the hero on tile 6. Its kind 0
		// damage of 2, less the hero's armor of 0, is the hit shown.
		assertEquals(6, rat.posX >> 6);
		assertTrue(rat.flipped);
		assertEquals(2, rat.state);
		assertEquals(2, hero.value);
	}

	@Test
	public void fireShootsAMonsterDeadForASkillPoint() throws Exception {
		Hero hero = corridor();
		hero.direction = 1;
		// beyond the rat's sight, so it stays where it is
		Monster rat = new Monster(0, 11, 10);
		screen.level.world.enemies.addElement(rat);
		key(FIRE);
		// A weapon 0 shot does 2 plus skillPoints / 4, which is 0 here, so the rat's 3 hp drop to
		// 1 and a second shot kills it.
		waitFor(() -> rat.hp < 3);
		assertEquals(2, rat.value);
		waitFor(() -> hero.pointer == null);
		key(FIRE);
		waitFor(() -> rat.state == 3);
		assertEquals(1, hero.skillPoints);
	}

	@Test
	public void keySevenStepsToTheNextUsableWeapon() throws Exception {
		Hero hero = corridor();
		hero.charge = 5;
		key('7');
		waitFor(() -> hero.weaponType == 2);
		key('7');
		waitFor(() -> hero.weaponType == 0);
	}

	@Test
	public void aPotionSavesTheHeroOnceThenItDies() throws Exception {
		Hero hero = corridor();
		hero.potions = 1;
		hero.killer = 3;
		hero.hp = 0;
		waitFor(() -> hero.hp == hero.maxHp);
		assertEquals(0, hero.potions);
		hero.hp = 0;
		waitFor(() -> screen.state == 7);
		assertEquals(3, screen.killerKind);
	}
}
