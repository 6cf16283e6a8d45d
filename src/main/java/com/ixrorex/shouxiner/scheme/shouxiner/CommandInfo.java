/*
 * Holds one name and version pair, used for both the command list and the page list sent to the
 * page.
 */
package com.ixrorex.shouxiner.scheme.shouxiner;

public class CommandInfo {

    public String commandName;

    public int commandVersion;

    public CommandInfo()
    {

    }

    public CommandInfo(String name, int version)
    {
        commandName = name;
        commandVersion = version;
    }
}
