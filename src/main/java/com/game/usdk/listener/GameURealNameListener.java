package com.game.usdk.listener;

/** Result of an anti-addiction query. */
public interface GameURealNameListener {
}
