package telleRa;

import java.util.ArrayList;

public class ItemRefresher {
    SettingNode owner;

    public ItemRefresher(SettingNode owner) {
        this.owner = owner;
    }

    public void refresh(ArrayList<SettingNode> nodes) {
        int count = nodes.size();

        for (int i = 0; i < count; i++) {
            SettingNode child = nodes.get(i);
            child.stats = owner.stats.copy(false);

            // This is set after the assignment above, so it applies to the stats the child just
            // received.
            if (child.info.enabled) {
                child.stats.enabled = true;
            }
        }
    }
}
