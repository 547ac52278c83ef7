/*
 * Holds one Play Games achievement copied out of the loaded buffer; GameServicesManager builds
 * these in parseAchievements, indexes them by id and serializes them with Gson, so these field
 * names are the JSON keys the script side gets.
 */
package com.welmero.solitaire.manager;

public class AchievementInfo {
    String achievementId;   // 成就唯一ID
    String name;            // 成就名称
    String description;     // 成就描述
    int state;              // 成就状态（locked/unlocked/revealed）
    int type;               // 成就类型（standard/incremental）
    /**
     * parseAchievements leaves 0 here, and 1 in totalStep, unless type is 1.
     */
    int curStep;          // 当前进度（仅增量成就）
    int totalStep;        // 总进度（仅增量成就）
    long lastTimeStamp; // 数据最后更新时间


    public AchievementInfo(String achievementId, String name, String description,
                           int state, int type, int curStep,
                           int totalStep,
                           long lastTimeStamp) {
        this.achievementId = achievementId;
        this.name = name;
        this.description = description;
        this.state = state;
        this.type = type;
        this.curStep = curStep;
        this.totalStep = totalStep;
        this.lastTimeStamp = lastTimeStamp;
    }
}
