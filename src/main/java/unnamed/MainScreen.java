/*
 * Runs the front-end screen as a set of Menu objects, exactly one of which, currentMenu, receives
 * key, tick and paint calls at a time. A key press reaches that menu first and then handleKey,
 * which turns confirm keys into handleItemSelect calls keyed by menu id and focused row, and turns
 * the -7 key into back navigation. handleItemSelect and the refresh helpers swap currentMenu,
 * rebuild the level screens from the static currentLevel and maxLevel, and flip the shared
 * Settings flags, saving each change through Storage. Entering the game either happens at once
 * through display.changeState or is deferred by setting switchToGame, which update consumes on its
 * next tick.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import root.PetMIDlet;

/**
 * Menu-driven front screen. Every sub-screen is a Menu, and currentMenu decides which one receives
 * keys, updates and painting. The fields stay null until setData first runs initMenus.
 */
public final class MainScreen extends BaseScreen {
	/**
	 * Menu that receives input, ticks and painting. keyPressed, keyReleased and handleKey check it
	 * for null, but prepareFrame, paint and update dereference it directly, so they must only run
	 * after setData.
	 */
	private Menu currentMenu;
	private Menu mainMenu;
	private Menu tutorialMenu;
	private Menu optionsMenu;
	private Menu scoreMenu;
	private Menu aboutMenu;
	private Menu controlsMenu;
	private Menu infoMenu;
	private Menu helpMenu;
	private Menu gameOverMenu;
	private Menu winMenu;
	private Menu loadingMenu;
	private Menu hintMenu;
	private Menu modeMenu;
	private Menu resetMenu;
	private Menu playMenu;
	private Menu replayMenu;
	private Menu exitMenu;
	private Menu nextMenu;
	private Menu levelMenu;
	private Menu levelDetailMenu;
	private Menu endingMenu;
	private Menu creditsMenu;

	/**
	 * Row handles returned by mainMenu.addItem and compared against focusedId in handleItemSelect.
	 */
	private int startItem;
	private int modeItem;
	private int optionsItem;
	private int helpItem;
	private int infoItem;
	private int exitItem;

	/**
	 * Options handles serve both as ids for handleItemSelect and as getControl indices when the
	 * labels are rewritten.
	 */
	private int musicItem;
	private int moreGamesItem;
	private int soundItem;
	private int vibrationItem;
	private int hintsItem;

	/**
	 * playItem belongs to the main menu. The other three are reassigned every time
	 * refreshLevelMenu rebuilds the level menu.
	 */
	private int playItem;
	private int detailItem;
	private int nextLevelItem;
	private int prevLevelItem;

	private PetMIDlet midlet;
	private int continueItem;
	private int backItem;

	/**
	 * Base row height for every menu layout, derived from the font height in initMenus.
	 */
	public int itemSpacing;

	public int baseY = 0;

	/**
	 * Static state read across screens: gameStarted enables main entry 0, needsRefresh and
	 * showEnding pick the menu on the next setData, maxLevel is the highest unlocked level and
	 * currentLevel is the one shown.
	 */
	public static boolean gameStarted = false;
	public static boolean needsRefresh = false;
	public static boolean showEnding = false;
	public static int maxLevel = 0;
	public static int currentLevel = 0;

	public static Image selectedButtonImage;
	public static Image arrowDownImage;


	public MainScreen(String name, Display display, PetMIDlet midlet) {
		super(name, display);
		this.midlet = midlet;
	}

