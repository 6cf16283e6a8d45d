/*
 * Passes the first argument, unboxed from Long, to RequestDownload.downloadAttach. Null or empty
 * arguments do nothing.
 */
package com.lanratix.shouxinparent.ui.command;

import com.lanratix.shouxinparent.ui.command.CommandInterfaces.RequestDownload;

public class DownloadAttachCommand implements Command {

	private RequestDownload rd;

	public DownloadAttachCommand(RequestDownload rd) {
		this.rd = rd;
	}

	@Override
	public void execute(Object... objs) {
		if (null != objs && objs.length > 0) {
			rd.downloadAttach((Long) objs[0]);
		}
	}

}
