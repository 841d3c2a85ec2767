package com.qrj.tool;

/**
 * One screen of the program as GameCanvas drives it: onEnter when it becomes current, onKey once a
 * frame, onHide when the program is hidden, close when another scene takes over.
 */
public interface Scene
{

    public abstract void onEnter();

    public abstract void onHide();

    public abstract void close();

    /**
     * keyCode is the key held now, 0 for none. action is a game action, or the soft key code -6 or
     * -7, for a key pressed since the last frame, and 0 otherwise.
     */
    public abstract void onKey(int keyCode, int action);
}