	private void initMenus() {
		// If measureHeight(1) returns 20, itemSpacing is 17, so the rows below become 68, 85 and
		// then thirteen rows of 19.
		itemSpacing = (FontRenderer.getInstance().measureHeight(1) - 3);

		// Both layout arrays end with a -1 entry and are shared by every menu created below.
		int columns[] = {0, 0, -1};
		int rows[] = {itemSpacing * 4, itemSpacing * 5,
		                 itemSpacing + 2, itemSpacing + 2, itemSpacing + 2,
		                 itemSpacing + 2, itemSpacing + 2, itemSpacing + 2,
		                 itemSpacing + 2, itemSpacing + 2, itemSpacing + 2,
		                 itemSpacing + 2, itemSpacing + 2, itemSpacing + 2,
		                 itemSpacing + 2, -1};

		// Item handles are the indices returned by addItem. handleItemSelect compares
		// focusedId against them, so the order of the addItem calls defines what each row
		// does.
		mainMenu = Menu.create(7, rows, columns, 240, 320, (byte)1, (byte)0);
		startItem = mainMenu.addItem(4, 0, 2, 1, null, Messages.startLabel);
		playItem = mainMenu.addItem(4, 1, 4, 1, null, Messages.playLabel);
		modeItem = mainMenu.addItem(4, 2, 6, 1, null, Messages.modeLabel);
		optionsItem = mainMenu.addItem(4, 3, 8, 1, null, Messages.optionsLabel);
		helpItem = mainMenu.addItem(4, 4, 10, 1, null, Messages.helpLabel);
		infoItem = mainMenu.addItem(4, 5, 12, 1, null, Messages.infoLabel);
		exitItem = mainMenu.addItem(4, 6, 14, 1, null, Messages.exitLabel);

		// Labels are built from the current Settings so they match from the start;
		// refreshOptionLabels rewrites them on each later entry.
		optionsMenu = Menu.create(4, rows, columns, 240, 320, (byte)1, (byte)0);
		if (Settings.soundOn) {
			soundItem = optionsMenu.addItem(4, 0, 5, 1, null, new StringBuffer().append(Messages.soundLabel).append(" ").append(Messages.onText));
		} else {
			soundItem = optionsMenu.addItem(4, 0, 5, 1, null, new StringBuffer().append(Messages.soundLabel).append(" ").append(Messages.offText));
		}
		if (Settings.vibrationOn) {
			vibrationItem = optionsMenu.addItem(4, 1, 7, 1, null, new StringBuffer().append(Messages.vibrationLabel).append(" ").append(Messages.onText));
		} else {
			vibrationItem = optionsMenu.addItem(4, 1, 7, 1, null, new StringBuffer().append(Messages.vibrationLabel).append(" ").append(Messages.offText));
		}
		if (Settings.hintsOn) {
			hintsItem = optionsMenu.addItem(4, 2, 9, 1, null, new StringBuffer().append(Messages.hintsLabel).append(" ").append(Messages.hintsOnText));
		} else {
			hintsItem = optionsMenu.addItem(4, 2, 9, 1, null, new StringBuffer().append(Messages.hintsLabel).append(" ").append(Messages.hintsOffText));
		}
		musicItem = optionsMenu.addItem(4, 3, 11, 1, null, new StringBuffer().append(Messages.musicLabel).append(" ").append(Settings.musicOn ? Messages.onText : Messages.offText));

		// Control 0 (continue) is enabled or disabled from maxLevel each time this menu is opened,
		// in handleItemSelect and in handleKey.
		modeMenu = Menu.create(2, rows, columns, 240, 320, (byte)1, (byte)0);
		continueItem = modeMenu.addItem(4, 0, 6, 1, null, Messages.continueLabel);
		backItem = modeMenu.addItem(4, 1, 8, 1, null, Messages.backLabel);

		levelMenu = Menu.create(rows, columns, 240, 320, (byte)1, (byte)0, 4);
		// refreshLevelMenu and refreshLevelDetail also set currentMenu, so after initMenus it
		// points at levelDetailMenu until setData overwrites it in every branch.
		refreshLevelMenu();

		levelDetailMenu = Menu.create(rows, columns, 240, 320, (byte)1, (byte)0, 1);
		refreshLevelDetail();

		playMenu = Menu.create(1, rows, columns, 240, 320, (byte)1, (byte)0);
		playMenu.addLabel(192, 256, -1, 5, 1, 10, 10, Messages.musicLabel, 0);

		helpMenu = Menu.create(1, rows, columns, 240, 320, (byte)1, (byte)0);
		// baseY shifts the label row; with its initial 0 the text sits in row 2.
		helpMenu.addLabel(192, 160, -1, baseY + 2, 1, 10, 10, Messages.helpText, 0);

		nextMenu = Menu.create(1, rows, columns, 240, 320, (byte)1, (byte)0);
		nextMenu.addLabel(192, 160, -1, 8, 1, 10, 10, Messages.nextTitle, 0);

		resetMenu = Menu.create(1, rows, columns, 240, 320, (byte)1, (byte)0);
		resetMenu.addLabel(192, 160, -1, 5, 1, 10, 10, Messages.resetTitle, 0);

		endingMenu = Menu.create(1, rows, columns, 240, 320, (byte)1, (byte)0);
		endingMenu.addLabel(192, 160, -1, baseY + 2, 1, 10, 10, Messages.endingText, 0);

		creditsMenu = Menu.create(1, rows, columns, 240, 320, (byte)1, (byte)0);
		creditsMenu.addLabel(192, 160, -1, 5, 1, 10, 10, Messages.creditsTitle, 0);

		// Left empty; its label is rebuilt each time the info item is selected.
		infoMenu = Menu.create(rows, columns, 240, 320, (byte)1, (byte)0, 1);

		gameOverMenu = Menu.create(1, rows, columns, 240, 320, (byte)1, (byte)0);
	}

