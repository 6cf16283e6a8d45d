/*
 * Passes the first argument, unboxed from Long, to RequestDownload.downloadVideoAttach. Null or
 * empty arguments do nothing.
 */
package com.lanratix.shouxinparent.ui.command;

import com.lanratix.shouxinparent.ui.command.CommandInterfaces.RequestDownload;

public class DownloadVideoAttachCommand implements Command {

	private RequestDownload rd;

	public DownloadVideoAttachCommand(RequestDownload rd) {
		this.rd = rd;
	}

	@Override
	public void execute(Object... objs) {

		if (null != objs && objs.length > 0) {
			rd.downloadVideoAttach((Long) objs[0]);
		}
	}

}
