/*
 * Holds loaded resources in up to MAX_POOLS numbered tables and fills a table from a text list on
 * a worker thread. startLoading takes the first free id, creates its table and starts a thread.
 * The thread parses the list, builds each entry through createResource and stores it with
 * addResource. It reports progress, completion (100) or failure (-1) to the requesting PetMIDlet.
 * loadResources waits for that thread, after which getResource and getKeys read the table by id.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

import root.PetMIDlet;

public final class ResourcePool 
{
	/**
	 * inUse is true while a pool's loading thread runs. freeIds holds the ids not yet taken by
	 * startLoading, lowest first.
	 */
	private boolean[] inUse = new boolean[ MAX_POOLS ];
	private Vector freeIds = null;

	private static ResourcePool instance = null;
	private Hashtable[] pools = new Hashtable[ MAX_POOLS ]; 
	private Hashtable resourcesInfo;
	
	private ResourcePool() 
	{
		this.freeIds = new Vector( MAX_POOLS );
		for( short i = 0; i < MAX_POOLS; ++i )
		{
			this.inUse[ i ] = false;
			this.freeIds.addElement( new Short( i ) );
		}
	}
	
	public final void addResource( short poolId, String key, Object resource ) 
	{
		if( poolId < 0 || poolId >= this.pools.length || this.pools[ poolId ] == null )
		{
			throw new RuntimeException( "Attempt to add resource " + key + " to empty pool with id: " + poolId + "." );
		}
		if( key == null ) 
		{
			throw new RuntimeException( "ResourceName can't be null." );
		}
		if( resource == null )
		{
			throw new RuntimeException( "Can't add null object. Resource name: " + key );
		}

		// Hashtable.put returns the replaced value, so a non-null result means the key was already
		// there. The new resource has already replaced the old one when this throws.
		if( this.pools[ poolId ].put( key, resource ) != null )
		{
			throw new RuntimeException( "Key " + key + " alredy exists in pool." );
		}
	}

	private Thread startLoading( final PetMIDlet resourcesRequester, final String resourcesFile, final short loadingProgressStep )
	{
		if( resourcesRequester == null )
		{
			throw new RuntimeException( "You can't pass null as resourcesRequester! How would you know what's the id of created pool?" );
		}

		try
		{
			// When no ids are left, elementAt throws ArrayIndexOutOfBoundsException, which is
			// caught below and reported with pool id -1.
			final short id = ((Short)this.freeIds.elementAt( 0 )).shortValue();

			Thread loadingThread = new Thread(
			new Runnable() 
			{
				private PetMIDlet target = null;
				private String file = null;
				private short poolId = 0;
				private short progressStep = 5;

				private Object create( String name, String type, String params, String file ) { return createResource( this.poolId, name, type, file, params, this.target ); }

				public final void run()
				{
					LineReader reader = null;
					try
					{
						reader = new LineReader( this.file );

						// Blank lines and lines starting with '#' are skipped before every field.
						// The first remaining line is the count, then each resource takes three
						// lines: name, type with optional params, and file path.
						String line;
						while( ( line = reader.readLine() ).equals( "" ) || line.charAt( 0 ) == '#' );

						short resourcesCount;
						try
						{
							resourcesCount = Short.parseShort( line );
						}
						catch( NumberFormatException nfe )
						{
							throw new RuntimeException( "Wrong file format: " + line + " is not a number." );
						}

						for( int i = 0; i < resourcesCount; ++i )
						{
							String resName;
							while( ( resName = reader.readLine() ).equals( "" ) || resName.charAt( 0 ) == '#' );

							String resType;
							while( ( resType = reader.readLine() ).equals( "" ) || resType.charAt( 0 ) == '#' );

							String params = "";
							int delimIdx = -1;
							// Everything after the first space becomes params: "SIMPLE_SPRITE 8"
							// gives type "SIMPLE_SPRITE" and params "8".
							if( ( delimIdx = resType.indexOf( " " ) ) != -1 && delimIdx + 1 < resType.length() )
							{
								params = resType.substring( delimIdx + 1 );
								resType = resType.substring( 0, delimIdx );
							}

							String resFile;
							while( ( resFile = reader.readLine() ).equals( "" ) || resFile.charAt( 0 ) == '#' );
														
							int length = -1;
							// params are split off first, so the '@' marker ends the type word, as
							// in "SIMPLE_SPRITE@ 8".
							if( ( length = resType.length() ) > 0 && resType.charAt( length - 1 ) == '@' ) 
							{
								// strip the trailing '@' marker
								resType = resType.substring( 0, length - 1 );
								
								if( ResourcePool.this.resourcesInfo == null ) 
								{
									ResourcePool.this.resourcesInfo = new Hashtable();
								}
								
								// Only the key matters here; the stored value is an empty object.
								// Pool 2 and resource "hero" give the key "2@hero", and a repeated
								// name in the same pool throws.
								if( ResourcePool.this.resourcesInfo.put( this.poolId  + "@" + resName, new Object() 
								{
									
								} ) != null )
								{
									throw new RuntimeException( "Key " + this.poolId + "@" + resName + " alredy exists in resourcesInfo." );
								}
							}

							// If createResource returns null, addResource throws, and the catch
							// below reports it as a failure.
							ResourcePool.getInstance().addResource( this.poolId, resName, this.create( resName, resType, params, resFile ) );

							// With 20 resources and step 5, progress 0, 25, 50 and 75 is sent at i
							// = 0, 5, 10 and 15, then 100 after the loop. A step of -1 turns off
							// these reports.
							if( this.progressStep != -1 && i % this.progressStep == 0 )
							{
								this.target.onResourcesLoadingProgress( this.poolId, (short)( ( ( 100 * i ) / resourcesCount ) ), null );
							}
						}
						ResourcePool.this.setPoolFree( this.poolId );
						this.target.onResourcesLoadingProgress( this.poolId, (short)100, null );
					}
					catch( IOException ioex )
					{
						// Any failure stops loading the rest of the list and is reported as
						// progress -1 with a message. Resources added before the failure stay in
						// the pool.
						this.target.onResourcesLoadingProgress( this.poolId, (short)( -1 ), "IOException has been thrown while reading from " + this.file + ": " + ioex.getMessage() );
					}
			        catch( Error err )
			        {
			            this.target.onResourcesLoadingProgress( this.poolId, (short)( -1 ), err.toString() + ": " + ( (err.getMessage() != null) ? err.getMessage() : "no message" ) );
			        }
			        catch( Exception ex )
			        {
			            this.target.onResourcesLoadingProgress( this.poolId, (short)( -1 ), ex.toString() + ": " + ( (ex.getMessage() != null) ? ex.getMessage() : "no message" ) );
			        }
					finally
					{
						if( reader != null ) 
						{
							reader.close();
						}
					}
				}

				{
					// Instance initializer that copies the captured arguments into fields. It runs
					// when the Runnable is built, before the thread starts.
					this.poolId = id;
					this.file = resourcesFile;
					this.target = resourcesRequester;
					this.progressStep = loadingProgressStep;
				}
			} );

			this.freeIds.removeElementAt( 0 );
			// The table must exist before the thread starts, because addResource rejects a pool
			// whose table is null.
			this.pools[ id ] = new Hashtable();
			this.inUse[ id ] = true;
			loadingThread.start();

			return loadingThread;
		}
		catch( ArrayIndexOutOfBoundsException aioob )
		{
			resourcesRequester.onResourcesLoadingProgress( (short)( -1 ), (short)( -1 ), "Maximum number of resources pools exceeded." );
		}

		return null;
	}

	public final void loadResources( PetMIDlet resourcesRequester, String resourcesFile, short progressStep )
	{
		Thread loadingThread = startLoading( resourcesRequester, resourcesFile, progressStep );

		try
		{
			// Blocks the caller until the whole list is processed. Loading errors reach the
			// requester's callback, not this method.
			loadingThread.join();
		}
		catch( InterruptedException iex )
		{
			throw new RuntimeException( "Resources loading thread has been interrupted!" );
		}
	}

	public static ResourcePool getInstance() 
	{
		if( instance == null ) 
	    {
			instance = new ResourcePool();
	    }

	    return instance;
	}

	public final Object getResource( String key, short poolId ) 
	{
		if( poolId < 0 || poolId >= this.pools.length || this.pools[ poolId ] == null ) 
		{
			throw new RuntimeException( "Attempt to get resource '" + key + "' from non-existing pool (" + poolId + ")." );
		}

		try
		{
			// Returns null for a key that is not in the pool. Hashtable.get throws
			// NullPointerException for a null key, which is rethrown as a RuntimeException.
			return this.pools[ poolId ].get( key );
		}
		catch( NullPointerException npe )
		{
			throw new RuntimeException( "Specified key can't be null." );
		}
	}

	public final Enumeration getKeys( short poolId ) 
	{

		// isPoolEmpty is true for an id out of range or one whose table was never created. A table
		// with no entries still passes.
		if( isPoolEmpty( poolId ) )
		{
			throw new RuntimeException( "Attempt to access an empty pool with id: " + poolId + "." );
		}

		return this.pools[ poolId ].keys();
	}

	private boolean isPoolEmpty( short poolId )
	{
		return poolId < 0 || poolId >= this.pools.length || this.pools[ poolId ] == null;
	}

	private void setPoolFree( short poolId ) 
	{
		this.inUse[ poolId ] = false;
	}

	public static Object createResource( short poolId, String resourceName, String type, String file, String params, PetMIDlet delegate ) 
	{
		// IMG, SIMPLE_SPRITE and FONT return null when the image can't be read. Non-numeric params
		// make parseInt throw NumberFormatException.
		if( type.equals( "IMG" ) ) 
		{
			try 
			{
				return Image.createImage( file );
			}
			catch( IOException ioex ) 
			{
				return null;
			}
		}
		else if( type.equals( "SIMPLE_SPRITE" ) ) 
		{
			int numberOfFrames = 0;
			try 
			{
				numberOfFrames = Integer.parseInt( params );
				Image sheet = Image.createImage( file );
				return new SpriteSheet( sheet, numberOfFrames );
			}
			catch( IOException ioex ) 
			{
				return null;
			}
		}
		else if( type.equals( "FONT" ) ) 
		{
			int numberOfFrames = 0;
			try 
			{
				numberOfFrames = Integer.parseInt( params );
				Image sheet = Image.createImage( file );
				return new SpriteSheet( sheet, numberOfFrames );
			}
			catch( IOException ioex ) 
			{
				return null;
			}
		}
		else if( type.equals( "WAV" ) || type.equals( "AMR" ) || type.equals( "MIDI" ) || type.equals( "SP_MIDI" ) ) 
		{
			try
			{
				if( type.equals( "WAV" ) )
				{
					// For WAV, params is parsed as the int argument to loadSound. AMR and SP_MIDI
					// both return null.
					return SoundManager.getInstance().loadSound( file, Integer.parseInt( params ) );
				}
				else if( type.equals( "AMR" ) )
				{
					return null;
				}
				else if( type.equals( "MIDI" ) )
				{
					return Settings.loadMidi( file );
				}
			}
			catch( IOException ioex )
			{
				throw new RuntimeException( "IO Exception: " + ioex.getMessage() );
			}
			catch( MediaException me ) 
			{
				throw new RuntimeException( "Media Exception: " + me.getMessage() );
			}
			return null;
		}
		else 
		{
			// Any other type goes to the requester's loadUnknownResource; with no delegate, the
			// result is null.
			if( delegate != null ) 
			{
				return delegate.loadUnknownResource( poolId, resourceName, type, file, params );
			}
		}

		return null;
	}

	private static final int MAX_POOLS = 5;
}
