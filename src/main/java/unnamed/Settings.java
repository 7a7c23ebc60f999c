/*
 * Static music control for MIDI tracks: loadMidi builds and prefetches a player for each resource
 * and returns its id, and playMusic starts that track looping and stops whatever else is playing.
 * Nothing plays unless musicOn is true, and players found closed are rebuilt from the stored
 * resource name.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class Settings
{
	private static final Hashtable players;
	private static final Hashtable resourceNames;

	/**
	 * In the shown code this only supplies a class for the resource lookup.
	 */
	private static final Object lock;

	private static Integer currentId;
	private static Player currentPlayer;

	public static boolean musicOn;
	public static boolean soundOn;
	public static boolean vibrationOn;
	public static boolean hintsOn;
	public static boolean smoothTerrain;
	public static boolean loopEnabled;
	public static boolean paused;

	static
	{
		currentId = null;
		currentPlayer = null;

		musicOn = false;
		soundOn = false;
		loopEnabled = false;
		paused = false;

		players = new Hashtable();
		resourceNames = new Hashtable();		
		lock = new Object();
	}

	public static Integer loadMidi(String resourceName) throws java.io.IOException,
			MediaException
	{
		// Ids count up from 0 in load order; loading the same resource twice gives two ids and two
		// players.
		Integer id = new Integer(resourceNames.size());
		players.put(id, createPlayer(resourceName));
		resourceNames.put(id, resourceName);
		
		return id;
	}

	public static void playMusic(Integer id)
	{
		if (!musicOn) return;
		// A loop count of -1 makes the player repeat until it is stopped.
		playTrack(id, -1);
	}

	private static void playTrack(Integer id, int cycleCount)
	{
		if (id == null) return;
		if (!musicOn) return;

		try
		{
			// This compares Integer references, so only the object returned by loadMidi counts as
			// the same track. An equal new Integer goes through stopMusic and a fresh start
			// instead.
			if (currentId == id) // same id as previous > repeat last track
			{
				// The same track is rewound, and it is started again only if it is not already
				// playing.
				currentPlayer = ensurePlayer(currentPlayer, id);
				currentPlayer.setMediaTime(0L);
				if (currentPlayer.getState() != Player.STARTED)
					currentPlayer.start();

				return;
			}

			stopMusic();

			// get new player for this id

			currentPlayer = (Player) players.get(id);
			currentPlayer = ensurePlayer(currentPlayer, id);
			
			currentPlayer.setLoopCount(cycleCount);
			currentPlayer.setMediaTime(0L);
			currentPlayer.start();

			currentId = id;
		}
		catch (Exception e)
		{
			throw new RuntimeException("playMusic Exception (id = " + id.intValue()
					+ "): " + e.getMessage());
		}
		
	}

	public static void stopMusic()
	{
		// Stopping keeps the player in the table, so a later playTrack can start it again without
		// reloading.
		if (currentId == null) return;

		try
		{
			currentPlayer.stop();
			currentId = null;
		}
		catch (Exception e)
		{
			throw new RuntimeException("playMusic Exception: " + e.getMessage());
		}
	}

	private static Player createPlayer(String resourceName) throws IOException,
			MediaException
	{
		InputStream stream = lock.getClass().getResourceAsStream(resourceName);
		Player player = Manager.createPlayer(stream, "audio/midi");
		// Realizing and prefetching here leaves start with less work to do when the track is
		// played.
		player.realize(); 
		player.prefetch(); 
		return player;
	}

	// recreates the player when it is missing or has been closed
	private static Player ensurePlayer(Player player, Integer id) throws IOException,
			MediaException
	{
		if (player == null || player.getState() == Player.CLOSED) {		
			player = createPlayer((String) resourceNames.get(id));

			players.remove(id);
			players.put(id, player);
		}

		return player;

	}
}
