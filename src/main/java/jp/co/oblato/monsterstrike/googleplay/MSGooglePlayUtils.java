/*
 * Connects native game code to the Play Games services. The constructor stores the API client and
 * context in static fields, which every other method reads, so an instance must be constructed
 * first. Saved-game download, upload and deletion all run asynchronously and report back to native
 * code through the finishedWith* callbacks, carrying numeric result codes. Uploads open or create
 * the snapshot named by the native makeSnapshotName and resolve any conflict by keeping the newest
 * version before committing. The achievement and leaderboard screens both use request code 5001,
 * which onActivityResult recognises; unlocking an achievement refreshes the shared
 * achievementStates map.
 */
package jp.co.oblato.monsterstrike.googleplay;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import jp.co.oblato.monsterstrike.LogUtil;
import jp.co.oblato.monsterstrikeTW.MonsterStrike;
import jp.co.oblato.monsterstrikeTW.googleplay.GameHelper;

public class MSGooglePlayUtils {
	/**
	 * Written on the upload's background thread and read in its onPostExecute. The value is 99 at
	 * the start of each upload, 1 when no snapshot could be opened and 2 when the commit failed.
	 */
	public static int uploadErrorCode = 0;
	public static int uploadStatusCode = 0;
	public static String uploadConflictId = "";

	
	/**
	 * Static, so the most recently constructed instance sets the client and context for all
	 * callers; both are null until then.
	 */
	static GoogleApiClient apiClient = null;
	static Context appContext = null;
	/**
	 * Hands the snapshot chosen for deletion from the listing callback to the delete task's
	 * doInBackground, which runs after it has been set.
	 */
	private static SnapshotMetadata pendingSnapshotMetadata;
	/**
	 * Achievement id mapped to its unlocked flag, kept in insertion order; AchievementLoadCallback
	 * fills it.
	 */
	static LinkedHashMap<String,Boolean>  achievementStates = new LinkedHashMap<String, Boolean>();

	public MSGooglePlayUtils( Context context, GoogleApiClient client )
	{
		appContext = context;
		apiClient = client;
	}

		
	public static void deleteUserDataFromGoogleCloudSG() {
		deleteFirstSnapshot();
	}

	/**
	 * Opens without creating, so a missing save arrives as an error status. Returns true at once;
	 * the outcome reaches native code later through finishedWithDownload: code 0 with data, 5 when
	 * the contents are empty, 6 on a read IOException, 4 for any failed open.
	 */
	static boolean downloadSnapshot( String snapshotName )
	{
		// Open the saved game using its name.
		PendingResult<Snapshots.OpenSnapshotResult> result =
				Games.Snapshots.open( apiClient, snapshotName, false);
		
		LogUtil.d("SavedGames", "Loading Saved Game");
		
		result.setResultCallback(new ResultCallback<Snapshots.OpenSnapshotResult>() {
			@Override
			public void onResult(Snapshots.OpenSnapshotResult openSnapshotResult) {
				// Failure paths pass this empty array, so native code never receives null data.
				byte[] dataArry = new byte[0];
				if ( openSnapshotResult.getStatus().isSuccess() ){
					try {
						Snapshot snapshot = openSnapshotResult.getSnapshot();
						dataArry = snapshot.getSnapshotContents().readFully();
						// Zero-length contents count as a failure (code 5), not as an empty save.
						if ( dataArry.length > 0 ){
					        // notify native code that we completed loading the data
					    	finishedWithDownload( true, dataArry, 0, 0, "" );
				        }else{
							// notify native code that the saved data is empty
							finishedWithDownload( false, dataArry, 5, 0, "" );
				        }
					} catch (IOException e) {
						Log.e("SavedGames", "Exception reading snapshot: " +
							e.getMessage());

						// Download Faile
						int code = 6;
				    	finishedWithDownload( false, dataArry, code, 0 , e.getMessage() );
					}
				} else {
					LogUtil.d( "SavedGames", "openSnapshotResult error = " + openSnapshotResult.getStatus());
					// All three branches pass the same arguments. Native code tells not-found
					// apart from a conflict only by the status argument.
					if ( openSnapshotResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND ){
						// Download Faile
						int code = 4;
				    	finishedWithDownload( false, dataArry, code, openSnapshotResult.getStatus().getStatusCode(), openSnapshotResult.getConflictId() );
					}else if ( openSnapshotResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT ){
						// Download Faile
						int code = 4;
				    	finishedWithDownload( false, dataArry, code, openSnapshotResult.getStatus().getStatusCode(), openSnapshotResult.getConflictId() );						
					}else{
						// Download Faile
						int code = 4;
				    	finishedWithDownload( false, dataArry, code, openSnapshotResult.getStatus().getStatusCode(), openSnapshotResult.getConflictId() );						
					}
				}
			}
			
		});

		return true;
	}
	
