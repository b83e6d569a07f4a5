/*
 * Stores license server settings in a properties file, served from a static Properties cache
 * shared by every instance. getSysInfo and setSysInfo go through getDailyProperty, which reloads
 * when nothing is cached or the file's modification time differs from the recorded one. A missing
 * file is replaced with defaults from setDailyDefault, which are then read back.
 */
package com.telvetor.vantage.license.daily;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class GetDailyProPerty {
	
	private static Properties dailyProperty = null;
	/**
	 * Modification time recorded at the last load; it starts at 0, which File.lastModified also
	 * returns for a missing file.
	 */
	private static long lastMdfDate;
	Logger log = Logger.getLogger(this.getClass());

	/**
	 * Returns the cached properties, reloading them if the file has changed.
	 * @param filename
	 * @return Properties
	 */
	
	private Properties getDailyProperty(String filename){
		log.debug( "Enter GetDailyProPerty.getDailyProperty" );
		if(dailyProperty==null)
			reloadProperties( filename );
		// Picks up edits made to the file on disk; a value changed only with setSysInfo is lost
		// when this reload happens.
		if (lastMdfDate != (new File(filename)).lastModified())
			reloadProperties( filename );
		log.debug( "Exit GetDailyProPerty.getDailyProperty" );
		return dailyProperty;
	}
	
	

	/**
	 * Loads the properties file, creating it with defaults if it does not exist.
	 * @param filename
	 */
	private void reloadProperties( String filename ){
		log.debug( "Enter GetDailyProPerty.reloadProperties." );
		// The cache is replaced before loading, so after an IOException it is empty and getSysInfo
		// returns null for every key.
		dailyProperty = new Properties();
		try {
			dailyProperty.load( new FileInputStream( filename ) );
			lastMdfDate = ( new File( filename ) ).lastModified();
		} catch ( FileNotFoundException ee ) {
			log.error( "GetDailyProPerty.reloadProperties error FileNotFound,Create new portal.properties!" );
			try {
			    // Matches the missing file's time (0), so that setDailyDefault does not reload again.
			    lastMdfDate = ( new File( filename ) ).lastModified();
			    setDailyDefault(filename);
				dailyProperty.load( new FileInputStream( filename ) );
				lastMdfDate = ( new File( filename ) ).lastModified();
			}catch ( Exception ew ) {
				log.error( "Create new portal.properties fail!" );
			}
		}catch ( IOException e ) {
			log.error( "GetDailyProPerty.reloadProperties error IOException" );
		}
		log.debug( "Exit GetDailyProPerty.reloadProperties." );
	}

	/**
	 * 
	 * @param filename
	 * @param name
	 * @return
	 */
    public String getSysInfo( String filename,String name ) throws Exception{
		log.debug( "Enter GetDailyProPerty.getSysInfo." );
		log.debug( "Exit GetDailyProPerty.getSysInfo." );
		// Null when the key is absent or the file could not be loaded.
		return getDailyProperty( filename ).getProperty( name );
	}

	/**
	 * 
	 * @param filename
	 * @param name
	 * @param value
	 */
    public void setSysInfo( String filename,String name, String value ) throws Exception{
        log.debug( "Enter GetDailyProPerty.setSysInfo." );
        // Stays in memory until saveDailyProperty runs, and is dropped if the file changes on disk
        // first.
        getDailyProperty( filename ).setProperty( name, value );
        log.debug( "Exit GetDailyProPerty.setSysInfo." );
    }
    
    private void saveDailyProperty( String filename ) throws Exception {
    	log.debug( "Enter GetDailyProPerty.saveDailyProperty." );
        if( dailyProperty != null ) {
            try {
                File propertyFile = new File( filename );
                if( !propertyFile.exists() )
                    propertyFile.createNewFile();
                // Writes every cached key with the header comment, replacing the file's previous
                // contents.
                dailyProperty.store(new FileOutputStream( propertyFile ),"portal url setting" );
            } catch( FileNotFoundException e ) {
                log.error( "saveDailyProperty FileNotFoundException" );
            } catch( IOException e ) {
                log.error( "saveDailyProperty IOException" );
            }
        }
        log.debug( "Exit GetDailyProPerty.saveDailyProperty." );
    }
    
    /**
     * Writes host, path and port 443 into the cache and saves them; DailyCheckSKU appends the AK
     * to the path and connects over https to that host and port.
     */
    public void setDailyDefault( String filename ) throws Exception {
        log.debug( "Enter GetDailyProPerty.setDailyDefault." );
        try {
        	setSysInfo( filename, DailyCommon.NOTIFY_URL_SITE, "www.license-portal.example" );
			setSysInfo( filename, DailyCommon.NOTIFY_CHECK_SKU_URL, "/portal/getSKUs.jsp?AK=" );
			setSysInfo( filename, DailyCommon.NOTIFY_PORT_NUM, "443" );

        	saveDailyProperty( filename );
        } catch ( Exception e ) {
            log.error( "GetDailyProPerty.setDailyDefault Exception " + e.getMessage() );
            throw new Exception( e.getMessage() );
        }
        log.debug( "Exit GetDailyProPerty.setDailyDefault." );
    }
}
