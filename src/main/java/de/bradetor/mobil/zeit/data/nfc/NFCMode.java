/*
 * Modes with fixed int ids 0 to 4. getById finds the matching mode by linear search and throws
 * IllegalArgumentException for any other id.
 */
package de.bradetor.mobil.zeit.data.nfc;

public enum NFCMode
{
	WRITE ( 0 ),
	READ ( 1 ),
	SPECIAL_BOOKING ( 2 ),
	READ_LOG ( 3 ),
	NONE ( 4 );
	
	private int id;
	
	NFCMode ( int id )
	{
		this.id = id;
	}
	
	public int getId ()
	{
		return id;
	}
	
	public static NFCMode getById ( int id )
	{
		for ( NFCMode mode : values () )
		{
			if ( id == mode.getId () )
			{
				return mode;
			}
		}
		throw new IllegalArgumentException ( "Unkown id " + id );
	}
}
