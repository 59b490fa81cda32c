/*
 * Runs runtime permission requests for native code. onStatusUpdate maps each set bit of a mask to
 * the entry at that index in EvtActivity.permissionNames. It sorts those permissions into already
 * granted, to be requested at runtime, and to be sent to the settings screen, and queues open
 * requests in pendingRequests. Answers arrive in onRequestPermissionsResult (code 2000 + id) or
 * onActivityResult (code 3000 + id), which find the request by id. Denied permissions may lead to
 * a dialog that opens the app settings. finishPermissionRequest reports the granted bits once
 * through EvtHelper and removes the request from the list.
 */
package com.ralravel.xgame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.hnrc.jsxw.banma.R;

import java.util.ArrayList;

import org.bradalix.lib.EvtActivity;
import org.bradalix.lib.EvtHelper;

public class MainActivity extends org.bradalix.lib.EvtActivity {
	/**
	 * Requests waiting for a runtime answer or a return from settings. The list is created on
	 * first use, searched by requestId, and an entry is removed by identity when it finishes.
	 */
	ArrayList pendingRequests;
	/**
	 * Turns a bit index into its display label through permissionNameResIds, so the index must be
	 * valid for that array.
	 */
	private String getPermissionLabel(int bitIndex)
	{
		return getResources().getString(org.bradalix.lib.EvtActivity.permissionNameResIds[bitIndex]);
	}
	/**
	 * Returns the bit of the first name that matches without regard to case; for example, a match
	 * at index 3 gives 8. An unknown name gives 0, so it adds no bits to any mask.
	 */
	private int getPermissionMask(String permission)
	{
		for( int i = 0; i < org.bradalix.lib.EvtActivity.permissionNames.length; i++ )
		{
			if( org.bradalix.lib.EvtActivity.permissionNames[i].equalsIgnoreCase(permission) )
				return 1 << i;
		}
		return 0;
	}
	/**
	 * Tracks one request; in every mask, bit i stands for permissionNames[i].
	 */
	private static class PermissionRequest
	{
		public int requestId;
		/**
		 * Bits known to be granted, reported when the request finishes.
		 */
		public int resultMask;
		/**
		 * Bits sent in the runtime request that have not been answered yet.
		 */
		public int pendingMask;
		/**
		 * Bits the caller allows to be routed to the settings dialog.
		 */
		public int allowedMask;
		/**
		 * Bits whose labels are listed in the settings dialog; zero means the request finishes
		 * with no dialog.
		 */
		public int openSettingsMask;
		/**
		 * Bits requested at runtime whose grant has not been seen; whatever remains after the
		 * answer are the denied ones.
		 */
		public int rationaleMask;

		public String message;
		/**
		 * Set on the first finish so the result is reported only once.
		 */
		public boolean checkComplete = false;
		public boolean finished = false;
		/**
		 * Set so the tips path runs only once per request.
		 */
		public boolean reqComplete = false;
		public boolean suppressTips = false;
	}

