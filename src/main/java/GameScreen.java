/*
 * Runs a full-screen canvas as a state machine that draws each screen of the game and turns key
 * presses into state changes or hero actions. A thread started by the constructor repaints about
 * every 100 ms. On each repaint, paint advances stateTicks and picks a screen by state: splash,
 * title, in-game view, automap, score entry, high-score list or a text screen. State 4 is never
 * painted; entering it loads sprites and calls model.finish(). setState resets the per-state tick
 * and blink counters, so each screen does its one-time loading on its first frame. updateCamera
 * and the key handlers share the level, camera and key fields with paint.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends FullCanvas implements Runnable, Updatable, Drawable {

	public static final boolean DEBUG = false;

	/**
	 * Tiles are drawn starting 4 px left of the screen edge, and entity positions subtract
	 * SCREEN_PAD (or add -PAD_OFFSET to the camera origin) to line up with that shift.
	 */
	public static final int SCREEN_PAD = 4;
	public static final int PAD_OFFSET = -4;
	/**
	 * The play view is 6 tiles of 16 px across and 8 down, and the monster visibility test uses
	 * these sizes as its extent.
	 */
	public static final int MAP_VIEW_WIDTH = 96;
	public static final int MAP_VIEW_HEIGHT = 128;
	public static final int COLOR_WHITE = 0x00ffffff;
	public static final int COLOR_HP_BACK = 0x00d90000;
	public static final int COLOR_HP_FILL = 0x00ff4040;
	public static final int COLOR_CHARGE_BORDER = 0x000000e9;
	public static final int COLOR_CHARGE_FILL = 0x003737ff;
	public static final int COLOR_LABEL_BACK = 0x00f0f000;
	public static final int COLOR_LABEL_FILL = 0x00fbfd75;
	public static final int COLOR_SKILL_BORDER = 0x0063f03f;
	public static final int COLOR_SKILL_FILL = 0x0091f079;
	
	public static final int MENU_NONE = 0;

	public static final int PANEL_X = 88;
	public static final int SELECT_NONE=0;
	public static final int SIDE_PANEL_X=PANEL_X+4;
	public static final int TITLE_Y=30;
	public static final int ROW_Y_A = 40;
	public static final int ROW_Y_B = 54;
	public static final int ROW_Y_C = 64;
	public static final int ROW_Y_D = 74;
	public static final int ROW_Y_E = 84;
	public static final int ROW_Y_F = 98;
	public static final int STAT_GAP = 8;
	
	public static final int SPRITE_CURSOR = 11;
	/**
	 * blinkPhase toggles between 0 and 1; on 1, animated tiles advance one frame and a selected
	 * high-score name is shown.
	 */
	public static final int BLINK_ON = 1;
	public static final int LIST_ROW_HEIGHT = 20;
	
	public static final int MAX_BUTTONS = 6;
	public static final int COUNT_X = 121;
	public static final int LIVES_Y = 112;
	public static final int SCROLLS_Y = 119;
	public static final int ACTION_NONE = 0;
	public static final int ACTION_LEFT = 2;
	public static final int ACTION_UP = 3;
	public static final int ACTION_RIGHT = 4;
	public static final int ACTION_DOWN = 5;
	public static final int ACTION_FIRE = 6;
	public static final int ACTION_MENU = 7;
	public static final int ACTION_BACK = 8;
	public static final int ACTION_HELP = 9;
	
	public GameModel model;
	public Level level;
	public Input input;
	
	public String pendingMessage;
	public int messageTicks;
	
	// Graphics
	public Font font;
	public int fontHeight;

	public int gameAction;
	public int lastKey;
	public int[] digitWidths;

	public int screenWidth, screenHeight;
	public Thread thread;

	public int state;
	public int previousState;
	/**
	 * setState sets this to -1 and paint increments it before drawing, so a state's first painted
	 * frame sees 0.
	 */
	public long stateTicks;
	public long frameCount;
	public long startTime = System.currentTimeMillis();

	public int blinkPhase;
	public int blinkCounter;
	/**
	 * Together with cameraTileX, this is the top-left tile of the 6x8 play window, set by
	 * updateCamera.
	 */
	public int cameraTileY;

	public int cameraTileX;
	public boolean paused;
	
	public byte[][] spriteData;
	
	// Automap colour per tile type; -1 takes the flashing highlight colour
	private static final int[] colors = {
		0x00ffffff, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00ffffff, 0x00ffffff,
		0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00ffffff, 0x00ffffff,
		0x00ffffff, 0x00ffffff, 0x00ffffff, 0x00ffffff, 0x00e0e000, 0x00e0e000, 0x00ffffff, 0x00ffffff,
		0x00ffffff, 0x00ffffff, -1,
		0x00e0e000, 0x00e0e000, 0x00e0e000, 0x00e0e000, 0x00e0e000, 0x00e0e000, 0x00e0e000, 0x00e0e000
		};
	private static final int COLOR_PANEL_WHITE = 0x00ffffff;
	private static final int COLOR_HERO = 0xff;
	private static final int COLOR_SELECT=0x0020ff20;
	private static final int COLOR_ENEMY=0x00ff0000;
	/**
	 * Tile types whose colors entry is -1 use this colour, which alternates between white and
	 * COLOR_SELECT. The hero dot is drawn only while flashColor equals COLOR_HERO.
	 */
	public int highlightColor=0;
	public int flashColor=0;
	/**
	 * Top-left corner of the automap, which draws the 48x48 tiles as 2 px dots, 96 px overall.
	 */
	public int mapOriginX;
	public int mapOriginY;
	
	public static final int ROW_NONE=0;
	public static final int HEADER_Y = 34;
	public static final int STATS_Y_A = 54;
	public static final int STATS_Y_B = 74;
	public static final int STATS_Y_C = 94;
	public static final int BAR_Y = 40;
	public static final int TEXT_GAP_A = 20;
	public static final int TEXT_GAP_B = 20;
	public static final int TEXT_GAP_C = 18;
	public static final int BAR_OFFSET_X = 35;	
	public static final int BAR_HEIGHT = 18;
	public static final int SMALL_GAP = 12;
	public static final int LINE_HEIGHT = 15;
	public static final int BAR_SHORT_Y = 69;
	public static final int LIST_LIMIT = 100;	
	public static final int BAR_LONG = 128;
	public static final int CURSOR_YOFFSET = 5;
	public static final int NAME_Y = 20;
	public String heroName;
	public byte killerKind;
	public byte heroLevel;
	public int gold;
	public boolean heroWon;
	public Roster saveData;
	/**
	 * First high-score row shown; it stays a multiple of 5 because it only moves in pages of five.
	 */
	public int listScroll=0;
	/**
	 * Row of the just-submitted score, which blinks; it is -1 when the list is opened from state
	 * 4.
	 */
	public int selectedIndex=-1;
	
	public GameScreen(GameModel model) {
		this.model = model;
		input = new KeyInput(this.model.config);
		digitWidths = new int[10];
		screenWidth = getWidth();
		screenHeight = getHeight();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		fontHeight = font.getHeight();
		// the automap is square, MAP_VIEW_WIDTH on each side
		mapOriginX=(getWidth()-MAP_VIEW_WIDTH)>>1;
		mapOriginY=(getHeight()-MAP_VIEW_WIDTH)>>1;		

		// Starting from state 0 makes setState call Midlet.setCurrent, which shows this canvas.
		state = 0;
		setState(2);
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Paints synchronously with repaint and serviceRepaints, then yields until 100 ms after the
	 * frame start. State 4 skips the paint but the loop keeps counting frames; setting thread to
	 * null ends it.
	 */
	public void run() {
		long startTime;
		frameCount = -1;
		while (thread != null) {
			startTime = System.currentTimeMillis();
			if (state != 4) {
				try {
					repaint();
					serviceRepaints();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			// one frame every 100 ms
			do {
				Thread.yield();
			} while (System.currentTimeMillis() < startTime + 100);

			frameCount++;
		}
	}
	
	public void setState(int state) {
		previousState = this.state;
		this.state = state;
		stateTicks = -1;
		blinkCounter = 0;
		blinkPhase = 0;
		if (state == 4) {
			Sprites.loadSpriteRange(0, 11);
			model.finish();
		} else if (previousState == 4 || previousState == 0) {
			Midlet.setCurrent(this);
		}
	}

	public void paint(Graphics g) {
		// Only paints driven by the frame thread do any work, so state and counters advance once
		// per frame.
		if (Thread.currentThread() != thread)
			return;

		stateTicks++;
		switch (state) {
			case 2: {
				// splash image
				if (stateTicks == 0) {
					Sprites.loadSprite(0);
				}
				Sprites.drawSprite(0, 0, g, (screenWidth - Sprites.spriteWidth(0, 0)) >> 1, (screenHeight - Sprites.spriteHeight(0, 0)) >> 1);
				// More than 20 ticks at 100 ms per frame is just over two seconds.
				if (stateTicks > 20) {
					setState(3);
				}
				break;
			}
			case 3: {
				// title image
				if (stateTicks == 0) {
					Sprites.unloadSprite(0);
					Sprites.unloadSprite(4);
					Sprites.unloadSprite(11);
					Sprites.unloadSprite(3);
					Sprites.loadSprite(1);
				}
				Sprites.drawSprite(1,0,g,0,0);
				if (stateTicks > 30) {
					setState(4);
				}
				break;
			}
			case 5: {
				// in game
				boolean nextFrame;
				// The first frame after state 4 only shows a text panel. If the level is already
				// exited, it shows panel 13 and returns to state 4; otherwise it shows panel 12
				// while the next frame loads sprites.
				if (stateTicks==0 && previousState==4) {
					if (level.exited) {
						drawTextPanel(g, 13);
						level.dispose();
						level = null;
						model.currentLevel = null;
						setState(4);
						break;	
					}
					drawTextPanel(g, 12);
					break;
				} 
				if (stateTicks == 1 && previousState == 4) {
					Sprites.loadSprite(7);
					Sprites.loadSprite(8);
					Sprites.loadSprite(9);
					Sprites.loadSprite(6);
					Sprites.loadSprite(4);
					// drawNumber relies on these cached widths, so sprite 7 must be loaded first.
					for (int i=0; i < 10; i++) {
						digitWidths[i] = Sprites.spriteWidth(7,i);
					}
				}
				
				if (level.dirty) {
					level.rebuildLevel();
				}
				level.hero.tick();
				level.hero.animate();
				level.world.beginFrame();
				byte tileData;
				// Six 16 px columns from x -4 span up to x 91; the side panel drawn later at x 88
				// covers the last 4 px.
				int tileX = PAD_OFFSET;
				int tileY = 0;
				for (int i=0; i < 8; i++) {
					for (int j=0; j < 6; j++) {
						nextFrame = false;
						boolean overFloor = false;
						tileData = level.world.tiles[cameraTileX+j][cameraTileY+i];
						int spriteId;
						// Bit 0x80 marks an unseen tile, which is drawn as tile 0 without
						// animation.
						if ((tileData & 0x80) != 0) {
							spriteId = 0;
						} else {
							// flag 0x20 animates with the blink phase, flag 0x10 draws over the base tile
							if ((Tiles.FLAGS[tileData] & 0x20) != 0 && blinkPhase == BLINK_ON) {
								nextFrame = true;
							}
							if ((Tiles.FLAGS[tileData] & 0x10) != 0) {
								overFloor = true;
								spriteId = level.world.floorTile;
							} else {
								spriteId = tileData;
								if (nextFrame) {
									spriteId++;
								}
							}
						}
						// Sprite 9 is a strip of 16 px tiles. Clipping to one cell and shifting
						// the strip left by spriteId*16 shows a single tile, e.g. spriteId 5 draws
						// the strip at tileX-80.
						g.setClip(tileX, tileY, 16, 16);
						Sprites.drawSprite(9, 0, g, tileX - (spriteId<<4), tileY);
						
						if (overFloor) {
							int t=tileData; if (nextFrame) { t++; }
							Sprites.drawSprite(9, 0, g, tileX - (t<<4), tileY);
						}	
						tileX += 16;
					}
					tileX = PAD_OFFSET;
					tileY += 16;
				}
				
				// Animated tiles switch frames every second game frame.
				if (++blinkCounter >= 2) {
					blinkCounter = 0;
					blinkPhase = 1 - blinkPhase;
				}
				
				// monster draw
				Vector enemies = level.world.enemies;
				// Positions are in quarter pixels, so >>2 gives pixels, and camX includes the 4 px
				// tile shift. For example, cameraTileX 3 gives camX 52, so a monster at pixel 100
				// is drawn at x 48.
				int camX = (cameraTileX<<4)-PAD_OFFSET;
				int camY= (cameraTileY<<4);
				for (int i=0; i < enemies.size(); i++) {
					Monster monster = (Monster) enemies.elementAt(i);
					// State 3 is never drawn, and state 4 only while its timer is positive. The
					// sprite row is the monster's state and the column is entry 9 of its
					// SPRITE_TABLE row; flipped monsters use column 22 minus that.
					if (monster.state != 3 && !(monster.state == 4 && monster.timer <= 0)) {
						int iX=monster.posX>>2;
						int iY=monster.posY>>2;
						if (iX >= (camX-16) && iX < (camX+MAP_VIEW_WIDTH) && iY >= (camY-16) && iY < (camY+MAP_VIEW_HEIGHT)) {
							g.setClip(iX-camX,iY-camY,16,16);
							if (monster.flipped) {
								Sprites.drawSpriteFlipped(11, 0, g, iX-camX-((22-Monster.SPRITE_TABLE[monster.kind][9]) << 4), iY-camY-(monster.state << 4));
							}
							else Sprites.drawSprite(11, 0, g, iX-camX-(Monster.SPRITE_TABLE[monster.kind][9] << 4), iY-camY-(monster.state << 4));
						}
					}
					// Floating numbers are drawn, and their timers counted down, for every
					// monster, including ones not drawn.
					drawFloatingText(g, monster);
				}
				Hero mainHero = level.hero;
				int iX = mainHero.posX >> 2;
				int iY = mainHero.posY >> 2;
				// Facing picks the sprite row and animFrame the column; rows 0 to 2 use the 16 px
				// frames of set 0.
				if (mainHero.facing < 3) {
					g.setClip(iX-camX, iY-camY, 16, 16);
					Sprites.drawSprite(10, 0, g, iX-camX-(mainHero.animFrame << 4), iY-camY-(mainHero.facing << 4));
				} else {
					// rows from 3 on use the 32x32 frames
					g.setClip(iX-camX-8, iY-camY-8, 32, 32);				
					// Shifting 8 px up and left centres the 32 px frame on the hero's 16 px cell.
					Sprites.drawSprite(10, 1, g, iX-camX-8 - (mainHero.animFrame << 5), iY-camY-8 - ((mainHero.facing - 3) << 5));
				}
				g.setClip(0,0,screenWidth, screenHeight);

				drawFloatingText(g, mainHero);

				// Hero stats and inventory
				if (mainHero.pointer != null) {
					drawPointer(mainHero.pointer, g);
				}
				Sprites.drawSprite(6, 0, g, PANEL_X, 0);
				// The HP bar is 20 px at full health: hp 15 of 60 gives 15*20/60 = 5 px. The other
				// bars use the stat value directly as their width.
				drawBar(g, 103, 31, mainHero.hp * 20 / mainHero.maxHp, 6, COLOR_HP_BACK, COLOR_HP_FILL);
				drawBar(g, 103, 55, mainHero.mana, 6, COLOR_LABEL_BACK, COLOR_LABEL_FILL);
				if (mainHero.charge > 0) {
					Sprites.drawSprite(6, 1, g, SIDE_PANEL_X, ROW_Y_A);
					drawBar(g, 103, 41, mainHero.charge, 6, COLOR_CHARGE_BORDER, COLOR_CHARGE_FILL);
				}
				if (mainHero.power > 0) {
					Sprites.drawSprite(6, 2, g, SIDE_PANEL_X, ROW_Y_C);
					drawBar(g, 103, 65, mainHero.power, 6, COLOR_LABEL_BACK, COLOR_LABEL_FILL);
				}
				if (mainHero.speed > 0) {
					Sprites.drawSprite(6, 3, g, SIDE_PANEL_X, ROW_Y_D);
					drawBar(g, 103, 75, mainHero.speed, 6, COLOR_LABEL_BACK, COLOR_LABEL_FILL);
				}
				if (mainHero.armor > 0) {
					Sprites.drawSprite(6, 4, g, SIDE_PANEL_X, ROW_Y_E);
					drawBar(g, 103, 85, mainHero.armor, 6, COLOR_LABEL_BACK, COLOR_LABEL_FILL);
				}		
				// Only skill points above 8 are shown, at two pixels each, so 12 points give an 8
				// px bar.
				if (mainHero.skillPoints > 8) {
					Sprites.drawSprite(6, 5, g, SIDE_PANEL_X, ROW_Y_F);
					drawBar(g, 103, 99, (mainHero.skillPoints - 8)<<1, 6, COLOR_SKILL_BORDER, COLOR_SKILL_FILL);
				}
				
				// Active hero weapon
				int selectY;
				// Weapon type 0 is marked at ROW_Y_B, type 1 at ROW_Y_C and any other type at
				// ROW_Y_A.
				if (mainHero.weaponType == 0) {
					selectY = ROW_Y_B;
				} else if (mainHero.weaponType == 1) {
					selectY = ROW_Y_C;
				} else {
					selectY = ROW_Y_A;
				}
				// Dark top and left edges with light bottom and right edges give the box a sunken
				// look.
				g.setColor(0x00444444);
				g.drawLine(91, selectY-1, 100, selectY-1);
				g.drawLine(91, selectY-1, 91, selectY + 8);
				g.setColor(0x00f0f0f0);
				g.drawLine(92, selectY + 8, 100, selectY + 8);
				g.drawLine(100, selectY, 100, selectY + 8);
				
				// Consumables counts
				drawNumber(g, mainHero.potions + 1, COUNT_X, LIVES_Y);
				drawNumber(g, mainHero.scrolls, COUNT_X, SCROLLS_Y);
				// Hero refresh and monster updates run after drawing, so their effects show from
				// the next frame.
				mainHero.refresh();
				level.world.updateMonsters();
				level.world.endFrame();
				// An exited level is disposed and removed from the model, so state 5 cannot be
				// drawn again until a new level is set.
				if (level.exited) {
					level.dispose();
					level = null;
					model.currentLevel = null;
					setState(4);
				} 
				break;
			}
			case 6: {
				// automap
				for (int row=0; row < 4; row++) {
					for (int col=0; col < 4; col++) {
						Sprites.drawSprite(4,0,g, col * 32, row * 32);
					}
				}

				for (int row=0; row < 48; row++) {
					for (int col=0; col < 48; col++) {
						byte tile = level.world.tiles[col][row];
						boolean unseen=false;
						// Unseen tiles become white and are skipped, so the background shows
						// through.
						if ((tile & 0x80) != 0) {
							tile &= ~0x80;
							unseen = true;
						}
					
						int pixelColor;
						if (unseen) {
							pixelColor = COLOR_WHITE;
						}
						else pixelColor = colors[tile];
						if (pixelColor == -1) {
							pixelColor = highlightColor;
						}
						if (pixelColor != COLOR_WHITE) {
							g.setColor(pixelColor);
							// drawRect with width and height 1 covers 2x2 pixels, which gives one
							// dot per tile.
							g.drawRect(
								mapOriginX+(col << 1), 
								mapOriginY+(row << 1),
								1,
								1
								);
						}
					} // for col
				} // for row
				// monster draw
				for (int i=0; i < level.world.enemies.size(); i++) {
					Monster monster = (Monster) level.world.enemies.elementAt(i);
					if (monster.state != 3 && monster.state != 4) {
						// >>6 converts quarter pixels to tiles (4 per pixel, 16 pixels per tile);
						// monsters on unseen tiles stay hidden.
						int monsterX=monster.posX >> 6;
						int monsterY=monster.posY >> 6;
						if ((level.world.tiles[monsterX][monsterY] & 0x80) == 0) {
							g.setColor(COLOR_ENEMY);
							g.drawRect(mapOriginX+(monsterX << 1), mapOriginY+(monsterY << 1), 1, 1);
						}
					}
				}

				// hero draw
				if (flashColor == COLOR_HERO) {
					g.setColor(COLOR_HERO);
					g.drawRect(
							mapOriginX+((((level.hero.posX >> 2) + 8) >> 4) << 1), 
							mapOriginY+((((level.hero.posY >> 2) + 8) >> 4) << 1), 
							1, 
							1
					);				
				}
				// flashColor flips every frame, so the hero dot blinks. highlightColor flips only
				// when flashColor returns to COLOR_HERO, which is every two frames.
				if (flashColor == COLOR_HERO) {
					flashColor = COLOR_WHITE;
				} else {
					flashColor = COLOR_HERO;
					if (highlightColor == COLOR_SELECT) {
						highlightColor = COLOR_WHITE;
					} else highlightColor = COLOR_SELECT;
				}
				break;
			}
			case 7: {
				// score entry
				if (stateTicks == 0) {
					Sprites.loadSpriteRange(6, 10);
					Sprites.loadSprite(2);
				}
				for (int row=0; row < 4; row++) {
					for (int col=0; col < 4; col++) {
						Sprites.drawSprite(4,0,g, col * 32, row * 32);
					}
				}
				int frame=0;
				if (heroWon) {
					frame=1;
				}
				Sprites.drawSprite(2,frame,g,20, 18);
				g.setColor(0x00000000);
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
				g.drawString(heroName, 40, 34, Graphics.BOTTOM | Graphics.LEFT);
				Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);				
				g.setFont(smallFont);
				if (heroWon) {
					g.drawString(Sprites.getText(148), 20, 54, Graphics.BOTTOM | Graphics.LEFT);
				} else {
					g.drawString(Sprites.getText(142)+heroLevel+Sprites.getText(143), 20, 54, Graphics.BOTTOM | Graphics.LEFT);
				}
				String fateText;
				if (heroWon) {
					fateText=Sprites.getText(149);
				} else  fateText=Sprites.getText(144) + Sprites.getText(93+killerKind) + Sprites.getText(145);
				int fateTextWidth = smallFont.stringWidth(fateText);
				g.drawString(fateText, 20, 74, Graphics.BOTTOM | Graphics.LEFT);
				// The killer's sprite sits 5 px after the fate text, and blinkPhase switches its
				// row.
				g.setClip(20 + fateTextWidth + 5, 58, 16, 16);
				Sprites.drawSprite(11, 0, g, 20 + fateTextWidth + 5 - (Monster.SPRITE_TABLE[killerKind][9] << 4), 58 - (blinkPhase << 4));
				g.setClip(0,0,getWidth(),getHeight());
				g.drawString(Sprites.getText(146)+gold+Sprites.getText(147), 20, 94, Graphics.BOTTOM | Graphics.LEFT);
				// Here and on the high-score list, the blink flips every third frame.
				if (++blinkCounter >= 3) {
					blinkCounter = 0;
					blinkPhase = 1 - blinkPhase;
				}		
				break;
			}
			case 8: {
				// high scores
				if (stateTicks==0) {
					drawTextPanel(g, 12);
					break;
				}
				// Integer division pages to the selected row: selectedIndex 7 gives listScroll 5,
				// and -1 gives 0 because Java division truncates toward zero.
				if (stateTicks==1) {
					if (previousState==4) {
						Sprites.loadSprite(2);
						Sprites.loadSprite(9);
						Sprites.loadSprite(4);
						selectedIndex=-1;
					}
					// five entries per page
					listScroll=(selectedIndex / 5)* 5;
					Sprites.loadSprite(3);
				}
				for (int row=0; row < 4; row++) {
					for (int col=0; col < 4; col++) {
						Sprites.drawSprite(4,0,g, col * 32, row * 32);
					}
				}
				Sprites.drawSprite(3, 0, g, 0, 0);
				
				g.setColor(0x00000000);
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				// At most five rows from listScroll are drawn, fewer on the last page, 18 px apart
				// from y 35.
				int k=Math.min(saveData.entryCount, listScroll+5);
				int j=35;
				int i=listScroll;
				while (i < k) {
					g.drawString(""+(i+1), 12, j-1, Graphics.TOP | Graphics.RIGHT);
					// The selected row's name is hidden on blink phase 0, so it flashes.
					if (selectedIndex != i || blinkPhase == BLINK_ON) {
						g.drawString(saveData.names[i], 15, j-1, Graphics.TOP | Graphics.LEFT);
					}
					byte killer = saveData.killerKinds[i];
					// A negative kind marks a winner and draws frame 1 of sprite 2, the score entry
					// screen's winner badge.
					if (killer >= 0) {
						g.setClip(69, j-8, 16, 16);
						Sprites.drawSprite(11,0,g, 69 - (Monster.SPRITE_TABLE[killer][9] << 4), j-(blinkPhase<<4)-8);
						g.setClip(0,0,getWidth(),getHeight());
					} else {
						Sprites.drawSprite(2,1,g,68,j-8);
					}
					g.drawString(""+saveData.scores[i], 100, j-1, Graphics.TOP | Graphics.RIGHT);
					g.drawString(""+saveData.golds[i], 128, j-1, Graphics.TOP | Graphics.RIGHT);
					j+=18;
					i++;
				}
				if (++blinkCounter >= 3) {
					blinkCounter = 0;
					blinkPhase = 1 - blinkPhase;
				}
				break;
			}
			case 9: {
				// text screen
				if (stateTicks == 0) {
					// Three lines of text stay for just over two seconds, or until a key is
					// pressed, before returning to state 4.
					Sprites.loadSpriteRange(6, 11);
				}
				for (int i=0; i < 4; i++) {
					for (int j=0; j < 4; j++) {
						Sprites.drawSprite(4,0,g, j * 32, i * 32);
					}
				}
				g.setFont(font);
				g.setColor(0x00000000);
				g.drawString(Sprites.getText(150), screenWidth>>1, 35, Graphics.TOP | Graphics.HCENTER);
				g.drawString(Sprites.getText(151), screenWidth>>1, 50, Graphics.TOP | Graphics.HCENTER);
				g.drawString(Sprites.getText(152), screenWidth>>1, 65, Graphics.TOP | Graphics.HCENTER);				
				if (stateTicks > 20) {
					setState(4);
				}
				break;
			}
			default:
				break;
		}
 
		// A showMessage text overlays any painted state for messageTicks frames, in a bordered
		// white box at the screen centre.
		if (messageTicks > 0) {
			int pWidth = font.stringWidth(pendingMessage);
			int x = (screenWidth - pWidth) >> 1;
			int y = (screenHeight - fontHeight) >> 1;
			g.setColor(COLOR_WHITE);
			g.fillRect(x - 1, y - 2, pWidth + 2, fontHeight + 3);
			g.setColor(0x00000000);
			g.drawRect(x - 2, y - 3, pWidth + 3, fontHeight + 4);
			g.setFont(font);
			g.drawString(pendingMessage, x, y, Graphics.TOP | Graphics.LEFT);
			messageTicks--;
		}
		
	}

	/**
	 * The badge frame depends on the value: frame 2 for 1, frame 3 up to 9, frame 4 up to 19, and
	 * frame 5 otherwise. The value ends 4 px inside the badge's right edge, and the timer counts
	 * painted frames.
	 */
	private void drawFloatingText(Graphics g, FloatingText entity) {
		if (entity.timer > 0) {
			int type;

			if (entity.value == 1) {
				type = 2;
			} else if (entity.value <= 9) {
				type = 3;
			} else if (entity.value <= 19) {
				type = 4;
			} else {
				type = 5;
			}

			int width=Sprites.spriteWidth(8,type);
			int fx=(entity.posX >> 2) + ((16 - width) >> 1) - (cameraTileX<<4) + 1 - SCREEN_PAD;
			int fy= (entity.posY >> 2) + ((16 - Sprites.spriteHeight(8,type)) >> 1) - (cameraTileY<<4);
			Sprites.drawSprite(8, type, g, fx,fy);
			drawNumber(g, entity.value, fx + width - 4, fy+3);
			entity.timer--;
		}
	}
	/**
	 * Pointer positions are used as plain pixels, without >>2. Kind 4 draws a 6 px black line
	 * whose direction 0 runs down, 1 left, 2 up and 3 right; other kinds draw a sprite-8 frame
	 * centred on the point.
	 */
	private void drawPointer(Projectile pointer, Graphics g) {
		int fx = pointer.posX-(cameraTileX<<4);
		int fy = pointer.posY-(cameraTileY<<4);
		int rx=-1;
		int ry=-1;

		if (pointer.kind == 4) {
			switch (pointer.direction) {
				case 0: rx=fx; ry=fy+(6-1); break;
				case 1: rx=fx-(6-1); ry=fy; break;
				case 2: rx=fx; ry=fy-(6-1); break;
				case 3: rx=fx+(6-1); ry=fy; break;
				default: break;
			}
			g.setColor(0);
			g.drawLine(fx-SCREEN_PAD, fy, rx-SCREEN_PAD,ry);			
		} else {
			Sprites.drawSprite(8, pointer.frame, g, (fx)-(SCREEN_PAD)-(Sprites.spriteWidth(8,0)>>1),fy-(Sprites.spriteHeight(8,0)>>1));
			// The frame alternates between 0 and 1 every two painted frames.
			pointer.frameTimer--;
			if (pointer.frameTimer <= 0) {
				pointer.frame = 1 - pointer.frame;
				pointer.frameTimer = 2;
			}
		}	
	}

	/**
	 * scale is the bar width in pixels. The fill is drawn only from width 3, leaving a 1 px border
	 * on each side, so width 5 fills 3 px.
	 */
	private final void drawBar(Graphics g, int x, int y, int scale, int height, int border, int fill) {
		Sprites.drawSprite(6, 6, g, x-1, y-1);
		g.setColor(border);
		g.drawRect(x, y, scale-1, height-1);
		if (scale >= 3) {
			g.setColor(fill);
			g.fillRect(x+1, y+1, scale-2, height-2);
		}
	}
	
	/**
	 * Sprite 5 is loaded and unloaded on every call, so the panel image is not kept between
	 * frames.
	 */
	private final void drawTextPanel(Graphics g, int text) {
		g.setColor(0x00000000);
		g.fillRect(0,0, screenWidth, screenHeight);
		Sprites.loadSprite(5);
		int sX=(screenWidth - Sprites.spriteWidth(5,0)) >> 1;
		int sY = (screenHeight - Sprites.spriteHeight(5,0)) >> 1;
		Sprites.drawSprite(5,0,g, sX,sY); // the panel centred on screen
		g.setFont(font);
		g.drawString(Sprites.getText(text), screenWidth>>1, sY+8, Graphics.TOP | Graphics.HCENTER);
		Sprites.unloadSprite(5);
	}

	/**
	 * Repeats are filtered only when state 5 was not entered from state 4, for example after
	 * returning from the automap.
	 */
	protected void keyPressed(int keyCode) {
		// ignore key repeats while playing
		if (lastKey == keyCode && state == 5 && previousState != 4) return;

		lastKey = keyCode;
		gameAction = getGameAction(keyCode);

		switch (state) {
			case 2:
				setState(3);
				break;
			case 3:
				setState(4);
				break;
			case 5: {
				// soft keys leave the game
				if (keyCode == -6 || keyCode == -7 || keyCode == -5) {
					setState(4);
					return;
				}
				// Game actions are checked first, so a key mapped to a game action never reaches
				// the KEY_NUM1 or KEY_NUM7 branches. Hero directions are 0 up, 1 right, 2 down and
				// 3 left.
				if (gameAction == LEFT) {
					level.hero.setDirection((byte) 3);
				}
				else if (gameAction == RIGHT) {
					level.hero.setDirection((byte) 1);
				}
				else if (gameAction == UP) {
					level.hero.setDirection((byte) 0);
				}
				else if (gameAction == DOWN) {
					level.hero.setDirection((byte) 2);
				}
				else if (gameAction == FIRE) {
					level.hero.attack();
				}
				else if (keyCode == KEY_NUM1) {
					setState(6);
				}
				else if (keyCode == KEY_NUM7) {
					level.hero.cycleWeapon();
				}
				break;
			}
			case 6:
				setState(5);
				break;
			case 7:
				// Keys do nothing during the first 31 frames of this screen.
				if (stateTicks > 30) {
					byte killer=killerKind;
					if (heroWon) {
						// Kind -1 marks a winner, which the list draws with the winner badge.
						killer = -1;
					}
					try {
						saveData = new Roster();
						// A returned row at or beyond MAX_ROWS skips the list, and so does a
						// storage failure.
						selectedIndex = saveData.submit(heroName, killer, heroLevel, gold);
						if (selectedIndex < Roster.MAX_ROWS) {
							setState(8);
						} else {
							setState(4);
						}
						
					} catch (IOException e) {
						setState(4);
					}
				}
				break;
			case 8:
				// -2 and -1 are the down and up arrow keys
				if (keyCode == -2 || keyCode == KEY_NUM8) { 
					// Paging down is undone when the new page would start past the last entry.
					listScroll += 5;
					if (listScroll >= saveData.entryCount) {
						listScroll -= 5;
					}
				} else if (keyCode == -1 || keyCode == KEY_NUM2) {
					listScroll -= 5;
					if (listScroll < 0) { listScroll = 0; }
				} else if (previousState==7) {
					setState(3);
				} else {
					setState(4);
				}
				break; 
			case 9:
				setState(4);
				break; 
			default:
				break;
		}
	}

	protected void keyReleased(int keyCode) {
		// Releasing a direction stops the hero, and clearing lastKey lets the same key be pressed
		// again.
		if (state == 5) {
			int keyEvent = getGameAction(keyCode);
			if (keyEvent == LEFT || keyEvent == RIGHT || 
				keyEvent == UP || keyEvent == DOWN) {
					level.hero.stopMoving();
				}
		}
		gameAction = 0;
		lastKey = 0;
	}

	public void showMessage(String text, int ticks) {
		pendingMessage = text;
		messageTicks = ticks;
	}

	/**
	 * The camera moves only when the hero nears an edge: top puts the hero's tile on row 5, bottom
	 * on row 2, left on column 3 and right on column 2. For example, with camera row 1 and hero y
	 * 120: 104+16 > 114, so the row becomes 7-2 = 5.
	 */
	public void updateCamera() {
		int pixelX = level.hero.posX >> 2;
		int pixelY = level.hero.posY >> 2;
		int heroX = pixelX - (cameraTileX << 4);
		int heroY = pixelY - (cameraTileY << 4);
		if (heroY <= 14) {
			cameraTileY = (pixelY >> 4) - 8 + 1 + 2;
		}
		else if ((heroY + 16) > 114) {
			cameraTileY = (pixelY >> 4) - 2;
		}
		if (heroX <= 14) {
			cameraTileX = (pixelX >> 4) - 6 + 1 + 2;
		}
		if ((heroX + 16) > 82) {
			cameraTileX = (pixelX >> 4) - 2;
		}
		// Keep camera within map bounds
		if (cameraTileX < 0) {
			cameraTileX = 0;
		}
		// The limits 42 and 40 keep a full 6x8 window inside the 48x48 map.
		if (cameraTileX > 42) {
			cameraTileX = 42;
		}
		if (cameraTileY < 0) {
			cameraTileY = 0;
		}
		if (cameraTileY > 40) {
			cameraTileY = 40;
		}
	}
	
	// draws the number right-aligned, ending at x
	private final void drawNumber(Graphics g, int num, int x, int y) {
		int remainder = num;
		// Digits are drawn right to left with 1 px gaps, and do-while makes 0 draw one digit. For
		// example, 305 draws 5 ending at x, then 0, then 3.
		do {
			int digit = remainder % 10;
			int width = digitWidths[digit];
			Sprites.drawSprite(7, digit, g, x - width + 1, y);
			x = x - width - 1;
			remainder /= 10;
		} while (remainder > 0);
	}
}
