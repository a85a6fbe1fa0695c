package com.nokia.mid.ui;

// Stand-in for the Nokia UI API's FullCanvas: a plain full-screen MIDP Canvas.
public abstract class FullCanvas extends javax.microedition.lcdui.Canvas {
	protected FullCanvas() {
	}
}