	/**
	 * Dispatches a confirm press. The menu's id picks the branch and the selected row index picks
	 * the action. moreGamesItem is never assigned here, so it keeps the value 0 and matches
	 * whatever row 0 is in its menu.
	 */
	private void handleItemSelect(int menuId, int itemId) {
		// Menus are matched by id, so the same row index means different actions in different
		// menus.
		if (menuId == mainMenu.id) {
			if (itemId == startItem) {
				// Start acts only after a game has begun, which matches setData enabling entry 0
				// only then.
				if (gameStarted) {
					Settings.stopMusic();
					this.display.changeState("Game");
				}
			} else if (itemId == modeItem) {
				// With maxLevel 0 there is no progress to continue, so control 0 of the mode menu
				// is disabled.
				if (maxLevel > 0) {
					modeMenu.getControl(0).enabled = true;
				} else {
					modeMenu.getControl(0).enabled = false;
				}
				currentMenu = modeMenu;
			} else if (itemId == optionsItem) {
				refreshOptionLabels();
				currentMenu = optionsMenu;
			} else if (itemId == helpItem) {
				currentMenu = helpMenu;
			} else if (itemId == playItem) {
				// Only maxLevel == 8 starts the game from here. The actual screen change is
				// deferred to update through switchToGame.
				if (maxLevel == 8) {
					this.display.resetRequested = true;
					currentMenu = nextMenu;
					switchToGame = true;
					gameStarted = true;
					currentLevel = -1;
				} else {
					currentMenu = creditsMenu;
				}
			} else if (itemId == infoItem) {
				// Rebuilt on each open so the text reflects PetMIDlet.version and
				// Messages.buildInfo at that moment.
				infoMenu.clear();
				Messages.infoText = new StringBuffer("kommah4e 3d \nb.").append(PetMIDlet.version).append("\n").append(Messages.buildInfo.toString());
				infoMenu.addLabel(192, 160, -1, baseY + 2, 1, 10, 10, Messages.infoText, 0);
				currentMenu = infoMenu;
			} else if (itemId == moreGamesItem) {
				this.display.changeState("MoreGamesMenu");
			} else if (itemId == exitItem) {
				// Exit stops music and releases the font renderer before destroyApp(false).
				Settings.stopMusic();
				FontRenderer.getInstance();
				FontRenderer.release();
				midlet.destroyApp(false);
			}
		} else if (menuId == modeMenu.id) {
			// With saved progress, back goes to the reset confirmation; with none, it goes
			// straight to the level list.
			if (itemId == backItem) {
				if (maxLevel > 0) {
					currentMenu = resetMenu;
				} else {
					currentMenu = levelMenu;
				}
			} else if (itemId == continueItem) {
				// Continue jumps to the highest unlocked level; refreshLevelMenu then shows it.
				if (maxLevel > 0) {
					currentLevel = maxLevel;
					refreshLevelMenu();
					currentMenu = levelMenu;
				}
			}
		} else if (menuId == levelMenu.id) {
			if (itemId == nextLevelItem) {
				// Example: currentLevel 2 and maxLevel 3 steps to 3, after which the rebuilt menu
				// disables next.
				if (maxLevel > currentLevel) {
					currentLevel++;
					refreshLevelMenu();
				}
			} else if (itemId == prevLevelItem) {
				if (currentLevel > 0) {
					currentLevel--;
					refreshLevelMenu();
				}
			} else if (itemId == detailItem) {
				// refreshLevelDetail also makes the detail screen current.
				refreshLevelDetail();
			}
		} else if (menuId == optionsMenu.id) {
			if (itemId == musicItem) {
				toggleMusic();
			} else if (itemId == soundItem) {
				toggleSoundEffects();
			} else if (itemId == vibrationItem) {
				toggleVibration();
			} else if (itemId == hintsItem) {
				toggleHints();
			}
		} else if (menuId == playMenu.id) {
			// selecting on this screen does nothing
		} else if (menuId == resetMenu.id) {
			// Any confirm on the reset screen wipes progress, and refreshLevelMenu then shows
			// level 0 with next and previous both disabled.
			currentLevel = 0;
			maxLevel = 0;
			refreshLevelMenu();
		} else if (menuId == levelDetailMenu.id) {
			// Confirming on the detail screen starts the game; the screen change waits for update
			// through switchToGame.
			gameStarted = true;
			Settings.stopMusic();
			this.display.resetRequested = true;
			currentMenu = nextMenu;
			switchToGame = true;
		} else if (menuId == endingMenu.id) {
			currentMenu = mainMenu;
		}
	}

