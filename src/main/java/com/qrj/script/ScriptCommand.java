package com.qrj.script;

/**
 * One command of a script: its id and its arguments, kept as the strings the script gives.
 */
public class ScriptCommand
{
    /**
     * args is kept as given, not copied, so later changes to the array show through.
     */
    public ScriptCommand(int id, String args[])
    {
        this.id = id;
        this.args = args;
    }

    /**
     * Trims argument i, then parses it. A missing index or a non-number throws.
     */
    public int getInt(int i)
    {
        return Integer.parseInt(args[i].trim());
    }

    public String getString(int i)
    {
        return args[i];
    }

    public int id;
    String args[];
}
