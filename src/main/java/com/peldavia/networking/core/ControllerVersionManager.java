/*
 * Decides whether the app should push a bundled controller firmware file and a picture to a
 * connected controller, and builds version strings for it. The controller's reported type, version
 * and build live in static fields set by setType, setVer and setBuild, shared by all instances,
 * and these must be set before the other methods run. getControllerType turns type and version
 * into an int code, and most other methods branch on that code to pick bundled resource integers
 * or raw files. checkIfShouldInstallControllerVersion may call setShouldPushPic, which leaves a
 * pending picture in InstallPic and PicToInstall for getShouldPushPic and installPic to read.
 */
package com.peldavia.networking.core;

import android.content.Context;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.SecurePreferences;
import com.peldavia.common.utils.StorageManager;
import com.peldavia.networking.R;
import com.peldavia.networking.discovery.ControllerConnectionAdmin;

import java.io.IOException;
import java.io.InputStream;

/**
 * The only instance field is context; all controller state is static, so every instance sees the
 * same type, version, build and pending picture.
 */
public class ControllerVersionManager
{
	/**
	 * Used to read bundled resources and preferences, and handed to the push tasks.
	 */
	Context context;
	/**
	 * Controller version as a digit string; the parsing methods treat null or non-numeric text as
	 * a fallback case rather than failing.
	 */
	private static String ver;
	/**
	 * Matched by prefix in getControllerType; null maps to controllerTypeError.
	 */
	private static String type;
	/**
	 * Prefixes compared against type in getControllerType.
	 */
	public static final String controllerV7String = "v7std";
	public static final String controllerV7RTBString = "v7rtb";
	public static final String controllerV13stdString = "v13std";
	public static final String controllerV13String = "v13";
	public static final String controllerV10String = "v10";
	public static final String serialFilename = "serials";
	/**
	 * Installed firmware build, compared only for the v13 types in the install check and used in
	 * the full version string.
	 */
	private static int build;
	/**
	 * Codes returned by getControllerType. The plain and RTB codes mean a version above 900; the
	 * codes ending in v mean 900 or below, or an unparseable version.
	 */
	public static int controllerV7 = 0;
	public static int controllerV7v = 1; 
	public static int controllerV7RTB = 2;
	public static int controllerV7RTBv = 3;
	public static int controllerV10 = 4;
	public static int controllerV13 = 5;
	public static int controllerV13v = 6;
	public static int controllerTypeError = 7;
	/**
	 * Pending picture push, written by setShouldPushPic and getShouldPushPic and cleared by
	 * installPic and cancelInstallPic; PicToInstall is a raw resource id, and 0 when nothing is
	 * pending.
	 */
	public static boolean InstallPic;
	public static int PicToInstall; 
	
	public static void setType(String type)
	{
		ControllerVersionManager.type = type;
	}
	
	public static String getType()
	{
		return type;
	}
	
	/**
	 * Reads and writes of ver lock on the class object.
	 */
	public static synchronized void setVer(String ver)
	{
		ControllerVersionManager.ver = ver;
	}
	
	public static synchronized String getVer()
	{
		return ControllerVersionManager.ver;
	}
	public ControllerVersionManager(Context context)
	{
		this.context = context;
	}
	
	public static void setBuild(int newBuild)
	{
		build = newBuild;
	}
	
