/*
 * Save the four Options flags of Settings, one byte each in the order music, sound, vibration,
 * hints, as the only record of the "settings" store. load reads them back; PetMIDlet.startApp
 * calls it before any screen exists.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps the Options flags in one record of an RMS record store.
 */
public final class Storage
{
	private static final String STORE_NAME = "settings";

	public static void save()
	{
		byte[] data = { flag( Settings.musicOn ), flag( Settings.soundOn ), flag( Settings.vibrationOn ), flag( Settings.hintsOn ) };
		try
		{
			RecordStore store = RecordStore.openRecordStore( STORE_NAME, true );
			if( store.getNumRecords() == 0 )
			{
				store.addRecord( data, 0, data.length );
			}
			else
			{
				// Record IDs in a new RMS store start at 1, so the record that addRecord made has
				// ID 1.
				store.setRecord( 1, data, 0, data.length );
			}
			store.closeRecordStore();
		}
		catch( RecordStoreException rse )
		{
			System.out.println( "Settings not saved: " + rse );
		}
	}

	/**
	 * Without a saved record the flags keep their values.
	 */
	public static void load()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore( STORE_NAME, false );
			byte[] data = store.getRecord( 1 );
			store.closeRecordStore();

			// Any nonzero byte reads as on.
			Settings.musicOn = data[ 0 ] != 0;
			Settings.soundOn = data[ 1 ] != 0;
			Settings.vibrationOn = data[ 2 ] != 0;
			Settings.hintsOn = data[ 3 ] != 0;
		}
		catch( RecordStoreException rse )
		{
			System.out.println( "No saved settings: " + rse );
		}
	}

	private static byte flag( boolean on )
	{
		return on ? (byte)1 : (byte)0;
	}
}
