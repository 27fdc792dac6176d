/*
 * MIDlet entry point that builds one full-screen GameEngine canvas at construction, then on each
 * startApp shows it and starts it; pausing and destroying do nothing.
 */
package com.bravaro.ftxz.main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMIDlet extends MIDlet
{
    private GameEngine canvas;

    public MainMIDlet()
    {
        canvas = new GameEngine(this);
        canvas.setFullScreenMode(true);
    }

    protected void startApp()
    {
    	Display.getDisplay(this).setCurrent(canvas);
    	canvas.start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean userRequest)
    {
    }
}
