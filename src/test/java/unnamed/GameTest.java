/*
 * Play levels of the game screen inside one shared emulator, so the MIDlet, its screens and
 * statics such as MainScreen.maxLevel carry over between tests. Each test enters a level through
 * play. It then either holds keys and waits on RaycastScreen fields, or pauses, sets fields or
 * places sprites with ahead, and resumes or calls update itself. In these levels sprites[0] is the
 * player's rocket, sprites[1] the enemy rocket, and sprites from 2 on are targets or waypoints.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Test;

public class GameTest
{
	/**
	 * Starts the level from the menus, as a player does.
	 */
	private RaycastScreen play( int level ) throws Exception
	{
		toMainMenu();
		// The menus read these statics, so they are set before Mode is opened; with maxLevel 0 the
		// test takes Back where higher levels take Continue.
		MainScreen.maxLevel = level;
		MainScreen.currentLevel = 0;
		choose( "Mode" );
		choose( level > 0 ? "Continue" : "Back" );
		choose( "Detail" );
		press( FIRE );
		RaycastScreen game = inGame();
		// stand still, so that the tests place sprites around a fixed camera
		pause();
		game.throttle = 0;
		resume();
		return game;
	}

	private static void pause()
	{
		display.setPaused( true );
		// The sleep gives the game loop time to see the pause before a test writes fields that
		// update also writes.
		sleep( 100 );
	}

	private static void resume()
	{
		display.setPaused( false );
	}

	/**
	 * Puts the sprite one cell straight ahead (the game starts these levels heading 180, towards
	 * lower x) at the camera's height plus dh.
	 */
	private static void ahead( RaycastScreen game, Sprite sprite, int cells, int dh )
	{
		// Positions are fixed point with 1024 units per map cell, so 2 cells is 2048 units. Height
		// counts against altitude: at the starting altitude of -100, a dh of 14 gives height 114.
		sprite.posX = game.camX - ( cells << 10 );
		sprite.posY = game.camY;
		sprite.height = -game.altitude + dh;
	}

	private static int[] screenPixels() throws Exception
	{
		// Read GameCanvas's private off-screen image by reflection and copy it with a scan length
		// of 240, so pixel (x, y) is at 240 * y + x.
		java.lang.reflect.Field f = GameCanvas.class.getDeclaredField( "offscreenBuffer" );
		f.setAccessible( true );
		Image screen = (Image)f.get( display );
		int[] rgb = new int[ 240 * 320 ];
		screen.getRGB( rgb, 0, 240, 0, 0, 240, 320 );
		return rgb;
	}

	@Test
	public void aLevelDrawsTerrainAndSkyUnderTheDashAndCockpitWithItsSpritesOnTheRadar() throws Exception
	{
		RaycastScreen game = play( 0 );
		waitFrames( 5 );
		// Sky two rows from the top must be bluer than green, and ground two rows above viewHeight
		// greener than blue.
		int sky = game.frameBuffer[ 240 * 2 + 120 ];
		int ground = game.frameBuffer[ 240 * ( game.viewHeight - 2 ) + 120 ];
		assertTrue( Integer.toHexString( sky ), ( sky & 0xff ) > ( sky >> 8 & 0xff ) );
		assertTrue( Integer.toHexString( ground ), ( ground >> 8 & 0xff ) > ( ground & 0xff ) );

		int[] screen = screenPixels();
		assertEquals( 0x404040, screen[ 240 * 5 + 120 ] & 0xffffff );
		assertEquals( 0x505050, screen[ 240 * 315 + 200 ] & 0xffffff );
		boolean waypointOnRadar = false;
		// Search a 44-pixel square around (81, 246) for the cyan waypoint mark; alpha is masked
		// off, as in the checks above.
		for( int y = 246 - 22; y < 246 + 22; ++y )
		{
			for( int x = 81 - 22; x < 81 + 22; ++x )
			{
				waypointOnRadar |= ( screen[ 240 * y + x ] & 0xffffff ) == 0x00ffff;
			}
		}
		assertTrue( waypointOnRadar );
	}

	@Test
	public void keysTurnPitchThrottleClimbAndSmoothTheTerrain() throws Exception
	{
		RaycastScreen game = play( 0 );
		int heading = game.heading;
		access.keyPressed( LEFT );
		waitFor( "a left turn", () -> game.turnVelocity < -4 );
		assertNotEquals( "the horizon rolls", 0, game.columnOffsets[ 0 ] );
		access.keyReleased( LEFT );
		waitFor( "the turn to end", () -> game.turnVelocity == 0 );
		assertTrue( game.heading < heading );

		int altitude = game.altitude;
		// 55, 57, 49, 51 and later 53 and 42 are the MIDP codes of keys 7, 9, 1, 3, 5 and *; per
		// the waits, throttle runs from 0 to 6.
		access.keyPressed( 55 );
		waitFor( "a climb", () -> game.altitude > altitude + 8 );
		access.keyReleased( 55 );
		access.keyPressed( 57 );
		waitFor( "a descent", () -> game.altitude < altitude );
		access.keyReleased( 57 );

		access.keyPressed( 49 );
		waitFor( "full throttle", () -> game.throttle == 6 );
		access.keyReleased( 49 );
		access.keyPressed( 51 );
		waitFor( "no throttle", () -> game.throttle == 0 );
		access.keyReleased( 51 );

		access.keyPressed( UP );
		waitFor( "pitch up", () -> game.tilt > 4 );
		access.keyReleased( UP );
		access.keyPressed( DOWN );
		waitFor( "pitch down", () -> game.tilt < -4 );
		access.keyReleased( DOWN );

		boolean smooth = Settings.smoothTerrain;
		// Two presses restore the setting for the tests that follow.
		press( 42 );
		assertEquals( !smooth, Settings.smoothTerrain );
		press( 42 );
		assertEquals( smooth, Settings.smoothTerrain );
	}

	@Test
	public void fireLaunchesARocketOnlyWhileAmmoLasts() throws Exception
	{
		RaycastScreen game = play( 0 );
		press( FIRE );
		assertEquals( 0, game.ammo );
		assertEquals( 0, game.sprites[ 0 ].state );

		game = play( 1 );
		assertEquals( 99, game.ammo );
		access.keyPressed( 53 );
		Sprite rocket = game.sprites[ 0 ];
		waitFor( "a rocket", () -> rocket.state != 0 );
		access.keyReleased( 53 );
		assertEquals( 98, game.ammo );
	}

	@Test
	public void twoRocketHitsDestroyAnAircraftAndAThirdFliesThroughTheWreck() throws Exception
	{
		RaycastScreen game = play( 1 );
		Sprite rocket = game.sprites[ 0 ];
		Sprite aircraft = game.sprites[ 2 ];
		aircraft.spawns = 0;
		for( int shot = 1; shot <= 3; ++shot )
		{
			// Each shot is set up while paused: the aircraft goes 2 cells ahead and 14 above the
			// camera, and the launch is awaited before resuming. Per the assertions, a first hit
			// leaves aircraft 1 and rocket 2, a second aircraft 2 and rocket 0, and a third rocket
			// stays in flight.
			pause();
			ahead( game, aircraft, 2, 14 );
			access.keyPressed( FIRE );
			waitFor( "the launch", () -> rocket.state == 1 );
			access.keyReleased( FIRE );
			resume();
			if( shot == 3 )
			{
				waitFrames( 5 );
				assertEquals( "a rocket flies on through the wreck", 1, rocket.state );
				return;
			}
			waitFor( "the hit", () -> rocket.state != 1 );
			assertEquals( shot == 1 ? 1 : 2, aircraft.state );
			assertEquals( shot == 1 ? 2 : 0, rocket.state );
		}
	}

	@Test
	public void aRocketOutOfRangeStopsWhereItLeftRange() throws Exception
	{
		RaycastScreen game = play( 1 );
		Sprite rocket = game.sprites[ 0 ];
		access.keyPressed( FIRE );
		waitFor( "the launch", () -> rocket.state == 1 );
		access.keyReleased( FIRE );
		pause();
		// The flying rocket is moved detailLevel - 1 cells ahead. Once it leaves range its state
		// becomes 2, and its position must then stay fixed.
		ahead( game, rocket, game.detailLevel - 1, 0 );
		resume();
		waitFor( "the rocket out of range", () -> rocket.state == 2 );
		int x = rocket.posX, y = rocket.posY;
		waitFrames( 3 );
		assertEquals( x, rocket.posX );
		assertEquals( y, rocket.posY );
	}

	@Test
	public void anEnemyRocketCostsHealth() throws Exception
	{
		RaycastScreen game = play( 1 );
		Sprite enemyRocket = game.sprites[ 1 ];
		pause();
		ahead( game, enemyRocket, 1, 0 );
		// State 1 launches the enemy rocket by hand; its hit takes 25 of the 100 health and sets
		// hitFlash.
		enemyRocket.state = 1;
		resume();
		waitFor( "the hit", () -> enemyRocket.state == 2 );
		assertEquals( 75, game.health );
		assertTrue( game.hitFlash );
	}

	@Test
	public void waypointsMoveOnWhenPassedAndTheLastOneCompletesTheLevel() throws Exception
	{
		RaycastScreen game = play( 0 );
		Sprite waypoint = game.sprites[ 2 ];
		pause();
		// With spawns 1 the waypoint has one more position. Passing it 5 above moves it to
		// spawnPoints[1], given in cells, hence << 10, and drops spawns to 0. Passing it again, 5
		// below, ends the level.
		waypoint.spawns = 1;
		ahead( game, waypoint, 1, 5 );
		resume();
		waitFor( "the pass", () -> waypoint.spawns == 0 );
		assertEquals( 1, waypoint.state );
		assertEquals( waypoint.spawnPoints[ 1 ][ 0 ] << 10, waypoint.posX );

		pause();
		ahead( game, waypoint, 1, -5 );
		resume();
		waitFor( "the level's end", () -> MainScreen.maxLevel == 1 );
		assertEquals( 0, waypoint.state );
		assertEquals( 1, MainScreen.currentLevel );
		waitFor( "the level menu", () -> showing( "levelMenu" ) );
		assertSame( Messages.levelTitle1, menu().getControl( 0 ).text );
	}

	@Test
	public void theGroundCostsHealthAndACrashEndsInGameOver() throws Exception
	{
		RaycastScreen game = play( 0 );
		// the placeholder map is flat, its ground 175 below the top; contact is within 15
		pause();
		game.altitude = -165;
		resume();
		waitFor( "ground contact", () -> game.health < 100 );
		assertTrue( game.altitude > -165 );
		assertFalse( game.crashed );

		pause();
		// With only 10 health the next ground contact crashes. Progress must fall back to maxLevel
		// 0, and the key held into the crash must not carry into the next game.
		game.health = 10;
		game.altitude = -165;
		// 9 (descend) is held into the crash and let go in the menus
		access.keyPressed( 57 );
		resume();
		waitFor( "the crash", () -> game.gameOver );
		assertTrue( game.crashed );
		waitFor( "the level menu", () -> showing( "levelMenu" ) );
		access.keyReleased( 57 );
		assertFalse( MainScreen.gameStarted );
		assertEquals( 0, MainScreen.maxLevel );

		// The Game screen is registered once in PetMIDlet.startApp, so the old game reference is
		// the screen play starts again.
		play( 0 );
		assertFalse( "a new game starts with no key held", game.altitudeDown );
		assertEquals( -100, game.altitude );
	}

	@Test
	public void theGroundUnderTheCameraCostsHealthOnceAFrameAndHighBytesAreHighGround() throws Exception
	{
		RaycastScreen game = play( 0 );
		pause();
		game.altitude = -170;
		// update runs one frame while paused: a contact at -170 costs 15 health and lifts the
		// craft to -165.
		game.update( 20 );
		assertEquals( 85, game.health );
		assertEquals( -165, game.altitude );

		// Map cells are indexed row by row from cell coordinates taken mod 256 by & 0xFF.
		int under = ( game.camY >> 10 & 0xFF ) * game.mapSize + ( game.camX >> 10 & 0xFF );
		// Byte 200 is negative as a Java byte, yet it must read as ground above the craft at -100,
		// costing another 15 health.
		game.heightData[ under ] = (byte)200;
		game.altitude = -100;
		game.update( 20 );
		assertEquals( "terrain 55 is above the craft", 70, game.health );

		Sprite waypoint = game.sprites[ 2 ];
		ahead( game, waypoint, 6, 0 );
		game.heightData[ ( waypoint.posY >> 10 & 0xFF ) * game.mapSize + ( waypoint.posX >> 10 & 0xFF ) ] = (byte)200;
		game.update( 20 );
		assertEquals( 55, waypoint.groundLevel );
		resume();
		// Waiting out the hit flash hands the next test a screen without a flash.
		waitFor( "the hit flash to end", () -> !game.hitFlash );
	}

	@Test
	public void skyLookupsStayInsideTheSkyWhenATurnEndsAndOverHighLakes() throws Exception
	{
		RaycastScreen game = play( 0 );
		pause();
		// A small sky offset under a fast left turn must still be positive once 12 frames have
		// stopped the turn.
		game.skyOffset = 3;
		game.turnVelocity = -12;
		for( int i = 0; i < 12; ++i )
		{
			game.update( 20 );
		}
		assertEquals( 0, game.turnVelocity );
		assertTrue( "the offset wraps", game.skyOffset > 0 );

		// a lake seen from just above it with the nose up projects above the view's top
		java.util.Arrays.fill( game.heightData, (byte)40 );
		game.tilt = 60;
		game.pitchingUp = true;
		game.altitude = -190;
		// With health 0 the frame ends in the crash check, which it reaches only if the sky lookup
		// over the lake ran first without throwing.
		game.health = 0;
		game.update( 20 );
		assertTrue( "the frame runs on to the crash check", game.crashed );
		resume();
		waitFor( "the hit flash to end", () -> !game.hitFlash );
	}

	@Test
	public void finishingTheLastLevelShowsTheEndingAndKeepsTheLastLevelUnlocked() throws Exception
	{
		RaycastScreen game = play( 8 );
		// Marking every target destroyed with no respawns finishes mission 9: currentLevel moves
		// to 9, maxLevel stays 8, and the ending menu shows.
		for( int i = 2; i < game.sprites.length; ++i )
		{
			game.sprites[ i ].spawns = 0;
			game.sprites[ i ].state = 2;
		}
		waitFor( "the level's end", () -> MainScreen.currentLevel == 9 );
		assertEquals( 8, MainScreen.maxLevel );
		waitFor( "the ending", () -> showing( "endingMenu" ) );
		// showEnding is static, so it is cleared for the tests that follow.
		MainScreen.showEnding = false;
	}

	@Test
	public void aLevelEndsWhenItsTargetsAreDestroyed() throws Exception
	{
		RaycastScreen game = play( 3 );
		// In mission 4, sprites 2 to 6 are the five ground units, so the level goes on while one
		// is left.
		for( int i = 2; i < 6; ++i )
		{
			game.sprites[ i ].state = 2;
		}
		waitFrames( 10 );
		assertEquals( "one ground unit is left", 3, MainScreen.maxLevel );
		game.sprites[ 6 ].state = 2;
		waitFor( "the level's end", () -> MainScreen.maxLevel == 4 );

		game = play( 4 );
		// In mission 5, sprite 5 is the ground unit; state 0 on sprite 6 is where the waypoint
		// test leaves a waypoint after its last pass.
		game.sprites[ 5 ].state = 2;
		waitFrames( 10 );
		assertEquals( "the waypoints are not passed", 4, MainScreen.maxLevel );
		game.sprites[ 6 ].state = 0;
		waitFor( "the level's end", () -> MainScreen.maxLevel == 5 );
	}

	@Test
	public void playAfterTheLastLevelStartsTheFreeFlight() throws Exception
	{
		toMainMenu();
		MainScreen.maxLevel = 8;
		// With maxLevel 8, Play starts the free flight: currentLevel -1, ten sprites and 99
		// rockets.
		choose( "Play" );
		inGame();
		assertEquals( -1, MainScreen.currentLevel );
		assertEquals( 10, game().sprites.length );
		assertEquals( 99, game().ammo );
	}

	@Test
	public void theRightSoftKeyLeavesTheGameAndStartResumesIt() throws Exception
	{
		RaycastScreen game = play( 0 );
		Sprite[] sprites = game.sprites;
		pause();
		// Moving the camera while paused makes the checks after Start show that the level resumed
		// with its own sprites and position, not rebuilt.
		game.camX -= 5 << 10;
		int camX = game.camX;
		resume();
		press( RIGHT_SOFT );
		assertSame( menu( "mainMenu" ), menu() );
		assertTrue( "Start is enabled", menu().getControl( 0 ).enabled );
		choose( "Start" );
		inGame();
		assertSame( sprites, game.sprites );
		assertEquals( camX, game.camX );
	}
}
