package com.welmero.solitaire.listener;

/**
 * Hears a splash ad's outcome; nothing calls it yet, since no splash ad is shown.
 */
public interface AdSplashListener {
}
