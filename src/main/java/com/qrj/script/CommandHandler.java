package com.qrj.script;

/**
 * Carries out the commands that ScriptEngine reads, one at a time.
 */
public interface CommandHandler
{

    /**
     * Runs one command. ScriptEngine.update calls it after the counter has already moved past that
     * command.
     */
    public abstract void execute(ScriptCommand command);
}
