package com.FenbeVio.MenDesigner.BlazerFotoMaker;

/**
 * Screen state that Eraseview reads while it draws.
 */
public class MainAppView {
	/** Screen width in pixels, set by the activity before the eraser draws. */
	public static int mGyngalW;
	/** True while a seek bar is dragged; the eraser's cursor circles are hidden then. */
	public static boolean mGyngalSeek = false;
}
