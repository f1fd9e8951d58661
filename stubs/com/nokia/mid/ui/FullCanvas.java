// Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves:
// a full-screen MIDP Canvas, only what Rally uses.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's FullCanvas, addCommand here does not throw IllegalStateException.
 */
public abstract class FullCanvas extends Canvas {

    public FullCanvas() {
        setFullScreenMode(true);
    }
}