	/**
	 * compares the bundled config version with the installed version
	 * if config file version and installed version is the same only newer build should be installed
	 * else higher config version will always be installed
	 * and lower config version will never be installed
	 * 
	 * @param configVersion
	 * @param currentVersion
	 * @param configBuild
	 * @param currentBuild
	 * @param serial
	 * @return
	 */
	private boolean checkShouldInstall(int configVersion, int currentVersion ,int configBuild, int currentBuild, String serial)
	{
		StorageManager storageManager = new StorageManager();
		
		// Example: config 930 against current 930 installs only when configBuild beats
		// currentBuild (4 > 3 yes, 3 > 3 no); config 931 against 930 installs whatever the builds;
		// 929 against 930 does not. Non-v13 callers pass builds 0 and 0, so an equal version never
		// installs for them.
		boolean versionSameAsCurrent = configVersion == currentVersion;
		boolean versionHigherThanCurrent = configVersion > currentVersion;
		boolean versionLowerThanCurrent = configVersion < currentVersion;
		boolean buildHigherThenCurrent = configBuild > currentBuild;
		
		if ( versionSameAsCurrent )
		{
			return buildHigherThenCurrent;
		}
		
		if ( versionHigherThanCurrent ) // verification that controller needs updated with higher version
		{
			return true;
		}
		
		if( versionLowerThanCurrent )
		{
			return false;
		}
		
		/**
		 * Never reached, the lower version case already returned above
		 */
		if ( versionLowerThanCurrent )// verification that controller needs updated with lower version needed serials
		{
			try
			{
				storageManager.appendToFileOnExternalDir(serialFilename, ControllerConnectionAdmin.removePrefixedZeroes(serial));
			}
			catch (IOException e)
			{
				Logs.getInstance().createLog(e.toString(), UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
			}
			return true;
		}
		
		return false;
	}
	
	/**
	 * this method will check version, and for v13 controllers also the build
	 * if the check fails the checkShouldInstall will return false and controller will not be updated
	 * 
	 * @param serial
	 * @param shouldWePerformAPicPush
	 * @return
	 */
	public boolean checkIfShouldInstallControllerVersion(String serial, boolean shouldWePerformAPicPush)
	{				
		// A stored preference of 1 disables pushing outright, before the version is even parsed.
		if ( SecurePreferences.getIntPreference(context, "noControllerPush") == 1)
		{
			return false;
		}
		int versionNumber;
		boolean toInstall = false;
		
		try
		{
			// A null or non-numeric version returns false, so no push is attempted when the
			// version is unreadable.
			versionNumber = Integer.parseInt(getVer());
		}
		catch (Exception e)
		{
			return toInstall;
		}
		// controllerTypeError matches none of the branches below, leaving toInstall false.
		int controller = getControllerType();
		
		if ( controller == controllerV13 )
		{
			// Only the v13 types compare builds: the bundled build resource against the static
			// build from setBuild.
			toInstall = checkShouldInstall(context.getResources().getInteger(R.integer.controller13),
							versionNumber, 
							context.getResources().getInteger(R.integer.build),
							build, serial);
		}
		
		if ( controller == controllerV13v )
		{
			toInstall = checkShouldInstall(context.getResources().getInteger(R.integer.controller13v),
							versionNumber, 
							context.getResources().getInteger(R.integer.build),
							build, serial);
		}
		
		if ( controller == controllerV10 )
		{
			toInstall = checkShouldInstall(context.getResources().getInteger(R.integer.controller10),
					versionNumber, 
					0, 0, serial);
		}
		
		if ( controller == controllerV7 )
		{
			toInstall = checkShouldInstall(context.getResources().getInteger(R.integer.controller7),
					versionNumber, 
					0, 0, serial);
		}
		
		if ( controller == controllerV7v )
		{
			toInstall = checkShouldInstall(context.getResources().getInteger(R.integer.controller7v),
					versionNumber, 
					0, 0, serial);
		}
		
		if ( controller == controllerV7RTB )
		{
			toInstall = checkShouldInstall(context.getResources().getInteger(R.integer.controller7RTB),
					versionNumber, 
					0, 0, serial);
		}
		
		if ( controller == controllerV7RTBv )
		{
			toInstall = checkShouldInstall(context.getResources().getInteger(R.integer.controller7RTBV),
					versionNumber, 
					0, 0, serial);
		}
	

		
		if ( toInstall && shouldWePerformAPicPush ) // after the app push possibly push a pic depending on version
		{
			// setShouldPushPic runs only when an install will happen; its result goes to
			// PushAppTask, and it also records the pending picture. getVer() already parsed as an
			// int above, so its parse there succeeds.
			PushAppTask.OneOutOfTwo = setShouldPushPic(getVer(),controller);
		}
		
		return toInstall;
	}
	
	public String getFullControllerVersionString()
	{
		// With no type set the result is empty; controllerTypeError also gives an empty string
		// because no branch matches it.
		if ( getType() == null )
		{
			return "";
		}
		String versionString = "";
		
		int controller = getControllerType();
		
		
		if ( controller == controllerV7 )
		{
			// v7 and v10 strings just prefix the raw version, e.g. ver "610" gives "7.0610".
			versionString = "7.0" + ver;
		}
		else if ( controller == controllerV7v )
		{
			versionString = "7.0" + ver;
		}
		else if ( controller == controllerV7RTB)
		{
			versionString = "7.0" + ver;
		}
		else if ( controller == controllerV7RTBv)
		{
			versionString = "7.0" + ver;
		}
		else if ( controller == controllerV10 )
		{
			versionString = "10.0" + ver;
		}
		else if ( controller == controllerV13 )
		{
			// Three-digit versions get a zero-padded minor part, e.g. "925" gives "13.0925";
			// longer ones append the build, e.g. ver "1005" with build 3 gives "13.1005.3".
			if ( ver.length() == 3 )
			{
				versionString = "13.0" + ver;
			}
			else
			{
				versionString = "13." + ver + "." + build;
			}
		}
		else if ( controller == controllerV13v )
		{
			if ( ver.length() == 3 )
			{
				versionString = "13.0" + ver;
			}
			else
			{
				versionString = "13." + ver + "." + build;
			}
		}
	
		return versionString;
	}
	
	public void installAppControllerVersion() 
	{		
		// For controllerTypeError getFileStream returns null, and that null is what PushAppTask
		// receives.
		InputStream filestream = getFileStream();
		new PushAppTask(context).execute(filestream);

	}

	
	
	public InputStream getFileStream()
	{
		int controller = getControllerType();
		InputStream filestream = null;
	
		// v13 and v13v share the version13 file, v7 and v7RTB share version_v7_974, while v7v and
		// v7RTBv each have their own file.
		if ( controller == controllerV13 )
		{
			filestream = context.getResources().openRawResource(R.raw.version13);
			Logs.getInstance().createLog("Pushing filestream for version13", UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
		}
		if ( controller == controllerV13v )
		{
			filestream = context.getResources().openRawResource(R.raw.version13);
			Logs.getInstance().createLog("Pushing filestream for version13v", UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
		}
		if ( controller == controllerV10 )
		{
			filestream = context.getResources().openRawResource(R.raw.version10);
			Logs.getInstance().createLog("Pushing filestream for version10", UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
		}
		
		if ( controller == controllerV7 )
		{
			filestream = context.getResources().openRawResource(R.raw.version_v7_974);
			Logs.getInstance().createLog("Pushing filestream for version7", UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
		}
		if ( controller == controllerV7v )
		{
			filestream = context.getResources().openRawResource(R.raw.version7);
			Logs.getInstance().createLog("Pushing filestream for version7v");
		}
		if ( controller == controllerV7RTB)
		{
			filestream = context.getResources().openRawResource(R.raw.version_v7_974);
			Logs.getInstance().createLog("Pushing filestream for version7RTB", UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
		}
		if ( controller == controllerV7RTBv)
		{
			filestream = context.getResources().openRawResource(R.raw.version7rtb);
			Logs.getInstance().createLog("Pushing filestream for version7RTBv");
		}
		
		return filestream;
	}
	
	
	/**
	 * checks if version is higherThen 900
	 * 
	 * @return
	 */
	public boolean versionHigherThan900()
	{
		int versionText;
		boolean isHigherThan900 = false;
		try
		{
			// Reads the static ver; null or non-numeric input is caught and counts as not above
			// 900, which leads getControllerType to the v-suffixed codes.
			versionText = Integer.parseInt(ver);
			
			if ( versionText > 900 )
			{
				isHigherThan900 = true;
			}
		}
		catch (Exception e)
		{
			return isHigherThan900;
		}
		return isHigherThan900;
	}
	
	/**
	 * maps the controller type string and version to a controller type constant
	 */
	public int getControllerType()
	{
		// Because matching is by prefix, a bare "v7" fits neither v7 prefix and ends as
		// controllerTypeError.
		if (ControllerVersionManager.type == null)
		{
			return controllerTypeError;
		}
		
		if (ControllerVersionManager.type.startsWith(controllerV13String)) // startsWith also accepts std or rtb suffixes
		{
			// Example: ver "974" gives controllerV13; ver "610" or an unparseable ver gives
			// controllerV13v.
			if ( versionHigherThan900() )
			{
				return controllerV13;
			}
			else
			{
				return controllerV13v;
			}
		}
		else if (ControllerVersionManager.type.startsWith(controllerV10String))
		{
			// v10 is not split by version.
			return controllerV10;
		}
		else if (ControllerVersionManager.type.startsWith(controllerV7RTBString))
		{
			if ( versionHigherThan900() )
			{
				return controllerV7RTB;
			}
			else
			{
				return controllerV7RTBv;
			}
		}
		else if (ControllerVersionManager.type.startsWith(controllerV7String))
		{
			if ( versionHigherThan900() )
			{
				return controllerV7;
			}
			else
			{
				return controllerV7v;
			}
		}
		else
		{
			return controllerTypeError;
		}
	}
	
	
	/**
	 * builds the version string of the bundled controller version, null for an unknown controller type
	 * 
	 */
	public String getStandardControllerVersion()
	{
		String versionString = null;
		
		int controller = getControllerType();
		// This local build from resources hides the static build field, so the string describes
		// the bundled file only.
		int build = context.getResources().getInteger(R.integer.build);
		
		if ( controller ==  controllerV13 )
		{
			Integer versionNumber = context.getResources().getInteger(R.integer.controller13);
			// Same format as getFullControllerVersionString but on resource values: 925 gives
			// "13.0925" and 1005 with build 3 gives "13.1005.3"; the v10 and v7 branches add no
			// build, so 1005 gives "10.1005".
			if ( versionNumber.toString().length() == 3 )
			{
				versionString = "13.0" + versionNumber;
			}
			else
			{
				versionString = "13." + versionNumber + "." + build;
			}
		}
		else if ( controller == controllerV13v )
		{
			Integer versionNumber = context.getResources().getInteger(R.integer.controller13v);
			if ( versionNumber.toString().length() == 3 )
			{
				versionString = "13.0" + versionNumber;
			}
			else
			{
				versionString = "13." + versionNumber + "." + build;
			}
		}
		else if ( controller == controllerV10 ) 
		{
			Integer versionNumber = context.getResources().getInteger(R.integer.controller10);
			if ( versionNumber.toString().length() == 3 )
			{
				versionString = "10.0" + versionNumber;
			}
			else
			{
				versionString = "10." + versionNumber;
			}
		}
		else if ( controller == controllerV7 ) 
		{
			Integer versionNumber = context.getResources().getInteger(R.integer.controller7);
			if ( versionNumber.toString().length() == 3 )
			{
				versionString = "7.0" + versionNumber;
			}
			else
			{
				versionString = "7." + versionNumber;
			}
		}
		else if ( controller == controllerV7v ) 
		{
			Integer versionNumber = context.getResources().getInteger(R.integer.controller7v);
			if ( versionNumber.toString().length() == 3 )
			{
				versionString = "7.0" + versionNumber;
			}
			else
			{
				versionString = "7." + versionNumber;
			}
		}
		else if ( controller == controllerV7RTB)
		{
			Integer versionNumber = context.getResources().getInteger(R.integer.controller7RTB);
			if ( versionNumber.toString().length() == 3 )
			{
				versionString = "7.0" + versionNumber;
			}
			else
			{
				versionString = "7." + versionNumber;
			}
		}
		else if ( controller == controllerV7RTBv)
		{
			Integer versionNumber = context.getResources().getInteger(R.integer.controller7RTBV);
			if ( versionNumber.toString().length() == 3 )
			{
				versionString = "7.0" + versionNumber;
			}
			else
			{
				versionString = "7." + versionNumber;
			}
		}
		
		// Stays null for controllerTypeError.
		return versionString;
	}
	
	public String getRawControllerVersion()
	{
		String versionNumber = null;
		
		// Only five codes have a branch; controllerV7v, controllerV7RTBv and controllerTypeError
		// return null.
		int controller = getControllerType();
		if ( controller == controllerV13 )
		{
			versionNumber = String.valueOf(context.getResources().getInteger(R.integer.controller13));
		}
		else if ( controller == controllerV13v )
		{
			versionNumber = String.valueOf(context.getResources().getInteger(R.integer.controller13v));
		}
		else if ( controller == controllerV10 )
		{
			versionNumber = String.valueOf(context.getResources().getInteger(R.integer.controller10));
		}
		else if ( controller == controllerV7 )
		{
			versionNumber = String.valueOf(context.getResources().getInteger(R.integer.controller7));
		}
		else if ( controller == controllerV7RTB)
		{
			versionNumber = String.valueOf(context.getResources().getInteger(R.integer.controller7RTB));
		}
		
		return versionNumber;
	}
	
	/**
	 * checks if version installed on controller is too old for the push method
	 * @return
	 */
	public boolean toOldForPush()
	{
		boolean toOldForPush = true;
		int versionNumber;
		try
		{
			// A null or unparseable ver counts as too old.
			versionNumber = Integer.parseInt(ver);
		}
		catch (Exception e)
		{
			return toOldForPush;
		}
			
			// The threshold depends on the range: above 900 the version must exceed 925, otherwise
			// 625. E.g. "920" is too old and "930" is not; "610" is too old and "630" is not.
			if ( versionHigherThan900() )
			{
				if ( versionNumber > 925 )
				{
					toOldForPush = false;
				}
				
			}
			else
			{
				if (versionNumber > 625)
				{
					toOldForPush = false;
				}
			}
		
		return toOldForPush;
	}
	
	/**
	 * this method will enable or disable special features based on controller type
	 */
	public void checkForSpecialTypeProperties() 
	{
		// Encryption is switched on for every type; only v13 types also get the log entry.
		int controller = getControllerType();
		if ( controller == controllerV13 || controller == controllerV13v )
		{
			Logs.getInstance().createLog("v13", "was a v13 type setting special characteristics");
			UDPService.setEnableEncryption(true);
		}
		else
		{
			UDPService.setEnableEncryption(true);
		}
	}
	
	/**
	 * check if this version has a update picture push and if this controller config
	 * @param serialString current controller version
	 * @param controller controller type
	 */
	public boolean setShouldPushPic(String serialString, int controller)
	{
		
		// v13 types return before the reset below, so InstallPic and PicToInstall keep whatever
		// they held.
		if (controller == controllerV13 || controller == controllerV13v )
		{
			Logs.getInstance().createLog("v13", "The controller was a v13 ignoring setShouldPushPic");
			return false;
		}
		
		// serialString holds the controller version (the caller passes getVer()); non-numeric text
		// throws NumberFormatException out of this method.
		int serial = Integer.parseInt(serialString);
		if (controller == controllerV10)
		{
			// A picture is queued when the bundled last picture version is above the controller's,
			// e.g. resource 950 with version 930.
			if ( context.getResources().getInteger(R.integer.LastPicVersion10) > serial)
			{
				PicToInstall = R.raw.pic_ver10;
				InstallPic = true;
				return true;
			}
		}
		else if (controller == controllerV7)
		{
			if ( context.getResources().getInteger(R.integer.LastPicVersion7) > serial)
			{
				PicToInstall = R.raw.pic_ver7;
				InstallPic = true;
				return true;
			}
		}
		else if ( controller == controllerV7RTB)
		{
			if ( context.getResources().getInteger(R.integer.LastPicVersion7) > serial)
			{
				PicToInstall = R.raw.pic_ver7;
				InstallPic = true;
				return true;
			}
		}
		
		// Reached by v7v, v7RTBv, controllerTypeError and by versions already at or past the
		// picture version; all of them clear the pending picture.
		InstallPic = false;
		PicToInstall = 0;
		return false;
	}
	
	/**
	 * checks if it should push a picture
	 * set private variables for push App procedure
	 * @return
	 */
	public boolean getShouldPushPic()
	{
		if (getControllerType() == controllerV13 || getControllerType() == controllerV13v )
		{
			Logs.getInstance().createLog("v13", "The controller was a v13 ignoring getShouldPushPic");
			return false;
		}
		
		int noControllerPush = SecurePreferences.getIntPreference(context, "noControllerPush");
		
		try 
		{
			// Asks the controller for misc.commit_picture. A value of "0" forces a picture push
			// chosen by type prefix (v10 picture, otherwise the v7 picture) even when
			// noControllerPush is 1, since that check comes after.
			String commitPicString = UDPService.getInstance().readRequest("misc.commit_picture").get("commit_picture");
			Logs.getInstance().createLog("commit_picture value was " + commitPicString, UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
		
			if ( commitPicString.equals("0"))
			{
				if (getType().startsWith(controllerV10String))
				{
					PicToInstall = R.raw.pic_ver10;
				}
				else
				{
					PicToInstall = R.raw.pic_ver7;
				}
				PushPicTask.setNotTwoOutOfTwo(true);
				return true;
			}	
		} 
		catch (Exception e)
		{
			// Any failure, such as a missing value or a null type, returns false without looking
			// at InstallPic.
			return false;
		} 
		
		if ( noControllerPush == 1)
		{
			return false;
		}
		
		// Otherwise the answer is the pending flag left by setShouldPushPic.
		return InstallPic;
	}
	
	public void installPic()
	{
		// PicToInstall must have been set by setShouldPushPic or getShouldPushPic; the pending
		// state is cleared after the task starts, so the same picture is not queued twice.
		new PushPicTask(context).execute(context.getResources().openRawResource(PicToInstall));
		InstallPic = false;
		PicToInstall = 0;
	}
	
	public void cancelInstallPic()
	{
		InstallPic = false;
		PicToInstall = 0;
	}
	
	
	/**
	 * check if larger than version...
	 * 
	 * @param version
	 * @return
	 */
	public boolean versionHigherThan(String version, int safetyMeasure)
	{
		if (version == null)
		{
			return false;
		}
		
		// Same split as toOldForPush, but with base 600 and a caller-given margin: "930" with 25
		// exceeds 925 and returns true; "620" with 25 does not exceed 625 and returns false.
		// Non-numeric text throws NumberFormatException.
		int intVersion = Integer.parseInt(version);
		if (intVersion > 900)
		{
			if (intVersion > 900 + safetyMeasure)
			{
				return true;
			}
			else
			{
				return false;
			}
		} 
		else
		{
			if (intVersion > 600 + safetyMeasure)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}
}