	/**
	 * Reports resultMask on the first call only, then removes the request from pendingRequests by
	 * identity; later calls do nothing.
	 */
	private void finishPermissionRequest( PermissionRequest req, boolean settingsDialogClosed )
	{
		Log.i("xgame-log","onPermissionCheckComplete mIsCheckComplete=" + req.checkComplete);
		if( !req.checkComplete )
		{
			req.checkComplete = true;
			Log.i("xgame-log","---->请求权限完成！");
			notifyPermissionsResult(req.requestId,req.resultMask,req.finished,settingsDialogClosed);
			if( pendingRequests != null )
			{
				for( int i = 0; i < pendingRequests.size(); ++i )
				{
					if( pendingRequests.get(i) == req )
					{
						pendingRequests.remove(i);
						break;
					}
				}
			}
		}
	}
	/**
	 * With no settings bits the request finishes at once. Otherwise the dialog text is built as
	 * the message, then each distinct label on its own line, then the end tip.
	 */
	private void showPermissionTipsDialog(PermissionRequest req)
	{
		Log.i("xgame-log","onReqComplete");
		if( req.reqComplete )
			return;
		req.reqComplete = true;
		if( req.openSettingsMask == 0 )
			finishPermissionRequest(req, false);
		else
		{
			String permissionsList = req.message;
			String endTip = getResources().getString(R.string.ReqPermissionsTipsEnd);
			ArrayList<String> labelList = new ArrayList<>();
			int mask = req.openSettingsMask | req.pendingMask;
			// With suppressTips set, only a line break separates the message from the end tip.
			if( req.suppressTips )
				permissionsList += "\n";
			else
			{
				// List each permission label once
				for( int i = 0; i < org.bradalix.lib.EvtActivity.permissionNames.length; i++ )
				{
					if( ( (1 << i) & mask ) != 0 )
					{
						String item = getPermissionLabel(i);
						boolean find = false;
						// Labels are compared without regard to case, so two bits with the same
						// label text are listed once.
						for( int k = 0; k < labelList.size(); k++ )
						{
							if( labelList.get(k).compareToIgnoreCase(item) == 0 )
							{
								find = true;
								break;
							}
						}
						if( !find )
						{
							labelList.add(item);
							permissionsList += item + "\n";
						}
					}
				}
			}
			permissionsList += endTip;
			Log.d("xgame-log","openPermissionSettingsDialog");
			showPermissionDialog(req, permissionsList,false);
		}
	}
	/**
	 * Rechecks which pending or settings bits are granted now, adds them to resultMask and
	 * finishes. settingsDialogClosed is true from a dialog button or a cancel, and false on a
	 * return from settings.
	 */
	private void onSettingsDialogComplete(PermissionRequest req, boolean settingsDialogClosed )
	{
		Log.i("xgame-log","onPermissionSettingsDialogComplete");
		int maskPending = req.pendingMask | req.openSettingsMask;
		int newPermissions = getGrantedPermissionMask(maskPending);
		req.resultMask |= newPermissions;
		finishPermissionRequest(req, settingsDialogClosed);
	}
	private void openAppSettings(PermissionRequest req)
	{
		Log.d("xgame-log","openPermissionSettings");
		Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		settingsIntent.setData(uri);
		settingsIntent.putExtra("ReqPermissionId",req.requestId);
		// Settings screen results come back as 3000 + request id
		startActivityForResult(settingsIntent, req.requestId + 3000);
	}
	/**
	 * permissionMask picks permissions by bit index, allowedMask limits which of them may go to
	 * settings, necessaryMask decides state 3, and bit value 2 of tipsType hides the labels.
	 */
	@Override
	public void onStatusUpdate( int requestId, int permissionMask, int allowedMask, int necessaryMask, String tips, int tipsType )
	{
		// The first pass counts set bits to size the arrays; permissionMask 5 (bits 0 and 2) gives
		// two names, and permissionsIndex [0, 2] keeps each name's bit.
		int cntRequested = 0;
		for( int i = 0; i < org.bradalix.lib.EvtActivity.permissionNames.length; i++ )
		{
			if( ( (1 << i) & permissionMask ) != 0 )
				cntRequested++;
		}
		String[] requestedPermissions = new String[cntRequested];
		int[] permissionsIndex = new int[cntRequested];
		int pos=0;
		for( int i = 0; i < org.bradalix.lib.EvtActivity.permissionNames.length; i++ )
		{
			if( ( (1 << i) & permissionMask ) != 0 )
			{
				requestedPermissions[pos] = org.bradalix.lib.EvtActivity.permissionNames[i];
				permissionsIndex[pos]=i;
				pos++;
			}
		}
		int states[] = checkPermissionStates(requestedPermissions);

		PermissionRequest req = new PermissionRequest();
		req.allowedMask = allowedMask;
		req.pendingMask = 0;
		req.openSettingsMask = 0;
		req.rationaleMask = 0;
		req.resultMask = 0;
		req.requestId = requestId;
		req.suppressTips = (tipsType & 2)!=0;
		if( tips==null || tips.isEmpty() )
			req.message = getResources().getString(R.string.ReqPermissionsTipsBegin);
		else
			req.message = tips;
		cntRequested=0;
		for( int i = 0; i < states.length; i++ )
		{
			// State 3 counts only if necessaryMask also has that bit. State 0 goes to
			// settings, 2 is requested at runtime, and 1 is already granted.
			if( states[i]==3 && (getPermissionMask(requestedPermissions[i]) & necessaryMask) != 0 )
				req.openSettingsMask |= 1<<permissionsIndex[i];
			else if( states[i]==0 )
				req.openSettingsMask |= 1<<permissionsIndex[i];
			else if( states[i]==2 )
			{
				// cntRequested is reused here as the size of the runtime request array.
				cntRequested++;
				req.rationaleMask |= 1 << permissionsIndex[i];
				req.pendingMask |= 1 << permissionsIndex[i];
			}
			else if( states[i]==1 )
			{
				req.resultMask |= 1 << permissionsIndex[i];
			}
		}
		// Only allowed bits may reach settings; state-0 bits 1 and 3 with allowedMask 2 leave
		// openSettingsMask at 2.
		req.openSettingsMask &= allowedMask;
		Log.i("xgame-log","startReq mPermissionReqMask="+req.pendingMask + " mOpenSettingsPermissionMask=" + req.openSettingsMask );
		// With nothing to ask and nothing to send to settings, the granted bits are reported at
		// once.
		if( req.pendingMask==0 && req.openSettingsMask==0 )
		{
			req.finished = true;
			finishPermissionRequest(req,false);
		}
		else if( req.pendingMask!=0 )
		{
			String permissions[] = new String[cntRequested];
			pos = 0;
			for( int i = 0; i < org.bradalix.lib.EvtActivity.permissionNames.length; i++ )
			{
				if( ( (1 << i) & req.pendingMask ) != 0 )
				{
					Log.d("xgame-log","sPermissions["+i+"] = "+org.bradalix.lib.EvtActivity.permissionNames[i]);
					permissions[pos++] = org.bradalix.lib.EvtActivity.permissionNames[i];
				}
			}
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
			{
				if (pendingRequests == null)
					pendingRequests = new ArrayList();
				pendingRequests.add(req);
				// Runtime permission results come back as 2000 + request id
				requestPermissions(permissions, req.requestId + 2000);
			}
		}
		else if( req.openSettingsMask != 0 )
		{
			// Settings only: no runtime request is made. The request waits in pendingRequests
			// for the return from the settings screen.
			req.finished = true;
			if (pendingRequests == null)
				pendingRequests = new ArrayList();
			pendingRequests.add(req);
			showPermissionTipsDialog(req);
		}
	}
	/**
	 * Merges resultMask into the shared EvtHelper.permissionMask, so native code gets every bit
	 * granted over all requests so far. settingsDialogClosed is sent as 1 or 0.
	 */
	public void notifyPermissionsResult( int requestId, int resultMask, boolean currentFinished,boolean settingsDialogClosed)
	{
		EvtHelper.permissionMask |= resultMask;
		EvtHelper.nativeNotifyPermissionsResult(requestId, EvtHelper.permissionMask,settingsDialogClosed?1:0);
	}
	/**
	 * The positive button opens the app settings page, and the outcome arrives in
	 * onActivityResult.
	 */
	public void showPermissionDialog(final PermissionRequest req,String strMessage,boolean showExitLabel)
	{
		// Dismissing with back or an outside touch completes the request as Cancel does.
		new AlertDialog.Builder(this).setMessage(strMessage).setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface dialog)
					{
						onSettingsDialogComplete(req,true);
					}
				})
				.setPositiveButton(getString(R.string.ToSetText),new DialogInterface.OnClickListener(){
					@Override
					public void onClick( DialogInterface dialog, int which)
					{
						dialog.dismiss();
						openAppSettings(req);
					}
				})
				.setNegativeButton(getString(showExitLabel? R.string.ExitGameText :R.string.CancelText),new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// showExitLabel changes only the label. Both labels complete the request
						// with settingsDialogClosed true.
						dialog.dismiss();
						onSettingsDialogComplete(req,true);
					}
				}).create().show();
	}
	// Per permission: 1 = granted, 2 = has to be requested, 0 = not granted / unknown
	protected int[] checkPermissionStates( String[] permissions )
	{
		int[] states = new int[permissions.length];
		int sdkInt = android.os.Build.VERSION.SDK_INT;
		Log.i("xgame-log","Build.VERSION.SDK_INT = " + sdkInt );
		if( sdkInt < Build.VERSION_CODES.M )
		{
			for( int i = 0; i < permissions.length; i++ )
			{
				int permission = ActivityCompat.checkSelfPermission(this, permissions[i]);
				states[i] = permission == PackageManager.PERMISSION_GRANTED?1:0;
			}
			return states;
		}
		int i = 0;
		try
		{
			for (i = 0; i < permissions.length; i++)
			{
				int permission = ContextCompat.checkSelfPermission(this, permissions[i]);
				if( permission != PackageManager.PERMISSION_GRANTED )
				{
					// The rationale flag is only logged; every denied permission gets state 2.
					boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
					Log.i("xgame-log", "verifyStoragePermissions " + permissions[i] + " shouldShowReq=" + showRationale);
					states[i] = 2;
				}
				else
					states[i] = 1;
			}
		}
		catch (Exception e)
		{
			Log.e("xgame-log",e.toString());
			for( i = 0; i < permissions.length; i++ )
			{
				states[i] = 0;
			}
		}
		return states;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returning from the app settings screen
		if( requestCode >= 3000 && requestCode < 4000 )
		{
			// Only codes 3000 to 3999 are handled here, so request ids 0 to 999 come back; code
			// 3007 gives id 7.
			int id = requestCode - 3000;
			if( pendingRequests != null )
			{
				PermissionRequest req = null;
				for( int i = 0; i < pendingRequests.size(); i++ )
				{
					if( ((PermissionRequest)pendingRequests.get(i)).requestId == id )
					{
						req=(PermissionRequest)pendingRequests.get(i);
						break;
					}
				}
				// If no request matches, it has already finished and the return is ignored.
				if( req != null )
					onSettingsDialogComplete(req,false);
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Any code is mapped back by subtracting 2000; a code with no matching pending request
		// goes to the superclass.
		int id = requestCode - 2000;
		PermissionRequest req = null;
		if( pendingRequests != null )
			for( int i = 0; i < pendingRequests.size(); i++ )
			{
				if( ((PermissionRequest)pendingRequests.get(i)).requestId == id )
				{
					req=(PermissionRequest)pendingRequests.get(i);
					break;
				}
			}
		if( req != null )
		{
			for ( int i = 0; i < permissions.length; i++)
			{
				Log.d("xgame-log","onRequestPermissionsResult [" + permissions[i] + "] = " + grantResults[i]);
				int mask = getPermissionMask(permissions[i]);
				if( grantResults[i] == PackageManager.PERMISSION_GRANTED )
				{
					req.resultMask |= mask;
					// A grant clears the rationale bit, so rationaleMask keeps only the denied
					// bits.
					req.rationaleMask &= ~(mask);
				}
				// Answered bits leave pendingMask whether they were granted or not.
				req.pendingMask &= ~mask;
			}
			Log.d("xgame-log","onReqPermissionResult mPermissionReqMask="+Integer.toHexString(req.pendingMask));
			if( req.pendingMask==0 )
			{
				// Denied bits that the caller allows go to the settings dialog: bit 2 denied with
				// allowedMask 4 gives 4, and allowedMask 0 finishes without a dialog.
				req.openSettingsMask = (req.rationaleMask&req.allowedMask);
				req.finished = true;
				showPermissionTipsDialog(req);
			}
		}
		else
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
