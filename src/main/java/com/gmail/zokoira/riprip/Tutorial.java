/*
 * Shared "already read" flags for four gameplay guides, indexed by the GUIDE_ constants; a set
 * flag stops that guide showing again.
 */
package com.gmail.zokoira.riprip;

public class Tutorial {

    /** ゲーム黎明期の遊び方 **/
    public static final int GUIDE_MAX = 4;

    /** ゲーム黎明期の遊び方番号 **/
    public static final int GUIDE_BASIC = 0;
    public static final int GUIDE_RIP   = 1;
    public static final int GUIDE_ITEM  = 2;
    public static final int GUIDE_GHOST = 3;

    public static boolean[] flag = new boolean[GUIDE_MAX]; // ゲームの遊び方を既読フラグ（ついてる場合、説明はもう表示しない。）
}
