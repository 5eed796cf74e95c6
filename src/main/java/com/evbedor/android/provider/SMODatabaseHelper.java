/*
 * Creates and seeds the SQLite database behind the provider. On first open, onCreate builds the
 * modes table, then the time and power schedule tables whose modeid refers to it with cascading
 * update and delete, then an independent battery traces table. It finally inserts three preset
 * modes by joining one shared column list with each stored value tuple. Upgrades are only logged.
 */
package com.evbedor.android.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evbedor.android.utilities.Log;

public class SMODatabaseHelper extends SQLiteOpenHelper {
	
	/** The database that the provider uses as its underlying data store */
    static final String DATABASE_NAME = "smodb_version1.db";
    
    /** Database Tables or Collection */
    public static final String TIME_SCHEDULES_TABLE_NAME = "time_schedules";
    static final String POWER_SCHEDULES_TABLE_NAME = "power_schedules";
    public static final String OPTIMAL_MODES_TABLE_NAME = "optimal_modes";
    static final String BATTERY_TRACES_TABLE_NAME = "battery_traces";
    
    
    /**
     * Handed to SQLiteOpenHelper, which compares it with the version stored in the file and calls
     * onCreate for a new file or onUpgrade when the stored number is lower.
     */
    private static final int DATABASE_VERSION = 3;
    
    private Context mContext;
    
    /**
     * Default Mode pre-written SQL values
     * 
     * Default Modes: 1. My Mode, 2. Minimal, 3. Maximal
     * 
     */
    
    private static final String DEFAULT_MODE_1 = "('My Mode', 'Default mode for optimum performance', 0, " +
    "127.5, 120000, 0, 1, 0, 1, 0, 0);";
    	
    
    /**
     * Each preset is a parenthesised tuple, ending with the statement terminator, read by position
     * against the column list built in onCreate: name, desc, canEdit, screenBrightness,
     * screenTimeout, vibrate, wifi, bluetooth, sync, dataSwitch, hapticFeedback. Adding or
     * reordering a column means editing all three tuples.
     */
    private static final String DEFAULT_MODE_2 = "('Minimal', 'Better performance with minimum resources', 0, " +
    "127.5, 60000, 0, 1, 0, 1 ,1, 0);";
    

    /**
     * Under SQLite INTEGER affinity a value with a fraction, such as 38.25 here or 127.5 above, is
     * stored as REAL rather than truncated.
     */
    private static final String DEFAULT_MODE_3 = "('Maximal', 'For maximum performance with limited resources', 0, " +
    "38.25, 15000, 0, 1, 0, 0,  1, 0);";    


	/**
	 * Each schedule keeps its start and end as hour, minutes and a scheduletime value, plus a
	 * modeid. Changes to a mode row cascade here only while SQLite foreign key enforcement is on
	 * for the connection.
	 */
	private static void createTimeSchedulesTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TIME_SCHEDULES_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY, "
                + "hour INTEGER NOT NULL, "
                + "minutes INTEGER NOT NULL, "
                + "daysofweek INTEGER NOT NULL, "
                + "scheduletime INTEGER NOT NULL, "
                + "enabled INTEGER NOT NULL, "
                + "end_hour INTEGER NOT NULL, "
                + "end_minutes INTEGER NOT NULL, "
                + "end_scheduletime INTEGER NOT NULL, "                
                + "modeid"
                	+ " INTEGER REFERENCES " + OPTIMAL_MODES_TABLE_NAME + "(" 
                	+ "_id" + ")"
                	+ " ON UPDATE CASCADE ON DELETE CASCADE"
                + ");");
		
		Log.i("Time schedules table created");
	}

	private static void createPowerSchedulesTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + POWER_SCHEDULES_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY, "
                + "batterylevel INTEGER NOT NULL, "
                + "enabled INTEGER NOT NULL, "
                + "modeid"
            	+ " INTEGER REFERENCES " + OPTIMAL_MODES_TABLE_NAME + "(" 
            	+ "_id" + ")"
            	+ " ON UPDATE CASCADE ON DELETE CASCADE"
                + ");");
		
		Log.i("Power schedules table created");
	}

	private static void createOptimalModesTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + OPTIMAL_MODES_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY, "
                + "name TEXT NOT NULL, "
                + "desc TEXT, "
                + "canEdit INTEGER NOT NULL, "
                + "screenBrightness INTEGER NOT NULL, "
                + "screenTimeout INTEGER NOT NULL, "
                + "vibrate INTEGER NOT NULL, "
                + "wifi INTEGER NOT NULL, "
                + "bluetooth INTEGER NOT NULL, "
                + "sync INTEGER NOT NULL, "
                + "dataSwitch INTEGER NOT NULL, "
                + "hapticFeedback INTEGER NOT NULL"
                + ");");
        
		Log.i("Modes table created");
	}

    
	
	private static void createBatteryTracesTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + BATTERY_TRACES_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY, "
                + "hour INTEGER NOT NULL, "
                + "minutes INTEGER NOT NULL, "
                + "level INTEGER NOT NULL, "
                + "date INTEGER NOT NULL"
                + ");");
		
		Log.i("battery traces table created");		
	}

	
    /**
     * SQLiteOpenHelper opens or creates the file lazily, on the first getReadableDatabase or
     * getWritableDatabase call, so onCreate runs then and not here.
     */
    public SMODatabaseHelper(Context context) {
    	super(context, DATABASE_NAME, null, DATABASE_VERSION);
    	
        mContext = context;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The modes table goes first so that both schedule tables are declared after the table
        // their modeid refers to.
        createOptimalModesTable(db);        
        createTimeSchedulesTable(db);
        createPowerSchedulesTable(db);        
        createBatteryTracesTable(db);
                
        Log.i("Inserting default optimal modes");
        final String cs = ", ";
        // On a fresh table the three inserts leave _id unset, so the rowid alias gives My Mode 1,
        // Minimal 2 and Maximal 3, in the order of the calls below.
        String insertMe = "INSERT INTO " + SMODatabaseHelper.OPTIMAL_MODES_TABLE_NAME + " (" 
        		+ "name" + cs 
        		+ "desc" + cs
        		+ "canEdit" + cs
        		+ "screenBrightness" + cs
        		+ "screenTimeout" + cs        		
        		+ "vibrate" + cs
        		+ "wifi" + cs        		
        		+ "bluetooth" + cs
        		+ "sync" + cs        		
        		+ "dataSwitch" + cs        		 
        		+ "hapticFeedback" + ")"        		
        		+ " VALUES ";
        
        db.execSQL(insertMe+DEFAULT_MODE_1);
        db.execSQL(insertMe+DEFAULT_MODE_2);
        db.execSQL(insertMe+DEFAULT_MODE_3);
             
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v("Upgrading alarms database from version " + oldVersion + " to " + newVersion);
        
    }
}