	private void refreshLevelMenu() {
		// Levels 0 to 8 each pick a title; any other value leaves the previous currentLevelTitle
		// in place.
		switch (currentLevel) {
			case 0: {
				Messages.currentLevelTitle = Messages.levelTitle0;
			} break;

			case 1: {
				Messages.currentLevelTitle = Messages.levelTitle1;
			} break;

			case 2: {
				Messages.currentLevelTitle = Messages.levelTitle2;
			} break;

			case 3: {
				Messages.currentLevelTitle = Messages.levelTitle3;
			} break;

			case 4: {
				Messages.currentLevelTitle = Messages.levelTitle4;
			} break;

			case 5: {
				Messages.currentLevelTitle = Messages.levelTitle5;
			} break;

			case 6: {
				Messages.currentLevelTitle = Messages.levelTitle6;
			} break;

			case 7: {
				Messages.currentLevelTitle = Messages.levelTitle7;
			} break;

			case 8: {
				Messages.currentLevelTitle = Messages.levelTitle8;
			} break;

			default:
				break;
		}

		// Cleared and rebuilt so labels and enabled states match currentLevel; the item handles
		// are reassigned below.
		levelMenu.clear();

		levelMenu.addLabel(216, 256, -1, baseY + 4, 1, 10, 10, Messages.currentLevelTitle, 0);

		// The label is entry 0, so these items sit at entries 1..3. That is why getControl(2) and
		// getControl(3) below refer to next and previous.
		detailItem = levelMenu.addItem(4, 0, 8, 1, null, Messages.detailLabel);
		nextLevelItem = levelMenu.addItem(4, 1, 10, 1, null, Messages.nextLevelLabel);
		prevLevelItem = levelMenu.addItem(4, 2, 12, 1, null, Messages.prevLevelLabel);

		// Example: currentLevel 0 with maxLevel 0 disables both next and previous, leaving only
		// detail usable.
		if (currentLevel < maxLevel) {
			levelMenu.getControl(2).enabled = true;
		} else {
			levelMenu.getControl(2).enabled = false;
		}

		if (currentLevel > 0) {
			levelMenu.getControl(3).enabled = true;
		} else {
			levelMenu.getControl(3).enabled = false;
		}

		// Marks the focused control with state 1, the same highlight marker handleKey sets on the
		// main menu.
		if (levelMenu.focusedId == 1) {
			levelMenu.getControl(1).state = 1;
		} else {
			levelMenu.getControl(levelMenu.focusedId).state = 1;
		}

		// Every refresh shows the level menu, which is why the reset and continue branches land
		// here.
		currentMenu = levelMenu;
	}

