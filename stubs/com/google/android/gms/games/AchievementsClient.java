// Stand-in for Play Games v2 (com.google.android.gms.games), a game server and sign-in service that no
// registry serves and that is not rebuilt: a local player and an achievement table from achievements.txt.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class AchievementsClient {
    // The player's achievements, read once from achievements.txt: id|name|description|type|total steps.
    private static Map<String, Achievement> table;

    private static synchronized Map<String, Achievement> table() {
        if (table == null) {
            table = new LinkedHashMap<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    AchievementsClient.class.getResourceAsStream("achievements.txt"), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] f = line.split("\\|");
                    if (f.length == 5) {
                        table.put(f[0], new Achievement(f[0], f[1], f[2], Integer.parseInt(f[3]), Integer.parseInt(f[4])));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return table;
    }

    private static Task<Achievement> find(String id) {
        Achievement achievement = table().get(id);
        return achievement != null ? Tasks.forResult(achievement)
                : Tasks.forException(new IllegalArgumentException("unknown achievement " + id));
    }

    /**
     * forceReload is ignored here and the table is returned from memory each time, while Play
     * Games uses the flag to choose between its cache and a fresh load from its server.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(new ArrayList<>(table().values()))));
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }

    public Task<Void> unlockImmediate(String id) {
        return find(id).onSuccessTask(a -> {
            a.setSteps(a.getTotalSteps());
            return Tasks.forResult(null);
        });
    }

    public Task<Boolean> setStepsImmediate(String id, int steps) {
        return find(id).onSuccessTask(a -> Tasks.forResult(a.setSteps(steps)));
    }
}
