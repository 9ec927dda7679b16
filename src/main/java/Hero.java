/**
 * The hero: walks the level tile by tile, picks up items, fires the current weapon's shot and
 * drinks a potion when its hp runs out. Direction codes are 0 up, 1 right, 2 down, 3 left.
 */
public class Hero extends FloatingText {

	private static final int[] DX = { 0, 1, 0, -1 };
	private static final int[] DY = { -1, 0, 1, 0 };
	// the shot damage of weapons 0 to 2
	private static final int[] DAMAGE = { 2, 4, 8 };

	public Level level;
	public Updatable camera;
	public Drawable messages;
	public Projectile pointer;
	public int facing;
	public int animFrame;
	public int hp = 20;
	public int maxHp = 20;
	public int mana = 20;
	public int charge;
	public int power;
	public int speed;
	public int armor;
	public int skillPoints;
	public int weaponType;
	public int potions;
	public int scrolls;
	public int gold;
	public byte killer;
	public byte direction = 2;
	public boolean walking;
	// the tile the hero walks to, in quarter pixels
	public int targetX;
	public int targetY;
	public int attackFrames;
	public int clock;

	public Hero(Updatable camera, Drawable messages) {
		this.camera = camera;
		this.messages = messages;
	}

	public void setDirection(byte direction) {
		this.direction = direction;
		walking = true;
	}

	public void stopMoving() {
		walking = false;
	}

	public void tick() {
		World world = level.world;
		if (posX == targetX && posY == targetY && walking) {
			int x = (posX >> 6) + DX[direction];
			int y = (posY >> 6) + DY[direction];
			if (!world.solid(x, y)) {
				targetX = x << 6;
				targetY = y << 6;
			}
		}
		if (posX != targetX || posY != targetY) {
			int step = 16 + speed;
			posX = posX < targetX ? Math.min(posX + step, targetX) : Math.max(posX - step, targetX);
			posY = posY < targetY ? Math.min(posY + step, targetY) : Math.max(posY - step, targetY);
			if (posX == targetX && posY == targetY) {
				pickUp(world, posX >> 6, posY >> 6);
			}
		}
		if (pointer != null) {
			moveShot(world);
		}
		camera.updateCamera();
	}

	private void pickUp(World world, int x, int y) {
		int tile = world.tiles[x][y];
		switch (tile) {
			case 25:
				level.exited = true;
				return;
			case 19:
				gold += 10;
				break;
			case 26:
				potions++;
				break;
			case 27:
				scrolls++;
				break;
			case 28:
				power = Math.min(20, power + 5);
				break;
			case 29:
				charge = Math.min(20, charge + 5);
				break;
			case 30:
				speed = Math.min(20, speed + 4);
				break;
			case 31:
				armor = Math.min(20, armor + 2);
				break;
			case 32:
				maxHp += 5;
				hp += 5;
				break;
			default:
				return;
		}
		world.tiles[x][y] = (byte) world.floorTile;
		messages.showMessage(Sprites.getText(100 + tile), 15);
	}

	private void moveShot(World world) {
		pointer.posX += DX[pointer.direction] << 3;
		pointer.posY += DY[pointer.direction] << 3;
		int x = pointer.posX >> 4;
		int y = pointer.posY >> 4;
		if (world.solid(x, y)) {
			pointer = null;
			return;
		}
		Monster monster = world.monsterAt(x, y);
		if (monster != null) {
			int damage = DAMAGE[pointer.kind == 4 ? 2 : pointer.kind] + skillPoints / 4;
			monster.hp -= damage;
			monster.value = damage;
			monster.timer = 6;
			if (monster.hp <= 0) {
				monster.state = 4;
				// the skill bar is full at 18 points
				if (skillPoints < 18) {
					skillPoints++;
				}
			}
			pointer = null;
		}
	}

	public void animate() {
		if (attackFrames > 0) {
			facing = 3 + direction;
			animFrame = 4 - attackFrames--;
		} else {
			facing = 0;
			if (posX != targetX || posY != targetY) {
				animFrame = (animFrame + 1) & 3;
			}
		}
	}

	// Fires the current weapon when no shot is in flight and the hero has what it costs.
	public void attack() {
		if (pointer != null) {
			return;
		} else if (weaponType == 0 && mana >= 5) {
			mana -= 5;
		} else if (weaponType == 1 && power > 0) {
			power--;
		} else if (weaponType == 2 && charge > 0) {
			charge--;
		} else {
			return;
		}
		pointer = new Projectile();
		pointer.kind = weaponType == 2 ? 4 : weaponType;
		pointer.direction = direction;
		pointer.posX = (posX >> 2) + 8;
		pointer.posY = (posY >> 2) + 8;
		pointer.frameTimer = 2;
		attackFrames = 4;
	}

	// steps to the next weapon the hero can use: 0 always, 1 with power, 2 with charge
	public void cycleWeapon() {
		do {
			weaponType = (weaponType + 1) % 3;
		} while ((weaponType == 1 && power == 0) || (weaponType == 2 && charge == 0));
	}

	public void refresh() {
		if (++clock % 5 == 0 && mana < 20) {
			mana++;
		}
		if (hp <= 0) {
			if (potions > 0) {
				potions--;
				hp = maxHp;
			} else {
				// dead: the level ends
				level.exited = true;
			}
		}
	}
}