	private void refreshLevelDetail() {
		switch (currentLevel) {
			case 0: {
				Messages.currentLevelText = Messages.levelText0;
			} break;

			case 1: {
				Messages.currentLevelText = Messages.levelText1;
			} break;

			case 2: {
				Messages.currentLevelText = Messages.levelText2;
			} break;

			case 3: {
				Messages.currentLevelText = Messages.levelText3;
			} break;

			case 4: {
				Messages.currentLevelText = Messages.levelText4;
			} break;

			case 5: {
				Messages.currentLevelText = Messages.levelText5;
			} break;

			case 6: {
				Messages.currentLevelText = Messages.levelText6;
			} break;

			case 7: {
				Messages.currentLevelText = Messages.levelText7;
			} break;

			case 8: {
				Messages.currentLevelText = Messages.levelText8;
			} break;

			default:
				break;
		}

		levelDetailMenu.clear();

		// Cleared first so the detail screen holds a single label for the current level.
		levelDetailMenu.addLabel(216, 144, -1, baseY + 3, 1, 10, 10, Messages.currentLevelText, 0);

		currentMenu = levelDetailMenu;
	}

	public final void keyPressed(int keyCode) {
		if (currentMenu != null) {
			// The menu handles the key first, so handleKey reads focusedId after focus has already
			// moved for this key.
			currentMenu.onKeyPressed(keyCode);
		}
		handleKey(keyCode);
	}

	public final void keyReleased(int keyCode) {
		if (currentMenu != null) {
			currentMenu.onKeyReleased(keyCode);
		}
	}

	/**
	 * Key codes follow the common handset convention: -5 is fire, -6 and -7 are the soft keys, and
	 * -1 and -2 are up and down. While the menu is editing a text field, keys go to the menu itself
	 * instead.
	 */
	public final void handleKey(int keyCode) {
		if (currentMenu != null) {
			if (!currentMenu.editing) {
				// Three keys confirm: -6, -5 and the 5 digit key.
				if (keyCode == -6 || keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
					handleItemSelect(currentMenu.id, currentMenu.focusedId);
				}

				// -7 acts as back: text and settings screens return to the main menu, the level
				// screens step back one level, and the play screen starts the game.
				if (keyCode == -7) {
					if (currentMenu == creditsMenu || currentMenu == endingMenu
					    || currentMenu == optionsMenu || currentMenu == controlsMenu
					    || currentMenu == helpMenu || currentMenu == infoMenu
					    || currentMenu == loadingMenu || currentMenu == modeMenu
					    || currentMenu == resetMenu) {
						currentMenu = mainMenu;
					} else if (currentMenu == mainMenu) {
						// On the main menu, back does not leave; it clears the old highlight and
						// moves the focus highlight to the exit row.
						mainMenu.getControl(mainMenu.focusedId).state = 0;
						mainMenu.focusedId = exitItem;
						mainMenu.getControl(mainMenu.focusedId).state = 1;
					} else if (currentMenu == playMenu) {
						gameStarted = true;
						Settings.stopMusic();
						// The play screen switches from menu to game music before changing state
						// immediately, without waiting for update.
						Settings.playMusic(PetMIDlet.gameMusicId);
						this.display.resetRequested = true;
						this.display.changeState("Game");
					} else if (currentMenu == levelMenu) {
						if (maxLevel > 0) {
							modeMenu.getControl(0).enabled = true;
						} else {
							modeMenu.getControl(0).enabled = false;
						}

						currentMenu = modeMenu;
					} else if (currentMenu == levelDetailMenu) {
						currentMenu = levelMenu;
					}
				}

				if (keyCode == -2 || keyCode == Canvas.KEY_NUM8) { // scroll dn
					if (currentMenu == infoMenu
					    || currentMenu == levelDetailMenu
					    || currentMenu == winMenu
					    || currentMenu == gameOverMenu
					    || currentMenu == helpMenu
					    || currentMenu == tutorialMenu
					    || currentMenu == scoreMenu) {
						// Control 0 of these screens is their single text label; the offset is
						// changed here without bounds.
						currentMenu.getControl(0).scrollOffset++;
					}
				}

				if (keyCode == -1 || keyCode == Canvas.KEY_NUM2) { // scroll up
					if (currentMenu == infoMenu
					    || currentMenu == levelDetailMenu
					    || currentMenu == winMenu
					    || currentMenu == gameOverMenu
					    || currentMenu == helpMenu
					    || currentMenu == tutorialMenu
					    || currentMenu == scoreMenu) {
						currentMenu.getControl(0).scrollOffset--;
					}
				}
			} else {
				// While the menu is editing, every key goes to handleInput and none of the
				// navigation above applies.
				currentMenu.handleInput(keyCode);
			}
		}
	}

