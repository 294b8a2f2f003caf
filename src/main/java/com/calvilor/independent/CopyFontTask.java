/*
 * Copies the chosen font files in the background and then asks the user whether to reboot.
 * doInBackground first saves the default fonts when the stored flag says no backup exists, copies
 * the files for the given type, and records their MD5 only when the copy succeeds. onPostExecute
 * sets the backup flag only after a successful copy, so a failed attempt leaves it unset and the
 * backup runs again next time. The outcome reaches MainActivity as a MSG_INSTALL_RESULT message
 * with a Boolean in obj.
 */
package com.calvilor.independent;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.calvilor.independent.ui.CustomDialog;
import com.calvilor.independent.utils.FontUtils;
import com.calvilor.independent.utils.PackageUtils;
import com.calvilor.independent.utils.StatisticUtils;
import com.calvilor.independent.utils.Store;
import com.dorvivio.android.font.bympzhxs.R;

public class CopyFontTask extends AsyncTask<Void, Void, Boolean> {

	
	/**
	 * Must be a MainActivity, because both result paths cast it to reach its handler.
	 */
	Context context ;
	PackageUtils utils ;
	/**
	 * Passed unchanged to copyFontFiles and storeCurrentFontMd5, so both act on the same set of
	 * files.
	 */
	int type; 
	
	CopyFontTask(Context context ,PackageUtils utils, int type){
		this.context = context;
		this.utils = utils ;
		this.type = type ;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		if(!FontUtils.isFontFilesBackuped(context))
			FontUtils.backupDefaultFontFile();
		boolean copied =  utils.copyFontFiles(type);
		if(copied)
			 utils.storeCurrentFontMd5( type) ;
		 return copied;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// This is the same check doInBackground makes, so the tip appears only on runs that will
		// perform the backup.
		if(!FontUtils.isFontFilesBackuped(context))
			Toast.makeText(context, R.string.backup_font_tips,Toast.LENGTH_SHORT).show();
	}
	  
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// A ClassCastException from a context that is not a MainActivity, or any dialog error, is
		// caught and printed here.
		try{
			if (result) {
				if (!FontUtils.isFontFilesBackuped(context))
					Store.setDefaultFontBackuped(context);
				showRebootDialog();
			} else {
				showCopyFontFailDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	public void showCopyFontFailDialog() {
		Toast.makeText(context, R.string.copy_font_fail_tips,Toast.LENGTH_SHORT).show();
		MainActivity activity = (MainActivity) context;
		Handler handler = activity.getmHandler();
		Message msg = Message.obtain();
		msg.what = MainActivity.MSG_INSTALL_RESULT;
		msg.obj = false ;
		handler.sendMessage(msg);
	}

	public void showRebootDialog() {
	
		CustomDialog dialog = new CustomDialog.Builder(context).create();
		try {
			// If the font file cannot be loaded, the dialog keeps its default typeface.
			Typeface font = Typeface.createFromFile(utils.getZhFontPath());
			dialog.setFont(font);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		dialog.setTitle(R.string.reboot_dialog_title);
		dialog.setMessage(R.string.reboot_message);
		dialog.setNegativeButton(context.getResources().getString( R.string.cancel_btn_later ),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choosing later still reports success (obj true) without rebooting.
				MainActivity activity = (MainActivity) context;
				Handler handler = activity.getmHandler();
				Message msg = Message.obtain();
				msg.what = MainActivity.MSG_INSTALL_RESULT;
				msg.obj = true ;
				handler.sendMessage(msg);
					dialog.dismiss(); 
				}
			});
		dialog.setPositiveButton(context.getResources().getString(R.string.reboot_now),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The success event is reported only when the user chooses to reboot now.
				StatisticUtils.reportEvent(context, StatisticUtils.IFONT_INSTALL_SUCCESS , 
						context.getResources().getString(R.string.font_title));
				dialog.dismiss();
				FontUtils.reboot() ;
			}
		});
		// Touches outside cannot dismiss the dialog, so the user must pick one of the two buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	
}
