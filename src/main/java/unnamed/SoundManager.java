/*
 * Loads WAV sound effects into prefetched players held by one shared instance and returns each
 * sound's index as its id.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundManager
{
	private Vector players;
	private Vector playerGroups;
	private Vector tags;

	private static SoundManager instance;

	private SoundManager()
	{
		players = new Vector();
		playerGroups = new Vector();
		tags = new Vector();
	}

	public static SoundManager getInstance()
	{
		if (instance == null)
		{
			instance = new SoundManager();
		}
		return instance;
	}

	public final Integer loadSound(String sfxName, int parallelPlayCount)
			throws java.io.IOException, MediaException
	{
		InputStream inputStream = getClass().getResourceAsStream(sfxName);
		Player player = Manager.createPlayer(inputStream, "audio/x-wav");
		player.realize();
		player.prefetch();
		players.addElement(player);
	
		// Each sound gets an empty player group and a tag holding parallelPlayCount, both stored
		// at the same index as its player.
		Player[] group = new Player[0];
	
		playerGroups.addElement(group);
		Integer tag = new Integer(parallelPlayCount);
		tags.addElement(tag);
	
		// Ids are positions in players, so the first sound loaded is 0.
		return new Integer(players.size() - 1);
	}
}
