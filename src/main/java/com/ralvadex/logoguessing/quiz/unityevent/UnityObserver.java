package com.ralvadex.logoguessing.quiz.unityevent;

/**
 * Receives the game's calls, relayed by UnityEventHandler on the main thread.
 */
public interface UnityObserver extends UnityBridge {
}