	/**
	 * Assumes setData has already set currentMenu. Otherwise this call throws.
	 */
	public final void prepareFrame() {
		// Feeds the held-key bitmask to the same handleInput that receives single key codes during
		// editing.
		currentMenu.handleInput(display.getKeyStates());
	}

	/**
	 * Set by handleItemSelect and cleared by update on its next tick after changing to the game
	 * state.
	 */
	public boolean switchToGame = false;

	/**
	 * Images are reloaded on every entry, and a load failure is only logged. Menus are built only
	 * on the first entry. The order of the checks decides which menu shows: a pending level
	 * refresh wins, then the ending, then the main menu.
	 */
	public final boolean setData(Object arg) {
		try {
			// Both images are static and reloaded on every setData call.
			selectedButtonImage = Image.createImage("/button_selected.png");
			arrowDownImage = Image.createImage("/small_arrow_down.png");
		} catch (Exception e) {
			System.out.println(e);
		}

		if (mainMenu == null) {
			initMenus();
		}

		// needsRefresh is cleared here, so it forces the level menu only once.
		if (needsRefresh) {
			refreshLevelMenu();
			needsRefresh = false;
		} else if (showEnding) {
			currentMenu = endingMenu;
		} else {
			currentMenu = mainMenu;
		}

		// Entry 0 of the main menu is enabled only after a game has been started.
		if (gameStarted) {
			mainMenu.getControl(0).enabled = true;
		} else {
			mainMenu.getControl(0).enabled = false;
		}

		Settings.playMusic(PetMIDlet.menuMusicId);

		// Resynchronises the option labels in case Settings changed while another screen was
		// active.
		refreshOptionLabels();

		return true;
	}

	public final void leave() {
		System.gc();
		return;
	}

	private void refreshOptionLabels() {
		System.out.println("update settiang music: " + Settings.musicOn);
		if (Settings.musicOn) {
			optionsMenu.getControl(musicItem).text = new StringBuffer().append(Messages.musicLabel).append(" ").append(Messages.onText);
		} else {
			optionsMenu.getControl(musicItem).text = new StringBuffer().append(Messages.musicLabel).append(" ").append(Messages.offText);
		}

		if (Settings.soundOn) {
			optionsMenu.getControl(soundItem).text = new StringBuffer().append(Messages.soundLabel).append(" ").append(Messages.onText);
		} else {
			optionsMenu.getControl(soundItem).text = new StringBuffer().append(Messages.soundLabel).append(" ").append(Messages.offText);
		}

		if (Settings.vibrationOn) {
			optionsMenu.getControl(vibrationItem).text = new StringBuffer().append(Messages.vibrationLabel).append(" ").append(Messages.onText);
		} else {
			optionsMenu.getControl(vibrationItem).text = new StringBuffer().append(Messages.vibrationLabel).append(" ").append(Messages.offText);
		}

		if (Settings.hintsOn) {
			optionsMenu.getControl(hintsItem).text = new StringBuffer().append(Messages.hintsLabel).append(" ").append(Messages.hintsOnText);
		} else {
			optionsMenu.getControl(hintsItem).text = new StringBuffer().append(Messages.hintsLabel).append(" ").append(Messages.hintsOffText);
		}
	}

