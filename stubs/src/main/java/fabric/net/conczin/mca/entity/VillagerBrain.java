// Stand-in for MCA's villager brain: its memories of each player, its mood and its personality.
package fabric.net.conczin.mca.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class VillagerBrain {
    private final Map<UUID, Memories> memories = new HashMap<>();
    private int moodValue;
    private String personalityId = "mca:none";

    public Map<UUID, Memories> getMemories() {
        return memories;
    }

    public Mood getMood() {
        return Mood.of(moodValue);
    }

    public String getPersonalityId() {
        return personalityId;
    }

    /** Host side: what the villager's day has done to its mood, from -15 to 15. */
    public void setMoodValue(int moodValue) {
        this.moodValue = moodValue;
    }

    public void setPersonalityId(String personalityId) {
        this.personalityId = personalityId;
    }
}
