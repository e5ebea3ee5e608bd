/*
 * Keeps a beacon id in two stores, the tracking preferences and a hidden file under external
 * storage, and passes it to the EventTracker. Each stored copy carries the time it was written.
 * Reading compares the two copies by that timestamp, copies the newer one over the older store,
 * and returns its id. The file holds the value as id:timestamp text. It is written only with the
 * write-storage permission and read only with the read-storage permission. Without read permission
 * the file copy counts as empty, with timestamp 0.
 */
package com.cydanix.singlewikia.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.support.annotation.Nullable;

import com.google.common.base.Strings;
import com.cydanix.commons.utils.FileUtils;
import com.cydanix.commons.utils.PermissionUtils;
import com.cydanix.tracker.EventTracker;
import com.cydanix.tracker.TrackingPreferences;
import com.cydanix.tracker.logger.CrashlyticsLogger;

import java.io.File;
import java.io.IOException;

public class BeaconIdUtils
{
    public static final String TAG = "BeaconIdUtils";
    public static final String MAIN_DIRECTORY = "Applications";
    public static final String FILE_NAME = ".beacon";

    private BeaconIdUtils()
    {
        // Util class
    }

    public static void storeBeaconId( final Context context, final String beaconId )
    {
        // A null or empty id is ignored entirely: nothing is stored and the tracker is left
        // unchanged.
        if ( !Strings.isNullOrEmpty( beaconId ) )
        {
            // Stamping with the current time makes this value the newer copy at the next
            // synchronization.
            final BeaconValue beaconValue = new BeaconValue( beaconId, System.currentTimeMillis() );
            storeBeaconIdLocally( context, beaconValue );
            storeBeaconIdExternally( context, beaconValue );
            EventTracker.get().setBeaconId( beaconId );
        }
    }

    private static void storeBeaconIdLocally( final Context context, final BeaconValue beaconValue )
    {
        TrackingPreferences preferences = new TrackingPreferences( context );
        preferences.setBeaconValue( beaconValue.getBeaconId(), beaconValue.getTimestamp() );
    }

    @SuppressLint( "MissingPermission" )
    private static void storeBeaconIdExternally( final Context context, final BeaconValue value )
    {
        // Without write permission the file is left as it was. Write failures are logged, not
        // thrown.
        if ( PermissionUtils.isPermissionGranted( context, Manifest.permission.WRITE_EXTERNAL_STORAGE ) )
        {
            final File file = getStorageFile();

            try
            {
                FileUtils.saveExternalFile( file, value.toString() );
            }
            catch ( IOException ex )
            {
                CrashlyticsLogger.log( TAG, new IOException( "Can't store Beacon ID", ex ) );
            }
        }
    }

    private static File getStorageFile()
    {
        final File rootDir = new File( Environment.getExternalStorageDirectory(), MAIN_DIRECTORY );
        // A failure to create the directory is only logged. The returned file then points into a
        // directory that does not exist.
        if ( !rootDir.exists() && !rootDir.mkdirs() )
        {
            CrashlyticsLogger.log( TAG, new IOException( "Can't create Directory for .beacon file" ) );
        }
        return new File( rootDir, FILE_NAME );
    }

    @SuppressLint( "MissingPermission" )
    public static String getAndSynchronizeStoredBeaconId( final Context context )
    {
        String beaconId;
        BeaconValue localBeaconValue = loadBeaconIdFromLocalStorage( context );
        // Defaults to an empty id with timestamp 0. It stays that way without read permission, so
        // a local copy with any positive timestamp wins.
        BeaconValue externalBeaconValue = new BeaconValue();

        if ( PermissionUtils.isPermissionGranted( context, Manifest.permission.READ_EXTERNAL_STORAGE ) )
        {
            externalBeaconValue = loadBeaconIdFromExternalStorage();
        }

        // For example, a local copy at 1000 and a file copy at 500 rewrite the file from
        // preferences and return the local id. A file copy at 2000 would instead be copied into
        // preferences.
        if ( localBeaconValue.getTimestamp() > externalBeaconValue.getTimestamp() )
        {
            storeBeaconIdExternally( context, localBeaconValue );
            beaconId = localBeaconValue.getBeaconId();
        }
        else if ( localBeaconValue.getTimestamp() < externalBeaconValue.getTimestamp() )
        {
            storeBeaconIdLocally( context, externalBeaconValue );
            beaconId = externalBeaconValue.getBeaconId();
        }
        else
        {
            // On equal timestamps, including both being 0, the local id is returned and neither
            // store is written.
            beaconId = localBeaconValue.getBeaconId();
        }
        return beaconId;
    }

    private static BeaconValue loadBeaconIdFromLocalStorage( final Context context )
    {
        TrackingPreferences preferences = new TrackingPreferences( context );
        return new BeaconValue( preferences.getBeaconId(), preferences.getBeaconTimestamp() );
    }

    @SuppressLint( "MissingPermission" )
    private static BeaconValue loadBeaconIdFromExternalStorage()
    {
        BeaconValue beaconValue;
        final File file = getStorageFile();

        try
        {
            final String beaconString = FileUtils.loadExternalFile( file );
            // A file read that throws IOException falls back to the empty default value below.
            beaconValue = new BeaconValue( beaconString );
        }
        catch ( IOException ex )
        {
            CrashlyticsLogger.log( TAG, new IOException( "Can't load Beacon ID from file", ex ) );
            beaconValue = new BeaconValue();
        }
        return beaconValue;
    }

    public static void setBeaconIdIfExists( final Context context )
    {
        String beaconId = BeaconIdUtils.getAndSynchronizeStoredBeaconId( context );
        // A null id leaves the tracker's beacon id unchanged.
        if ( beaconId != null )
        {
            EventTracker.get().setBeaconId( beaconId );
        }
    }

    /**
     * Pairs an id with the time it was stored. The timestamp is the only thing compared when
     * choosing between the two stores.
     */
    private static class BeaconValue
    {
        private String beaconId;
        private long timestamp;

        public BeaconValue()
        {
            beaconId = "";
            timestamp = 0;
        }

        public BeaconValue( final String id, final long time )
        {
            beaconId = id;
            timestamp = time;
        }

        /**
         * Parses the form written by toString. For example, "abc:1700" gives id abc and timestamp
         * 1700. Input that is null, empty or does not split into exactly two parts, such as
         * "a:b:1", leaves the id null and the timestamp 0.
         */
        public BeaconValue( @Nullable final String value )
        {
            if ( !Strings.isNullOrEmpty( value ) )
            {
                final String[] splitValues = value.split( ":" );
                if ( splitValues.length == 2 )
                {
                    beaconId = splitValues[0];
                    timestamp = Long.valueOf( splitValues[1] );
                }
            }
        }

        public String getBeaconId()
        {
            return beaconId;
        }

        public long getTimestamp()
        {
            return timestamp;
        }

        @Override
        public String toString()
        {
            // Produces the text that the parsing constructor reads back, so an id containing ':'
            // would not round-trip.
            return beaconId + ":" + timestamp;
        }
    }
}
