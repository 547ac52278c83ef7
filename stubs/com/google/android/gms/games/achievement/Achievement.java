// Stand-in for Play Games v2 (com.google.android.gms.games), a game server and sign-in service that no
// registry serves and that is not rebuilt: a local player and an achievement table from achievements.txt.
package com.google.android.gms.games.achievement;

public class Achievement {
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int TYPE_INCREMENTAL = 1;

    private final String id;
    private final String name;
    private final String description;
    private final int type;
    private final int totalSteps;
    private int currentSteps = 0;
    private int state = STATE_REVEALED;
    private long lastUpdatedTimestamp = 0;

    public Achievement(String id, String name, String description, int type, int totalSteps) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.type = type;
        this.totalSteps = totalSteps;
    }

    /**
     * Raises the current steps to steps (never lowers them); at the total it is unlocked. True when
     * this call unlocked it.
     */
    public synchronized boolean setSteps(int steps) {
        boolean wasUnlocked = state == STATE_UNLOCKED;
        currentSteps = Math.max(currentSteps, Math.min(steps, totalSteps));
        if (currentSteps >= totalSteps) {
            state = STATE_UNLOCKED;
        }
        lastUpdatedTimestamp = System.currentTimeMillis();
        return !wasUnlocked && state == STATE_UNLOCKED;
    }

    public String getAchievementId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public long getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }
}
