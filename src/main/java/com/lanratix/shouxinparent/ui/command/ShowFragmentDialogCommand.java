/*
 * Passes the first argument, cast to DialogFragment, to ShowFragmentDialog.showFragmentDialog.
 * Null or empty arguments are ignored.
 */
package com.lanratix.shouxinparent.ui.command;

import android.support.v4.app.DialogFragment;

import com.lanratix.shouxinparent.ui.command.CommandInterfaces.ShowFragmentDialog;

public class ShowFragmentDialogCommand implements Command {

	private ShowFragmentDialog sd;

	public ShowFragmentDialogCommand(ShowFragmentDialog sd) {
		this.sd = sd;
	}

	@Override
	public void execute(Object... objs) {
		if(null != objs && objs.length != 0){
			sd.showFragmentDialog((DialogFragment) objs[0]);
		}
	}

}