	public final void paint(Graphics graphics) {
		// Clears the full 240 by 320 area that every menu is laid out in.
		graphics.setColor(0x303030);
		graphics.fillRect(0, 0, 240, 320);

		// The background variant depends on the menu: 5 for the main menu, 2 for text screens, 1
		// for nextMenu and 4 for the rest.
		if (currentMenu == mainMenu) {
			MainMenuView.getInstance().draw(graphics, 5);
		} else if (currentMenu == creditsMenu || currentMenu == infoMenu || currentMenu == helpMenu || currentMenu == gameOverMenu || currentMenu == hintMenu || currentMenu == winMenu || currentMenu == aboutMenu || currentMenu == loadingMenu || currentMenu == replayMenu || currentMenu == exitMenu) {
			MainMenuView.getInstance().draw(graphics, 2);
		} else if (currentMenu == nextMenu) {
			MainMenuView.getInstance().draw(graphics, 1);
		} else {
			MainMenuView.getInstance().draw(graphics, 4);
		}

		currentMenu.paint(graphics);
	}

	public final void update(int time) {
		// The menu ticks before the switch check, so a deferred game start happens on the first
		// update after the confirm.
		currentMenu.tick(time);
		if (switchToGame) {
			switchToGame = false;
			this.display.changeState("Game");
			System.out.println("loading");
		}
	}

	/**
	 * Music and sound effects are kept exclusive: with music off and sound on, turning music on
	 * calls toggleSoundEffects, which turns sound off and saves, and then this method saves again
	 * and starts the menu music.
	 */
	private void toggleMusic() {
		if (Settings.musicOn == false) {
			Settings.musicOn = true;
			optionsMenu.getControl(musicItem).text = new StringBuffer().append(Messages.musicLabel).append(" ").append(Messages.onText);

			if (Settings.soundOn) {
				toggleSoundEffects();
			}

			Storage.save();
			Settings.playMusic(PetMIDlet.menuMusicId);
		} else {
			Settings.musicOn = false;
			optionsMenu.getControl(musicItem).text = new StringBuffer().append(Messages.musicLabel).append(" ").append(Messages.offText);
			Settings.stopMusic();
			Storage.save();
		}
	}

	private void toggleSoundEffects() {
		if (Settings.soundOn == false) {
			Settings.soundOn = true;
			optionsMenu.getControl(soundItem).text = new StringBuffer().append(Messages.soundLabel).append(" ").append(Messages.onText);

			// Turning sound on while music is on calls toggleMusic, which turns music off, stops
			// it and saves.
			if (Settings.musicOn) {
				toggleMusic();
				// Returns here because toggleMusic has already saved.
				return;
			}

			Storage.save();
		} else {
			Settings.soundOn = false;
			Storage.save();
			optionsMenu.getControl(soundItem).text = new StringBuffer().append(Messages.soundLabel).append(" ").append(Messages.offText);
		}
	}

	private void toggleVibration() {
		// Flips the flag, rewrites the row label and saves; toggleHints does the same for hints.
		if (Settings.vibrationOn == false) {
			Settings.vibrationOn = true;
			optionsMenu.getControl(vibrationItem).text = new StringBuffer().append(Messages.vibrationLabel).append(" ").append(Messages.onText);
			Storage.save();
		} else {
			Settings.vibrationOn = false;
			optionsMenu.getControl(vibrationItem).text = new StringBuffer().append(Messages.vibrationLabel).append(" ").append(Messages.offText);
			Storage.save();
		}
	}

	private void toggleHints() {
		if (Settings.hintsOn == false) {
			Settings.hintsOn = true;
			optionsMenu.getControl(hintsItem).text = new StringBuffer().append(Messages.hintsLabel).append(" ").append(Messages.hintsOnText);
			Storage.save();
		} else {
			Settings.hintsOn = false;
			optionsMenu.getControl(hintsItem).text = new StringBuffer().append(Messages.hintsLabel).append(" ").append(Messages.hintsOffText);
			Storage.save();
		}
	}
}
