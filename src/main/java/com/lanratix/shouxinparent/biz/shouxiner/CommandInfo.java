/*
 * Name and version pair; pages and commands share it to report what is available.
 */
package com.lanratix.shouxinparent.biz.shouxiner;

public class CommandInfo {
    public String commandName;
    public int commandVersion;

    public CommandInfo() {

    }

    public CommandInfo(String cmdName, int cmdVer) {
        commandName = cmdName;
        commandVersion = cmdVer;
    }
}