	public static void getUserDataFromGoogleCloud() {
		downloadSnapshot(makeSnapshotName());
	}
 
	 /**
	  * Only request code 5001 is handled. On RESULT_RECONNECT_REQUIRED the activity's helper, if
	  * it has one, is disconnected; every other result code for 5001 is ignored.
	  */
	 public static void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        if (requestCode == 5001) {
            if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                // force disconnect
            	GameHelper helper = ((MonsterStrike)appContext).getGameHelper();
                if (helper != null) {
                	helper.disconnect();
                }
            }
        } else {
            LogUtil.d("debug", "onActivityResult: request code not meant for us. Ignoring.");
        }
	 }

	private native String getBase64UserData(String fileName);	
	
	public static void saveUserDataToGoogleCloud(byte[] data) {
		LogUtil.d("debug", "goto saveUserDataToGoogleCloud");
		uploadSnapshot(data);
	}


	/**
	 * The unlock is sent without waiting for its result. The follow-up load uses forceReload
	 * false, and its callback records each achievement's unlocked state. Exceptions are only
	 * logged.
	 */
	public void unlockAchievement(String name)
	{
		try {
			// send the name of the achievement and unlock it, getting back a result or error.
			Games.Achievements.unlock(apiClient, name);
			Games.Achievements.load(apiClient, false).setResultCallback(new AchievementLoadCallback());
		} catch (Exception e) {
			LogUtil.d("debug", "goto showAchievements error");
		}
	}

	
	/**
	 * Starts the activity from the UI thread. If that throws, it falls back to the native
	 * googlePlayGameConnector.
	 */
	public void showAchievements() {
		((MonsterStrike)appContext).runOnUiThread( new Runnable() {
		    public void run() {
				try {
				    ((MonsterStrike)appContext).startActivityForResult( Games.Achievements.getAchievementsIntent(apiClient),
						                        5001 );
				} catch (Exception e) {
					LogUtil.d("debug", "goto showAchievements error");
					googlePlayGameConnector();
				}
		     }
		});
	 }
	 
	public void showLeaderboard() {
		((MonsterStrike)appContext).runOnUiThread(new LeaderboardRunnable());
	}

	 public static native void finishedWithAuth( boolean result, String identifier );

	/**************************************** saved game ******************************************/
	 public static native void finishedWithDelete( int result );

	 public static native void finishedWithDownload( boolean result, byte[] dataArray, int ComeResult, int status, String conflict  );

	 public static native void finishedWithUpload( boolean result, int id, int status, String conflict );

	public static native String makeSnapshotName();

	public static native boolean isUseingSavedGames();
	public static native void googlePlayGameConnector();

	 /**
	  * Blocks on await, so it must run off the main thread. retryCount is incremented on entry, so
	  * starting from 0 a conflict recurses at counts 1 and 2. At count 3 the third resolution's
	  * snapshot is kept only if its status is OK, otherwise null. Statuses other than the three
	  * handled return null.
	  */
	 static Snapshot resolveSnapshotConflict( Snapshots.OpenSnapshotResult openSnapshotResult, int retryCount )
	 {
		retryCount++;
		
		Snapshot snapshot = null;
		int status = openSnapshotResult.getStatus().getStatusCode();
		
		LogUtil.d("SavedGames", "Save Result status: " + status);

		if ( status == GamesStatusCodes.STATUS_OK )
		{
			snapshot = openSnapshotResult.getSnapshot();
		}
		else if ( status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE )
		{
			// The snapshot is still returned when its contents are unavailable, so the upload can
			// overwrite them.
			snapshot = openSnapshotResult.getSnapshot();
		}
		else if ( status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT )
		{
			Snapshot mSnapshot = openSnapshotResult.getSnapshot();
			Snapshot mConflictSnapshot = openSnapshotResult.getConflictingSnapshot();

			// Resolve between conflicts by selecting the newest of the conflicting snapshots.

			if ( mSnapshot.getMetadata().getLastModifiedTimestamp()
					< mConflictSnapshot.getMetadata().getLastModifiedTimestamp() )
			{
				mSnapshot = mConflictSnapshot;
			}

			// Blocks until the service answers. The result may itself report another conflict,
			// which the recursion below handles.
			Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots.resolveConflict(
					apiClient, openSnapshotResult.getConflictId(), mSnapshot).await();
					
			if (retryCount < 3)
			{
				return resolveSnapshotConflict(resolveResult, retryCount);
			}
			else if ( resolveResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK )
			{
				snapshot = resolveResult.getSnapshot();
			}
			else
			{
				Log.e("SavedGames", "Could not resolve snapshot conflicts");
			}
		}

		return snapshot;
	 }

	 /**
	  * Lists the saved games and deletes the first one; after each deletion the listing
	  * starts again. Native code is notified after every listing.
	  */
	static void deleteFirstSnapshot()
	{
		// The listing waits on the background thread; onPostExecute then runs on the main thread.
		new AsyncTask<Void, Void, Snapshots.LoadSnapshotsResult>() {
            @Override
			protected Snapshots.LoadSnapshotsResult doInBackground(Void... params) {
            	// Listing saved games
            	LogUtil.d("SavedGames", "Listing snapshots");
            	return Games.Snapshots.load(apiClient, false).await();
            }

            @Override
            protected void onPostExecute( Snapshots.LoadSnapshotsResult loadResults )
            {
            	final String kErrorSnapshotNotFound = "Error: Snapshot not found";
        		final String kErrorContentsUnavailable = "Error: Snapshot contents unavailable";
        		final String kErrorFolderUnavailable = "Error: Snapshot folder unavailable";
            	
           		int status = loadResults.getStatus().getStatusCode();
         
                if (status == GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND) {
                	LogUtil.d("SavedGames", kErrorSnapshotNotFound);
                }
                else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
                	LogUtil.d("SavedGames", kErrorContentsUnavailable);
                }
                else if (status == GamesStatusCodes.STATUS_SNAPSHOT_FOLDER_UNAVAILABLE) {
                	LogUtil.d("SavedGames", kErrorFolderUnavailable);
                }
    			
                ArrayList<String> snapshotNames = new ArrayList<String>();
                
                // The break means each listing starts at most one delete task. That task lists
                // again when it finishes, so snapshots are removed one per round until the listing
                // is empty.
                for ( SnapshotMetadata snapshotMetadata : loadResults.getSnapshots() )
                {
                	// Must be set before execute, since the delete task's doInBackground reads
                	// this field.
                	pendingSnapshotMetadata = snapshotMetadata;
                	
                	// Delete the saved game
					new AsyncTask<Void, Void, Snapshots.DeleteSnapshotResult>() {
                        @Override
						protected Snapshots.DeleteSnapshotResult doInBackground(Void... params) {
                        	// Delete the saved game
                        	LogUtil.d("SavedGames", "Listing snapshots");
                        	return Games.Snapshots.delete( apiClient, pendingSnapshotMetadata).await();
                        }

                        @Override
                        protected void onPostExecute( Snapshots.DeleteSnapshotResult deleteResults )
                        {
                        	final String kErrorSnapshotNotFound = "Error: Snapshot not found";
                    		final String kErrorContentsUnavailable = "Error: Snapshot contents unavailable";
                    		final String kErrorFolderUnavailable = "Error: Snapshot folder unavailable";
                        	
                       		int status = deleteResults.getStatus().getStatusCode();
                       		
                            if (status == GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND) {
                            	LogUtil.d("SavedGames", kErrorSnapshotNotFound);
                            }
                            else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
                            	LogUtil.d("SavedGames", kErrorContentsUnavailable);
                            }
                            else if (status == GamesStatusCodes.STATUS_SNAPSHOT_FOLDER_UNAVAILABLE) {
                            	LogUtil.d("SavedGames", kErrorFolderUnavailable);
                            }
                			
                            // The listing restarts whether or not the delete succeeded.
                            if ( deleteResults.getStatus().isSuccess() == false )
                            {
                            	LogUtil.d( "SavedGames", "failed: delete"  );
                            }
                            else
                            {
                            	LogUtil.d( "SavedGames", "Success: delete" );
                            }

            				// Native code receives finishedWithDelete(1) after every listing. When
            				// N snapshots exist, that makes N+1 calls, and the last one comes from
            				// the empty listing.
            				deleteFirstSnapshot();
                        }
                    }.execute();
                	
                	break;
                }
                
               
                // Checked after the loop; with zero snapshots no delete task was started and this
                // round ends the chain.
                if ( loadResults.getSnapshots().getCount() == 0 )
                {
                	LogUtil.d( "SavedGames", "no snapshot" );
                }
                
                // The value is 1 whatever the listing status was.
                finishedWithDelete(1);
			}
		}.execute();
	}

	 
	/**
	 * The name comes from native code on the calling thread, before the background task starts.
	 */
	static void uploadSnapshot( final byte[] data )
	{
		final String snapshotName = makeSnapshotName();
		new AsyncTask<Void, Void, Boolean>()
		{

			@Override
			protected void onPreExecute() 
			{
		
			}
			
			@Override
			protected Boolean doInBackground(Void... params) 
			{
				// Resets the previous upload's values. 99 stays only if neither known failure
				// below occurs, and in that case the upload succeeds.
				uploadErrorCode = 99;
				uploadStatusCode = 0;
				uploadConflictId = "";
				
				Snapshots.OpenSnapshotResult openSnapshotResult = null;
				{
					// createIfNotFound is true, so the first upload creates the saved game.
					openSnapshotResult =
							Games.Snapshots.open(apiClient, snapshotName, true).await();
				}
	
				// Null when the open failed with an unhandled status or conflicts stayed
				// unresolved after three attempts.
				final Snapshot snapshot = resolveSnapshotConflict( openSnapshotResult, 0 );	

				if (snapshot == null) {
					Log.w("SavedGames", "Could not open Snapshot for update.");
					uploadErrorCode = 1;
					// These report the first open result, not any later conflict-resolution
					// result.
					uploadStatusCode = openSnapshotResult.getStatus().getStatusCode();
					uploadConflictId = openSnapshotResult.getConflictId();
					return false;
				}

				// Write the new data to the snapshot
				snapshot.getSnapshotContents().writeBytes(data);
				
				// EMPTY_CHANGE leaves the metadata as it was; commitAndClose also closes the
				// snapshot, so it must not be used afterwards.
				Snapshots.CommitSnapshotResult commitResult =
			       Games.Snapshots.commitAndClose( apiClient, snapshot, SnapshotMetadataChange.EMPTY_CHANGE ).await();
				
				if ( commitResult.getStatus().isSuccess() == false ){
				  Log.w("SavedGames", "Failed to commit Snapshot." );
					uploadErrorCode = 2;
					uploadStatusCode = commitResult.getStatus().getStatusCode();
					uploadConflictId = "";
				  return false; 
				}
				
				
				return true;
			}

			
			@Override
            protected void onPostExecute( Boolean success )
            {
				// Runs on the main thread and reports the upload fields written in doInBackground;
				// true success always sends code 0.
				if ( success )
				{
					LogUtil.d("SavedGames", "success" );
					finishedWithUpload( true, 0, 0, "" );
				}
				else {
					LogUtil.d("SavedGames", "failure" );
					finishedWithUpload( false, uploadErrorCode, uploadStatusCode, uploadConflictId );
				}
            }
			
		}.execute();
	}

}
